/*
 * Holds one shared key instance; the class adds no state.
 */
package app.calc;

public final class BlankKey extends ImeKey {
    public static final BlankKey INSTANCE = new BlankKey();
}
