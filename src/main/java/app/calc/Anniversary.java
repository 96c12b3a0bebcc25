/*
 * Immutable anniversary entry plus the check that decides whether it may be kept. isValid tests
 * the string rules first, then the year and month ranges, and only then the day against the real
 * length of that month, returning false at the first rule broken.
 */
package app.calc;

import java.time.YearMonth;

/**
 * A birthday or anniversary kept in anniversaries.json: its id, name, the Gregorian date it began
 * (month 1-12) and its kind.
 */
public final class Anniversary {
    public final String id;
    public final String title;
    public final int year;
    public final int month;
    public final int day;
    public final AnniversaryKind kind;

    public Anniversary(String id, String title, int year, int month, int day, AnniversaryKind kind) {
        this.id = id;
        this.title = title;
        this.year = year;
        this.month = month;
        this.day = day;
        this.kind = kind;
    }

    /**
     * True for an entry that may be saved and shown: an id, a name of at most 60 characters that
     * is not blank and holds no control characters, and a real date within the date picker's
     * years 1900 to 2100.
     */
    public boolean isValid() {
        // length() counts UTF-16 units, so a character outside the Basic Multilingual Plane uses
        // two of the 60.
        if (id.trim().isEmpty() || title.trim().isEmpty() || title.length() > 60) {
            return false;
        }
        for (int i = 0; i < title.length(); i++) {
            if (Character.isISOControl(title.charAt(i))) {
                return false;
            }
        }
        // The ranges are checked before YearMonth.of, which would throw on a month outside 1 to
        // 12.
        if (year < 1900 || year > 2100 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        // YearMonth knows leap years: 2024-02-29 passes with 29 days, while 2023-02-29 fails with
        // 28.
        return day <= YearMonth.of(year, month).lengthOfMonth();
    }
}
