/*
 * A stateless ImeKey variant reached through one shared instance.
 */
package app.calc;

public final class DefaultKey extends ImeKey {
    public static final DefaultKey INSTANCE = new DefaultKey();
}
