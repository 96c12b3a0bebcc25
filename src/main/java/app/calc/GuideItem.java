/*
 * Immutable description of one guide card, set once through the constructor. Every text comes as a
 * pair of fields, the Chinese one and the English one; kind tells GuideView which overlay to draw
 * and artRes names the picture file.
 */
package app.calc;

/**
 * One card of the help guide: the sketch it draws, its title and description in Chinese and in
 * English, and its picture under assets/guide/. HelpActivity shows the English texts through
 * LocalizedStrings.
 */
public final class GuideItem {
    public final GuideKind kind;
    public final String titleZh;
    public final String title;
    public final String descriptionZh;
    public final String description;
    public final String artRes;

    public GuideItem(GuideKind kind, String titleZh, String title, String descriptionZh, String description, String artRes) {
        this.kind = kind;
        this.titleZh = titleZh;
        this.title = title;
        this.descriptionZh = descriptionZh;
        this.description = description;
        this.artRes = artRes;
    }
}
