/*
 * ArrayList that drops additions while its owning view is frozen and whose element type follows
 * kind: kind 0 holds TouchHit, and any other kind holds HitRegion. add casts to that type, so a
 * wrong type throws ClassCastException. contains, indexOf, lastIndexOf and remove answer not-found
 * for any object of another type without searching.
 */
package app.calc;

import java.util.ArrayList;

public final class GuardedList extends ArrayList {
    /**
     * 0 selects TouchHit elements; every other value selects HitRegion.
     */
    public final int kind;
    public final ImeKeyboardView owner;

    public GuardedList(ImeKeyboardView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public boolean addWhenActive(TouchHit element) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(element, "element");
        // While the owner is frozen the element is dropped and false returned, leaving the list
        // unchanged. Otherwise ArrayList.add runs. A null element throws before the frozen check.
        return !ImeKeyboardView.isFrozen(this.owner) && super.add(element);
    }

    @Override
    public final boolean add(Object obj) {
        switch (this.kind) {
            case 0:
                return addWhenActive((TouchHit) obj);
            default:
                return addWhenActiveItem((HitRegion) obj);
        }
    }

    public boolean addWhenActiveItem(HitRegion obj) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(obj, "element");
        return !ImeKeyboardView.isFrozen(this.owner) && super.add(obj);
    }

    @Override
    public final boolean contains(Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof TouchHit) {
                    return super.contains((TouchHit) obj);
                }
                return false;
            default:
                if (obj instanceof HitRegion) {
                    return super.contains((HitRegion) obj);
                }
                return false;
        }
    }

    @Override
    public final int indexOf(Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof TouchHit) {
                    return super.indexOf((TouchHit) obj);
                }
                return -1;
            default:
                if (obj instanceof HitRegion) {
                    return super.indexOf((HitRegion) obj);
                }
                return -1;
        }
    }

    @Override
    public final int lastIndexOf(Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof TouchHit) {
                    return super.lastIndexOf((TouchHit) obj);
                }
                return -1;
            default:
                if (obj instanceof HitRegion) {
                    return super.lastIndexOf((HitRegion) obj);
                }
                return -1;
        }
    }

    @Override
    public final boolean remove(Object obj) {
        switch (this.kind) {
            case 0:
                if (obj instanceof TouchHit) {
                    return super.remove((TouchHit) obj);
                }
                return false;
            default:
                if (obj instanceof HitRegion) {
                    return super.remove((HitRegion) obj);
                }
                return false;
        }
    }
}
