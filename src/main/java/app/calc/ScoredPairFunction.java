/*
 * Function1 that maps a TouchHit to a Pair of itself and its distanceTo result for a point fixed
 * at construction; both kinds behave the same. minValue goes as the first argument of distanceTo
 * and maxValue as the second, and a null TouchHit throws.
 */
package app.calc;

public final class ScoredPairFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final float minValue;
    public final float maxValue;

    public ScoredPairFunction(float minValue, float maxValue, int kind) {
        super(1);
        this.kind = kind;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public final Object invoke(final Object obj) {
        int i = this.kind;
        float f = this.maxValue;
        float f2 = this.minValue;
        TouchHit touchHit = (TouchHit) obj;
        switch (i) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(touchHit, "it");
                Float distanceTo = touchHit.distanceTo(f2, f);
                return new kotlin.Pair(touchHit, distanceTo);
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(touchHit, "it");
                Float distanceTo2 = touchHit.distanceTo(f2, f);
                return new kotlin.Pair(touchHit, distanceTo2);
        }
    }
}
