/*
 * Immutable holder for one carousel promotion; ImeKeyboardView shows the item at hintIdx modulo
 * the list size and hands its url to onAdClick on a tap.
 */
package app.calc;

/**
 * One promotion of the keyboard's carousel: its text, whether it comes with an image, and the https
 * address a tap opens.
 */
public final class AdItem {
    public final String text;
    public final boolean hasImage;
    public final String url;

    public AdItem(String text, boolean hasImage, String url) {
        this.text = text;
        this.hasImage = hasImage;
        this.url = url;
    }
}
