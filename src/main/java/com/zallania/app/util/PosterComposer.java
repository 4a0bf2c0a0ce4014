/*
 * Builds promotional posters as fixed 800×1200 ARGB bitmaps from one photo, a map of text fields,
 * a style name, a color-scheme name and a layout index, using only Canvas drawing. compose
 * resolves the scheme's six-color row and a StyleConfig, then hands the canvas to one of eleven
 * layout routines. Each layout draws its background, center-cropped copies of the photo, wrapped
 * text through drawWrap and shared pieces such as the benefit pill, CTA button and footer. The
 * only shared mutable state is brandTypeface, which initTypeface sets and titlePaint reads, so
 * initTypeface must run before compose for titles to use the asset font. composeAll renders every
 * layout and returns them in a fixed display order.
 */
package com.zallania.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动海报合成器：11 种版式，配合风格与配色方案。
 * 纯 Canvas 2D 渲染，无第三方依赖。
 */
public class PosterComposer {

    /**
     * Every layout places things at absolute pixel coordinates measured against these two sizes,
     * so changing them does not rescale offsets such as 456, 672 or 585 written into the layouts.
     */
    private static final int POSTER_WIDTH = 800;
    private static final int POSTER_HEIGHT = 1200;
    /**
     * Corner radius for photos and strokes; layoutCard halves it with integer division to 8.
     */
    private static final int RADIUS = 16;
    /**
     * Page inset used as the left text edge and photo inset in most layouts; the usual text width
     * is POSTER_WIDTH - 2 * MARGIN = 720.
     */
    private static final int MARGIN = 40;
    /**
     * Despite the name, every use passes it as a corner radius for shadows and cards, not as
     * spacing.
     */
    private static final int GAP = 14;

    /**
     * Stays null until initTypeface succeeds; titlePaint checks for null and falls back to the
     * default bold or regular face.
     */
    private static Typeface brandTypeface;
    /**
     * Needs a Context only for its AssetManager. Call it once before composing; it can be called
     * again, and each call replaces the stored face.
     */
    public static void initTypeface(Context ctx) {
        try {
            brandTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/heiti_subset.ttf");
        } catch (Exception e) {
            // Any failure, such as a missing asset, also clears a face loaded earlier, so titles
            // go back to system fonts.
            brandTypeface = null;
        }
    }

    // ======== 12 色彩方案 ========
    // 每方案 6 色：0=背景 1=强调 2=辅助 3=文字 4=按钮文字 5=深强调
    private static final int[][] CS_WARM_ORANGE = {
        {0xFFFAF3E0, 0xFFE65100, 0xFFFF8F00, 0xFF3E2723, 0xFFFFFFFF, 0xFFBF360C},
    };
    /**
     * Each scheme is a one-row 2D array, and compose reads only row 0, so adding more rows here
     * would change nothing on the poster.
     */
    private static final int[][] CS_COOL_BLUE = {
        {0xFFE3F2FD, 0xFF1565C0, 0xFF42A5F5, 0xFF1A237E, 0xFFFFFFFF, 0xFF0D47A1},
    };
    private static final int[][] CS_BRIGHT_YELLOW = {
        {0xFFFFFDE7, 0xFFF9A825, 0xFFFFCA28, 0xFF333333, 0xFF333333, 0xFFF57F17},
    };
    private static final int[][] CS_FOREST_GREEN = {
        {0xFFE8F5E9, 0xFF2E7D32, 0xFF66BB6A, 0xFF1B5E20, 0xFFFFFFFF, 0xFF1B5E20},
    };
    private static final int[][] CS_DARK_NOIR = {
        {0xFF121212, 0xFFE0E0E0, 0xFF9E9E9E, 0xFFE0E0E0, 0xFF121212, 0xFF424242},
    };
    private static final int[][] CS_LAVENDER = {
        {0xFFF3E5F5, 0xFF7B1FA2, 0xFFBA68C8, 0xFF4A148C, 0xFFFFFFFF, 0xFF6A1B9A},
    };
    private static final int[][] CS_EARTH_BROWN = {
        {0xFFEFEBE9, 0xFF5D4037, 0xFF8D6E63, 0xFF3E2723, 0xFFFFFFFF, 0xFF4E342E},
    };
    private static final int[][] CS_CORAL_PINK = {
        {0xFFFCE4EC, 0xFFC2185B, 0xFFF06292, 0xFF880E4F, 0xFFFFFFFF, 0xFFAD1457},
    };
    private static final int[][] CS_SAPPHIRE_BLUE = {
        {0xFFE8EAF6, 0xFF283593, 0xFF5C6BC0, 0xFF1A237E, 0xFFFFFFFF, 0xFF1A237E},
    };
    private static final int[][] CS_IVORY_WHITE = {
        {0xFFFFFFFF, 0xFF5C6BC0, 0xFF9FA8DA, 0xFF37474F, 0xFF37474F, 0xFF455A64},
    };
    private static final int[][] CS_NEON_PURPLE = {
        {0xFF0D0221, 0xFFD500F9, 0xFFE040FB, 0xFFF3E5F5, 0xFF0D0221, 0xFFAA00FF},
    };
    private static final int[][] CS_GOLD_LUXE = {
        {0xFF1A1A1A, 0xFFFFD700, 0xFFFFC107, 0xFFFFF8E1, 0xFF1A1A1A, 0xFFB8860B},
    };

    /**
     * LinkedHashMap keeps insertion order. The keys must match the strings returned by
     * getStyleNames, because compose looks styles up by that exact text.
     */
    private static final Map<String, StyleConfig> STYLES = new LinkedHashMap<>();
    static {
        // Arguments are name, title size, subtitle size, body size, bold title, pattern on,
        // pattern type. For example, "轻奢质感" gives a 46px bold title and type-3 rounded squares on
        // a 70px grid. "烟火气" draws no pattern because usePattern is false.
        STYLES.put("烟火气", new StyleConfig("烟火气", 44, 28, 22, true, false, 0));
        STYLES.put("轻奢质感", new StyleConfig("轻奢质感", 46, 26, 20, true, true, 3));
        STYLES.put("简约清新", new StyleConfig("简约清新", 38, 24, 20, false, false, 0));
        STYLES.put("喜庆开业", new StyleConfig("喜庆开业", 48, 28, 22, true, true, 1));
        STYLES.put("低调奢华", new StyleConfig("低调奢华", 42, 24, 20, false, true, 3));
        STYLES.put("国潮风", new StyleConfig("国潮风", 46, 26, 22, true, true, 2));
        STYLES.put("极简日系", new StyleConfig("极简日系", 34, 22, 18, false, false, 0));
        STYLES.put("自然清新", new StyleConfig("自然清新", 40, 24, 20, false, true, 1));
        STYLES.put("都市时尚", new StyleConfig("都市时尚", 44, 24, 20, true, true, 3));
        STYLES.put("复古胶片", new StyleConfig("复古胶片", 42, 24, 20, true, true, 2));
        STYLES.put("杂志封面", new StyleConfig("杂志封面", 52, 26, 18, true, true, 3));
    }

    // ======== 公共入口 ========
    public static Bitmap compose(Bitmap photo, Map<String, String> data, String style, String colorScheme, int layoutIndex) {
        // A new bitmap is made on every call and returned to the caller, who owns it; the source
        // photo is only read, never drawn into.
        Bitmap poster = Bitmap.createBitmap(POSTER_WIDTH, POSTER_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);

        // A null or unknown scheme name falls back to the warm-orange row, so colors always has
        // six entries.
        int[][] schemes = getColorScheme(colorScheme);
        int[] colors = schemes[0];
        // An unknown or null style falls back to "烟火气", so cfg is never null here.
        StyleConfig cfg = STYLES.getOrDefault(style, STYLES.get("烟火气"));

        // An index outside 0–10 matches no case, and the returned bitmap stays fully transparent
        // because a new ARGB_8888 bitmap starts with all pixels zero.
        switch (layoutIndex) {
            case 0:  layoutClassic(canvas, photo, data, colors, cfg); break;
            case 1:  layoutModern(canvas, photo, data, colors, cfg); break;
            case 2:  layoutBold(canvas, photo, data, colors, cfg); break;
            case 3:  layoutMagazine(canvas, photo, data, colors, cfg); break;
            case 4:  layoutMinimal(canvas, photo, data, colors, cfg); break;
            case 5:  layoutCard(canvas, photo, data, colors, cfg); break;
            case 6:  layoutSplit(canvas, photo, data, colors, cfg); break;
            case 7:  layoutDark(canvas, photo, data, colors, cfg); break;
            case 8:  layoutCollage(canvas, photo, data, colors, cfg); break;
            case 9:  layoutStripe(canvas, photo, data, colors, cfg); break;
            case 10: layoutMagazineCover(canvas, photo, data, colors, cfg); break;
        }
        return poster;
    }

    /** 一次性生成全部11种版式 */
    public static List<Bitmap> composeAll(Bitmap photo, Map<String, String> data, String style, String colorScheme) {
        // Renders all eleven layouts in index order first. That holds eleven 800×1200×4-byte
        // bitmaps at once, about 3.84 MB each and 42 MB together, plus the temporary crops made
        // during each render.
        List<Bitmap> all = new ArrayList<>();
        for (int i = 0; i < 11; i++) all.add(compose(photo, data, style, colorScheme, i));
        // 展示顺序（按版式下标）
        int[] order = {2, 3, 0, 1, 10, 4, 5, 6, 7, 8, 9};
        List<Bitmap> sorted = new ArrayList<>();
        // The returned list is in display order, so its positions do not match getLayoutLabels or
        // compose's layoutIndex.
        for (int idx : order) sorted.add(all.get(idx));
        return sorted;
    }

    // ======== 11 版式布局 ========

    /** 0 经典版：照片+渐变压底+居中文案 */
    private static void layoutClassic(Canvas c, Bitmap photo, Map<String, String> d,
                                       int[] colors, StyleConfig cfg) {
        // The solid fill must come before the pattern, which draws only faint marks in the accent
        // color on top of it.
        fill(c, colors[0]);
        drawPatternBg(c, colors, cfg);

        // 顶部装饰条
        Paint bar = new Paint();
        // A faint full-width bar is drawn first, then a stronger segment 240px long (30% of 800)
        // over its left end.
        bar.setColor(colors[1]);
        bar.setAlpha(40);
        c.drawRect(0, 0, POSTER_WIDTH, 6, bar);
        c.drawRect(0, 0, POSTER_WIDTH * 0.3f, 6, solid(colors[1], 180));

        // 照片区
        float photoW = POSTER_WIDTH - MARGIN * 2;
        // The photo card is 720×504 (800 - 2·40 by 1200·0.42), starting at (40,40), so it ends at
        // y = 544.
        float photoH = POSTER_HEIGHT * 0.42f;
        float photoX = MARGIN, photoY = MARGIN;

        // 卡片阴影
        drawShadow(c, photoX + 4, photoY + 4, photoW, photoH, GAP, 0x20000000);

        // cropFit returns a scaled copy at the card size. The identity check at recycle time keeps
        // the caller's photo from being recycled when no new bitmap was made.
        Bitmap resized = cropFit(photo, (int) photoW, (int) photoH);
        drawRoundedPhoto(c, resized, photoX, photoY, photoW, photoH, RADIUS);

        // 主题色边框
        Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        bp.setStyle(Paint.Style.STROKE);
        bp.setStrokeWidth(3);
        bp.setColor(colors[1]);
        bp.setAlpha(160);
        // The border is stroked after the photo so it sits on top of the rounded edge.
        c.drawRoundRect(new RectF(photoX, photoY, photoX + photoW, photoY + photoH), RADIUS, RADIUS, bp);
        // Recycled only after both the photo draw and the border, because nothing later in this
        // layout needs it.
        if (resized != photo) resized.recycle();

        // 底部渐变压底
        float overlayH = 60;
        // The fade covers the bottom 60px of the photo, y 484–544, going from transparent to the
        // background color at alpha 160, so the photo blends into the text area below.
        drawGradient(c, photoX, photoY + photoH - overlayH, photoW, overlayH,
                0x00000000, Color.argb(160, Color.red(colors[0]), Color.green(colors[0]), Color.blue(colors[0])));

        // 文字区（水平居中）
        float cy = photoY + photoH + 35;
        // cy starts 35px below the photo, at y = 579, and is the baseline of the first title line.
        Paint tp = titlePaint(colors[3], cfg);
        tp.setTextAlign(Paint.Align.CENTER);
        // drawWrap returns the baseline one line-height past the last line. Each following block
        // adds its own gap to that value, so a long title pushes everything below it down.
        float ty = drawWrap(c, d.getOrDefault("title", "限时特惠"), POSTER_WIDTH / 2f, cy,
                POSTER_WIDTH - MARGIN * 2, tp, Paint.Align.CENTER.ordinal());
        // The 8px gap is added on top of the 1.35× line height that drawWrap already stepped.
        ty += 8;
        Paint sp = bodyPaint(colors[3], cfg.subSize, false);
        sp.setTextAlign(Paint.Align.CENTER);
        sp.setAlpha(160);
        ty = drawWrap(c, d.getOrDefault("subtitle", "错过再等一年"), POSTER_WIDTH / 2f, ty,
                POSTER_WIDTH - MARGIN * 2, sp, Paint.Align.CENTER.ordinal());
        // 18px of space before the divider. The divider's y is the final ty, so it moves with the
        // text above.
        ty += 18;

        // 分隔装饰
        Paint dec = new Paint();
        dec.setColor(colors[1]); dec.setStrokeWidth(2); dec.setAlpha(130);
        float decW = 192;
        // A 192px rule centered on x = 400 runs from x 304 to x 496, with a 4px dot at its center
        // drawn next.
        c.drawLine(POSTER_WIDTH / 2f - decW / 2f, ty, POSTER_WIDTH / 2f + decW / 2f, ty, dec);
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG); dot.setColor(colors[1]);
        c.drawCircle(POSTER_WIDTH / 2f, ty, 4, dot);
        // 40px down to the pill's center; drawBenefitPill draws its box from 22px above to 20px
        // below this point.
        ty += 40;

        // 卖点胶囊
        String benefit = d.getOrDefault("benefit", "到店即享8折");
        String sub = d.getOrDefault("benefitDesc", "全场通用");
        // The pill uses the accent for its box and benefit text and the scheme text color for the
        // smaller benefitDesc line.
        drawBenefitPill(c, benefit, sub, POSTER_WIDTH / 2f, ty, colors[1], colors[3]);

        // 日期地址
        String date = d.getOrDefault("date", "即日起-8月31日");
        // The address defaults to empty, so without one the footnote ends in a bare "  |  "
        // separator.
        String addr = d.getOrDefault("address", "");
        Paint fn = footnotePaint(colors[3]);
        // 70px below the pill center, which leaves room for the pill's benefitDesc line at +40.
        drawCenteredText(c, date + "  |  " + addr, POSTER_WIDTH / 2f, ty + 70, fn);

        // CTA
        drawCTA(c, d.getOrDefault("cta", "👇 立即扫码领取优惠"), POSTER_WIDTH / 2f, POSTER_HEIGHT - 50, colors[1], colors[4]);

        // The footer baseline is fixed at 16px above the bottom, below the CTA centered 50px above
        // the bottom.
        drawFooter(c, d, colors);
    }

    /** 1 现代版：左上图+下方左对齐文案 */
    private static void layoutModern(Canvas c, Bitmap photo, Map<String, String> d,
                                      int[] colors, StyleConfig cfg) {
        // splitX marks where the photo ends, so the photo is 416px wide (456 - 40) and 480px tall.
        // The benefit column uses x 456–760.
        float splitX = 456;
        float photoH = 480;
        // Diagonal background from the slightly darkened main background (×0.95) through the
        // secondary color and back; see gradientFill.
        gradientFill(c, colors[0], colors[2], 0.95f);
        drawPatternBg(c, colors, cfg);

        // 左上照片（带阴影）
        drawShadow(c, MARGIN + 3, MARGIN + 3, splitX - MARGIN, photoH, RADIUS, 0x18000000);
        // The crop size must equal the drawRoundedPhoto size so the photo is not stretched a
        // second time.
        Bitmap p = cropFit(photo, (int)(splitX - MARGIN), (int) photoH);
        drawRoundedPhoto(c, p, MARGIN, MARGIN, splitX - MARGIN, photoH, RADIUS);
        if (p != photo) p.recycle();

        // 照片角标装饰
        Paint dec = new Paint(Paint.ANTI_ALIAS_FLAG);
        dec.setColor(colors[1]);
        dec.setStrokeWidth(3);
        dec.setAlpha(200);
        // Two strokes form a bracket on the photo's top-left corner: a 16px diagonal, then a 16px
        // horizontal run along the top edge.
        c.drawLine(MARGIN, MARGIN + 16, MARGIN + 16, MARGIN, dec);
        c.drawLine(MARGIN + 16, MARGIN, MARGIN + 32, MARGIN, dec);

        // 照片下方文字区（左对齐）
        float tx = MARGIN;
        // The title wraps at 274px (800 - 456 - 40 - 30), while the subtitle below wraps at the
        // full 720px.
        float maxW = POSTER_WIDTH - splitX - MARGIN - 30;
        // Text starts 40px under the photo, at y = 560.
        float cy = MARGIN + photoH + 40;

        Paint tp = titlePaint(colors[3], cfg);
        float ty = drawWrap(c, d.getOrDefault("title", "限时特惠"), tx, cy, maxW, tp, Paint.Align.LEFT.ordinal());
        ty += 8;
        Paint sp = bodyPaint(colors[3], cfg.subSize, false);
        sp.setAlpha(150);
        // Subtitle uses the full content width starting at the same left edge as the title.
        ty = drawWrap(c, d.getOrDefault("subtitle", "品质生活从这里开始"), tx, ty, POSTER_WIDTH - MARGIN * 2, sp, Paint.Align.LEFT.ordinal());

        // 右侧大字号卖点
        Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        bp.setColor(colors[1]);
        bp.setTextSize(60);
        bp.setTypeface(Typeface.DEFAULT_BOLD);
        bp.setTextAlign(Paint.Align.CENTER);
        bp.setShadowLayer(6, 0, 2, 0x3C000000);
        String benefit = d.getOrDefault("benefit", "8折");
        // Centered in the column right of the photo: x = (456 + 760) / 2 = 608, baseline y = 280.
        // That is beside the photo, which spans y 40–520, not below it.
        c.drawText(benefit, (splitX + POSTER_WIDTH - MARGIN) / 2f, 320 - 40, bp);
        Paint smallP = bodyPaint(colors[3], 21, false);
        smallP.setTextAlign(Paint.Align.CENTER);
        smallP.setAlpha(140);
        c.drawText(d.getOrDefault("benefitDesc", "全场通用"), (splitX + POSTER_WIDTH - MARGIN) / 2f, 320 - 5, smallP);

        // 3卖点图标（横向排列）
        String[] sells = {d.getOrDefault("sell1", "品质"), d.getOrDefault("sell2", "诚信"), d.getOrDefault("sell3", "服务")};
        // The three selling points sit in one row, 30px below the subtitle's returned baseline.
        ty += 30;
        for (int i = 0; i < 3; i++) {
            // Items are 80px apart, each a faint 14px disc with a 5px dot, and its label starts
            // 30px right of the item's x.
            float dx = MARGIN + i * 80;
            Paint dp = new Paint(Paint.ANTI_ALIAS_FLAG);
            dp.setColor(colors[1]);
            dp.setAlpha(40);
            c.drawCircle(dx + 12, ty - 8, 14, dp);
            dp.setColor(colors[1]); dp.setAlpha(200);
            c.drawCircle(dx + 12, ty - 8, 5, dp);
            Paint sp2 = bodyPaint(colors[3], 18, false);
            sp2.setAlpha(150);
            c.drawText(sells[i], dx + 30, ty, sp2);
        }

        // CTA
        drawCTA(c, d.getOrDefault("cta", "👇 立即扫码"), POSTER_WIDTH / 2f, POSTER_HEIGHT - 90, colors[1], colors[4]);

        // 底部
        Paint fn = footnotePaint(colors[3]);
        // The date plus a fixed brand suffix is drawn 20px above the bottom, under the CTA
        // centered 90px above it.
        drawCenteredText(c, d.getOrDefault("date", "即日起-8月31日") + " | Lyke AI", POSTER_WIDTH / 2f, POSTER_HEIGHT - 20, fn);
    }

    /** 2 大气版：照片渐变暗底覆盖 */
    private static void layoutBold(Canvas c, Bitmap photo, Map<String, String> d,
                                     int[] colors, StyleConfig cfg) {
        // Full-bleed crop at the poster size. It is drawn with no paint because it already matches
        // the canvas exactly.
        Bitmap p = cropFit(photo, POSTER_WIDTH, POSTER_HEIGHT);
        c.drawBitmap(p, 0, 0, null);
        if (p != photo) p.recycle();

        // 更强暗底
        Paint dark = new Paint();
        // Shadow starts at y = 360 (30% down). With null positions the four stops are evenly
        // spaced to the bottom, and CLAMP keeps everything above 360 fully transparent.
        dark.setShader(new LinearGradient(0, POSTER_HEIGHT * 0.3f, 0, POSTER_HEIGHT,
                new int[]{0x00000000, 0x3C000000, 0xA0000000, 0xDC000000}, null, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, POSTER_WIDTH, POSTER_HEIGHT, dark);

        // 顶部光线条
        Paint lightBar = new Paint();
        lightBar.setColor(colors[1]);
        lightBar.setAlpha(130);
        c.drawRect(0, 0, POSTER_WIDTH, 5, lightBar);

        // 旋转角标
        drawFloatingBadge(c, d.getOrDefault("categoryContext", "新品尝鲜"), POSTER_WIDTH - 120, 55, colors[1]);

        // 大标题（白色）
        float cy = POSTER_HEIGHT * 0.5f;
        // This layout ignores cfg sizes for the title: it is always white, 52px and bold, for
        // contrast on the darkened photo.
        Paint tp = titlePaint(0xFFFFFFFF, 52, true);
        tp.setTextAlign(Paint.Align.CENTER);
        // The stronger shadow is added after titlePaint's default shadow and replaces it.
        tp.setShadowLayer(8, 0, 3, 0x64000000);
        float ty = drawWrap(c, d.getOrDefault("title", "限时特惠"), POSTER_WIDTH / 2f, cy,
                POSTER_WIDTH - MARGIN * 2, tp, Paint.Align.CENTER.ordinal());
        ty += 8;

        // 副标题
        Paint sp = bodyPaint(0xFFDDDDDD, 26, false);
        sp.setTextAlign(Paint.Align.CENTER);
        ty = drawWrap(c, d.getOrDefault("subtitle", "错过再等一年"), POSTER_WIDTH / 2f, ty,
                POSTER_WIDTH - MARGIN * 2, sp, Paint.Align.CENTER.ordinal());
        ty += 20;

        // 分隔线 + 大字卖点
        Paint dec = new Paint();
        dec.setColor(colors[1]); dec.setStrokeWidth(2); dec.setAlpha(200);
        // A short 128px accent rule centered on x = 400.
        c.drawLine(POSTER_WIDTH / 2f - 64, ty, POSTER_WIDTH / 2f + 64, ty, dec);
        // The 45px step serves as the baseline for the 90px benefit text, so the glyphs rise
        // mostly above this point.
        ty += 45;

        Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        bp.setColor(colors[1]);
        bp.setTextSize(90);
        bp.setTypeface(Typeface.DEFAULT_BOLD);
        bp.setTextAlign(Paint.Align.CENTER);
        bp.setShadowLayer(12, 0, 4, 0x78000000);
        c.drawText(d.getOrDefault("benefit", "8折"), POSTER_WIDTH / 2f, ty, bp);
        Paint bps = bodyPaint(0xFFDDDDDD, 22, false);
        bps.setTextAlign(Paint.Align.CENTER);
        c.drawText(d.getOrDefault("benefitDesc", "全场通用·不限品类"), POSTER_WIDTH / 2f, ty + 40, bps);

        // CTA
        drawCTA(c, d.getOrDefault("cta", "👇 立即扫码"), POSTER_WIDTH / 2f, POSTER_HEIGHT - 130, colors[1], 0xFFFFFFFF);

        // 底部日期
        Paint fn = footnotePaint(0xFFBBBBBB);
        // Date and address both default to empty here, so with neither present only "  |  " is
        // drawn.
        drawCenteredText(c, d.getOrDefault("date", "") + "  |  " + d.getOrDefault("address", ""),
                POSTER_WIDTH / 2f, POSTER_HEIGHT - 40, fn);

        // 品牌署名
        fn.setAlpha(80);
        // Same paint with alpha lowered afterwards, so this order must stay: the date line above
        // is drawn at alpha 120, the brand line at 80.
        drawCenteredText(c, "Lyke AI · 智能海报", POSTER_WIDTH / 2f, POSTER_HEIGHT - 18, fn);
    }

    /** 3 杂志版：照片45%+左对齐+横线分隔 */
    private static void layoutMagazine(Canvas c, Bitmap photo, Map<String, String> d,
                                        int[] colors, StyleConfig cfg) {
        // The photo band is 540px tall (45% of 1200) across the full width.
        int photoH = (int)(POSTER_HEIGHT * 0.45f);
        Bitmap p = cropFit(photo, POSTER_WIDTH, photoH);
        c.drawBitmap(p, 0, 0, null);
        if (p != photo) p.recycle();

        // 照片底部渐变
        drawGradient(c, 0, photoH - 60, POSTER_WIDTH, 60, 0x00000000, colors[0]);

        // 下方文字区背景
        fill(c, colors[0], 0, photoH, POSTER_WIDTH, POSTER_HEIGHT - photoH);
        // Passing startY = photoH starts the pattern rows at the text area, so no marks fall on
        // the photo.
        drawPatternBg(c, colors, cfg, 0, photoH);

        // 分类标签
        String cat = d.getOrDefault("categoryContext", "");
        // The category line is skipped entirely when absent, and the title's start position does
        // not move to fill the space.
        if (!cat.isEmpty()) {
            Paint catP = new Paint(Paint.ANTI_ALIAS_FLAG);
            catP.setColor(colors[1]);
            catP.setTextSize(18);
            catP.setAlpha(220);
            c.drawText("✦ " + cat, MARGIN, photoH + 25, catP);
        }

        float tx = MARGIN;
        float maxW = POSTER_WIDTH - MARGIN * 2;
        // The first title baseline is 65px below the photo, at y = 605.
        float cy = photoH + 65;

        Paint tp = titlePaint(colors[3], cfg);
        float ty = drawWrap(c, d.getOrDefault("title", "限时特惠"), tx, cy, maxW, tp, Paint.Align.LEFT.ordinal());
        ty += 10;
        Paint sp = bodyPaint(colors[3], cfg.subSize, false);
        sp.setAlpha(160);
        ty = drawWrap(c, d.getOrDefault("subtitle", "错过再等一年"), tx, ty, maxW, sp, Paint.Align.LEFT.ordinal());
        ty += 15;

        // 短横线
        Paint line = new Paint();
        line.setColor(colors[1]);
        line.setAlpha(80);
        line.setStrokeWidth(2);
        c.drawLine(MARGIN, ty, MARGIN + 80, ty, line);
        // The rule's y is saved because the selling-point line is placed relative to it, not to
        // the later ty.
        float lineY = ty;

        // 卖点
        Paint sellP = bodyPaint(colors[3], cfg.bodySize - 2, false);
        sellP.setAlpha(130);
        // The three points are joined into one dot-separated string that wraps as a single
        // paragraph.
        ty = drawWrap(c, d.getOrDefault("sell1", "品质") + " · " + d.getOrDefault("sell2", "推荐") + " · "
                        + d.getOrDefault("sell3", "服务"),
                tx, lineY + 30, maxW, sellP, Paint.Align.LEFT.ordinal());
        // Keeps the big benefit at least 90px below the rule. With lineY 700 and a 20px one-line
        // sell text (baseline 730, lineH 27), drawWrap returns 757, so ty = max(790, 797) = 797.
        ty = Math.max(lineY + 90, ty + 40);

        // 大号卖点
        Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        bp.setColor(colors[1]);
        bp.setTextSize(70);
        bp.setTypeface(Typeface.DEFAULT_BOLD);
        bp.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned so the text ends at x = 760, however wide the benefit string is.
        c.drawText(d.getOrDefault("benefit", "8折"), POSTER_WIDTH - MARGIN, ty, bp);
        Paint bps = bodyPaint(colors[3], 20, false);
        bps.setTextAlign(Paint.Align.RIGHT);
        bps.setAlpha(130);
        c.drawText(d.getOrDefault("benefitDesc", "全场通用"), POSTER_WIDTH - MARGIN, ty + 30, bps);
        // The CTA center is set 60px below the benefit baseline, leaving room for benefitDesc at
        // +30.
        ty += 60;

        // CTA（靠左）
        drawCTA(c, d.getOrDefault("cta", "立即扫码"), 170, ty, colors[1], colors[4]);

        // 底部（品牌+日期）
        drawFooter(c, d, colors);
    }

    /** 4 极简版：照片圆形裁切+居中文案 */
    private static void layoutMinimal(Canvas c, Bitmap photo, Map<String, String> d,
                                       int[] colors, StyleConfig cfg) {
        fill(c, colors[0]);
        // Circle radius is 180 (45% of 800, halved), centered at (400, 200), so the photo circle
        // spans y 20–380.
        float r = (POSTER_WIDTH * 0.45f) / 2;
        float cx = POSTER_WIDTH / 2f, cy = 200;

        // 外装饰环
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE); ring.setStrokeWidth(2); ring.setColor(colors[1]); ring.setAlpha(50);
        c.drawCircle(cx, cy, r + 15, ring);

        // 圆形照片
        float sz = r * 2;
        Paint clipP = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An offscreen layer limited to the circle's bounds; the clip and photo draw go into it,
        // and restore composites it back.
        c.saveLayer(new RectF(cx - r, cy - r, cx + r, cy + r), null);
        Path circle = new Path(); circle.addCircle(cx, cy, r, Path.Direction.CW);
        // The clip path makes only the circular part of the square 360×360 crop reach the canvas.
        c.clipPath(circle);
        Bitmap cp = cropFit(photo, (int) sz, (int) sz);
        c.drawBitmap(cp, cx - r, cy - r, null);
        // restore must come before the ring is drawn, or the ring would be clipped to the circle's
        // inside.
        c.restore();
        if (cp != photo) cp.recycle();

        // 环边框
        ring.setAlpha(180); ring.setStrokeWidth(3);
        // The same ring paint is reused, now stronger and thicker, to outline the photo edge. The
        // faint outer ring at r + 15 was drawn before.
        c.drawCircle(cx, cy, r, ring);

        // 标题（居中）
        float py = cy + r + 45;
        Paint tp = titlePaint(colors[3], cfg);
        tp.setTextAlign(Paint.Align.CENTER);
        // The title starts 45px below the circle's bottom, at y = 425, and wraps at 720px.
        py = drawWrap(c, d.getOrDefault("title", "限时特惠"), cx, py, POSTER_WIDTH - 80, tp, Paint.Align.CENTER.ordinal());
        py += 8;

        Paint sp = bodyPaint(colors[3], cfg.subSize, false);
        sp.setTextAlign(Paint.Align.CENTER);
        sp.setAlpha(150);
        py = drawWrap(c, d.getOrDefault("subtitle", "品质生活从这里开始"), cx, py, POSTER_WIDTH - 80, sp, Paint.Align.CENTER.ordinal());
        py += 18;

        // 短横线
        Paint dec = new Paint();
        dec.setColor(colors[1]); dec.setStrokeWidth(1); dec.setAlpha(100);
        c.drawLine(cx - 64, py, cx + 64, py, dec);
        py += 40;

        // 卖点
        Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        bp.setColor(colors[1]);
        bp.setTextSize(38);
        bp.setTypeface(Typeface.DEFAULT_BOLD);
        bp.setTextAlign(Paint.Align.CENTER);
        c.drawText(d.getOrDefault("benefit", "到店即享8折"), cx, py, bp);

        // CTA
        drawCTA(c, d.getOrDefault("cta", "立即扫码"), cx, POSTER_HEIGHT - 80, colors[1], colors[4]);
        drawFooter(c, d, colors);
    }

    /** 5 卡片版：嵌入式卡片排版+照片小裁切 */
    private static void layoutCard(Canvas c, Bitmap photo, Map<String, String> d,
                                     int[] colors, StyleConfig cfg) {
        // The page is darkened to 92% of the scheme background so the cards, filled with the
        // undarkened color, stand out.
        fill(c, adjustBrightness(colors[0], 0.92f));
        drawPatternBg(c, colors, cfg);

        // 主卡片（30px边距）
        float cardX = 30, cardY = 30, cardW = POSTER_WIDTH - 60, cardH = 340;
        // drawCardShadow paints a white rounded rect with a drop shadow, and fillRound then covers
        // the same rect in the card color, leaving only the shadow visible around it. The two
        // calls must keep this order.
        drawCardShadow(c, cardX, cardY, cardW, cardH, GAP);
        fillRound(c, colors[0], cardX, cardY, cardW, cardH, GAP);

        // 卡片内照片（圆角，12px间距）
        float imgX = cardX + 12, imgY = cardY + 12, imgW = cardW - 24, imgH = cardH - 24;
        Bitmap cp = cropFit(photo, (int) imgW, (int) imgH);
        // Photo inset 12px in the 740×340 card, so it is 716×316 with corner radius 8.
        drawRoundedPhoto(c, cp, imgX, imgY, imgW, imgH, RADIUS / 2);
        if (cp != photo) cp.recycle();

        // 标题卡片（左对齐）
        float tcY = cardY + cardH + 18;
        float tcH = 148;
        drawCardShadow(c, cardX, tcY, cardW, tcH, 12);
        fillRound(c, colors[0], cardX, tcY, cardW, tcH, 12);

        // Text aligns 10px inside the photo edge (x = 52) and wraps at 696px so it stays inside
        // the card.
        float tx = imgX + 10;
        float maxW = cardW - 44;
        float cy = tcY + 40;

        // Title shrunk to 85% and truncated, e.g. 44 → 37px, because this card is a fixed 148px
        // tall.
        Paint tp = titlePaint(colors[3], (int)(cfg.titleSize * 0.85f), cfg.boldTitle);
        float ty = drawWrap(c, d.getOrDefault("title", "限时特惠"), tx, cy, maxW, tp, Paint.Align.LEFT.ordinal());
        Paint sp = bodyPaint(colors[3], (int)(cfg.subSize * 0.8f), false);
        sp.setAlpha(150);
        // The return value is not used: the next card is placed at a fixed offset, not after the
        // text.
        drawWrap(c, d.getOrDefault("subtitle", "品质生活·从这里开始"), tx, ty + 10, maxW, sp, Paint.Align.LEFT.ordinal());

        // 卖点卡片
        float bcY = tcY + tcH + 18;
        float bcH = 160;
        drawCardShadow(c, cardX, bcY, cardW, bcH, 12);
        fillRound(c, colors[0], cardX, bcY, cardW, bcH, 12);

        // 强调色左边框
        Paint be = new Paint();
        be.setColor(colors[1]); be.setAlpha(180);
        // A 6×80px accent bar, with the benefit text starting 35px from the card edge to its
        // right.
        c.drawRoundRect(new RectF(cardX + 16, bcY + 25, cardX + 22, bcY + 105), 3, 3, be);

        Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        bp.setColor(colors[1]); bp.setTextSize(cfg.bodySize + 6); bp.setTypeface(Typeface.DEFAULT_BOLD);
        // Benefit size follows the style's body size plus 6, e.g. 22 → 28px, rather than a fixed
        // size.
        c.drawText(d.getOrDefault("benefit", "8折优惠"), cardX + 35, bcY + 50, bp);
        Paint bps = bodyPaint(colors[3], cfg.bodySize - 2, false);
        bps.setAlpha(140);
        c.drawText(d.getOrDefault("benefitDesc", "全场通用"), cardX + 35, bcY + 85, bps);

        // CTA
        drawCTA(c, d.getOrDefault("cta", "立即扫码"), POSTER_WIDTH - 150, bcY + 120, colors[1], colors[4]);

        // 底部标签
        String[] labels = {d.getOrDefault("sell1", "品质"), d.getOrDefault("sell2", "优惠"), d.getOrDefault("sell3", "礼遇")};
        // Labels sit on a row 30px above the bottom; each dot is centered on this y and the text
        // baseline is 6px lower.
        float tagY = POSTER_HEIGHT - 30;
        Paint tagDot = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint tagText = footnotePaint(colors[3]);
        tagText.setTextAlign(Paint.Align.LEFT);
        float tx2 = cardX + 20;
        for (String lb : labels) {
            tagDot.setColor(colors[1]);
            c.drawCircle(tx2 + 6, tagY, 4, tagDot);
            c.drawText(lb, tx2 + 16, tagY + 6, tagText);
            // A fixed 240px pitch puts the three labels at x = 50, 290 and 530, whatever their
            // widths.
            tx2 += 240;
        }
    }

    /** 6 分隔版：对角线装饰+照片裁切倾斜 */
    private static void layoutSplit(Canvas c, Bitmap photo, Map<String, String> d,
                                      int[] colors, StyleConfig cfg) {
        fill(c, colors[0]);

        // 对角切割照片（斜边）
        Path slant = new Path();
        // The clip is a quadrilateral whose bottom edge slopes from y = 660 on the left (55%) to y
        // = 780 on the right (65%).
        slant.moveTo(0, 0);
        slant.lineTo(POSTER_WIDTH, 0);
        slant.lineTo(POSTER_WIDTH, POSTER_HEIGHT * 0.65f);
        slant.lineTo(0, POSTER_HEIGHT * 0.55f);
        slant.close();

        // save and restore confine the clip to the photo draw, so the gradient and text below are
        // not clipped.
        c.save();
        c.clipPath(slant);
        // The crop is 800×780 so it reaches the lowest corner of the slanted clip.
        Bitmap p = cropFit(photo, POSTER_WIDTH, (int)(POSTER_HEIGHT * 0.65f));
        c.drawBitmap(p, 0, 0, null);
        c.restore();
        if (p != photo) p.recycle();

        // 渐变过渡
        drawGradient(c, 0, POSTER_HEIGHT * 0.30f, POSTER_WIDTH, POSTER_HEIGHT * 0.35f,
                0x00000000, Color.argb(180, Color.red(colors[0]), Color.green(colors[0]), Color.blue(colors[0])));

        // 斜边装饰线
        Paint deco = new Paint(Paint.ANTI_ALIAS_FLAG);
        deco.setColor(colors[1]);
        deco.setStrokeWidth(3);
        deco.setAlpha(150);
        // The accent stroke follows the clip's slanted edge exactly, from (0, 660) to (800, 780).
        c.drawLine(0, POSTER_HEIGHT * 0.55f, POSTER_WIDTH, POSTER_HEIGHT * 0.65f, deco);

        // 下方文字
        float tx = MARGIN;
        // Text starts at y = 720, which on the left is already below the slanted edge (about 663
        // at x = 40).
        float cy = POSTER_HEIGHT * 0.60f;
        float maxW = POSTER_WIDTH - MARGIN * 2;

        Paint tp = titlePaint(colors[3], cfg);
        float ty = drawWrap(c, d.getOrDefault("title", "限时特惠"), tx, cy, maxW, tp, Paint.Align.LEFT.ordinal());
        Paint sp = bodyPaint(colors[3], cfg.subSize, false);
        sp.setAlpha(160);
        ty = drawWrap(c, d.getOrDefault("subtitle", "错过再等一年"), tx, ty + 8, maxW, sp, Paint.Align.LEFT.ordinal());
        ty += 15;

        Paint dec = new Paint();
        dec.setColor(colors[1]); dec.setStrokeWidth(2); dec.setAlpha(100);
        c.drawLine(tx, ty, tx + 72, ty, dec);
        ty += 24;

        // 垂直卖点列表
        String[] sells = {d.getOrDefault("sell1", "品质保证"), d.getOrDefault("sell2", "限时优惠"), d.getOrDefault("sell3", "到店有礼")};
        // Rows are 32px apart; each dot sits 6px above its text baseline so it lines up with the
        // glyphs.
        for (int i = 0; i < 3; i++) {
            Paint dd = new Paint(Paint.ANTI_ALIAS_FLAG);
            dd.setColor(colors[1]); dd.setAlpha(140);
            c.drawCircle(tx + 6, ty + i * 32 - 6, 4, dd);
            Paint sp2 = bodyPaint(colors[3], cfg.bodySize - 2, false);
            sp2.setAlpha(150);
            c.drawText(sells[i], tx + 16, ty + i * 32, sp2);
        }

        // 卖点胶囊
        ty += 3 * 32 + 25;
        // ty first skips the three 32px rows plus 25px. The pill is centered at x = 160, so its
        // left edge moves as the benefit text changes width.
        drawBenefitPill(c, d.getOrDefault("benefit", "8折"), d.getOrDefault("benefitDesc", "全场通用"), 160, ty, colors[1], colors[3]);

        // CTA
        drawCTA(c, d.getOrDefault("cta", "立即扫码"), POSTER_WIDTH - 140, POSTER_HEIGHT - 70, colors[1], colors[4]);
        drawFooter(c, d, colors);
    }

    /** 7 暗色版：深色背景+霓虹分割线 */
    private static void layoutDark(Canvas c, Bitmap photo, Map<String, String> d,
                                     int[] colors, StyleConfig cfg) {
        // A fixed near-black page, independent of the scheme, so this layout looks dark even with
        // light schemes.
        fill(c, 0xFF0A0A0A);

        // 顶部照片
        Bitmap p = cropFit(photo, POSTER_WIDTH, (int)(POSTER_HEIGHT * 0.55f));
        c.drawBitmap(p, 0, 0, null);
        if (p != photo) p.recycle();

        // 强暗渐变
        Paint dark = new Paint();
        // Radial vignette centered on the photo (400, 330) with radius 660. It is transparent at
        // the center and darkest at the edges, and drawn only over the 660px photo band.
        dark.setShader(new RadialGradient(POSTER_WIDTH / 2f, POSTER_HEIGHT * 0.275f,
                POSTER_HEIGHT * 0.55f,
                new int[]{0x00000000, 0xC8000000}, null, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, POSTER_WIDTH, POSTER_HEIGHT * 0.55f, dark);

        // 霓虹分割线（实线+发光）
        float lineY = POSTER_HEIGHT * 0.55f;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(colors[1]); line.setStrokeWidth(3); line.setAlpha(200);
        c.drawLine(MARGIN, lineY, POSTER_WIDTH - MARGIN, lineY, line);
        Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The glow is a 16px band around the line whose horizontal gradient fades from transparent
        // to the accent at center and back.
        glow.setShader(new LinearGradient(MARGIN, lineY, POSTER_WIDTH - MARGIN, lineY,
                new int[]{0x00000000, colors[1], 0x00000000}, null, Shader.TileMode.CLAMP));
        // setAlpha after setShader scales the whole gradient, so the glow peaks at a faint alpha
        // of about 50.
        glow.setAlpha(50);
        c.drawRect(MARGIN, lineY - 8, POSTER_WIDTH - MARGIN, lineY + 8, glow);

        // 左对齐标题
        float cy = POSTER_HEIGHT * 0.55f + 45;
        // The title is 2px larger than the style's size and a fixed near-white, so it reads on the
        // dark page.
        Paint tp = titlePaint(0xFFF5F5F5, cfg.titleSize + 2, cfg.boldTitle);
        float ty = drawWrap(c, d.getOrDefault("title", "限时特惠"), MARGIN, cy, POSTER_WIDTH - MARGIN * 2, tp, Paint.Align.LEFT.ordinal());
        // The subtitle uses the accent color instead of the text color.
        Paint sp = bodyPaint(colors[1], cfg.subSize, false);
        sp.setAlpha(220);
        ty = drawWrap(c, d.getOrDefault("subtitle", "错过再等一年"), MARGIN, ty + 8, POSTER_WIDTH - MARGIN * 2, sp, Paint.Align.LEFT.ordinal());
        ty += 30;

        // 卖点底板
        Paint fillN = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillN.setColor(colors[1]); fillN.setAlpha(25);
        // The backing pill is 220×42px, starting 12px above ty, sized for a one-line benefit.
        c.drawRoundRect(new RectF(MARGIN, ty - 12, MARGIN + 220, ty + 30), 20, 20, fillN);

        // 卖点
        Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        bp.setColor(colors[1]);
        bp.setTextSize(cfg.bodySize + 6);
        bp.setTypeface(Typeface.DEFAULT_BOLD);
        // The benefit wraps at 200px, inset 12px from the backing's left edge.
        drawWrap(c, d.getOrDefault("benefit", "全场8折"), MARGIN + 12, ty + 6, 200, bp, Paint.Align.LEFT.ordinal());

        // 详情+卖点
        String info = d.getOrDefault("sell1", "品质") + " · " + d.getOrDefault("sell2", "优惠") + " · "
                + d.getOrDefault("sell3", "服务");
        Paint ip = bodyPaint(0xFFAAAAAA, cfg.bodySize - 2, false);
        ip.setAlpha(160);
        drawWrap(c, info, MARGIN, ty + 55, POSTER_WIDTH - MARGIN * 2, ip, Paint.Align.LEFT.ordinal());

        // CTA
        drawCTA(c, d.getOrDefault("cta", "立即扫码"), POSTER_WIDTH - 140, POSTER_HEIGHT - 65, colors[1], 0xFFFFFFFF);

        // 底部（品牌+日期）
        drawFooterText(c, d, 0xFF777777);
    }

    /** 8 拼贴版：多照片拼贴+不规则排列 */
    private static void layoutCollage(Canvas c, Bitmap photo, Map<String, String> d,
                                        int[] colors, StyleConfig cfg) {
        // The same photo is cropped three times at different sizes and aspect ratios, giving a
        // collage with no extra images.
        fill(c, colors[0]);

        // 拼贴照片块（同一张照片裁切成多块）
        // 左上（主照片，大块）
        float w1 = POSTER_WIDTH * 0.58f, h1 = POSTER_HEIGHT * 0.33f;
        // Main block is 464×396 (58% by 33%) at (40,40).
        Bitmap p1 = cropFit(photo, (int) w1, (int) h1);
        drawShadow(c, MARGIN + 3, MARGIN + 3, w1, h1, 12, 0x18000000);
        drawRoundedPhoto(c, p1, MARGIN, MARGIN, w1, h1, 12);
        if (p1 != photo) p1.recycle();

        // 右侧（中块，与主照片交叠）
        float w2 = 384, h2 = 336;
        // x2 = 800 - 40 - 384 = 376 and y2 = 40 + 396 - 90 = 346. Drawn after the main block, it
        // covers that block's lower-right corner over x 376–504 and y 346–436.
        float x2 = POSTER_WIDTH - MARGIN - w2, y2 = MARGIN + h1 - 90;
        Bitmap p2 = cropFit(photo, (int) w2, (int) h2);
        drawShadow(c, x2 + 3, y2 + 3, w2, h2, 12, 0x18000000);
        drawRoundedPhoto(c, p2, x2, y2, w2, h2, 12);
        if (p2 != photo) p2.recycle();

        // 左下（中块）
        float w3 = 416, h3 = 312;
        // The third block spans y 672–984. Drawing order matters: the text card drawn next covers
        // its lower part from y = 816.
        float x3 = MARGIN + 20, y3 = 672;
        Bitmap p3 = cropFit(photo, (int) w3, (int) h3);
        drawShadow(c, x3 + 3, y3 + 3, w3, h3, 12, 0x18000000);
        drawRoundedPhoto(c, p3, x3, y3, w3, h3, 12);
        if (p3 != photo) p3.recycle();

        // 文字卡片
        float cardY = POSTER_HEIGHT * 0.68f;
        // The card runs from y = 816 (68%) to 40px above the bottom, so it is 344px tall.
        drawCardShadow(c, MARGIN, cardY, POSTER_WIDTH - MARGIN * 2, POSTER_HEIGHT - cardY - MARGIN, 18);
        fillRound(c, colors[0], MARGIN, cardY, POSTER_WIDTH - MARGIN * 2, POSTER_HEIGHT - cardY - MARGIN, 18);

        float tx = MARGIN + 20;
        float maxW = POSTER_WIDTH - MARGIN * 2 - 40;
        // Text inside the card is inset 20px and starts 50px below its top, at y = 866.
        float cy = cardY + 50;

        // Title at 90% of the style size, e.g. 44 → 39px.
        Paint tp = titlePaint(colors[3], (int)(cfg.titleSize * 0.9f), cfg.boldTitle);
        float ty = drawWrap(c, d.getOrDefault("title", "限时特惠"), tx, cy, maxW, tp, Paint.Align.LEFT.ordinal());
        Paint sp = bodyPaint(colors[3], (int)(cfg.subSize * 0.8f), false);
        sp.setAlpha(150);
        ty = drawWrap(c, d.getOrDefault("subtitle", "错过再等一年"), tx, ty + 10, maxW, sp, Paint.Align.LEFT.ordinal());
        ty += 12;

        Paint dec = new Paint();
        dec.setColor(colors[1]); dec.setAlpha(80); dec.setStrokeWidth(2);
        c.drawLine(tx, ty, tx + 60, ty, dec);

        float bigY = Math.min(POSTER_HEIGHT - 204, ty + 80);

        // CTA
        drawCTA(c, d.getOrDefault("cta", "立即扫码"), POSTER_WIDTH / 2f, POSTER_HEIGHT - 70, colors[1], colors[4]);
    }

    /** 9 条纹版：横向条纹+照片条带分段 */
    private static void layoutStripe(Canvas c, Bitmap photo, Map<String, String> d,
                                       int[] colors, StyleConfig cfg) {
        // 背景
        fill(c, colors[0]);
        // A 55px header band in the accent at alpha 18, so it is barely tinted.
        Paint accent = new Paint();
        accent.setColor(colors[1]); accent.setAlpha(18);
        c.drawRect(0, 0, POSTER_WIDTH, 55, accent);

        // 照片条带（上方，加阴影）
        float photoH = POSTER_HEIGHT * 0.33f;
        // The shadow is offset 3px from the photo at (40, 75), matching the other layouts' shadow
        // offset.
        drawShadow(c, MARGIN + 3, 78, POSTER_WIDTH - MARGIN * 2, photoH, 16, 0x18000000);
        // Crop width POSTER_WIDTH - 80 equals the 720px content width; height is 396 (33%).
        Bitmap p = cropFit(photo, (int)(POSTER_WIDTH - 80), (int) photoH);
        drawRoundedPhoto(c, p, MARGIN, 75, POSTER_WIDTH - 80, photoH, 16);
        if (p != photo) p.recycle();

        // 分类标签
        String cat = d.getOrDefault("categoryContext", "");
        if (!cat.isEmpty()) {
            Paint catP = new Paint(Paint.ANTI_ALIAS_FLAG);
            catP.setColor(0xFFFFFFFF);
            catP.setTextSize(16);
            catP.setTypeface(Typeface.DEFAULT_BOLD);
            catP.setShadowLayer(4, 0, 2, 0x64000000);
            // The category is drawn white with a shadow over the photo's bottom-left, baseline y =
            // 75 + 396 - 15 = 456, because it sits on the image, not the page.
            c.drawText("✦ " + cat, MARGIN + 15, 75 + photoH - 15, catP);
        }

        // 中间文字区
        float cy = 75 + photoH + 35;
        float maxW = POSTER_WIDTH - MARGIN * 2;

        Paint tp = titlePaint(colors[3], cfg);
        float ty = drawWrap(c, d.getOrDefault("title", "限时特惠"), MARGIN, cy, maxW, tp, Paint.Align.LEFT.ordinal());
        Paint sp = bodyPaint(colors[3], cfg.subSize, false);
        sp.setAlpha(160);
        ty = drawWrap(c, d.getOrDefault("subtitle", "品质生活从这里开始"), MARGIN, ty + 8, maxW, sp, Paint.Align.LEFT.ordinal());
        ty += 18;

        // 条纹分隔线
        Paint dec = new Paint();
        dec.setColor(colors[1]); dec.setStrokeWidth(1); dec.setAlpha(80);
        c.drawLine(MARGIN, ty, POSTER_WIDTH - MARGIN, ty, dec);
        ty += 28;

        // 3个垂直卖点（数字编号）
        String[] sells = {"品质保证", "限时优惠", "到店有礼"};
        // Rows are 48px apart; each has a faint 14px disc with its 1-based number centered in it,
        // and the label starts at x = 85.
        for (int i = 0; i < 3; i++) {
            float dy = ty + i * 48;
            Paint nDot = new Paint(Paint.ANTI_ALIAS_FLAG);
            nDot.setColor(colors[1]); nDot.setAlpha(30);
            c.drawCircle(MARGIN + 18, dy - 8, 14, nDot);

            Paint nText = new Paint(Paint.ANTI_ALIAS_FLAG);
            nText.setColor(colors[1]);
            nText.setTextSize(16);
            nText.setTypeface(Typeface.DEFAULT_BOLD);
            nText.setTextAlign(Paint.Align.CENTER);
            c.drawText(String.valueOf(i + 1), MARGIN + 18, dy - 2, nText);

            Paint sp2 = bodyPaint(colors[3], cfg.bodySize, false);
            sp2.setAlpha(170);
            // The key is built as "sell1".."sell3", with the local array giving each row's
            // default.
            c.drawText(d.getOrDefault("sell" + (i + 1), sells[i]), MARGIN + 45, dy, sp2);
        }

        // 大卖点右侧
        Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
        bp.setColor(colors[1]);
        bp.setTextSize(cfg.bodySize + 16);
        bp.setTypeface(Typeface.DEFAULT_BOLD);
        bp.setTextAlign(Paint.Align.RIGHT);
        // 144 = 3 × 48 puts the benefit past the three rows' pitch, and 20 more drops it below; it
        // is right-aligned at x = 760.
        c.drawText(d.getOrDefault("benefit", "8折"), POSTER_WIDTH - MARGIN, ty + 144 + 20, bp);

        // CTA
        drawCTA(c, d.getOrDefault("cta", "立即扫码"), POSTER_WIDTH / 2f, POSTER_HEIGHT - 80, colors[1], colors[4]);
        drawFooter(c, d, colors);
    }

    /** 10 杂志封面版：全屏照片底+大标题压字+底部带条 */
    private static void layoutMagazineCover(Canvas c, Bitmap photo, Map<String, String> d,
                                             int[] colors, StyleConfig cfg) {
        // 全屏照片铺底
        Bitmap p = cropFit(photo, POSTER_WIDTH, POSTER_HEIGHT);
        c.drawBitmap(p, 0, 0, null);
        if (p != photo) p.recycle();

        // 杂志封面风格的多段渐变
        Paint grad = new Paint();
        // Explicit stops keep the top 25% and the bottom dark, with a lighter band from 25% to
        // 65%, so the cover title and bottom band stay readable over any photo.
        grad.setShader(new LinearGradient(0, 0, 0, POSTER_HEIGHT,
                new int[]{0xB4000000, 0x1E000000, 0x1E000000, 0xC8000000},
                new float[]{0f, 0.25f, 0.65f, 1f},
                Shader.TileMode.CLAMP));
        c.drawRect(0, 0, POSTER_WIDTH, POSTER_HEIGHT, grad);

        // 顶部色带
        Paint topBar = new Paint();
        topBar.setColor(colors[1]); topBar.setAlpha(220);
        c.drawRect(0, 0, POSTER_WIDTH, 4, topBar);

        // 大标题（居中压字）
        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(0xFFFFFFFF);
        // The title size comes from the style, but the typeface is always system bold, not the
        // brand font.
        tp.setTextSize(cfg.titleSize);
        tp.setTypeface(Typeface.DEFAULT_BOLD);
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setShadowLayer(10, 0, 3, 0x8C000000);
        // Letter spacing is in ems, so 0.08 adds 8% of the text size between characters.
        tp.setLetterSpacing(0.08f);
        float coverTY = 78;
        // Falls back from title to storeName to a fixed default. The inner getOrDefault is
        // evaluated even when title is present.
        drawWrap(c, d.getOrDefault("title", d.getOrDefault("storeName", "品质生活")),
                POSTER_WIDTH / 2f, coverTY, POSTER_WIDTH - 80, tp, Paint.Align.CENTER.ordinal());

        // 副标题期刊风格（小字，大间距）
        Paint sub = new Paint(Paint.ANTI_ALIAS_FLAG);
        sub.setColor(0xFFFFF9C4); sub.setTextSize(15); sub.setTypeface(Typeface.DEFAULT_BOLD);
        sub.setTextAlign(Paint.Align.CENTER); sub.setLetterSpacing(0.12f);
        // Removes the exact open-start prefix, so "即日起-8月31日" becomes "8月31日". A date without that
        // prefix is kept as is.
        String dateStr = d.getOrDefault("date", "即日起").replace("即日起-", "");
        String infoStr = d.getOrDefault("subtitle", "");
        if (!infoStr.isEmpty()) dateStr = dateStr + " / " + infoStr;
        // The info line's baseline is 102, and the ruler sits 10px below it at 112.
        drawWrap(c, dateStr, POSTER_WIDTH / 2f, 102,
                POSTER_WIDTH - 80, sub, Paint.Align.CENTER.ordinal());

        // 分隔线装饰
        Paint ruler = new Paint();
        ruler.setColor(colors[1]); ruler.setStrokeWidth(1.5f); ruler.setAlpha(180);
        // A 240px rule centered on x = 400, with a small diamond over its middle.
        float rulerY = 112;
        c.drawLine(POSTER_WIDTH / 2f - 120, rulerY, POSTER_WIDTH / 2f + 120, rulerY, ruler);
        // 小菱形
        Paint dia = new Paint(Paint.ANTI_ALIAS_FLAG);
        dia.setColor(colors[1]); dia.setAlpha(200); dia.setStyle(Paint.Style.FILL);
        Path diamond = new Path();
        // The diamond's four points lie 4px above and below and 3px left and right of the rule's
        // center.
        diamond.moveTo(POSTER_WIDTH / 2f, rulerY - 4);
        diamond.lineTo(POSTER_WIDTH / 2f + 3, rulerY);
        diamond.lineTo(POSTER_WIDTH / 2f, rulerY + 4);
        diamond.lineTo(POSTER_WIDTH / 2f - 3, rulerY);
        diamond.close();
        c.drawPath(diamond, dia);

        // 三条封面要点（左右交错）
        float bothY = 170;
        drawCoverLine(c, d.getOrDefault("sell1", "招牌推荐"), MARGIN, bothY, 13, 24, false, colors[1], 0xFFFFFFFF);
        drawCoverLine(c, d.getOrDefault("sell2", "品质保证"), POSTER_WIDTH - MARGIN, bothY + 90, 13, 24, true, colors[1], 0xFFFFFFFF);
        drawCoverLine(c, d.getOrDefault("sell3", "限时特惠"), MARGIN, bothY + 190, 15, 32, false, colors[2], 0xFFFFFFFF);

        // 右侧大数字（带圆形背底）
        String benefit = d.getOrDefault("benefit", "");
        // Unlike other layouts, the benefit defaults to empty here, so the circle badge appears
        // only when a benefit is supplied.
        if (!benefit.isEmpty()) {
            // The badge center sits 55px from the right edge, at (745, 585), with a radius-72 fill
            // and a radius-68 ring.
            float bigCX = POSTER_WIDTH - 55, bigCY = 585;
            Paint bigBG = new Paint(Paint.ANTI_ALIAS_FLAG);
            bigBG.setColor(colors[1]); bigBG.setAlpha(30);
            c.drawCircle(bigCX, bigCY, 72, bigBG);
            Paint bigRing = new Paint(Paint.ANTI_ALIAS_FLAG);
            bigRing.setStyle(Paint.Style.STROKE); bigRing.setStrokeWidth(2);
            bigRing.setColor(colors[1]); bigRing.setAlpha(160);
            c.drawCircle(bigCX, bigCY, 68, bigRing);
            // 大数字
            Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
            bp.setColor(0xFFFFFFFF); bp.setTextSize(44); bp.setTypeface(Typeface.DEFAULT_BOLD);
            bp.setTextAlign(Paint.Align.CENTER); bp.setShadowLayer(8, 0, 3, 0x78000000);
            // Benefit text is 44px, 7px below the circle center, wrapping at 130px so it stays
            // near the circle.
            drawWrap(c, benefit, bigCX, bigCY + 7, 130, bp, Paint.Align.CENTER.ordinal());
            // 大数字单位
            String benefitDesc = d.getOrDefault("benefitDesc", "");
            if (!benefitDesc.isEmpty()) {
                Paint unit = new Paint(Paint.ANTI_ALIAS_FLAG);
                unit.setColor(0xFFFFF9C4); unit.setTextSize(15); unit.setTextAlign(Paint.Align.CENTER);
                unit.setAlpha(200);
                drawWrap(c, benefitDesc, bigCX, bigCY + 33, 130, unit, Paint.Align.CENTER.ordinal());
            }
        }

        // 底部信息带
        Paint bar = new Paint(); bar.setColor(0xA0000000);
        // A 70px translucent band at the bottom, topped by a 2px accent line at y = 1130.
        c.drawRect(0, POSTER_HEIGHT - 70, POSTER_WIDTH, POSTER_HEIGHT, bar);
        Paint line = new Paint();
        line.setColor(colors[1]); line.setStrokeWidth(2); line.setAlpha(180);
        c.drawLine(0, POSTER_HEIGHT - 70, POSTER_WIDTH, POSTER_HEIGHT - 70, line);
        // 左下角：地址/门店名
        Paint infoBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoBottom.setColor(0xFFCCCCCC); infoBottom.setTextSize(16); infoBottom.setAlpha(200);
        String addr = d.getOrDefault("address", "");
        // The address is preferred; when empty, storeName and then a default greeting are used, so
        // this slot is never blank.
        drawWrap(c, addr.isEmpty() ? d.getOrDefault("storeName", "欢迎光临") : addr,
                MARGIN, POSTER_HEIGHT - 42, POSTER_WIDTH - MARGIN * 2 - 140, infoBottom, Paint.Align.LEFT.ordinal());
        // 右下角：品牌水印
        Paint wm = new Paint(Paint.ANTI_ALIAS_FLAG);
        wm.setColor(0xFF999999); wm.setTextSize(12); wm.setTextAlign(Paint.Align.RIGHT); wm.setAlpha(150);
        // The watermark is right-aligned at x = 760 on the same baseline as the address, which
        // wraps at 580px to leave it room.
        c.drawText("Lyke AI · 杂志封面", POSTER_WIDTH - MARGIN, POSTER_HEIGHT - 42, wm);

        // 底部居中：日期 + CTA
        Paint ctaT = new Paint(Paint.ANTI_ALIAS_FLAG);
        ctaT.setColor(0xFFAAAAAA); ctaT.setTextSize(13); ctaT.setTextAlign(Paint.Align.CENTER); ctaT.setAlpha(140);
        // The last line joins date and CTA at y = 1186. With no date, it starts with the "  ·  "
        // separator.
        c.drawText(d.getOrDefault("date", "") + "  ·  " + d.getOrDefault("cta", "欢迎光临"),
                POSTER_WIDTH / 2f, POSTER_HEIGHT - 14, ctaT);
    }

    /**
     * Draws a small accent label at (x, y), then the text in white bold one body size plus 6px
     * lower, e.g. bodySize 24 puts the text baseline 30px down. When alignRight is true, x is the
     * right edge of both lines. Text wraps at 170px.
     */
    private static void drawCoverLine(Canvas c, String text, float x, float y,
                                       int labelSize, int bodySize, boolean alignRight,
                                       int accentColor, int textColor) {
        Paint lp = new Paint(Paint.ANTI_ALIAS_FLAG);
        lp.setColor(accentColor); lp.setTextSize(labelSize); lp.setTypeface(Typeface.DEFAULT_BOLD); lp.setLetterSpacing(0.1f);
        if (alignRight) lp.setTextAlign(Paint.Align.RIGHT);
        c.drawText("✦ FEATURE", x, y, lp);
        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(textColor); tp.setTextSize(bodySize); tp.setTypeface(Typeface.DEFAULT_BOLD);
        tp.setShadowLayer(6, 0, 2, 0x64000000);
        if (alignRight) tp.setTextAlign(Paint.Align.RIGHT);
        // drawWrap sets the paint to LEFT while drawing and computes the offset from the align
        // ordinal, so the RIGHT set just above matters only for the restored paint state.
        drawWrap(c, text, x, y + bodySize + 6, 170, tp, alignRight ? Paint.Align.RIGHT.ordinal() : Paint.Align.LEFT.ordinal());
    }

    // ======== 排版辅助 ========

    private static Paint titlePaint(int color, StyleConfig cfg) {
        return titlePaint(color, cfg.titleSize, cfg.boldTitle);
    }

    /**
     * Uses the brand typeface when loaded and imitates bold with fake-bold strokes. Without it,
     * bold uses DEFAULT_BOLD and non-bold keeps the paint's default face.
     */
    private static Paint titlePaint(int color, int size, boolean bold) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextSize(size);
        // Depends on initTypeface having run; until then every title uses system fonts.
        if (brandTypeface != null) {
            p.setTypeface(brandTypeface);
            if (bold) p.setFakeBoldText(true);
        } else if (bold) {
            p.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Every title gets a faint 3px drop shadow; callers that want a stronger one call
        // setShadowLayer afterwards to replace it.
        p.setShadowLayer(3, 0, 1, 0x28000000);
        return p;
    }

    /**
     * Never applies the brand typeface. Every caller in this file passes bold = false.
     */
    private static Paint bodyPaint(int color, int size, boolean bold) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextSize(size);
        if (bold) p.setTypeface(Typeface.DEFAULT_BOLD);
        return p;
    }

    /**
     * setAlpha after setColor replaces the color's own alpha, so footnotes are always drawn at
     * alpha 120 whatever alpha the color has.
     */
    private static Paint footnotePaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextSize(13);
        p.setAlpha(120);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    /**
     * Non-antialiased fill paint. The alpha argument replaces the alpha byte of color.
     */
    private static Paint solid(int color, int alpha) {
        Paint p = new Paint();
        p.setColor(color);
        p.setAlpha(alpha);
        return p;
    }

    private static void fill(Canvas c, int color) { c.drawColor(color); }

    /**
     * Takes x, y, width and height, not right and bottom edges, unlike Canvas.drawRect.
     */
    private static void fill(Canvas c, int color, float x, float y, float w, float h) {
        Paint p = new Paint(); p.setColor(color);
        c.drawRect(x, y, x + w, y + h, p);
    }

    /**
     * Antialiased rounded fill; callers pair it with drawCardShadow on the same rect.
     */
    private static void fillRound(Canvas c, int color, float x, float y, float w, float h, float r) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG); p.setColor(color);
        c.drawRoundRect(new RectF(x, y, x + w, y + h), r, r, p);
    }

    /**
     * A diagonal gradient from top-left to bottom-right. With null positions the three stops are
     * evenly spaced, so endColor peaks at the center and the far corner returns to startColor at
     * full brightness.
     */
    private static void gradientFill(Canvas c, int startColor, int endColor, float factor) {
        Paint p = new Paint();
        p.setShader(new LinearGradient(0, 0, POSTER_WIDTH, POSTER_HEIGHT,
                new int[]{adjustBrightness(startColor, factor), endColor, startColor}, null, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, POSTER_WIDTH, POSTER_HEIGHT, p);
    }

    /**
     * The rect itself is filled in shadowColor and also casts a 12px blur 4px downward in the same
     * color. Callers draw the photo over it offset by 3–4px, so only the soft edge shows.
     */
    private static void drawShadow(Canvas c, float x, float y, float w, float h, float r, int shadowColor) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(shadowColor);
        p.setShadowLayer(12, 0, 4, shadowColor);
        c.drawRoundRect(new RectF(x, y, x + w, y + h), r, r, p);
    }

    /**
     * Draws an opaque white rounded rect with a gray drop shadow. The white body is expected to be
     * painted over by fillRound right after.
     */
    private static void drawCardShadow(Canvas c, float x, float y, float w, float h, float r) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFFFFFFF);
        p.setShadowLayer(8, 0, 4, 0x28000000);
        c.drawRoundRect(new RectF(x, y, x + w, y + h), r, r, p);
    }

    /**
     * Vertical gradient from the top edge (startColor) to the bottom edge (endColor) across the
     * given rect.
     */
    private static void drawGradient(Canvas c, float x, float y, float w, float h, int startColor, int endColor) {
        Paint p = new Paint();
        p.setShader(new LinearGradient(x, y, x, y + h,
                new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP));
        c.drawRect(x, y, x + w, y + h, p);
    }

    /**
     * Masks the photo into a rounded rectangle using an offscreen w×h bitmap, which is recycled
     * once composited onto the target canvas. Fractional sizes are truncated to whole pixels.
     */
    private static void drawRoundedPhoto(Canvas c, Bitmap photo, float x, float y, float w, float h, float r) {
        Bitmap clipped = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas cc = new Canvas(clipped);
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The mask paint starts opaque, so this fills the rounded shape that SRC_IN will keep.
        cc.drawRoundRect(new RectF(0, 0, w, h), r, r, mask);
        // With SRC_IN the photo's pixels land only where the mask is already opaque, which cuts
        // off the corners.
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        cc.drawBitmap(photo, null, new Rect(0, 0, (int) w, (int) h), mask);
        // Drawn with no paint after the offscreen work; the temporary bitmap is not needed
        // afterwards, so it is recycled.
        c.drawBitmap(clipped, x, y, null);
        clipped.recycle();
    }

    private static void drawBenefitPill(Canvas c, String text, String unit,
                                          float cx, float cy, int borderColor, int textColor) {
        // 测量文字宽度
        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        tp.setTextSize(34);
        tp.setColor(borderColor);
        tp.setTypeface(Typeface.DEFAULT_BOLD);
        tp.setTextAlign(Paint.Align.CENTER);
        float textW = tp.measureText(text);

        // Box width is text width plus 70, capped at the 720px content width, so very long
        // benefits wrap inside a full-width box.
        float pw = Math.min(textW + 70, POSTER_WIDTH - MARGIN * 2);
        float ph = 42;
        // The box runs from 22px above cy to 20px below. A corner radius of 22 gives nearly round
        // ends.
        float rx = cx - pw / 2, ry = cy - 22;

        // 背景
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(borderColor); bg.setAlpha(18);
        c.drawRoundRect(new RectF(rx, ry, rx + pw, ry + ph), 22, 22, bg);
        // 边框
        Paint br = new Paint(Paint.ANTI_ALIAS_FLAG);
        br.setStyle(Paint.Style.STROKE); br.setStrokeWidth(1.5f);
        br.setColor(borderColor); br.setAlpha(100);
        c.drawRoundRect(new RectF(rx, ry, rx + pw, ry + ph), 22, 22, br);

        // 文字（居中，自动换行）
        drawWrap(c, text, cx, cy + 2, pw - 40, tp, Paint.Align.CENTER.ordinal());

        // 小字副标题
        if (unit != null && !unit.isEmpty()) {
            // The unit line is drawn only for non-null, non-empty text, wrapped at the same width
            // as the benefit.
            Paint sp = bodyPaint(textColor, 18, false);
            sp.setTextAlign(Paint.Align.CENTER);
            sp.setAlpha(130);
            drawWrap(c, unit, cx, cy + 40, pw - 40, sp, Paint.Align.CENTER.ordinal());
        }
    }

    /**
     * Draws a filled, shadowed button centered on (cx, cy) with 26px bold text. For text 200px
     * wide, the button is 250×48 and the text wraps at 210px. Text wider than 690px gets a
     * 64px-tall button.
     */
    private static void drawCTA(Canvas c, String text, float cx, float cy,
                                  int bgColor, int textColor) {
        // 测量文字
        Paint mp = new Paint(Paint.ANTI_ALIAS_FLAG);
        mp.setTextSize(26);
        mp.setColor(textColor);
        mp.setTypeface(Typeface.DEFAULT_BOLD);
        mp.setTextAlign(Paint.Align.CENTER);

        float textW = mp.measureText(text);
        // The button width is capped at 720px, the same cap as the benefit pill.
        float btnW = Math.min(textW + 50, POSTER_WIDTH - MARGIN * 2);
        // 过长文字换行时加高按钮
        float btnH = textW > POSTER_WIDTH - MARGIN * 2 - 30 ? 64 : 48;

        // The rect is built around the center point, so callers pass the button's center, not its
        // top.
        RectF r = new RectF(cx - btnW / 2, cy - btnH / 2, cx + btnW / 2, cy + btnH / 2);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(bgColor);
        bg.setShadowLayer(6, 0, 3, 0x3C000000);
        // A radius of 24 equals half the normal 48px height, giving round ends.
        c.drawRoundRect(r, 24, 24, bg);

        // 文字
        drawWrap(c, text, cx, cy + 9, btnW - 40, mp, Paint.Align.CENTER.ordinal());
    }

    /**
     * Draws a rounded rectangle tilted 10° clockwise around (cx, cy), with white 24px bold text
     * inside. It is at least 84px wide, or the text width plus 20 when that is larger, and always
     * 64px tall.
     */
    private static void drawFloatingBadge(Canvas c, String text, float cx, float cy, int bgColor) {
        // 旋转10度的角标
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(bgColor); bg.setAlpha(210);

        c.save();
        // The rotation pivots on the badge center. save and restore keep it from affecting
        // anything drawn later.
        c.rotate(10, cx, cy);

        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
        tp.setTextSize(24); tp.setColor(0xFFFFFFFF); tp.setTypeface(Typeface.DEFAULT_BOLD);
        tp.setTextAlign(Paint.Align.CENTER);
        // Because the box is text width plus 20 and the wrap width is box width minus 20, the text
        // normally fits on one line.
        float bw = Math.max(84, tp.measureText(text) + 20);
        c.drawRoundRect(new RectF(cx - bw / 2, cy - 32, cx + bw / 2, cy + 32), 16, 16, bg);
        drawWrap(c, text, cx, cy + 8, bw - 20, tp, Paint.Align.CENTER.ordinal());

        // Must pair with the save above, or every later draw would stay rotated.
        c.restore();
    }

    /**
     * Leaves the paint center-aligned afterwards, which callers reusing the paint inherit.
     */
    private static void drawCenteredText(Canvas c, String text, float cx, float y, Paint p) {
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(text, cx, y, p);
    }

    /**
     * Draws wrapped text with the first baseline at y and returns the baseline one line-height
     * below the last line, ready for the next block. For a 44px paint the line height is 59.4, so
     * two lines from y = 579 are drawn at 579 and 638.4 and 697.8 is returned. x is the left edge,
     * center or right edge, depending on align.
     */
    private static float drawWrap(Canvas c, String text, float x, float y,
                                   float maxW, Paint p, int align) {
        // Null or empty text draws nothing and returns y unchanged, so callers' spacing collapses
        // for a missing field.
        if (text == null || text.isEmpty()) return y;
        // The line height depends only on text size, not font metrics, so every paint gets 1.35×
        // spacing.
        float lineH = p.getTextSize() * 1.35f;
        float curY = y;
        Paint.Align oldAlign = p.getTextAlign();
        // Drawing with LEFT while computing the offset by hand keeps the paint's own alignment
        // from shifting the text twice; the original alignment is restored at the end.
        p.setTextAlign(Paint.Align.LEFT);
        List<String> lines = wrapLines(text, maxW, p);
        for (String line : lines) {
            // align is compared with Paint.Align ordinals, so callers pass ordinal() values; any
            // other number falls through to left alignment at x.
            float tx = align == Paint.Align.CENTER.ordinal() ? x - p.measureText(line) / 2
                    : align == Paint.Align.RIGHT.ordinal() ? x - p.measureText(line) : x;
            c.drawText(line, tx, curY, p);
            curY += lineH;
        }
        p.setTextAlign(oldAlign);
        // curY has already been advanced past the last line, which is why callers add only a small
        // extra gap.
        return curY;
    }

    /**
     * Breaks text into lines no wider than maxW, one UTF-16 char at a time, with no regard for
     * word boundaries. This suits CJK text, where a break can fall between any two characters.
     */
    private static List<String> wrapLines(String text, float maxW, Paint p) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) return lines;
        // A limit of -1 keeps trailing empty strings, so "A\n" gives two paragraphs and a blank
        // final line.
        for (String para : text.split("\n", -1)) {
            // An empty paragraph becomes an empty line, which still uses a line height in
            // drawWrap.
            if (para.isEmpty()) { lines.add(""); continue; }
            StringBuilder line = new StringBuilder();
            float lineW = 0;
            for (int i = 0; i < para.length(); i++) {
                String ch = String.valueOf(para.charAt(i));
                float chW = p.measureText(ch);
                // Breaks only when the line already has a character, so a single char wider than
                // maxW still sits on its own line instead of looping or producing empty lines.
                if (lineW + chW > maxW && line.length() > 0) {
                    lines.add(line.toString()); line.setLength(0); lineW = 0;
                }
                line.append(ch); lineW += chW;
            }
            // The last partial line of each paragraph is always added, even if it is short.
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Brand and date in the scheme's text color at alpha 90, 16px above the bottom. With no date,
     * the text ends in a trailing " · ".
     */
    private static void drawFooter(Canvas c, Map<String, String> d, int[] colors) {
        Paint fn = new Paint(Paint.ANTI_ALIAS_FLAG);
        fn.setTextSize(13);
        fn.setColor(colors[3]);
        fn.setAlpha(90);
        fn.setTextAlign(Paint.Align.CENTER);
        String brand = "Lyke AI · 智能海报";
        String date = d.getOrDefault("date", "");
        // Centered on x = 400 with no wrapping, so a long date simply extends past the edges.
        c.drawText(brand + " · " + date, POSTER_WIDTH / 2f, POSTER_HEIGHT - 16, fn);
    }

    /**
     * Same line as drawFooter, but with a caller-chosen color at alpha 100, for layouts whose page
     * does not use the scheme background.
     */
    private static void drawFooterText(Canvas c, Map<String, String> d, int color) {
        Paint fn = new Paint(Paint.ANTI_ALIAS_FLAG);
        fn.setTextSize(13);
        fn.setColor(color);
        fn.setAlpha(100);
        fn.setTextAlign(Paint.Align.CENTER);
        String brand = "Lyke AI · 智能海报";
        String date = d.getOrDefault("date", "");
        c.drawText(brand + " · " + date, POSTER_WIDTH / 2f, POSTER_HEIGHT - 16, fn);
    }

    /**
     * Full-page variant starting from the top-left corner.
     */
    private static void drawPatternBg(Canvas c, int[] colors, StyleConfig cfg) {
        drawPatternBg(c, colors, cfg, 0, 0);
    }

    /**
     * Draws a faint grid of marks in the accent at alpha 6. Columns start at startX, and rows
     * start at startY and run to the bottom of the poster.
     */
    private static void drawPatternBg(Canvas c, int[] colors, StyleConfig cfg, int startX, int startY) {
        // Styles with usePattern false draw nothing. A style with pattern type 0 would also draw
        // nothing, since no branch handles it.
        if (!cfg.usePattern) return;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(colors[1]);
        p.setAlpha(6);

        // Type 3 uses larger 18px rounded squares on a 70px grid; the others use 50px. With a 50px
        // grid the full page has 16 × 24 = 384 marks; with 70px it has 12 × 18 = 216.
        int spacing = cfg.patternType == 3 ? 70 : 50;
        int size = cfg.patternType == 3 ? 18 : 3;

        // px always counts 0..799 and startX is added afterwards, so a nonzero startX shifts the
        // grid right rather than shortening it.
        for (int px = 0; px < POSTER_WIDTH; px += spacing) {
            for (int py = startY; py < POSTER_HEIGHT; py += spacing) {
                int x = startX + px;
                // Type 1 draws 3px dots and type 2 draws 30px vertical hairlines hanging down from
                // each grid point.
                if (cfg.patternType == 1) {
                    c.drawCircle(x, py, size, p);
                } else if (cfg.patternType == 2) {
                    p.setStrokeWidth(1);
                    c.drawLine(x, py, x, py + 30, p);
                } else if (cfg.patternType == 3) {
                    c.drawRoundRect(new RectF(x, py, x + size, py + size), 3, 3, p);
                }
            }
        }
    }

    // ======== 内部类 ========

    private static class StyleConfig {
        /**
         * name is stored but not read by any drawing code; the STYLES map key is what selects a
         * style.
         */
        String name;
        int titleSize, subSize, bodySize;
        boolean boldTitle, usePattern;
        int patternType;

        /**
         * The sizes are in pixels on the 800×1200 canvas. patternType is read only when usePattern
         * is true.
         */
        StyleConfig(String name, int titleSize, int subSize, int bodySize,
                    boolean boldTitle, boolean usePattern, int patternType) {
            this.name = name;
            this.titleSize = titleSize;
            this.subSize = subSize;
            this.bodySize = bodySize;
            this.boldTitle = boldTitle;
            this.usePattern = usePattern;
            this.patternType = patternType;
        }
    }

    // ======== 色彩方案查询 ========

    private static int[][] getColorScheme(String name) {
        // Checked before the switch because a switch on a null String throws NullPointerException.
        if (name == null) return CS_WARM_ORANGE;
        // The case labels must match getColorSchemeNames exactly. Any other string falls to the
        // default below.
        switch (name) {
            case "暖橙": return CS_WARM_ORANGE;
            case "冷蓝": return CS_COOL_BLUE;
            case "明黄": return CS_BRIGHT_YELLOW;
            case "墨绿": return CS_FOREST_GREEN;
            case "暗黑": return CS_DARK_NOIR;
            case "薰衣草紫": return CS_LAVENDER;
            case "大地棕": return CS_EARTH_BROWN;
            case "珊瑚粉": return CS_CORAL_PINK;
            case "宝石蓝": return CS_SAPPHIRE_BLUE;
            case "象牙白": return CS_IVORY_WHITE;
            case "霓虹紫": return CS_NEON_PURPLE;
            case "金色": return CS_GOLD_LUXE;
            default:     return CS_WARM_ORANGE;
        }
    }

    // ======== 公共查询 ========

    public static String[] getColorSchemeNames() {
        // The order here is only for display; compose finds a scheme by its name, not its
        // position.
        return new String[]{"暖橙","冷蓝","明黄","墨绿","暗黑","薰衣草紫","大地棕","珊瑚粉","宝石蓝","象牙白","霓虹紫","金色"};
    }

    public static String[] getStyleNames() {
        // These must equal the STYLES keys, or a chosen style would quietly fall back to "烟火气".
        return new String[]{"烟火气","轻奢质感","简约清新","喜庆开业","低调奢华","国潮风","极简日系","自然清新","都市时尚","复古胶片","杂志封面"};
    }

    public static String[] getLayoutLabels() {
        // Indexed by compose's layoutIndex (9 is the stripe layout), not by composeAll's display
        // order.
        return new String[]{"经典版","现代版","大气版","杂志版","极简版","卡片版","分隔版","暗色版","拼贴版","竖条版","杂志封面"};
    }

    // ======== 辅助 ========

    private static Bitmap cropFit(Bitmap src, int destW, int destH) {
        // Center-crops the source to the target's aspect ratio, then scales the crop to exactly
        // destW×destH. For a 4000×3000 source and a 720×504 target (ratio 1.4286), the source is
        // narrower, so cropW = 4000, cropH = round(4000 / 1.4286) = 2800, y = 100, and the band is
        // scaled down.
        float srcRatio = (float) src.getWidth() / src.getHeight();
        float destRatio = (float) destW / destH;
        int cropW, cropH;
        // A wider source keeps its full height and trims the sides. For a 3000×4000 source and an
        // 800×1200 target, cropW = round(4000 × 0.6667) = 2667 and x = 166.
        if (srcRatio > destRatio) {
            cropH = src.getHeight();
            cropW = Math.round(cropH * destRatio);
        } else {
            cropW = src.getWidth();
            cropH = Math.round(cropW / destRatio);
        }
        // Integer halving puts any odd leftover pixel on the right or bottom side.
        int x = (src.getWidth() - cropW) / 2;
        int y = (src.getHeight() - cropH) / 2;
        // Bitmap.createBitmap may return the source itself when the crop covers it entirely, which
        // is why callers compare the result with their photo before recycling.
        Bitmap cropped = Bitmap.createBitmap(src, x, y, cropW, cropH);
        // Filtering smooths the resample. The returned bitmap is what callers recycle after
        // drawing.
        return Bitmap.createScaledBitmap(cropped, destW, destH, true);
    }

    /**
     * Scales the red, green and blue channels by factor and keeps alpha. For example, a channel of
     * 250 at 0.92 becomes 230.
     */
    private static int adjustBrightness(int color, float factor) {
        int a = (color >> 24) & 0xFF;
        // Rounding then capping at 255 keeps factors above 1 from overflowing into the
        // neighbouring channel. No lower clamp is applied, so only non-negative factors give valid
        // colors.
        int r = Math.min(255, Math.round(((color >> 16) & 0xFF) * factor));
        int g = Math.min(255, Math.round(((color >> 8) & 0xFF) * factor));
        int b = Math.min(255, Math.round((color & 0xFF) * factor));
        // Channels are reassembled as a packed ARGB int, with alpha shifted back into the top
        // byte.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

}
