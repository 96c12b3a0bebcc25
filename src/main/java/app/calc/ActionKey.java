package app.calc;

/**
 * Stateless singleton; refer to INSTANCE.
 */
public final class ActionKey extends ImeKey {
    public static final ActionKey INSTANCE = new ActionKey();

    // The function keys the controller and the view name; each is one of SymbolKey's shared keys.
    public static final ImeKey SPACE = SymbolKey.keyA;
    public static final ImeKey ENTER = SymbolKey.keyB;
    public static final ImeKey SEND = SymbolKey.keyC;
    public static final ImeKey TO_FINALS = SymbolKey.keyD;
    public static final ImeKey TO_INITIALS = SymbolKey.keyE;
    public static final ImeKey PANEL_BACK = SymbolKey.keyF;
    public static final ImeKey PASTE = SymbolKey.keyG;
    public static final ImeKey SETTINGS = SymbolKey.keyH;
    public static final ImeKey SWITCH_IME = SymbolKey.keyI;
    public static final ImeKey LANG_SWITCH = SymbolKey.keyJ;
    public static final ImeKey CHAIN_TOGGLE = SymbolKey.keyK;
    public static final ImeKey LEFT_HANDED = SymbolKey.keyL;
    public static final ImeKey SHRINK = SymbolKey.keyM;
    public static final ImeKey ENLARGE = SymbolKey.keyN;
    public static final ImeKey NAV_PREV = SymbolKey.keyO;
    public static final ImeKey NAV_NEXT = SymbolKey.keyP;
    public static final ImeKey PAGE_UP = SymbolKey.keyQ;
    public static final ImeKey PAGE_DOWN = SymbolKey.keyR;
    public static final ImeKey IDLE = SymbolKey.keyS;

    /** Shift is this class's own instance. */
    public static final ImeKey SHIFT = INSTANCE;
    /** Delete is the backspace key that the key repeat sends. */
    public static final ImeKey DELETE = BlankKey.INSTANCE;
    public static final ImeKey BACK = PANEL_BACK;
    public static final ImeKey CLEAR = new SymbolKey();
    public static final ImeKey SEPARATOR = new SymbolKey();
}
