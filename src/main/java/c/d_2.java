package c;

import payload.PaintFactory;

/**
 * Outlined hash steps, (acc + hash of x) * m; the same as PaintFactory's.
 */
public final class d_2 {
    private d_2() {
    }

    public static int a(float f, int acc, int m) {
        return PaintFactory.addFloatHash(f, acc, m);
    }

    public static int b(String s, int acc, int m) {
        return PaintFactory.addStringHash(s, acc, m);
    }
}
