package app.calc;

public final class ScoredPairFunction extends q.g_2 implements p.l_2 {
    public final int kind;
    public final float minValue;
    public final float maxValue;

    public ScoredPairFunction(float minValue, float maxValue, int kind) {
        this.kind = kind;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public final Object b(final Object obj) {
        int i = this.kind;
        float f = this.maxValue;
        float f2 = this.minValue;
        TouchHit touchHit = (TouchHit) obj;
        // Both kinds pair the hit with its distance to the point (minValue, maxValue); the kind
        // does not change the result.
        switch (i) {
            case 0:
                q.f_2.f(touchHit, "it");
                Float distanceTo = touchHit.distanceTo(f2, f);
                return new g.a_2(touchHit, distanceTo);
            default:
                q.f_2.f(touchHit, "it");
                Float distanceTo2 = touchHit.distanceTo(f2, f);
                return new g.a_2(touchHit, distanceTo2);
        }
    }
}
