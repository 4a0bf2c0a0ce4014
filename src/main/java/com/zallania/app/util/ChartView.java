/*
 * Draws a bar, pie or line chart of float values with matching labels on a rounded card inside a
 * custom Android View. setData stores the value and label lists and gives each index a palette
 * color; setChartType, setTitle and setLight change the chart kind, title and light or dark
 * colors, and each of them calls invalidate so onDraw repaints. onDraw draws the card and the
 * title, shows placeholder text when there are no values, then calls the draw method for the
 * chosen kind with a side padding of 60 and a top padding that depends on the title. All draw
 * methods share the same Paint objects, so text size, color and alignment are set again before
 * each piece of text.
 */
package com.zallania.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻量级图表组件
 */
public class ChartView extends View {

    // 现代扁平色板
    private static final int[] PALETTE = {
        0xFF8CB4FF, 0xFFB48CFF, 0xFFF093FB, 0xFF6BD0FF,
        0xFF50C896, 0xFFF9E79F, 0xFFFF6464, 0xFFFFB464,
        0xFF2ECC71, 0xFF8CB4FF, 0xFF9B59B6, 0xFFE67E22
    };

    /**
     * setData assigns the caller's lists directly, so later changes to those lists appear on the
     * next redraw.
     */
    private List<Float> values = new ArrayList<Float>();
    private List<String> labels = new ArrayList<String>();
    /**
     * Holds one color per value at the same index, and is rebuilt on every setData call.
     */
    private List<Integer> colors = new ArrayList<Integer>();
    /**
     * Any other value skips the switch in onDraw, so only the card and the title are drawn.
     */
    private int chartType = 0; // 0=bar, 1=pie, 2=line
    private String title = "";

    private Paint barPaint;
    private Paint textPaint;
    private Paint linePaint;
    private Paint piePaint;
    private Paint gridPaint;
    private Paint bgPaint;
    private int textColor = 0xFFFFFFFF;
    private int gridColor = 0x0AFFFFFF;
    private boolean isLightMode = false;
    private Rect bounds = new Rect();

    public ChartView(Context context) { super(context); init(); }
    public ChartView(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    /**
     * Grid and background colors are stored in their paints here, so setLight must refresh them;
     * text colors are looked up through the txt helpers at draw time instead.
     */
    private void init() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(24f);
        textPaint.setColor(textColor);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(4f);
        piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        gridPaint = new Paint();
        gridPaint.setColor(gridCol());
        gridPaint.setStrokeWidth(1f);

        bgPaint = new Paint();
        bgPaint.setColor(bgCol());
    }

    // ── 自适应颜色 ──
    public void setLight(boolean light) {
        this.isLightMode = light;
        gridPaint.setColor(gridCol());
        bgPaint.setColor(bgCol());
        invalidate();
    }
    /**
     * The three text shades use the same RGB at different alpha levels, for example 0xB3 (about
     * 70%) for mid and 0x73 (about 45%) for muted in dark mode.
     */
    private int txtPrimary() { return isLightMode ? 0xFF1A1A1F : 0xFFFFFFFF; }
    private int txtMid()     { return isLightMode ? 0xB31A1A1F : 0xB3FFFFFF; }
    private int txtMuted()   { return isLightMode ? 0x991A1A1F : 0x73FFFFFF; }
    private int gridCol()    { return isLightMode ? 0x0F000000 : 0x0AFFFFFF; }
    private int bgCol()      { return isLightMode ? 0x08000000 : 0x0CFFFFFF; }

    public void setData(List<Float> vals, List<String> lbls) {
        this.values = vals; this.labels = lbls;
        this.colors = new ArrayList<Integer>();
        // Colors cycle by index, so the thirteenth value (index 12) reuses PALETTE[0].
        for (int i = 0; i < vals.size(); i++) {
            colors.add(PALETTE[i % PALETTE.length]);
        }
        invalidate();
    }

    public void setChartType(int type) { this.chartType = type; invalidate(); }
    public void setTitle(String t) { this.title = t; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // With a title, the chart starts at y 60, below the title baseline at y 45.
        int topPad = title.isEmpty() ? 20 : 60;

        // 圆角卡片背景
        canvas.drawRoundRect(20, 10, w - 20, h - 10, 16, 16, bgPaint);

        // 标题
        if (!title.isEmpty()) {
            textPaint.setTextSize(30f);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setColor(txtPrimary());
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, w / 2, 45, textPaint);
            // Resets the typeface so that later value and label text is not bold.
            textPaint.setTypeface(Typeface.DEFAULT);
        }

        // An empty list ends drawing after the placeholder, so no draw method ever sees zero
        // values.
        if (values.isEmpty()) {
            textPaint.setTextSize(28f);
            textPaint.setColor(txtMuted());
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("暂无数据", w / 2, h / 2, textPaint);
            return;
        }

        switch (chartType) {
            case 0: drawBarChart(canvas, w, h, 60, topPad); break;
            case 1: drawPieChart(canvas, w, h, 60, topPad); break;
            case 2: drawLineChart(canvas, w, h, 60, topPad); break;
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 柱状图 - 带网格线 + 圆角渐变柱
    // ═══════════════════════════════════════════════════════════
    private void drawBarChart(Canvas canvas, int w, int h, int pad, int topPad) {
        // The scale starts at 1, so values of 1 or less still get a nonzero axis. The maximum gets
        // 15% headroom; for values {3, 8} the top of the axis is 9.2.
        float maxVal = 1;
        for (float v : values) if (v > maxVal) maxVal = v;
        maxVal *= 1.15f; // 留顶部空间

        int chartH = h - topPad - pad;
        int count = values.size();
        // Each value gets a slot two bar widths wide. For example, w 720 and 3 values give (720 −
        // 120) / 6 = 100.
        float barWidth = (w - pad * 2f) / (count * 2f);

        // 网格线
        for (int g = 0; g <= 4; g++) {
            // Five grid lines go from the top (maxVal) down to the baseline (0). Each label is
            // rounded, so 9.2 shows as "9".
            float y = topPad + chartH * g / 4f;
            canvas.drawLine(pad, y, w - pad, y, gridPaint);
            textPaint.setTextSize(22f);
            textPaint.setColor(txtMuted());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float val = maxVal * (4 - g) / 4f;
            canvas.drawText(String.valueOf(Math.round(val)), pad - 8, y + 8, textPaint);
        }

        // 柱子
        for (int i = 0; i < count; i++) {
            float bw = barWidth / 2f;
            // Bars start half a bar width into their slots; with barWidth 100 the left edges are
            // at 110, 310 and 510.
            float x = pad + bw + i * (barWidth + barWidth);
            float barH = chartH * (values.get(i) / maxVal);

            // 渐变色
            int color = colors.get(i);
            // The gradient runs from the palette color at the bar top to a 70% darkened shade at
            // the base.
            Shader shader = new LinearGradient(x, topPad + chartH - barH,
                x, topPad + chartH,
                new int[]{color, darken(color, 0.7f)}, null, Shader.TileMode.CLAMP);
            barPaint.setShader(shader);
            // The top is raised by 4 pixels, so a zero value still shows a thin rounded bar.
            canvas.drawRoundRect(x, topPad + chartH - barH - 4, x + barWidth, topPad + chartH,
                8f, 8f, barPaint);
            // Clears the shader so that the gradient object of this bar is not kept on the shared
            // paint.
            barPaint.setShader(null);

            // 值
            textPaint.setTextSize(22f);
            textPaint.setColor(txtPrimary());
            textPaint.setTextAlign(Paint.Align.CENTER);
            // x + bw is the bar's center, because the bar spans x to x + barWidth.
            canvas.drawText(String.valueOf(Math.round(values.get(i))),
                x + bw, topPad + chartH - barH - 8, textPaint);

            // 标签
            textPaint.setTextSize(20f);
            textPaint.setColor(txtMid());
            String lbl = labels.get(i);
            // Labels longer than 4 characters are cut to 4 characters followed by "..".
            if (lbl.length() > 4) lbl = lbl.substring(0, 4) + "..";
            canvas.drawText(lbl, x + bw, topPad + chartH + 30, textPaint);
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 饼图 - 扇形 + 图例
    // ═══════════════════════════════════════════════════════════
    private void drawPieChart(Canvas canvas, int w, int h, int pad, int topPad) {
        float total = 0;
        for (float v : values) total += v;
        // A zero total would divide by zero in the sweeps, so only the card and the title remain.
        if (total == 0) return;

        int cx = w / 2;
        // Centers the pie in the area below topPad, 10 pixels lower. For example, w 720, h 600 and
        // topPad 60 give cy 340 and r = 540 / 2 − 40 = 230.
        int cy = (h + topPad) / 2 + 10;
        int r = Math.min(w, h - topPad) / 2 - 40;

        // Starts at −90 degrees, the top of the circle, so slices run clockwise from 12 o'clock.
        float startAngle = -90;
        for (int i = 0; i < values.size(); i++) {
            float sweep = values.get(i) / total * 360f;
            piePaint.setColor(colors.get(i));
            piePaint.setStyle(Paint.Style.FILL);
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r,
                startAngle, sweep, true, piePaint);
            // 扇形间白色细线分割
            piePaint.setColor(0xFFFFFFFF);
            piePaint.setStrokeWidth(3f);
            piePaint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r,
                startAngle, sweep, true, piePaint);
            startAngle += sweep;
        }

        // 图例
        int legendX = pad + 10;
        int legendY = topPad + 10;
        textPaint.setTextSize(22f);
        // Legend rows are 32 pixels apart from topPad + 10 and stop once they pass h − 20, so long
        // lists are cut off at the bottom.
        for (int i = 0; i < values.size() && legendY <= h - 20; i++) {
            piePaint.setColor(colors.get(i));
            piePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(legendX + 10, legendY + 8, 8f, piePaint);
            textPaint.setColor(txtPrimary());
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The rounded int is stored in a float, so the text reads like "25.0%".
            float pct = Math.round(values.get(i) / total * 100);
            canvas.drawText(labels.get(i) + " " + pct + "%", legendX + 26, legendY + 16, textPaint);
            legendY += 32;
        }
    }

    // ═══════════════════════════════════════════════════════════
    // 折线图 - 渐变填充 + 数据点标记
    // ═══════════════════════════════════════════════════════════
    private void drawLineChart(Canvas canvas, int w, int h, int pad, int topPad) {
        float maxVal = 1;
        for (float v : values) if (v > maxVal) maxVal = v;
        maxVal *= 1.15f;

        // Leaves 40 pixels more at the bottom than the bar chart does, for the labels under the
        // points.
        int chartH = h - topPad - pad - 40;
        int chartW = w - pad * 2;

        // 网格线
        for (int g = 0; g <= 4; g++) {
            float y = topPad + chartH * g / 4f;
            canvas.drawLine(pad, y, w - pad, y, gridPaint);
            textPaint.setTextSize(22f);
            textPaint.setColor(txtMuted());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float val = maxVal * (4 - g) / 4f;
            canvas.drawText(String.valueOf(Math.round(val)), pad - 8, y + 8, textPaint);
        }

        // 渐变填充
        Path fillPath = new Path();
        fillPath.moveTo(pad, topPad + chartH);

        Path linePath = new Path();
        float[] pts = new float[values.size() * 2];
        for (int i = 0; i < values.size(); i++) {
            // Points are spread evenly from pad to w - pad, the first on the left edge and the
            // last on the right; a single value sits on the left edge. For example, with 3 values,
            // pad 60 and chartW 600, x is 60, 360 and 660.
            float x = pad + chartW * i / Math.max(1f, values.size() - 1f);
            // The y value is measured from the baseline up, in proportion to value / maxVal, with
            // the same 15% headroom as the bar chart.
            float y = topPad + chartH - chartH * (values.get(i) / maxVal);
            pts[i * 2] = x; pts[i * 2 + 1] = y;
            // fillPath begins at the baseline under the left edge, so the area under the line can
            // be closed.
            if (i == 0) { linePath.moveTo(x, y); fillPath.lineTo(x, y); }
            else { linePath.lineTo(x, y); fillPath.lineTo(x, y); }
        }
        // Drops from the last point back to the baseline, so the closed shape fills down to the
        // axis.
        fillPath.lineTo(pts[pts.length - 2], topPad + chartH);
        fillPath.close();

        Paint fillPaint = new Paint();
        // The fill uses a fixed blue gradient that fades downward and does not use the palette
        // colors.
        Shader shader = new LinearGradient(0, topPad, 0, topPad + chartH,
            new int[]{0x508CB4FF, 0x0A8CB4FF}, null, Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        canvas.drawPath(fillPath, fillPaint);

        // 折线
        linePaint.setColor(0xFF8CB4FF);
        linePaint.setStrokeWidth(5f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(linePath, linePaint);

        // 数据点
        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // pts holds x,y pairs, so i steps by 2 and i / 2 is the index of the value.
        for (int i = 0; i < pts.length; i += 2) {
            dotPaint.setColor(0xFFFFFFFF);
            canvas.drawCircle(pts[i], pts[i + 1], 10, dotPaint);
            dotPaint.setColor(0xFF8CB4FF);
            canvas.drawCircle(pts[i], pts[i + 1], 6, dotPaint);

            // 值
            textPaint.setTextSize(20f);
            textPaint.setColor(txtPrimary());
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(Math.round(values.get(i / 2))),
                pts[i], pts[i + 1] - 14, textPaint);
        }

        // 标签
        for (int i = 0; i < labels.size(); i++) {
            textPaint.setTextSize(20f);
            textPaint.setColor(txtMid());
            String lbl = labels.get(i);
            // Labels are cut to 4 characters followed by a single ".", unlike the ".." in the bar
            // chart.
            if (lbl.length() > 4) lbl = lbl.substring(0, 4) + ".";
            // Positions are spread by the label count, so they line up with the points only when
            // both lists have the same length.
            float x = pad + chartW * i / Math.max(1f, labels.size() - 1f);
            canvas.drawText(lbl, x, topPad + chartH + 30, textPaint);
        }
    }

    /**
     * Scales each RGB channel and returns an opaque color. For example, 0xFF8CB4FF (140, 180, 255)
     * becomes (98, 126, 179).
     */
    private int darken(int color, float ratio) {
        int r = Math.round(Color.red(color) * ratio);
        int g = Math.round(Color.green(color) * ratio);
        int b = Math.round(Color.blue(color) * ratio);
        return Color.rgb(r, g, b);
    }
}
