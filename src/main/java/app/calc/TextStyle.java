package app.calc;

import q.f_2;

/**
 * Text together with its size, scale and bold and italic flags.
 */
public final class TextStyle
{
    public final String text;
    public final int size;
    public final float scale;
    public final boolean bold;
    public final boolean italic;

    public TextStyle(String text, int size, float scale, boolean bold, boolean italic)
    {
        f_2.f(text, "text");
        this.text = text;
        this.size = size;
        this.scale = scale;
        this.bold = bold;
        this.italic = italic;
    }
}
