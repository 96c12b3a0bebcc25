package app.calc;

import kotlin.jvm.internal.Intrinsics;

/**
 * A board candidate: its text, the input it consumes, its weight, full-match and completion flags.
 */
public final class TextStyle
{
    public final String text;
    public final int consumed;
    public final float score;
    public final boolean fullMatch;
    public final boolean completion;

    public TextStyle(String text, int consumed, float score, boolean fullMatch, boolean completion)
    {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.consumed = consumed;
        this.score = score;
        this.fullMatch = fullMatch;
        this.completion = completion;
    }
}
