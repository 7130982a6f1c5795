/*
 * Paints the prayer widget onto a canvas the caller supplies, sized from the dp dimensions times
 * density. Both layouts are defined on a fixed reference box, 250×110 wide or 110×110 compact.
 * That box is scaled uniformly to fit and centered, so every coordinate is reference units times
 * scale plus an offset. draw paints the background, the star pattern and the border, then one
 * layout. ring, crescent and star4 draw the icon pieces, each with its own Paint. Nothing is kept
 * between calls beyond the static palettes.
 */
package app.noor.quran;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

/**
 * Paints the prayer home-screen widget: a rounded gradient card with a faint star pattern,
 * a progress ring around a crescent, the next prayer's name and time, and a pill.
 *
 * A wide layout is used when the widget is at least 1.5 times as wide as it is tall,
 * otherwise a compact stacked layout.
 */
public class WidgetRenderer {

    // Light and dark palettes.
    static final int LT_BG1=0xFFFFFDF8, LT_BG2=0xFFEDE3CF, LT_INK=0xFF16211C, LT_MUTED=0xFF79857C,
            LT_GOLD=0xFFA8823C, LT_PILL=0xFFEBDFC0;
    static final int DK_BG1=0xFF0F4F3E, DK_BG2=0xFF061A16, DK_INK=0xFFF0E9D9, DK_MUTED=0xFF92A398,
            DK_GOLD=0xFFD8B66E, DK_PILL=0xFF3A3423;

    /**
     * @param w widget width in dp   @param h widget height in dp
     * @param density pixels per dp
     * @param fill fraction shown by the progress ring
     */
    public static void draw(Canvas canvas, float w, float h, float density, boolean dark,
                            String name, String time, String countdown, float fill,
                            Typeface sans, Typeface sansBold) {
        final int bg1 = dark ? DK_BG1 : LT_BG1, bg2 = dark ? DK_BG2 : LT_BG2;
        final int ink = dark ? DK_INK : LT_INK, muted = dark ? DK_MUTED : LT_MUTED;
        final int gold = dark ? DK_GOLD : LT_GOLD, pill = dark ? DK_PILL : LT_PILL;

        // Canvas size in pixels. The wide test uses the dp ratio, which equals the pixel ratio.
        final float cw = w * density, ch = h * density;
        // For example, 250×110 dp gives 2.27 and uses the wide layout, while 110×110 gives 1.0 and
        // uses the compact one.
        final boolean wide = w / h >= 1.5f;
        final float baseW = wide ? 250f : 110f, baseH = 110f;    // layout reference size

        // The smaller ratio makes the reference box fit both sides. For 300×110 dp at density 2
        // the canvas is 600×220, scale = min(2.4, 2.0) = 2.0, ox = (600−500)/2 = 50 and oy = 0.
        final float scale = Math.min(cw / baseW, ch / baseH);
        final float ox = (cw - baseW * scale) / 2f, oy = (ch - baseH * scale) / 2f;
        // The corner radius is capped at half the shorter side so the rounded rectangle stays
        // valid on tiny canvases.
        final float r = Math.min(22f * scale, Math.min(cw, ch) / 2f);

        Path clip = new Path();
        clip.addRoundRect(new RectF(0, 0, cw, ch), r, r, Path.Direction.CW);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 1) theme gradient background
        p.setShader(new LinearGradient(0, 0, 0, ch, bg1, bg2, Shader.TileMode.CLAMP));
        // The same card path also serves later as the pattern clip and the border outline.
        canvas.drawPath(clip, p);
        p.setShader(null);

        // 2) decorative star pattern, clipped to the card, ~4% alpha
        canvas.save(); canvas.clipPath(clip);
        // setAlpha must follow setColor, which overwrites alpha. A value of 10/255 is about 4%
        // opacity.
        p.setStyle(Paint.Style.FILL); p.setColor(gold); p.setAlpha(10);
        final float cell = 30f * scale, rad = cell * 0.26f;
        Path poly = new Path();
        // Rows and columns start one cell before the edge and run past it, so stars cut by the
        // clip still cover the borders. Odd rows shift half a cell to stagger the grid.
        for (int y = -1, ny = (int) (ch / cell) + 3; y < ny; y++)
            for (int x = -1, nx = (int) (cw / cell) + 3; x < nx; x++) {
                float sx = x * cell + ((y & 1) != 0 ? cell / 2f : 0f), sy = y * cell;
                poly.reset();
                // Eight vertices alternate between the full radius and 0.28 of it, starting
                // straight up at −π/2, which gives a four-pointed star with the same geometry as
                // star4.
                for (int k = 0; k < 8; k++) {
                    double ang = k * (Math.PI / 4) - Math.PI / 2;
                    float rr = rad * (k % 2 == 0 ? 1f : 0.28f);
                    float X = sx + (float) (rr * Math.cos(ang)), Y = sy + (float) (rr * Math.sin(ang));
                    if (k == 0) poly.moveTo(X, Y); else poly.lineTo(X, Y);
                }
                poly.close();
                canvas.drawPath(poly, p);
            }
        canvas.restore();
        // soft gold border
        p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(Math.max(1f, scale));
        p.setColor(gold); p.setAlpha(78); canvas.drawPath(clip, p);
        // Returns to an opaque fill for the pill drawn later.
        p.setStyle(Paint.Style.FILL); p.setAlpha(255);

        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (wide) {
            // ---- WIDE: ring + moon with the app name on the left, next prayer and pill on the right ----
            final float hcx = ox + cell, hcy = oy + 48.4f * scale, hr = 12.5f * scale, rr = hr + 6.5f * scale;
            ring(canvas, new RectF(hcx - rr, hcy - rr, hcx + rr, hcy + rr),
                    gold, Math.max(1f, scale * 1.5f), fill);
            crescent(canvas, hcx, hcy, hr, gold);
            star4(canvas, hcx + 8.6f * scale, hcy - 9.4f * scale, 3.4f * scale, gold);
            tp.setTypeface(sans); tp.setTextSize(8.4f * scale); tp.setColor(gold); tp.setAlpha(185);
            tp.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("إسلامي", hcx, oy + 94f * scale, tp);
            tp.setAlpha(255);
            // The right-hand texts and the pill share this right edge at 235 of 250 units.
            float tr = ox + 235f * scale;
            tp.setTextAlign(Paint.Align.RIGHT);
            tp.setTypeface(sans); tp.setTextSize(8.8f * scale); tp.setColor(muted);
            canvas.drawText("الصلاة القادمة", tr, oy + 24f * scale, tp);
            tp.setTypeface(sansBold); tp.setTextSize(15.5f * scale); tp.setColor(gold);
            canvas.drawText(name, tr, oy + 43f * scale, tp);
            tp.setTextSize(25f * scale); tp.setColor(ink);
            canvas.drawText(time, tr, oy + 69f * scale, tp);
            Paint mp = new Paint(Paint.ANTI_ALIAS_FLAG);
            mp.setTypeface(sans); mp.setTextSize(9.6f * scale);
            Rect bnd = new Rect();
            mp.getTextBounds(countdown, 0, countdown.length(), bnd);
            // The pill width is the measured countdown width plus padding on both sides, and the
            // pill grows leftward from tr.
            float pad = 10f * scale, prh = 15f * scale, prw = bnd.width() + pad * 2, py = oy + 86f * scale;
            p.setColor(pill);
            RectF prect = new RectF(tr - prw, py, tr, py + prh);
            canvas.drawRoundRect(prect, prh / 2, prh / 2, p);
            mp.setColor(ink); mp.setTextAlign(Paint.Align.RIGHT);
            // The baseline sits 11 units into the 15-unit pill, with the text inset by the padding
            // from the right edge.
            canvas.drawText(countdown, tr - pad, py + 11f * scale, mp);
        } else {
            // ---- COMPACT: stacked icon (ring + moon + sparkle) / title / time / pill ----
            float cx = ox + 55f * scale, cy = oy + 27f * scale, mr = 9f * scale, rr = mr + 4f * scale;
            ring(canvas, new RectF(cx - rr, cy - rr, cx + rr, cy + rr),
                    gold, Math.max(1f, scale * 1.3f), fill);                 // progress ring
            crescent(canvas, cx, cy, mr, gold);                              // crescent (hole to card)
            star4(canvas, cx + 6.2f * scale, cy - 6.8f * scale, 2.4f * scale, gold);  // sparkle
            tp.setTypeface(sansBold); tp.setTextSize(12f * scale); tp.setColor(gold);   // name
            tp.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(name, cx, oy + 52f * scale, tp);
            tp.setTextSize(18f * scale); tp.setColor(ink);                                // time, true center
            canvas.drawText(time, cx, oy + 74f * scale, tp);
            Paint mp = new Paint(Paint.ANTI_ALIAS_FLAG);
            mp.setTypeface(sans); mp.setTextSize(8.4f * scale);
            Rect bnd = new Rect();
            mp.getTextBounds(countdown, 0, countdown.length(), bnd);
            // The pill is as wide as the countdown text plus one moon diameter, centered under the
            // icon.
            float prh = 14f * scale, prw = mr * 2 + bnd.width(), py = oy + 83f * scale;
            p.setColor(pill);
            RectF prect = new RectF(cx - prw / 2, py, cx + prw / 2, py + prh);
            canvas.drawRoundRect(prect, prh / 2, prh / 2, p);
            mp.setColor(ink); mp.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(countdown, cx, py + 9.8f * scale, mp);
        }
    }

    /** Thin progress ring: faint full track + solid arc from the bottom, sweeping counter-clockwise by fill. */
    static void ring(Canvas canvas, RectF rect, int color, float stroke, float fill) {
        Paint ap = new Paint(Paint.ANTI_ALIAS_FLAG);
        ap.setStyle(Paint.Style.STROKE); ap.setStrokeWidth(stroke); ap.setStrokeCap(Paint.Cap.ROUND);
        ap.setColor(color);
        ap.setAlpha(56); canvas.drawArc(rect, 0, 360, false, ap);            // track
        // Canvas angles run clockwise from 3 o'clock, so 90 is the bottom and a negative sweep
        // runs counter-clockwise. With fill 0.25 the sweep is −90°, ending at 3 o'clock, and fill
        // 1 closes the circle.
        ap.setAlpha(240); canvas.drawArc(rect, 90, fill * -360f, false, ap);  // progress
    }

    /** Crescent: a circle with an offset, smaller circle subtracted (card shows through the "hole"). */
    static void crescent(Canvas canvas, float cx, float cy, float r, int color) {
        Path m = new Path();
        m.addCircle(cx, cy, r, Path.Direction.CW);
        Path cut = new Path();
        float k = 0.86f;                                                     // cut circle radius * r
        // The cut circle is shifted up and right by (0.44r, −0.3r) with radius 0.86r. Because it
        // reaches past the main circle's upper-right edge, the difference leaves only a lower-left
        // crescent.
        cut.addCircle(cx + 0.44f * r, cy - 0.3f * r, k * r, Path.Direction.CW);
        m.op(cut, Path.Op.DIFFERENCE);
        Paint fp = new Paint(Paint.ANTI_ALIAS_FLAG);
        fp.setColor(color);
        canvas.drawPath(m, fp);
    }

    /** 4-pointed star/sparkle centered at (cx,cy). */
    static void star4(Canvas canvas, float cx, float cy, float rad, int color) {
        Path sp = new Path();
        // The same eight-vertex outer and inner scheme as the background pattern, here centered on
        // (cx, cy).
        for (int k = 0; k < 8; k++) {
            double ang = k * (Math.PI / 4) - Math.PI / 2;
            float rr = rad * (k % 2 == 0 ? 1f : 0.28f);
            float X = cx + (float) (rr * Math.cos(ang)), Y = cy + (float) (rr * Math.sin(ang));
            if (k == 0) sp.moveTo(X, Y); else sp.lineTo(X, Y);
        }
        sp.close();
        Paint fp = new Paint(Paint.ANTI_ALIAS_FLAG);
        fp.setColor(color);
        canvas.drawPath(sp, fp);
    }
}
