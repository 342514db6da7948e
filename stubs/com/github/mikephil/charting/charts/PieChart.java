// Stand-in for MPAndroidChart's PieChart: a view that draws one slice per entry of its data set, sized by value,
// in the data set's colours, with each entry's icon in the middle of its slice and an optional hole.
// It draws no legend, description or value labels (the app turns them all off) and has no tap highlight.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Legend legend = new Legend();
    private Description description = new Description();
    private PieData data;
    private float holeRadius = 50f;
    private boolean drawHole = true;
    private boolean highlightPerTapEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public Legend getLegend() {
        return legend;
    }

    /** Slices are drawn in proportion either way; this stand-in draws no value labels. */
    public void setUsePercentValues(boolean enabled) {
    }

    public float getHoleRadius() {
        return holeRadius;
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** No animation: the pie is simply redrawn. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        List<PieEntry> entries = data.getDataSet().getEntries();
        List<Integer> colors = data.getDataSet().getColors();
        float total = 0f;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        if (total <= 0f) {
            return;
        }

        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        int layer = canvas.saveLayer(null, null);
        float start = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getValue() / total;
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        if (hole > 0f) {
            canvas.drawCircle(cx, cy, hole, holePaint);
        }
        canvas.restoreToCount(layer);

        start = 270f;
        float iconDistance = (radius + hole) / 2f;
        for (PieEntry entry : entries) {
            float sweep = 360f * entry.getValue() / total;
            Drawable icon = entry.getIcon();
            if (icon != null) {
                double middle = Math.toRadians(start + sweep / 2f);
                float x = cx + (float) Math.cos(middle) * iconDistance;
                float y = cy + (float) Math.sin(middle) * iconDistance;
                int iw = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (radius / 4f);
                int ih = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (radius / 4f);
                icon.setBounds((int) (x - iw / 2f), (int) (y - ih / 2f), (int) (x + iw / 2f), (int) (y + ih / 2f));
                icon.draw(canvas);
            }
            start += sweep;
        }
    }
}
