package app.calc;

public final class ConstantFloatFunction extends q.g_2 implements p.l_2 {
    public final float value;

    public ConstantFloatFunction(float value) {
        this.value = value;
    }

    @Override
    public final Object b(final Object obj) {
        ((Number) obj).floatValue();
        return Float.valueOf(this.value);
    }
}
