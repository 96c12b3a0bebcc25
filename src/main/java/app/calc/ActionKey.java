package app.calc;

/**
 * Stateless singleton; refer to INSTANCE.
 */
public final class ActionKey extends ImeKey {
    public static final ActionKey INSTANCE = new ActionKey();
}
