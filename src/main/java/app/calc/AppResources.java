/*
 * Holds one Kotlin Lazy, so the typeface is built at most once, on the first read of its value,
 * and then shared by every caller.
 */
package app.calc;

import kotlin.Lazy;
import kotlin.LazyKt;

/** Shared resources made on first use: the emoji typeface (null when the system has no emoji font). */
public final class AppResources {
    public static final Lazy TYPEFACE = LazyKt.lazy(PinyinFunction.EMOJI_TYPEFACE);
}
