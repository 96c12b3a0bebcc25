/*
 * Supplies a renderer's paint for a label, or tests whether a measured value fits the renderer's
 * width. Variants 0, 1 and 3 return labelPaint, variant 2 picks a paint per label, and variant 4
 * or any other value returns a Boolean.
 */
package app.calc;

import android.graphics.Paint;

/**
 * One class serves several callbacks. The variant, fixed at construction, picks which one invoke runs.
 */
public final class PaintSelector extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int variant;
    public final ImeKeyboardView renderer;

    public PaintSelector(ImeKeyboardView renderer, int variant) {
        super(1);
        this.variant = variant;
        this.renderer = renderer;
    }

    @Override
    public final Object invoke(Object o) {
        // Variants 0, 1 and 3 ignore the argument, so any object, including null, yields
        // labelPaint.
        switch (this.variant) {
            case 0:
                {
                    return this.renderer.labelPaint;
                }
            case 1:
                {
                    return this.renderer.labelPaint;
                }
            case 2:
                {
                    Label label = (Label) o;
                    ImeKeyboardView view = this.renderer;
                    Paint paint;
                    // Correct mode is checked first, so correctionPaint wins even when the label's
                    // key is a FinalPart.
                    if (view.getCorrectMode()) {
                        paint = view.correctionPaint;
                    } else if ((label != null ? label.key : null) instanceof FinalPart) {
                        // The paint depends on the first character of the label text, and an empty
                        // text falls back to a space; text "ma" asks paintForChar for 'm'.
                        Character character = kotlin.text.StringsKt.firstOrNull(label.text);
                        paint = view.paintForChar(character != null ? character.charValue() : ' ');
                    } else {
                        // Null labels and keys that are not FinalPart land here.
                        paint = view.labelPaint;
                    }
                    return paint;
                }
            case 3:
                {
                    return this.renderer.labelPaint;
                }
            case 4:
                {
                    kotlin.Pair pair = (kotlin.Pair) o;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "it");
                    // True when the pair's second value is at most availableWidth; for example, a
                    // second value of 120 against a width of 120 gives true. A null pair throws.
                    return ((Number) pair.getSecond()).floatValue() <= ImeKeyboardView.availableWidth(this.renderer);
                }
            // Any variant above 3, or a negative one, behaves like variant 4.
            default:
                {
                    kotlin.Pair pair = (kotlin.Pair) o;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "it");
                    return ((Number) pair.getSecond()).floatValue() <= ImeKeyboardView.availableWidth(this.renderer);
                }
        }
    }
}
