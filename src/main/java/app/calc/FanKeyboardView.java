/*
 * Both setters take a plain index; ImeKeyboardView redraws on each, and setBgIdx also drops its
 * cached background bitmap.
 */
package app.calc;

/**
 * What PrefsApplier sets on the keyboard view when the theme or background preference changes;
 * ImeKeyboardView implements it.
 */
public interface FanKeyboardView {
    void setBgIdx(int idx);

    void setThemeIdx(int idx);
}
