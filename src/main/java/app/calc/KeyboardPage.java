/*
 * Immutable value describing one keyboard page by panel type, simple flag, language and fan page
 * number. Equality, hashing and the text form cover all four fields, so two pages built from the
 * same values are interchangeable as map keys.
 */
package app.calc;

import java.util.Objects;

public final class KeyboardPage
{
    public KeyboardPage(PanelType panel, boolean simple, String language,
                        int fanPage)
    {
        this.panel = panel;
        this.simple = simple;
        this.language = language;
        this.fanPage = fanPage;
    }

    public final PanelType panel;
    public final boolean simple;
    public final String language;
    public final int fanPage;

    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof KeyboardPage otherPage))
            return false;
        if (panel != otherPage.panel)
            return false;
        if (simple != otherPage.simple)
            return false;
        if (!Objects.equals(language, otherPage.language))
            return false;
        if (fanPage != otherPage.fanPage)
            return false;
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Combines the fields in the same order as equals, multiplying by 31 at each step, so
        // equal pages hash equally; language.hashCode() is called directly, so a hashed page needs
        // a non-null language.
        var result = panel.hashCode();
        result = result * 31 + Boolean.hashCode(simple);
        result = result * 31 + language.hashCode();
        result = result * 31 + Integer.hashCode(fanPage);
        return result;
    }

    @Override
    public final String toString()
    {
        return "KeyboardPage(panel=" + panel + ", simple=" + simple + ", language=" + language + ", fanPage=" + fanPage + ')';
    }

}
