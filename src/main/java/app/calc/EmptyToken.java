/*
 * A singleton ImeKey with no data; use INSTANCE.
 */
package app.calc;

public final class EmptyToken extends ImeKey {
    public static final EmptyToken INSTANCE = new EmptyToken();
}
