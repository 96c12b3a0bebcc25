/*
 * A static initializer builds seven tables. Each is sized by one enum's values() count and filled
 * with case numbers at fixed ordinal positions. Unlisted ordinals keep 0. Only the KeyKind table
 * is kept in a field.
 */
package app.calc;

// Ordinal-to-case tables used by switch statements over the enums below.
public abstract class SwitchMapHolder {
    /**
     * Indexed by KeyKind ordinal and holding case numbers 1..9, with ordinal 7 mapping to 2;
     * ordinal 0 reads 0.
     */
    public static final int[] keyKindSwitchMap;

    static {
        // InputScheme ordinals map 1→1, 2→2, 4→3, 3→4, 0→5, so the enum needs at least five
        // constants.
        int[] inputModeMap = new int[InputScheme.values().length];
        // The catch covers only NoSuchFieldError; an index past the array length throws
        // ArrayIndexOutOfBoundsException and fails class initialization.
        try {
            inputModeMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            inputModeMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            inputModeMap[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            inputModeMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            inputModeMap[0] = 5;
        } catch (NoSuchFieldError e) {}
        // KeyStyle ordinals 4, 5, 1, 2, 3 map to 1..5, which requires at least six constants;
        // ordinal 0 stays 0.
        int[] keyStyleMap = new int[KeyStyle.values().length];
        try {
            keyStyleMap[4] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            keyStyleMap[5] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            keyStyleMap[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            keyStyleMap[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            keyStyleMap[3] = 5;
        } catch (NoSuchFieldError e) {}
        // Writing index 9 requires KeyKind to have at least ten constants.
        int[] keyKindMap = new int[KeyKind.values().length];
        try {
            keyKindMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            keyKindMap[7] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            keyKindMap[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            keyKindMap[6] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            keyKindMap[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            keyKindMap[2] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            keyKindMap[3] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            keyKindMap[8] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            keyKindMap[9] = 9;
        } catch (NoSuchFieldError e) {}
        keyKindSwitchMap = keyKindMap;
        // ShiftState ordinals 1..3 map to themselves, and ordinal 0 stays 0.
        int[] shiftStateMap = new int[ShiftState.values().length];
        try {
            shiftStateMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            shiftStateMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            shiftStateMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        // CaseMode needs at least three constants for index 2.
        int[] caseModeMap = new int[CaseMode.values().length];
        try {
            caseModeMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            caseModeMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        // LayoutType ordinals map 0→1, 3→2, 4→3, 1→4, 2→5.
        int[] layoutTypeMap = new int[LayoutType.values().length];
        try {
            layoutTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CalendarFormatter companion = LayoutType.Companion;
            layoutTypeMap[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CalendarFormatter companion = LayoutType.Companion;
            layoutTypeMap[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CalendarFormatter companion = LayoutType.Companion;
            layoutTypeMap[1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CalendarFormatter companion = LayoutType.Companion;
            layoutTypeMap[2] = 5;
        } catch (NoSuchFieldError e) {}
        // PanelType ordinals 0..7 map to ordinal plus one, which requires at least eight
        // constants.
        int[] panelTypeMap = new int[PanelType.values().length];
        try {
            panelTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            panelTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            panelTypeMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            panelTypeMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            panelTypeMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            panelTypeMap[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            panelTypeMap[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            panelTypeMap[7] = 8;
        } catch (NoSuchFieldError e) {}
    }
}
