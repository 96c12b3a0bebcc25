/*
 * Defines nineteen shared key instances, keyA through keyS, each created once when the class
 * loads. The class declares no fields or equals of its own. Callers such as ActionKey tell keys
 * apart by which shared instance they hold, and other keys come from new SymbolKey(), as ActionKey
 * does for CLEAR and SEPARATOR.
 */
package app.calc;

public final class SymbolKey extends ImeKey {
    public static final SymbolKey keyA = new SymbolKey();

    public static final SymbolKey keyB = new SymbolKey();

    public static final SymbolKey keyC = new SymbolKey();

    public static final SymbolKey keyD = new SymbolKey();

    public static final SymbolKey keyE = new SymbolKey();

    public static final SymbolKey keyF = new SymbolKey();

    public static final SymbolKey keyG = new SymbolKey();

    public static final SymbolKey keyH = new SymbolKey();

    public static final SymbolKey keyI = new SymbolKey();

    public static final SymbolKey keyJ = new SymbolKey();

    public static final SymbolKey keyK = new SymbolKey();

    public static final SymbolKey keyL = new SymbolKey();

    public static final SymbolKey keyM = new SymbolKey();

    public static final SymbolKey keyN = new SymbolKey();

    public static final SymbolKey keyO = new SymbolKey();

    public static final SymbolKey keyP = new SymbolKey();

    public static final SymbolKey keyQ = new SymbolKey();

    public static final SymbolKey keyR = new SymbolKey();

    public static final SymbolKey keyS = new SymbolKey();
}
