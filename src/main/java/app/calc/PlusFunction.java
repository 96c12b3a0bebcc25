/*
 * Kotlin function-reference object for two-argument Double addition: invoke unboxes both arguments
 * as Number and returns their sum boxed as a Double.
 */
package app.calc;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** 对 Double.plus 的函数引用 */
public final class PlusFunction extends FunctionReferenceImpl implements Function2 {
    /**
     * The arity, owner class, name and JVM signature given here describe the referenced method to
     * Kotlin's reflection and toString.
     */
    public static final PlusFunction INSTANCE = new PlusFunction(2, double.class, "plus", "plus(D)D", 0);

    @Override
    public final Object invoke(Object p1, Object p2) {
        double left = ((Number) p1).doubleValue();
        return ((Number) p2).doubleValue() + left;
    }

    public PlusFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
