/*
 * Keeps a shared in-memory queue of recent timestamped messages; append locks the class so
 * concurrent writers don't interleave.
 */
package app.calc;

import kotlin.collections.ArrayDeque;
import java.util.Arrays;

public final class DebugLog {
    public static final ArrayDeque<String> logBuffer;

    public static final DebugLog INSTANCE = new DebugLog();

    static {
        ArrayDeque<String> queue = new ArrayDeque<>();
        logBuffer = queue;
    }

    // Keeps only the newest 60 timestamped messages.
    public static synchronized void append(String msg) {
        long now = System.currentTimeMillis();
        // now is passed twice because %tT and %tL each consume one argument.
        logBuffer.addLast(String.format("%tT.%tL  %s", Arrays.copyOf(new Object[]{now, now, msg}, 3)));
        while (logBuffer.getSize() > 60) logBuffer.removeFirst();
    }
}
