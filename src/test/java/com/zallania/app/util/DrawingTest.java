/*
 * Renders posters and charts in Robolectric's native graphics mode and checks them by their
 * pixels. Posters come from PosterComposer with a fixed photo and data map. Small helpers count
 * the pixels that differ inside a rectangle or test whether a bitmap is blank, so a text field
 * counts as drawn when it changes more than 20 pixels where it is expected and none nearby. Charts
 * are built by chart, then measured, laid out and drawn onto a white 600×400 bitmap by draw.
 */
package com.zallania.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

    /**
     * Gives a new 600×400 bitmap of one flat colour on every call, so two renders differ only
     * where their other inputs differ.
     */
    private static Bitmap photo() {
        Bitmap p = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        p.eraseColor(0xFF336699);
        return p;
    }

    /**
     * Always sets title, then applies the pairs in order, so a later "title" pair replaces it. kv
     * must have an even length, or kv[i + 1] throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> data(String... kv) {
        Map<String, String> d = new HashMap<>();
        d.put("title", "开业大吉");
        for (int i = 0; i < kv.length; i += 2) d.put(kv[i], kv[i + 1]);
        return d;
    }

    /** Pixels that differ between a and b inside the rectangle. */
    private static int diff(Bitmap a, Bitmap b, int l, int t, int r, int bottom) {
        int n = 0;
        // l and t are inclusive and r and bottom exclusive; for example, (640, 262, 770, 300)
        // compares 130 × 38 = 4940 pixels.
        for (int y = t; y < bottom; y++) for (int x = l; x < r; x++) if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        return n;
    }

    private static boolean blank(Bitmap b) {
        // Samples every seventh pixel on both axes, so an 800×1200 poster is checked at 115 × 172
        // points. It is true only if each sampled pixel is 0, the value a new ARGB_8888 bitmap
        // holds.
        for (int y = 0; y < b.getHeight(); y += 7) for (int x = 0; x < b.getWidth(); x += 7) if (b.getPixel(x, y) != 0) return false;
        return true;
    }

    @Test public void everyLayoutDrawsAPosterAndOthersStayBlank() {
        // Layouts 0 to 10 must each give an 800×1200 poster with content, and 11 and -1 must give
        // a blank bitmap.
        for (int i = 0; i <= 10; i++) {
            Bitmap b = PosterComposer.compose(photo(), data(), "烟火气", "暖橙", i);
            assertEquals(800, b.getWidth());
            assertEquals(1200, b.getHeight());
            assertFalse("layout " + i, blank(b));
        }
        assertTrue(blank(PosterComposer.compose(photo(), data(), "烟火气", "暖橙", 11)));
        assertTrue(blank(PosterComposer.compose(photo(), data(), "烟火气", "暖橙", -1)));

        List<Bitmap> all = PosterComposer.composeAll(photo(), data(), "国潮风", "宝石蓝");
        assertEquals(11, all.size());
        // composeAll lists the layouts in this order, so entry i must equal compose with layout
        // order[i]. Only entries 0, 4 and 10 are sampled: entry 4, for example, is layout 10.
        int[] order = {2, 3, 0, 1, 10, 4, 5, 6, 7, 8, 9};
        for (int i : new int[]{0, 4, 10}) assertTrue(all.get(i).sameAs(PosterComposer.compose(photo(), data(), "国潮风", "宝石蓝", order[i])));
        // Style and scheme names that are not known must render exactly like the pair used in the
        // other checks.
        assertTrue("unknown style and scheme fall back", PosterComposer.compose(photo(), data(), "没有的风格", "没有的配色", 0)
                .sameAs(PosterComposer.compose(photo(), data(), "烟火气", "暖橙", 0)));
    }

    /**
     * In layout 3, a categoryContext value must change more than 20 pixels in the strip x 40–260,
     * y 545–572.
     */
    @Test public void magazineCategoryLabelShowsAboveTheTextArea() {
        Bitmap with = PosterComposer.compose(photo(), data("categoryContext", "川味火锅"), "烟火气", "暖橙", 3);
        Bitmap without = PosterComposer.compose(photo(), data(), "烟火气", "暖橙", 3);
        assertTrue(diff(with, without, 40, 545, 260, 572) > 20);
    }

    /**
     * In layout 10, the sell2 text must change pixels at x 640–770 and none at x 300–600 on the
     * same rows, so it sits at the right of the 800-pixel width rather than in the centre.
     */
    @Test public void coverRightSellingPointEndsAtTheRightMargin() {
        Bitmap with = PosterComposer.compose(photo(), data("sell2", "品质保证"), "杂志封面", "暗黑", 10);
        Bitmap without = PosterComposer.compose(photo(), data("sell2", ""), "杂志封面", "暗黑", 10);
        assertTrue(diff(with, without, 640, 262, 770, 300) > 20);
        assertEquals(0, diff(with, without, 300, 262, 600, 300));
    }

    /**
     * In layout 1, the benefit text must fall between x 470 and 750 and leave the last 40 columns
     * (760–800) untouched.
     */
    @Test public void modernBenefitStaysInsideThePoster() {
        Bitmap with = PosterComposer.compose(photo(), data("benefit", "8折"), "烟火气", "暖橙", 1);
        Bitmap without = PosterComposer.compose(photo(), data("benefit", ""), "烟火气", "暖橙", 1);
        assertTrue(diff(with, without, 470, 220, 750, 290) > 20);
        assertEquals(0, diff(with, without, 760, 220, 800, 290));
    }

    /**
     * Measures and lays out the view at exactly 600×400 before drawing, so its size is set; areas
     * that draw nothing stay opaque white.
     */
    private static Bitmap draw(ChartView v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 600, 400);
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Gives each value a label D1, D2, …; with no values, both lists are empty.
     */
    private static ChartView chart(int type, boolean light, float... values) {
        ChartView v = new ChartView(RuntimeEnvironment.getApplication());
        List<Float> vals = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (float f : values) { vals.add(f); labels.add("D" + vals.size()); }
        v.setData(vals, labels);
        v.setChartType(type);
        v.setLight(light);
        return v;
    }

    @Test public void chartsDrawTheirDataAndTheEmptyState() {
        Bitmap empty = draw(chart(0, true));
        Bitmap background = draw(chart(3, true, 1, 2));   // no such type: card only
        // A chart with no data must draw something in the centre, its empty-state text, that the
        // card-only render lacks.
        assertTrue("暂无数据 in the middle", diff(empty, background, 200, 170, 400, 220) > 50);
        for (int type = 0; type <= 2; type++) {
            Bitmap b = draw(chart(type, true, 42, 38, 55, 47, 68, 89, 72));
            // Each of types 0 to 2 with seven values must change more than 500 pixels of the plot
            // area compared with the card alone.
            assertTrue("type " + type, diff(b, background, 60, 60, 540, 340) > 500);
        }
        assertFalse(draw(chart(0, true, 5, 9)).sameAs(draw(chart(2, true, 5, 9))));
        // With the single value 100, type 2 must draw its point at (60, 57) in exactly this
        // colour.
        assertEquals("a single value's point", 0xFF8CB4FF, draw(chart(2, true, 100)).getPixel(60, 57));
    }

    @Test public void lightChartRepaintsItsBackgroundAndGrid() {
        // Turning the same view light after a dark draw must change the card background pixel at
        // (30, 20) and match a view built light from the start.
        ChartView v = chart(0, false, 3, 5);
        Bitmap dark = draw(v);
        v.setLight(true);
        Bitmap light = draw(v);
        assertNotEquals("card background", dark.getPixel(30, 20), light.getPixel(30, 20));
        assertEquals(light.getPixel(30, 20), draw(chart(0, true, 3, 5)).getPixel(30, 20));
    }
}
