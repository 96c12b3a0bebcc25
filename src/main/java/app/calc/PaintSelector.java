package app.calc;

import android.graphics.Paint;

/**
 * One class serves several callbacks. The variant, fixed at construction, picks which one b runs.
 */
public final class PaintSelector extends q.g_2 implements p.l_2 {
    public final int variant;
    public final ImeKeyboardView renderer;

    public PaintSelector(ImeKeyboardView renderer, int variant) {
        super();
        this.variant = variant;
        this.renderer = renderer;
    }

    @Override
    public final Object b(Object o) {
        // Variants 0, 1 and 3 always return labelPaint, whatever the label.
        switch (this.variant) {
            case 0:
                {
                    KeyLabel label = (KeyLabel) o;
                    boolean isSpecialKey = (label != null ? label.key : null) instanceof SpecialKey;
                    return this.renderer.labelPaint;
                }
            case 1:
                {
                    KeyLabel label = (KeyLabel) o;
                    boolean isSpecialKey = (label != null ? label.key : null) instanceof SpecialKey;
                    return this.renderer.labelPaint;
                }
            case 2:
                {
                    KeyLabel label = (KeyLabel) o;
                    ImeKeyboardView view = this.renderer;
                    Paint paint;
                    // Correct mode takes priority over the per-character paint.
                    if (view.getCorrectMode()) {
                        paint = view.correctionPaint;
                    } else if ((label != null ? label.key : null) instanceof CharKey) {
                        Character character = u.e_2.T(label.text);
                        // When the label text yields no character, a space picks the paint.
                        paint = view.paintForChar(character != null ? character.charValue() : ' ');
                    } else {
                        // Null labels and keys that are not CharKey land here.
                        paint = view.labelPaint;
                    }
                    return paint;
                }
            case 3:
                {
                    KeyLabel label = (KeyLabel) o;
                    boolean isSpecialKey = (label != null ? label.key : null) instanceof SpecialKey;
                    return this.renderer.labelPaint;
                }
            case 4:
                {
                    // Variant 4 and any other value return a Boolean: whether the pair's second
                    // value fits the available width, with equal counting as fitting.
                    g.a_2 pair = (g.a_2) o;
                    q.f_2.f(pair, "it");
                    return ((Number) pair.b).floatValue() <= ImeKeyboardView.availableWidth(this.renderer);
                }
            default:
                {
                    g.a_2 pair = (g.a_2) o;
                    q.f_2.f(pair, "it");
                    return ((Number) pair.b).floatValue() <= ImeKeyboardView.availableWidth(this.renderer);
                }
        }
    }
}
