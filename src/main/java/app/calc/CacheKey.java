/*
 * Immutable key made of a minute count, a zone string, an integer offset and a language tag, so
 * that it can index hash-based caches. equals compares minute, zone, offset and lang in that
 * order, with null-aware checks for the two strings. hashCode folds the same four fields with
 * multiplier 31, so equal keys hash alike. zone may be null, while lang is required at
 * construction.
 */
package app.calc;

import payload.PaintFactory;

public final class CacheKey {
    public final String lang;
    public final long minute;
    public final int offset;
    public final String zone;

    /**
     * lang is checked because hashCode calls lang.hashCode() directly; a null lang makes
     * checkNotNullParameter throw before any field is set.
     */
    public CacheKey(long minute, String zone, int offset, String lang) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lang, "lang");
        this.minute = minute;
        this.zone = zone;
        this.offset = offset;
        this.lang = lang;
    }

    public boolean equals(Object obj) {
        // The same reference skips every field check and falls through to true.
        if (this != obj) {
            if (!(obj instanceof CacheKey)) {
                return false;
            }
            CacheKey cacheKey = (CacheKey) obj;
            if (this.minute != cacheKey.minute) {
                return false;
            }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.zone, cacheKey.zone)) {
                return false;
            }
            if (this.offset != cacheKey.offset) {
                return false;
            }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.lang, cacheKey.lang)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // The running hash starts from minute's hash times 31 and then takes in zone, offset and
        // lang, the same fields equals compares.
        int minuteHash = Long.hashCode(this.minute) * 31;
        int zoneHash = PaintFactory.hashString(this.zone, minuteHash, 31);
        return ((Integer.hashCode(this.offset) + zoneHash) * 31) + this.lang.hashCode();
    }

    public String toString() {
        long minute = this.minute;
        String zone = this.zone;
        int offset = this.offset;
        String lang = this.lang;
        StringBuilder sb = new StringBuilder();
        sb.append("CacheKey(minute=");
        sb.append(minute);
        sb.append(", zone=");
        sb.append(zone);
        sb.append(", offset=");
        sb.append(offset);
        sb.append(", lang=");
        sb.append(lang);
        sb.append(")");
        return sb.toString();
    }
}
