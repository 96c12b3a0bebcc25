/*
 * An ImeKey naming a panel; equality and hashing depend only on the panel, so keys for the same
 * panel match in maps and comparisons.
 */
package app.calc;

public final class PanelKey extends ImeKey {
    public final PanelType panel;

    public PanelKey(PanelType panel) {
        super();
        this.panel = panel;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PanelKey)) return false;
        PanelKey otherKey = (PanelKey) other;
        return this.panel == otherKey.panel;
    }

    public final int hashCode() {
        return this.panel.hashCode();
    }

    public final String toString() {
        return "PanelKey(panel=" + this.panel + ")";
    }
}
