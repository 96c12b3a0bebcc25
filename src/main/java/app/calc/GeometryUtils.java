package app.calc;

import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Pair;
import kotlin.ranges.RangesKt;

public final class GeometryUtils {
    public static final List<Integer> sizeCaps = CollectionsKt.listOf(new Integer[]{8, 6, 5, 3, 2});
    public static final int sizeTotal;

    static {
        // Sums sizeCaps once at class load: 8 + 6 + 5 + 3 + 2 = 24.
        int total = 0;
        for (Integer size : sizeCaps) {
            total += size.intValue();
        }
        sizeTotal = total;
    }

    // Bisects [start, end] for the point where the two edge intercepts balance; falls back to the midpoint.
    public static float bisectOffset(float start, float end, float angleTan, float ratio) {
        // An empty or inverted range, a negative angle, a non-finite argument or a ratio within
        // 0.0001 of 1 all return the midpoint without searching.
        if (end <= start || angleTan < 0.0f) {
            return (start + end) / 2.0f;
        }
        List<Float> values = CollectionsKt.listOf(new Float[]{Float.valueOf(start), Float.valueOf(end), Float.valueOf(angleTan), Float.valueOf(ratio)});
        if (!values.isEmpty()) {
            Iterator<Float> it = values.iterator();
            while (it.hasNext()) {
                float f = it.next().floatValue();
                if (Float.isInfinite(f) || Float.isNaN(f)) {
                    return (start + end) / 2.0f;
                }
            }
        }
        if (Math.abs(ratio - 1.0f) < 0.0001f) {
            return (start + end) / 2.0f;
        }
        float absCosA = Math.abs(ratio);
        float cosA = (float) Math.cos(angleTan);
        float sinA = (float) Math.sin(angleTan);
        // (absCosA * cosA, sinA) is normalised to the unit direction (nx, ny); a length under 1e-6
        // cannot be normalised.
        float len = (float) Math.sqrt((sinA * sinA) + (absCosA * absCosA * cosA * cosA));
        if (len < 1.0E-6f) {
            return (start + end) / 2.0f;
        }
        float nx = (absCosA * cosA) / len;
        float ny = sinA / len;
        float low = start;
        float high = end;
        // Twenty halvings shrink the bracket to about a millionth of end - start; a positive sum
        // of the intercepts against radii end and start raises low, otherwise high comes down.
        for (int i = 0; i < 20; i++) {
            float mid = (low + high) / 2.0f;
            float leftCut = bisectIntercept(cosA, absCosA, sinA, end, start, nx, ny, mid, end);
            float rightCut = bisectIntercept(cosA, absCosA, sinA, end, start, nx, ny, mid, start);
            if (leftCut + rightCut > 0.0f) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2.0f;
    }

    // Bisects the offset along (c, s) at which the scaled distance from the origin reaches r.
    public static final float bisectIntercept(float cosA, float absCosA, float sinA, float sinB, float k, float c, float s, float t, float r) {
        float rx = cosA * t;
        float ry = t * absCosA * sinA;
        float kSpan = sinB - k;
        // The bracket spans twice sinB - k on each side of zero; bisectOffset passes end and
        // start, so start 10 and end 30 give [-40, 40].
        float lo = -2.0f * kSpan;
        float hi = kSpan * 2.0f;
        // Testing the point at offset zero picks the half holding the crossing: inside radius r
        // searches [0, hi], outside searches [lo, 0].
        float xAtZero = (0.0f * c) + rx;
        float yAtZero = ((0.0f * s) + ry) / absCosA;
        if (((float) Math.sqrt((yAtZero * yAtZero) + (xAtZero * xAtZero))) - r < 0.0f) {
            lo = 0.0f;
        } else {
            hi = 0.0f;
        }
        // If r is never crossed within the bracket, the 24 halvings converge on its outer end.
        for (int i = 0; i < 24; i++) {
            float mid = (lo + hi) / 2.0f;
            float px = (mid * c) + rx;
            float py = ((mid * s) + ry) / absCosA;
            if (((float) Math.sqrt((py * py) + (px * px))) - r < 0.0f) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) / 2.0f;
    }

    /**
     * Pulls innerRadius in by (labelHeight + gap) / (2 * sinB): innerRadius 100, labelHeight 10,
     * gap 2 and sinB 0.5 give 100 - 12 = 88; a sinB of zero makes the float division infinite.
     */
    public static float computeStart(float innerRadius, float labelHeight, float gap, float sinB) {
        return innerRadius - ((labelHeight + gap) / (sinB * 2.0f));
    }

    // Tries each combination of optional buttons, largest first, and returns the first box that fits beside the slots.
    public static DateCardBox layoutCandidate(
            float screenWidth, float cy, float top, float margin,
            float leftGap, float rightGap, float itemHeight, float barWidth,
            float barGap, float barMargin, ArrayList<Slot> slots,
            float itemWidth, float reorderGap, float reviewGap) {
        // A non-positive margin or itemHeight, or an empty slot list, means no box can be placed.
        if (margin <= 0.0f || itemHeight <= 0.0f || slots.isEmpty()) {
            return null;
        }
        if (!slots.isEmpty()) {
            for (Slot slot : slots) {
                // halfHeight divides below, so every slot needs positive halfWidth and halfHeight.
                if (slot.halfWidth <= 0.0f || slot.halfHeight <= 0.0f) {
                    return null;
                }
            }
        }
        float boxTop = RangesKt.coerceAtLeast(top, barMargin);

        // Every flag list offers true before false, so combinations with more buttons are tried
        // first; the tab button goes without the bar button only when the bar button was never
        // offered, and the primary button needs the tab button.
        List<Boolean> deleteChoices = leftGap > 0.0f
                ? CollectionsKt.listOf(new Boolean[]{Boolean.TRUE, Boolean.FALSE})
                : CollectionsKt.listOf(Boolean.FALSE);
        for (boolean hasBarBtn : deleteChoices) {
            List<Boolean> tabChoices = (rightGap > 0.0f && itemWidth > 0.0f && (hasBarBtn || leftGap <= 0.0f))
                    ? CollectionsKt.listOf(new Boolean[]{Boolean.TRUE, Boolean.FALSE})
                    : CollectionsKt.listOf(Boolean.FALSE);
            for (boolean hasTabBtn : tabChoices) {
                List<Boolean> primaryChoices = (hasTabBtn && reorderGap > 0.0f && reviewGap > 0.0f)
                        ? CollectionsKt.listOf(new Boolean[]{Boolean.TRUE, Boolean.FALSE})
                        : CollectionsKt.listOf(Boolean.FALSE);
                for (boolean hasPrimaryBtn : primaryChoices) {
                    // For boxTop 8, itemHeight 40, barGap 4 and barWidth 20 this is 72 with the
                    // bar button and 48 without.
                    float boxBottom = boxTop + itemHeight + (hasBarBtn ? (barGap + barWidth) : 0.0f) + (hasTabBtn ? (barGap + itemWidth) : 0.0f) + (hasPrimaryBtn ? (barGap + reviewGap) : 0.0f);
                    // The box must end at least barMargin above cy, or this combination is
                    // skipped.
                    if (!(boxBottom > cy - barMargin)) {
                        float right = screenWidth - barMargin;
                        float left = barMargin;
                        for (Slot slot : slots) {
                            float slotStart = slot.centerY;
                            // A slot centred above the box bottom plus margin collapses the free
                            // range to zero width, so the width check fails and the next
                            // combination is tried.
                            if (boxBottom + barMargin > slotStart) {
                                right = left;
                                break;
                            }
                            // t is never negative here, because the check above guarantees
                            // slotStart >= boxBottom + barMargin; t >= 1 means the box clears the
                            // slot entirely.
                            float t = (slotStart - boxBottom - barMargin) / slot.halfHeight;
                            float halfSpan;
                            if (t >= 1.0f) {
                                halfSpan = 0.0f;
                            } else {
                                // The slot is treated as an ellipse whose half-width at normalised
                                // height t is halfWidth * sqrt(1 - t²): halfWidth 50 at t 0.6
                                // gives 40.
                                float halfChord = (float) Math.sqrt(RangesKt.coerceAtLeast(1.0f - (t * t), 0.0f));
                                halfSpan = slot.halfWidth * halfChord;
                            }
                            // A right-side slot pushes the free range's left edge past it; any
                            // other slot pulls the right edge in.
                            if (slot.rightSide) {
                                left = Math.max(left, slot.centerX + halfSpan + barMargin);
                            } else {
                                right = Math.min(right, slot.centerX - halfSpan - barMargin);
                            }
                        }
                        float pad = Math.max(Math.max(margin,
                                Math.max(hasBarBtn ? leftGap : 0.0f, hasTabBtn ? rightGap : 0.0f)),
                                hasPrimaryBtn ? reorderGap : 0.0f);
                        if (!(right - left < pad)) {
                            boolean manualRight = slots.size() == 1 && ((Slot) CollectionsKt.first(slots)).rightSide;
                            // Several slots centre the box in the free range, so left 10, right
                            // 110 and pad 40 give a box from 40 to 80; a single right-side slot
                            // puts it at the right edge, a single left-side slot at the left.
                            if (slots.size() > 1) {
                                left = (left + right - pad) / 2.0f;
                            } else if (manualRight) {
                                left = right - pad;
                            }
                            return new DateCardBox(left, boxTop, pad + left, boxBottom, hasBarBtn, hasTabBtn, manualRight, hasPrimaryBtn, 64);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passes reviewWidth as itemWidth and zero for reorderGap and reviewGap, so the primary button
     * is never tried.
     */
    public static DateCardBox layoutCandidateDefault(
            float screenWidth, float cy, float top, float margin,
            float leftGap, float rightGap, float itemHeight, float barWidth,
            float barGap, float barMargin, ArrayList<Slot> slots, float reviewWidth) {
        return layoutCandidate(screenWidth, cy, top, margin, leftGap, rightGap, itemHeight, barWidth, barGap, barMargin, slots, reviewWidth, 0.0f, 0.0f);
    }

    public static ArcSpan computeSpan(float cx, float cy, float top, float bottom, float extra) {
        // Needs 0 <= cx < cy, non-negative extra, bottom above top and all inputs finite.
        if (cx < 0.0f || cy <= cx || extra < 0.0f || bottom <= top) {
            return null;
        }
        List<Float> values = CollectionsKt.listOf(new Float[]{cx, cy, top, bottom, extra});
        if (!values.isEmpty()) {
            Iterator<Float> it = values.iterator();
            while (it.hasNext()) {
                float f = it.next().floatValue();
                if (Float.isInfinite(f) || Float.isNaN(f)) {
                    return null;
                }
            }
        }
        // center is the mean of cx and cy; extra is taken off the angular range as 2 * extra /
        // center radians and off the radial range as 2 * extra.
        float center = (cx + cy) / 2.0f;
        float arc = (bottom - top) - ((extra * 2.0f) / center);
        float span = (cy - cx) - (extra * 2.0f);
        if (arc <= 0.0f || span <= 0.0f) {
            return null;
        }
        // Capping span2 at 0.98 of the chord 2 * center * sin(arc / 2) keeps the asin argument at
        // most 0.98. Example: cx 80, cy 120, top 0, bottom 2, extra 5 give center 100, span 30,
        // angle ≈ 0.1506 and a range of about 0.2006 to 1.7994.
        float span2 = Math.min(span, 1.96f * center * ((float) Math.sin(Math.min(arc, (float) Math.PI) / 2.0f)));
        float angle = (float) Math.asin(span2 / (2.0f * center));
        return new ArcSpan(center, span2, top + (extra / center) + angle, bottom - (extra / center) - angle);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * Subtracts one labelHeight per gap from availWidth and divides by itemWidth, at least 1: 300,
     * 10, 4 items and 30 give (300 - 30) / 30 = 9; the result can be negative.
     */
    public static float computeStep(float itemWidth, float labelHeight, float availWidth, int itemCount) {
        return ((availWidth - (labelHeight * Math.max(itemCount - 1, 0))) / RangesKt.coerceAtLeast(itemWidth, 1.0f));
    }

    public static int getSizeTotal() {
        return sizeTotal;
    }

    /**
     * From the last list down to index 1, while a list holds more than one item and measures wider
     * than its limit, its last item moves to the front of the previous list, keeping order;
     * overflow cascades towards index 0, which is never trimmed.
     */
    public static void balanceLists(List<Integer>[] lists, CandidateLayout layout, ArrayList<Float> widths) {
        for (int i = lists.length - 1; i > 0; i--) {
            while (lists[i].size() > 1 && ((Number) layout.invoke(lists[i])).floatValue() > widths.get(i).floatValue()) {
                List<Integer> target = lists[i - 1];
                List<Integer> source = lists[i];
                target.add(0, source.remove(source.size() - 1));
            }
        }
    }

    /**
     * half must be finite and exceed a non-negative extra; len is the other leg of a right
     * triangle with hypotenuse half and leg extra, and angle is asin(extra / half) in degrees, so
     * radius 15 and extra 3 give len ≈ 11.62 and angle ≈ 14.48.
     */
    public static TangentInfo computeArc(float radius, float extra) {
        float half = radius - extra;
        if (Float.isInfinite(half) || Float.isNaN(half)
                || Float.isInfinite(extra) || Float.isNaN(extra)
                || extra < 0.0f || half <= extra) {
            return null;
        }
        float len = (float) Math.sqrt((half * half) - (extra * extra));
        float angle = (float) (((float) Math.atan2(extra, len)) * 180.0f / Math.PI);
        return new TangentInfo(half, extra, len, angle);
    }

    public static boolean isInRange(
            float x,
            float y,
            float cx,
            float cy,
            float rMin,
            float rMax,
            boolean leftSide,
            float extra,
            float span,
            float startAngle) {
        // dy is flipped so upward is positive, and dx is mirrored on the left side so both sides
        // measure from startAngle alike; 0.02 radians of slack apply at each end.
        double dy = cy - y;
        double dx = leftSide ? x - cx : cx - x;
        float angle = ((float) Math.atan2(dy, dx)) - startAngle;

        boolean inside = false;
        if (!(angle < -0.02f) && !(angle > span + 0.02f)) {
            float dist = (float) Math.hypot(dx, dy);
            inside = rMin <= dist && dist <= rMax + extra;
        }
        return inside;
    }

    public static Pair fitLines(
            ArrayList<Integer> widths, float spacing, ArrayList<Float> limits) {
        int lineCount = limits.size();
        float baseWidth = 0.0f;
        for (Number width : widths) {
            baseWidth += width.floatValue();
        }
        float maxWidth = CollectionsKt.maxOrThrow(limits);
        // Scale fitting all items on the widest line, clamped to [1, 4]: widths 20, 30, 50,
        // spacing 5 and limit 310 give (310 - 10) / 100 = 3; maxOrThrow throws on empty limits.
        float scale = RangesKt.coerceIn((maxWidth - (spacing * Math.max(widths.size() - 1, 0)))
                / RangesKt.coerceAtLeast(baseWidth, 1.0f), 1.0f, 4.0f);
        int[] counts = new int[lineCount];
        int index = lineCount - 1;
        float current = 0.0f;
        for (Number width : widths) {
            float next = (width.floatValue() * scale) + spacing;
            if (counts[index] > 0 && current + next > ((Number) limits.get(index)).floatValue() && index > 0) {
                index--;
                current = 0.0f;
            }
            current += next;
            counts[index]++;
        }
        return new Pair(Float.valueOf(scale), counts);
    }

    public static Pair splitLines(ArrayList<Integer> values, ArrayList<Float> limits) {
        int lineCount = limits.size();
        int[] counts = new int[lineCount];
        boolean[] splits = new boolean[lineCount];
        float current = 0.0f;
        int count = 0;
        int index = lineCount - 1;
        for (Number value : values) {
            float widthValue = value.floatValue();
            // Packs unscaled values as fitLines does, and splits marks each line closed because
            // the next value overflowed it; non-empty values need at least one limit.
            if (count > 0 && current + widthValue > ((Number) limits.get(index)).floatValue() && index > 0) {
                splits[index] = true;
                index--;
                current = 0.0f;
                count = 0;
            }
            current += widthValue;
            count++;
            counts[index]++;
        }
        return new Pair(counts, splits);
    }

    public static DetectedType detectInputMode(
            boolean textActive, boolean keyboardType, boolean numericType,
            boolean phoneType, boolean hasText) {
        // An active text field always wins; PHOTO also needs none of the three type flags.
        return textActive ? DetectedType.KEYBOARD
                : hasText && !(keyboardType || numericType || phoneType) ? DetectedType.PHOTO
                : DetectedType.NONE;
    }

    public static int[] buildOrder(int count, int start) {
        int[] result = new int[count];
        // Ranks spread out from start, odd to the left and even to the right, wrapping with
        // floorMod: count 5 and start 2 give [3, 1, 0, 2, 4]; start must lie in [0, count).
        result[start] = 0;
        for (int i = 1; i < count; i++) {
            if (i % 2 == 0) {
                result[Math.floorMod(start + (i / 2), count)] = i;
            } else {
                result[Math.floorMod(start - ((i + 1) / 2), count)] = i;
            }
        }
        return result;
    }

    public static int[] distributeSizes(int total) {
        int remaining = Math.max(total, 0);
        ArrayList<Integer> sizes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sizeCaps, 10));
        // Fills the caps greedily, then reverses: total 15 gives 8, 6, 1, 0, 0 and returns [0, 0,
        // 1, 6, 8]; negative totals act as 0 and anything over 24 is dropped.
        for (Number sizeValue : sizeCaps) {
            int size = Math.min(sizeValue.intValue(), remaining);
            remaining -= size;
            sizes.add(size);
        }
        return CollectionsKt.toIntArray(CollectionsKt.reversed(sizes));
    }

    // Returns the start index of each page when the widths are wrapped into lines from the last line upwards.
    public static ArrayList<Integer> wrapIndices(ArrayList<Integer> widths, ArrayList<Float> limits) {
        int lineCount = limits.size();

        // The list starts at 0 and, for non-empty widths, ends at widths.size(), so neighbouring
        // entries bound each page.
        ArrayList<Integer> result = CollectionsKt.arrayListOf(0);
        int i = 0;
        pages:
        while (i < widths.size()) {
            int line = lineCount - 1;
            int count = 0;
            float current = 0.0f;

            while (true) {
                if (i < widths.size()) {
                    float width = ((Number) widths.get(i)).floatValue();
                    // A line's first item is always taken even if wider than its limit, so every
                    // page advances i.
                    if (count <= 0 || !(current + width > ((Number) limits.get(line)).floatValue())) {
                        current += width;
                        count++;
                        i++;
                        continue;
                    }

                    if (line != 0) {
                        line--;
                        current = 0.0f;
                        count = 0;
                        continue;
                    }
                }

                result.add(i);
                continue pages;
            }
        }

        return result;
    }

    public static Integer stepIndex(int current, int max, boolean forward) {
        if (forward) {
            // Forward steps stop at max - 1, or at 0 when max is 0 or less; backward steps return
            // null at 0 or below instead of wrapping.
            return Math.min(current + 1, Math.max(max - 1, 0));
        }
        if (current <= 0) {
            return null;
        }
        return current - 1;
    }
}
