/*
 * Draws one page of an illustrated keyboard tutorial as a custom Android View. When artRes names
 * an asset, the picture is loaded from the guide asset folder, cropped once to its non-background
 * content, cached, and scaled to fit. Without usable art, a schematic keyboard built from
 * RingGeometry is drawn instead: a side column, a bottom row, wedge keys, the candidate ring and a
 * hub. A hint overlay chosen by kind is then painted on top using the arrow, dot and badge
 * helpers. setKind and setArtRes store state and request a redraw, and onDraw does all the work
 * through drawGuide.
 */
package app.calc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import kotlin.collections.CollectionsKt;
import payload.PaintFactory;
import kotlin.Result;
import kotlin.io.CloseableKt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class GuideView extends View {
    /**
     * Static tutorial catalogue. Each entry pairs a GuideKind with a Chinese title, an English
     * title, a Chinese body, an English body and a PNG file name, in that argument order.
     */
    public static final List<GuideItem> GUIDE_ITEMS = CollectionsKt.listOf(new GuideItem[]{
            new GuideItem(GuideKind.RING_SWIPE, "拨动候选环", "Scroll the ring", "手指按住候选环沿弧线滑动，可循环浏览全部候选；抬起点选，或滑到目标词上直接抬手。", "Press the candidate ring and drag along the arc to cycle through every candidate; lift to pick, or release on the word you want.", "g_ring.png"),
            new GuideItem(GuideKind.PAGES_SWIPE, "声母 ⇄ 韵母", "Initials ⇄ Finals", "在扇形键区左右滑动：左滑进入韵母页，右滑回到声母页；符号、数字、表情页同样左右滑动翻页。", "Swipe left or right on the fan area: left opens the finals page, right returns to initials. Symbol, number and emoji pages page the same way.", "g_pages.png"),
            new GuideItem(GuideKind.RING_SCALE, "长按候选环缩放", "Hold the ring to scale", "按住候选环（最外圈）不放，手指沿半径向外拖放大、向内拖缩小，调整键盘整体大小。",
                    "Hold the candidate ring (the outermost band) and drag along the radius — outward grows, inward shrinks the whole keyboard.", "g_rscale.png"),
            new GuideItem(GuideKind.FAN_PAN, "长按平移键盘", "Hold to move", "长按候选环以外的任意区域（扇区、扇心、底行、侧列）不放，上下左右拖动平移整个键盘；拖到底边可贴住屏幕下沿。退格键除外——长按退格是连续删除。",
                    "Hold anywhere except the candidate ring (fan keys, hub, bottom row, side column) and drag to move the whole keyboard; it can rest flush against the bottom edge. Backspace is the exception — holding it repeats delete.",
                    "g_fanpan.png"),
            new GuideItem(GuideKind.HAND_SWITCH, "双击空白换左右手", "Double-tap to swap hands", "双击键盘两侧的空白处，在左手和右手布局之间切换。",
                    "Double-tap the empty side of the keyboard to switch between left- and right-handed layouts.", "g_hands.png")
    });
    /**
     * Selects which hint overlay drawGuide paints over the schematic. The switch there uses the
     * ordinal, so reordering GuideKind constants changes which overlay each kind gets.
     */
    public GuideKind kind = GuideKind.TYPE;
    /**
     * Asset name under the guide folder. When it is null, or its image cannot be decoded, the
     * schematic is drawn instead.
     */
    public String artRes;
    /**
     * Maps an asset name to its decoded Bitmap. A failed decode stores null, which get cannot tell
     * apart from a missing key, so that asset is opened again on the next draw.
     */
    public final HashMap bitmapCache = new HashMap();
    /**
     * Maps an asset name to its content crop rectangle. The pixel scan runs at most once per
     * successfully decoded asset.
     */
    public final HashMap rectCache = new HashMap();
    /**
     * Set at construction from the default locale's language code. It chooses between the Chinese
     * strings and the localize/translate path.
     */
    public boolean langZh = Locale.getDefault().getLanguage().equals("zh");
    /**
     * Pixels per dp. Every size in this view is written in dp and multiplied by this value.
     */
    public final float density = getResources().getDisplayMetrics().density;
    public final Paint backgroundPaint = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, -591879);
    public final Paint keyFillPaint = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, -1446928);
    public final Paint strokePaint;
    public final Paint labelPaint;
    public final Paint ringArcPaint;
    public final Paint ringStrokePaint;
    public final Paint iconPaint;
    public final Paint accentPaint;
    public final Paint arrowPaint;
    public final Paint highlightPaint;
    public final Paint dotPaint;
    public final Paint badgeFillPaint;
    public final Paint numberPaint;
    public final Paint subtextPaint;
    public final Paint boldAccentPaint;
    public final Paint ringDotPaint;
    public final List initials;
    public final List ringAngles;

    /**
     * Builds every Paint once so that onDraw allocates no shared paints. Stroke widths are scaled
     * by density here, while text sizes are set at the start of each drawGuide call.
     */
    public GuideView(Context context) {
        super(context, null, 0);
        Paint outline = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, -4602652);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(density);
        strokePaint = outline;
        Paint label = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, -12957077);
        label.setTextAlign(Paint.Align.CENTER);
        label.setFakeBoldText(true);
        labelPaint = label;
        ringArcPaint = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, -2299397);
        Paint ringStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringStroke.setColor(-6440728);
        ringStroke.setStyle(Paint.Style.STROKE);
        ringStroke.setStrokeWidth(density);
        ringStrokePaint = ringStroke;
        iconPaint = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, 1509260288);
        Paint accent = new Paint(Paint.ANTI_ALIAS_FLAG);
        accent.setColor(-1683200);
        accent.setStyle(Paint.Style.STROKE);
        accent.setStrokeWidth(3.5f * density);
        accent.setStrokeCap(Paint.Cap.ROUND);
        accentPaint = accent;
        arrowPaint = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, -1683200);
        Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlight.setColor(1726370048);
        highlight.setStyle(Paint.Style.STROKE);
        highlight.setStrokeWidth(density * 2.0f);
        highlightPaint = highlight;
        dotPaint = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, -1683200);
        badgeFillPaint = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, -1683200);
        Paint number = new Paint(Paint.ANTI_ALIAS_FLAG);
        number.setColor(Color.WHITE);
        number.setTextAlign(Paint.Align.CENTER);
        number.setFakeBoldText(true);
        numberPaint = number;
        Paint subtext = new Paint(Paint.ANTI_ALIAS_FLAG);
        subtext.setColor(-9735552);
        subtext.setTextAlign(Paint.Align.CENTER);
        subtextPaint = subtext;
        Paint boldAccent = new Paint(Paint.ANTI_ALIAS_FLAG);
        boldAccent.setColor(-1683200);
        boldAccent.setTextAlign(Paint.Align.CENTER);
        boldAccent.setFakeBoldText(true);
        boldAccentPaint = boldAccent;
        ringDotPaint = PaintFactory.create(Paint.ANTI_ALIAS_FLAG, -12957077);
        // Labels for the wedge keys. Their count sets how many equal wedges drawGuide cuts the fan
        // into.
        initials = CollectionsKt.listOf(new String[]{"b", "p", "m", "f", "d", "t"});
        // Angles in degrees at which the ring words are placed, matched to the words by position.
        // There must be at least as many angles as ring words, because drawGuide indexes this list
        // without a bounds check.
        ringAngles = CollectionsKt.listOf(new Float[]{216.0f, 252.0f, 288.0f, 324.0f});
    }

    /**
     * Builds a closed pie wedge: a line from the centre to the rim at startAngle, the rim arc out
     * to endAngle, then back to the centre. arcTo with forceMoveTo false joins the arc to the
     * current point, which is already on the rim.
     */
    public static Path sectorPath(RingGeometry ringGeometry) {
        float startAngle = ringGeometry.startAngle;
        float radius = ringGeometry.wedgeRadius;
        float[] edge = ringGeometry.polarPoint(startAngle, radius);
        Path path = new Path();
        float cx = ringGeometry.centerX;
        float cy = ringGeometry.centerY;
        path.moveTo(cx, cy);
        path.lineTo(edge[0], edge[1]);
        path.arcTo(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), startAngle, ringGeometry.endAngle - startAngle, false);
        path.close();
        return path;
    }

    /**
     * Delegates to drawGuide with the view's current size in pixels.
     */
    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        drawGuide(canvas, getWidth(), getHeight());
    }

    /**
     * Paints the tutorial page onto canvas in the given pixel size. It draws either the cropped
     * art, returning early, or the schematic followed by the overlay for kind.
     */
    public final void drawGuide(Canvas canvas, float width, float height) {
        Bitmap bitmap;
        Object loaded;
        // Before layout, the width or height can be zero. Return early so that RingGeometry and
        // the fit scale below are never computed from an empty area.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        RingGeometry ringGeometry = new RingGeometry(width, height);
        Paint paint = labelPaint;
        float dp = density;
        // Text sizes are reset on every draw so they follow density: 16dp labels, 12dp subtext,
        // 13dp badge numbers and 14dp bold accent text.
        paint.setTextSize(16 * dp);
        subtextPaint.setTextSize(12 * dp);
        numberPaint.setTextSize(13 * dp);
        boldAccentPaint.setTextSize(14 * dp);
        canvas.drawRoundRect(0.0f, 0.0f, width, height, 14 * dp, 14 * dp, backgroundPaint);
        String art = artRes;
        if (art != null) {
            Bitmap cached = (Bitmap) bitmapCache.get(art);
            if (cached == null) {
                try {
                    // Opens guide/<art> from the app assets. Any exception while opening or
                    // decoding is caught below and turned into a null bitmap rather than crashing
                    // the draw.
                    InputStream stream = getContext().getAssets().open("guide/".concat(art));
                    try {
                        loaded = BitmapFactory.decodeStream(stream);
                    } catch (Throwable error) {
                        // Closes the stream while keeping the decode error as the primary
                        // exception, then rethrows it to the outer catch.
                        CloseableKt.closeFinally(stream, error);
                        throw error;
                    }
                    CloseableKt.closeFinally(stream, null);
                } catch (Throwable failure) {
                    // Wraps the failure the way Kotlin's runCatching does, so that the check just
                    // below can map it to null.
                    loaded = new Result.Failure(failure);
                }
                if (loaded instanceof Result.Failure) {
                    loaded = null;
                }
                // BitmapFactory.decodeStream also returns null for data it cannot decode, so
                // bitmap may be null even without an exception.
                bitmap = (Bitmap) loaded;
                bitmapCache.put(art, bitmap);
            } else {
                bitmap = cached;
            }
            if (bitmap != null) {
                float margin = 8 * dp;
                HashMap rects = rectCache;
                Rect rect = (Rect) rects.get(art);
                if (rect == null) {
                    // Crop the art to the area whose colour differs from the top-left pixel, plus a small border.
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // The top-left pixel is taken as the background colour that everything else is
                    // compared against.
                    int pixel = bitmap.getPixel(0, 0);
                    int[] row = new int[bitmapWidth];
                    int right = -1;
                    int bottom = -1;
                    int top = bitmapHeight;
                    int left = bitmapWidth;
                    for (int y = 0; y < bitmapHeight; y++) {
                        bitmap.getPixels(row, 0, bitmapWidth, 0, y, bitmapWidth, 1);
                        for (int x = 0; x < bitmapWidth; x++) {
                            int color = row[x];
                            // A pixel counts as content when the summed absolute RGB differences
                            // from the background exceed 30. For example, a background of
                            // (250,250,250) against (240,245,250) gives 10+5+0=15, which is still
                            // background; against (200,250,250) it gives 50, which is content.
                            // Alpha is ignored.
                            if (Math.abs(Color.red(color) - Color.red(pixel)) + Math.abs(Color.green(color) - Color.green(pixel)) + Math.abs(Color.blue(color) - Color.blue(pixel)) > 30) {
                                if (x < left) {
                                    left = x;
                                }
                                if (x > right) {
                                    right = x;
                                }
                                if (y < top) {
                                    top = y;
                                }
                                if (y > bottom) {
                                    bottom = y;
                                }
                            }
                        }
                    }
                    // If no pixel differed, right is still -1 and the whole bitmap is used.
                    // Otherwise the bounds grow by a 4px border, with +5 on the right and bottom
                    // because Rect's right and bottom edges are exclusive, clamped to the image.
                    // For example, content at x 10..90 in a 100px-wide image gives left 6 and
                    // right 95.
                    rect = right < 0 ? new Rect(0, 0, bitmapWidth, bitmapHeight) : new Rect(left - 4 < 0 ? 0 : left - 4, top - 4 < 0 ? 0 : top - 4, right + 5 > bitmapWidth ? bitmapWidth : right + 5, bottom + 5 > bitmapHeight ? bitmapHeight : bottom + 5);
                    rects.put(art, rect);
                }
                float rectWidth = rect.width();
                float rectHeight = rect.height();
                // Uniform scale that fits the crop inside the view minus an 8dp margin on each
                // side. For example, a 400x300 view at dp 1 with a 200x100 crop gives min(384/200,
                // 284/100)=1.92, so the art is drawn at 384x192 and centred at (8,54).
                float scale = Math.min((width - (2 * margin)) / rectWidth, (height - (2 * margin)) / rectHeight);
                float drawnWidth = rectWidth * scale;
                float drawnHeight = rectHeight * scale;
                canvas.drawBitmap(bitmap, rect, new RectF((width - drawnWidth) / 2, (height - drawnHeight) / 2, (width + drawnWidth) / 2, (height + drawnHeight) / 2), null);
                // The art replaces the whole schematic and the kind overlay, so nothing else is
                // drawn for this page.
                return;
            }
        }
        RectF column = ringGeometry.topRect;
        float corner = 6 * dp;
        canvas.drawRoundRect(column, corner, corner, keyFillPaint);
        canvas.drawRoundRect(column, corner, corner, strokePaint);
        // Four key outlines are spaced evenly down the column, centred at (i+0.5)/4 of its height,
        // each 8dp tall and inset 4dp on both sides. For a column at top 0 with height 200, the
        // centres fall at 25, 75, 125 and 175.
        for (int i = 0; i < 4; i++) {
            float keyY = column.top + (((i + 0.5f) * column.height()) / 4.0f);
            float left = column.left;
            float inset = 4 * dp;
            float right = column.right - inset;
            float keyTop = keyY - inset;
            RectF key = new RectF(left + inset, keyTop, right, keyY + inset);
            float keyCorner = 2 * dp;
            canvas.drawRoundRect(key, keyCorner, keyCorner, strokePaint);
        }
        RectF bottomRow = ringGeometry.bottomRect;
        canvas.drawRoundRect(bottomRow, corner, corner, keyFillPaint);
        canvas.drawRoundRect(bottomRow, corner, corner, strokePaint);
        // Six square key outlines across the bottom row, centred at (i+0.5)/6 of its width. Each
        // has a side of 0.6 times the row height and is centred vertically on the row.
        for (int i = 0; i < 6; i++) {
            float keyX = bottomRow.left + (((i + 0.5f) * bottomRow.width()) / 6.0f);
            RectF key = new RectF(keyX - (bottomRow.height() * 0.3f), bottomRow.centerY() - (bottomRow.height() * 0.3f), keyX + (bottomRow.height() * 0.3f), bottomRow.centerY() + (bottomRow.height() * 0.3f));
            float keyCorner = 3 * dp;
            canvas.drawRoundRect(key, keyCorner, keyCorner, strokePaint);
        }
        Point gear = ringGeometry.gear;
        // Adding 0.36 of the text size to y approximately centres the glyph on the point. The same
        // offset is used for every label, word and badge number in this class.
        canvas.drawText("⚙", gear.x, gear.y + (subtextPaint.getTextSize() * 0.36f), subtextPaint);
        List letters = initials;
        int size = letters.size();
        // Splits the start-to-end span into one equal wedge per initial. For example, start 180
        // and end 360 with six initials give 30° wedges, so the first runs 180..210 and its label
        // sits at 195° and 0.58 of the wedge radius.
        for (int i = 0; i < size; i++) {
            float cy = ringGeometry.centerY;
            float cx = ringGeometry.centerX;
            float radius = ringGeometry.wedgeRadius;
            float end = ringGeometry.endAngle;
            float start = ringGeometry.startAngle;
            float count = size;
            float from = (((end - start) * i) / count) + start;
            float to = (((end - start) * (i + 1)) / count) + start;
            Path path = new Path();
            float[] edge = ringGeometry.polarPoint(from, radius);
            path.moveTo(cx, cy);
            path.lineTo(edge[0], edge[1]);
            path.arcTo(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), from, to - from, false);
            // Returns to the centre before close so that the stroke outlines both straight edges
            // of each wedge.
            path.lineTo(cx, cy);
            path.close();
            canvas.drawPath(path, keyFillPaint);
            canvas.drawPath(path, strokePaint);
            float[] labelPoint = ringGeometry.polarPoint((from + to) / 2.0f, radius * 0.58f);
            canvas.drawText((String) letters.get(i), labelPoint[0], labelPoint[1] + (paint.getTextSize() * 0.36f), paint);
        }
        float cy = ringGeometry.centerY;
        float cx = ringGeometry.centerX;
        float wedgeRadius = ringGeometry.wedgeRadius;
        float end = ringGeometry.endAngle;
        float ringRadius = ringGeometry.ringRadius;
        RectF ringBounds = new RectF(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        // The candidate ring is drawn twice over the same span, first as a filled-colour arc and
        // then as a thin outline on top.
        canvas.drawArc(ringBounds, ringGeometry.startAngle, end - ringGeometry.startAngle, false, ringArcPaint);
        canvas.drawArc(ringBounds, ringGeometry.startAngle, end - ringGeometry.startAngle, false, ringStrokePaint);
        // Pairs each ring word with the ringAngles entry at the same index and draws it at
        // labelRadius.
        Iterator<String> it = getRingWords().iterator();
        int index = 0;
        while (it.hasNext()) {
            float[] wordPoint = ringGeometry.polarPoint(((Number) ringAngles.get(index)).floatValue(), ringGeometry.labelRadius);
            canvas.drawText(it.next(), wordPoint[0], wordPoint[1] + (paint.getTextSize() * 0.36f), paint);
            index++;
        }
        float hubX = ringGeometry.centerX;
        float hubY = ringGeometry.centerY;
        float hubRadius = ringGeometry.centerRadius;
        canvas.drawCircle(hubX, hubY, hubRadius, keyFillPaint);
        canvas.drawCircle(hubX, hubY, hubRadius, strokePaint);
        // The hub is drawn after the wedges and the ring so that it covers their meeting point at
        // the centre.
        canvas.drawCircle(hubX, hubY, hubRadius * 0.35f, ringDotPaint);
        // Overlay the hint for the current guide step.
        switch (kind.ordinal()) {
            // Three numbered touch spots: a wedge at 223°, a point deeper in the fan at 268°, and
            // the first ring word. Arrows run from 1 to 2 and from 2 to 3.
            case 0: {
                float[] first = ringGeometry.polarPoint(223.0f, wedgeRadius * 0.58f);
                float firstX = first[0];
                float firstY = first[1];
                float spot = 17 * dp;
                canvas.drawCircle(firstX, firstY, spot, iconPaint);
                drawBadge(canvas, first[0] + (18 * dp), first[1] - (18 * dp), 1);
                float[] second = ringGeometry.polarPoint(268.0f, wedgeRadius * 0.82f);
                canvas.drawCircle(second[0], second[1], spot, iconPaint);
                drawBadge(canvas, second[0] - (19 * dp), second[1] + (2 * dp), 2);
                float[] third = ringGeometry.polarPoint(((Number) ringAngles.get(0)).floatValue(), ringGeometry.labelRadius);
                canvas.drawCircle(third[0], third[1], spot, iconPaint);
                drawBadge(canvas, third[0] + (18 * dp), third[1] - (18 * dp), 3);
                drawArrow(canvas, first[0] - (20 * dp), first[1], second[0] - (8 * dp), second[1] + (14 * dp), false);
                drawArrow(canvas, second[0] + (6 * dp), second[1] + (16 * dp), third[0] - (14 * dp), third[1] - (14 * dp), false);
                return;
            }
            case 1: {
                // Highlights the ring band, then draws a 130° accent arc along labelRadius from
                // 205° to 335°. The arrowhead at 335° is given 425°, which the trigonometry treats
                // as 65°, or 335+90: the clockwise tangent, so the head follows the arc.
                canvas.drawPath(annularSectorPath(ringGeometry), iconPaint);
                float labelRadius = ringGeometry.labelRadius;
                canvas.drawArc(new RectF(ringGeometry.centerX - labelRadius, ringGeometry.centerY - labelRadius, ringGeometry.centerX + labelRadius, ringGeometry.centerY + labelRadius), 205.0f, 130.0f, false, accentPaint);
                float[] tip = ringGeometry.polarPoint(335.0f, ringGeometry.labelRadius);
                drawArrowHead(canvas, tip[0], tip[1], 425.0f);
                float[] grip = ringGeometry.polarPoint(218.0f, ringGeometry.labelRadius);
                drawDot(canvas, grip[0], grip[1]);
                return;
            }
            case 2: {
                // Highlights the whole fan and draws a double-headed horizontal arrow at half the
                // wedge radius above the centre, with page labels on each side.
                canvas.drawPath(sectorPath(ringGeometry), iconPaint);
                float arrowY = ringGeometry.centerY - (wedgeRadius * 0.5f);
                float reach = 0.7f * wedgeRadius;
                drawArrow(canvas, ringGeometry.centerX - reach, arrowY, ringGeometry.centerX + reach, arrowY, true);
                // Copies subtextPaint so that changing colour, weight and size here leaves the
                // shared paint intact for later draws. The other overlays do the same.
                Paint hint = new Paint(subtextPaint);
                hint.setColor(-1683200);
                hint.setFakeBoldText(true);
                hint.setTextSize(13 * dp);
                canvas.drawText(localize("◀ 韵母", "◀ Finals"), ringGeometry.centerX - (wedgeRadius * 0.42f), arrowY - (9 * dp), hint);
                canvas.drawText(localize("声母 ▶", "Initials ▶"), ringGeometry.centerX + (wedgeRadius * 0.42f), arrowY - (9 * dp), hint);
                hint.setColor(-9735552);
                hint.setFakeBoldText(false);
                canvas.drawText(localize("扇形区左右滑动翻页", "Swipe left/right to turn pages"), ringGeometry.centerX, arrowY + (20 * dp), hint);
                return;
            }
            case 3: {
                // Highlights the ring band and draws a double-headed radial arrow at 200°, running
                // from just inside the wedges to 1.3 times the ring radius, with the touch dot on
                // the ring.
                canvas.drawPath(annularSectorPath(ringGeometry), iconPaint);
                float[] inner = ringGeometry.polarPoint(200.0f, wedgeRadius * 0.9f);
                float[] outer = ringGeometry.polarPoint(200.0f, ringGeometry.ringRadius * 1.3f);
                drawArrow(canvas, inner[0], inner[1], outer[0], outer[1], true);
                float[] grip = ringGeometry.polarPoint(200.0f, ringGeometry.labelRadius);
                drawDot(canvas, grip[0], grip[1]);
                Paint hint = new Paint(subtextPaint);
                hint.setColor(-1683200);
                hint.setFakeBoldText(true);
                hint.setTextSize(13 * dp);
                // The caption baseline sits one corner radius (6dp) above the bottom edge of the
                // view.
                canvas.drawText(localize("按住候选环，沿半径拖动缩放", "Hold the ring, drag out/in to scale"), ringGeometry.centerX, ringGeometry.height - corner, hint);
                return;
            }
            case 4: {
                // Highlights both the bottom row and the side column. Each gets a double-headed
                // arrow over its middle 40% (from 0.3 to 0.7 of its length), a touch dot at the
                // start, and badges 1 and 2.
                canvas.drawRoundRect(bottomRow, corner, corner, iconPaint);
                canvas.drawRoundRect(column, corner, corner, iconPaint);
                float rowY = bottomRow.centerY();
                float rowStart = bottomRow.left + (bottomRow.width() * 0.3f);
                drawArrow(canvas, rowStart, rowY, bottomRow.left + (bottomRow.width() * 0.7f), rowY, true);
                drawDot(canvas, rowStart, rowY);
                drawBadge(canvas, rowStart, rowY - (16 * dp), 1);
                float columnX = column.centerX();
                float columnStart = column.top + (column.height() * 0.3f);
                drawArrow(canvas, columnX, columnStart, columnX, column.top + (column.height() * 0.7f), true);
                drawDot(canvas, columnX, columnStart);
                drawBadge(canvas, columnX, columnStart - (16 * dp), 2);
                return;
            }
            case 5: {
                // Highlights the fan and a circle 1.5 times the hub radius. It places touch dots
                // in a wedge and at the hub, and draws a vertical double arrow just outside the
                // wedge radius.
                canvas.drawPath(sectorPath(ringGeometry), iconPaint);
                canvas.drawCircle(ringGeometry.centerX, ringGeometry.centerY, 1.5f * hubRadius, iconPaint);
                float[] grip = ringGeometry.polarPoint(258.0f, wedgeRadius * 0.55f);
                drawDot(canvas, grip[0], grip[1]);
                drawDot(canvas, ringGeometry.centerX, ringGeometry.centerY);
                float arrowX = (1.02f * wedgeRadius) + ringGeometry.centerX;
                drawArrow(canvas, arrowX, ringGeometry.centerY - (wedgeRadius * 0.7f), arrowX, ringGeometry.centerY + (wedgeRadius * 0.45f), true);
                Paint hint = new Paint(subtextPaint);
                hint.setColor(-1683200);
                hint.setFakeBoldText(true);
                hint.setTextSize(13 * dp);
                canvas.drawText(localize("上下拖动移动键盘", "Drag to move the keyboard"), arrowX, ringGeometry.height - corner, hint);
                return;
            }
            case 6: {
                float gearX = gear.x;
                float half = 15 * dp;
                float gearY = gear.y;
                // A 30dp square highlight around the gear glyph, with a dot on it.
                canvas.drawRoundRect(new RectF(gearX - half, gearY - half, gearX + half, gearY + half), corner, corner, iconPaint);
                drawDot(canvas, gearX, gearY);
                float orbit = 20 * dp;
                // Draws an accent arc of radius 20dp sweeping 300° from -60°, so it ends at 240°.
                // The arrowhead is placed at that end, pointing 330° (240+90), along the clockwise
                // tangent.
                canvas.drawArc(new RectF(gearX - orbit, gearY - orbit, gearX + orbit, gearY + orbit), -60.0f, 300.0f, false, accentPaint);
                double radians = Math.toRadians(240.0);
                drawArrowHead(canvas, (float) (Math.cos(radians) * orbit + gearX), (float) (Math.sin(radians) * orbit + gearY), 330.0f);
                return;
            }
            case 7: {
                float viewWidth = ringGeometry.width;
                float viewHeight = ringGeometry.height;
                // A highlight box in the upper-left region of the view, sized as fractions of its
                // width and height. A tap dot with two ripple circles and a caption is drawn
                // inside it.
                RectF sideRect = new RectF(0.06f * viewWidth, 0.035f * viewHeight, 0.32f * viewWidth, 0.16f * viewHeight);
                float sideCorner = 10 * dp;
                canvas.drawRoundRect(sideRect, sideCorner, sideCorner, iconPaint);
                float tapX = viewWidth * 0.19f;
                float tapY = 0.1f * viewHeight;
                drawDot(canvas, tapX, tapY);
                Paint rings = new Paint(highlightPaint);
                rings.setStrokeWidth(2.5f * dp);
                canvas.drawCircle(tapX, tapY, 12 * dp, rings);
                canvas.drawCircle(tapX, tapY, 18 * dp, rings);
                Paint hint = new Paint(subtextPaint);
                hint.setColor(-1683200);
                hint.setFakeBoldText(true);
                hint.setTextSize(13 * dp);
                canvas.drawText(localize("双击空白换左右手", "Double-tap to switch hands"), tapX, viewHeight * 0.135f, hint);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Draws a filled triangle whose tip is at (x,y), pointing along angle in degrees. Its base
     * lies 11dp back along the direction, and its two corners sit 5.5dp either side along the
     * perpendicular (-sin, cos). At angle 0, the corners are at (x-11dp, y±5.5dp).
     */
    public final void drawArrowHead(Canvas canvas, float x, float y, float angle) {
        double radians = Math.toRadians(angle);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        float baseX = x - ((11 * cos) * density);
        float baseY = y - ((11 * sin) * density);
        Path path = new Path();
        path.moveTo(x, y);
        float halfWidth = 5.5f;
        path.lineTo(baseX + ((-sin) * halfWidth * density), baseY + (halfWidth * cos * density));
        path.lineTo(baseX - ((-sin) * halfWidth * density), baseY - (halfWidth * cos * density));
        path.close();
        canvas.drawPath(path, arrowPaint);
    }

    /**
     * Draws a line with a head at the end, oriented from atan2 of the direction. When both is
     * true, a second head is drawn at the start, facing the opposite direction.
     */
    public final void drawArrow(Canvas canvas, float startX, float startY, float endX, float endY, boolean both) {
        canvas.drawLine(startX, startY, endX, endY, accentPaint);
        drawArrowHead(canvas, endX, endY, (float) Math.toDegrees(Math.atan2(endY - startY, endX - startX)));
        if (both) {
            canvas.drawLine(startX, startY, endX, endY, accentPaint);
            drawArrowHead(canvas, startX, startY, (float) Math.toDegrees(Math.atan2(startY - endY, startX - endX)));
        }
    }

    /**
     * A touch marker: a 13dp highlight ring around a filled 6.5dp dot.
     */
    public final void drawDot(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, 13 * density, highlightPaint);
        canvas.drawCircle(x, y, density * 6.5f, dotPaint);
    }

    /**
     * A 10dp filled circle with the number centred in it, used to mark the order of steps.
     */
    public final void drawBadge(Canvas canvas, float x, float y, int number) {
        canvas.drawCircle(x, y, 10 * density, badgeFillPaint);
        canvas.drawText(String.valueOf(number), x, y + (numberPaint.getTextSize() * 0.36f), numberPaint);
    }

    /**
     * Sample candidates shown on the ring: Chinese characters when langZh is set, otherwise kana.
     * Each call returns a new list.
     */
    private final List<String> getRingWords() {
        return langZh ? CollectionsKt.listOf(new String[]{"妈", "麻", "马", "吗"}) : CollectionsKt.listOf(new String[]{"あ", "い", "う", "え"});
    }

    /**
     * Returns the Chinese text as-is. Otherwise it passes the English text through
     * LocalizedStrings.translate.
     */
    public final String localize(String zh, String en) {
        return langZh ? zh : LocalizedStrings.translate(en);
    }

    /**
     * Builds the closed band between innerRadius and ringRadius. It follows the outer arc from
     * start to end, draws a line to the inner rim at endAngle, and follows the inner arc back with
     * a negative sweep, so that close joins the two outer ends.
     */
    public static Path annularSectorPath(RingGeometry ringGeometry) {
        float startAngle = ringGeometry.startAngle;
        float outer = ringGeometry.ringRadius;
        float[] outerEdge = ringGeometry.polarPoint(startAngle, outer);
        Path path = new Path();
        path.moveTo(outerEdge[0], outerEdge[1]);
        float cx = ringGeometry.centerX;
        float cy = ringGeometry.centerY;
        path.arcTo(new RectF(cx - outer, cy - outer, cx + outer, cy + outer), startAngle, ringGeometry.endAngle - startAngle, false);
        float inner = ringGeometry.innerRadius;
        float endAngle = ringGeometry.endAngle;
        float[] innerEdge = ringGeometry.polarPoint(endAngle, inner);
        path.lineTo(innerEdge[0], innerEdge[1]);
        path.arcTo(new RectF(cx - inner, cy - inner, cx + inner, cy + inner), endAngle, startAngle - endAngle, false);
        path.close();
        return path;
    }

    public final GuideKind getKind() {
        return this.kind;
    }

    /**
     * Stores the new kind and invalidates so the overlay is redrawn.
     */
    public final void setKind(GuideKind value) {
        this.kind = value;
        invalidate();
    }

    public final String getArtRes() {
        return this.artRes;
    }

    /**
     * Stores the asset name and invalidates. A name seen before reuses the cached bitmap and crop.
     */
    public final void setArtRes(String artRes) {
        this.artRes = artRes;
        invalidate();
    }

    public final boolean getLangZh() {
        return this.langZh;
    }

    /**
     * This setter does not call invalidate, so the new language shows only when something else
     * causes a redraw.
     */
    public final void setLangZh(boolean langZh) {
        this.langZh = langZh;
    }
}
