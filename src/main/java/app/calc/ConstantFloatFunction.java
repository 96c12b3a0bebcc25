/*
 * Function1 that ignores its argument and always returns the float it was built with. The argument
 * is still unboxed as a Number, so a null or non-numeric input throws.
 */
package app.calc;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ConstantFloatFunction extends Lambda implements Function1 {
    public final float value;

    public ConstantFloatFunction(float value) {
        super(1);
        this.value = value;
    }

    @Override
    public final Object invoke(final Object obj) {
        ((Number) obj).floatValue();
        return Float.valueOf(this.value);
    }
}
