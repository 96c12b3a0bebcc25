/*
 * One Function1 class that acts as eight mappers chosen by kind, each shared as a singleton. Kinds
 * 0, 2 and 4 take a Label and return its text. Kinds 1 and 3 take a list of Labels and return the
 * first character or the whole text of the first label, falling back to "". Kinds 5 to 7 take a
 * TouchHit and report whether its sector is set. A caller must pass the argument type that matches
 * the mapper's kind, or the cast throws ClassCastException.
 */
package app.calc;

import java.util.List;

public final class CandidateMapper extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final CandidateMapper TEXT_MAPPER = new CandidateMapper(0);
    public static final CandidateMapper INITIAL_MAPPER = new CandidateMapper(1);
    public static final CandidateMapper PINYIN_MAPPER = new CandidateMapper(2);
    public static final CandidateMapper FIRST_TEXT_MAPPER = new CandidateMapper(3);
    public static final CandidateMapper CODE_MAPPER = new CandidateMapper(4);
    public static final CandidateMapper HAS_VALUE_MAPPER = new CandidateMapper(5);
    public static final CandidateMapper HAS_SYLLABLE_MAPPER = new CandidateMapper(6);
    public static final CandidateMapper HAS_DEFAULT_MAPPER = new CandidateMapper(7);
    /**
     * Selects the branch in invoke. Any value other than 0 to 6 takes the default TouchHit branch,
     * the same as 7.
     */
    public final int kind;

    public CandidateMapper(int kind) {
        // Declares arity 1 to the Kotlin Lambda base.
        super(1);
        this.kind = kind;
    }

    @Override
    public final Object invoke(final Object obj) {
        switch (this.kind) {
            case 0:
                Label label = (Label) obj;
                // A null argument is rejected with an exception instead of mapping to null.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(label, "it");
                return label.text;
            case 1:
                List list = (List) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "it");
                // An empty list gives null here and falls through to the "" result.
                Label label2 = (Label) kotlin.collections.CollectionsKt.firstOrNull(list);
                if (label2 != null) {
                    String str = label2.text;
                    if (str != null) {
                        // firstOrNull is null for an empty text, which also ends at "". Example:
                        // [Label("zhang")] gives "z".
                        Character c = kotlin.text.StringsKt.firstOrNull(str);
                        if (c != null) {
                            String obj2 = c.toString();
                            if (obj2 != null) {
                                return obj2;
                            }
                        }
                    }
                }
                return "";
            case 2:
                Label label3 = (Label) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(label3, "it");
                return label3.text;
            case 3:
                List list2 = (List) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list2, "it");
                // Same empty-list and null-text fallback as kind 1, but returns the whole text,
                // e.g. "zhang".
                Label label4 = (Label) kotlin.collections.CollectionsKt.firstOrNull(list2);
                if (label4 != null) {
                    String str2 = label4.text;
                    if (str2 != null) {
                        return str2;
                    }
                }
                return "";
            case 4:
                Label label5 = (Label) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(label5, "it");
                return label5.text;
            case 5:
                TouchHit touchHit = (TouchHit) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(touchHit, "it");
                // True exactly when sector is non-null.
                return Boolean.valueOf(touchHit.sector != null);
            case 6:
                TouchHit touchHit2 = (TouchHit) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(touchHit2, "it");
                return Boolean.valueOf(touchHit2.sector != null);
            // Covers kind 7 and any kind not listed above.
            default:
                TouchHit touchHit3 = (TouchHit) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(touchHit3, "it");
                return Boolean.valueOf(touchHit3.sector != null);
        }
    }
}
