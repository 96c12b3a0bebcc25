/*
 * The composer's three pages; PinyinComposer.state reports the current one.
 */
package app.calc;

/** The composer's page: picking an initial, a final, or a hanzi for the finished syllable. */
public enum InputPhase {
    INITIAL,
    FINAL,
    HANZI
}
