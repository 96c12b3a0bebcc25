/*
 * Function reference over a float, bound to one view, returning a lower bound from
 * ImeKeyboardView.loBound or an upper bound from boundFor(boundScale / x). Kinds 1, 3, 4 and 7
 * compute the upper bound. Every other kind, including values outside 0 to 7, computes the lower
 * one. The name and signature handed to the superclass follow the same split, so the reference
 * describes the bound it computes.
 */
package app.calc;

public final class SectorBoundFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final ImeKeyboardView owner;

    public SectorBoundFunction(ImeKeyboardView owner, int kind) {
        // The name and signature passed up must describe the same bound that invoke computes for this
        // kind, so they are derived from isHiBound rather than chosen separately.
        super(1, kotlin.jvm.internal.Intrinsics.Kotlin.class, boundName(kind), boundSignature(kind), 0);
        this.kind = kind;
        this.owner = owner;
    }

    // Kinds 1, 3, 4 and 7 reference the upper bound, all others the lower one.
    private static boolean isHiBound(int kind) {
        switch (kind) {
            case 1:
            case 3:
            case 4:
            case 7:
                return true;
            default:
                return false;
        }
    }

    private static String boundName(int kind) {
        return isHiBound(kind) ? "hiBound" : "loBound";
    }

    private static String boundSignature(int kind) {
        return isHiBound(kind)
                ? "drawInitialSector$hiBound(Lcom/example/fanyun/KeyboardView;F)F"
                : "drawInitialSector$loBound(Lcom/example/fanyun/KeyboardView;F)F";
    }

    @Override
    public final Object invoke(final Object obj) {
        ImeKeyboardView imeKeyboardView = this.owner;
        // The argument is unboxed from Number first, so a null or non-numeric input throws before
        // any branch.
        float floatValue = ((Number) obj).floatValue();
        switch (this.kind) {
            case 0:
                return Float.valueOf(ImeKeyboardView.loBound(imeKeyboardView, floatValue));
            case 1:
                // Float division does not throw: an argument of 0 gives an infinite or NaN
                // quotient, which boundFor receives as is. Example: boundScale 120 with argument 4
                // passes 30.
                return Float.valueOf(ImeKeyboardView.boundFor(imeKeyboardView.boundScale / floatValue));
            case 2:
                return Float.valueOf(ImeKeyboardView.loBound(imeKeyboardView, floatValue));
            case 3:
                return Float.valueOf(ImeKeyboardView.boundFor(imeKeyboardView.boundScale / floatValue));
            case 4:
                return Float.valueOf(ImeKeyboardView.boundFor(imeKeyboardView.boundScale / floatValue));
            case 5:
                return Float.valueOf(ImeKeyboardView.loBound(imeKeyboardView, floatValue));
            case 6:
                return Float.valueOf(ImeKeyboardView.loBound(imeKeyboardView, floatValue));
            case 7:
                return Float.valueOf(ImeKeyboardView.boundFor(imeKeyboardView.boundScale / floatValue));
            // Also covers any kind beyond 7.
            default:
                return Float.valueOf(ImeKeyboardView.loBound(imeKeyboardView, floatValue));
        }
    }
}
