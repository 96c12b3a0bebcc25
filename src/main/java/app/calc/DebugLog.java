package app.calc;

import collections.CharQueue;
import java.util.Arrays;

public final class DebugLog {
    public static final CharQueue logBuffer;

    public static final DebugLog INSTANCE = new DebugLog();

    static {
        CharQueue queue = new CharQueue();
        queue.elements = CharQueue.EMPTY_ELEMENTS;
        logBuffer = queue;
    }

    // Keeps only the newest 60 timestamped messages.
    public final synchronized void append(String msg) {
        long now = System.currentTimeMillis();
        // now is passed twice because %tT and %tL each consume an argument, giving HH:MM:SS.mmm.
        logBuffer.addLast(String.format("%tT.%tL  %s", Arrays.copyOf(new Object[]{now, now, msg}, 3)));
        while (logBuffer.getSize() > 60) logBuffer.removeFirst();
    }
}
