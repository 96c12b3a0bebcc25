/*
 * Ways a key can be drawn, from plain keys to hub, candidate and panel keys.
 */
package app.calc;

/** How a key is drawn; SwitchMapHolder keeps a switch table over it. */
public enum KeyStyle {
    PLAIN, FUNCTION, ACCENT, HUB, CANDIDATE, PANEL
}
