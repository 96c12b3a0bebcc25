/*
 * Immutable trio of strings; drawBlankSide sizes the date card from each, and an empty lunar line
 * gets width zero and no row.
 */
package app.calc;

/** The date card's text from CalendarFormatter.format: the date line, the lunar/solar-term line (empty when none) and the clock. */
public final class FormattedDate {
    public final String date;
    public final String lunar;
    public final String clock;

    public FormattedDate(String date, String lunar, String clock) {
        this.date = date;
        this.lunar = lunar;
        this.clock = clock;
    }
}
