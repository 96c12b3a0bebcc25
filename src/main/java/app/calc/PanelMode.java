/*
 * Closed set of nine panel modes, beginning with NONE.
 */
package app.calc;

public enum PanelMode {
	NONE,
	SUG,
	KEYS,
	GROUP,
	HUB,
	BOTTOM,
	SIDE,
	BLANK,
	SETTINGS,
	;

	private PanelMode() {}

}
