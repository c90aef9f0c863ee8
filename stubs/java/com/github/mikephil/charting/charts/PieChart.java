// Stand-in for MPAndroidChart's PieChart, written for this app (not served by any registry): draws the slices, highlights one, reports a tapped slice.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;

import java.util.ArrayList;

public class PieChart extends View {
    /** Hole radius as a share of the pie's radius. */
    private static final float HOLE_RADIUS = 0.5f;
    /** Slices narrower than this many degrees get no text. */
    private static final float MIN_TEXT_SWEEP = 8f;

    private PieData data;
    /** X-index of the highlighted slice, -1 for none. */
    private int highlighted = -1;
    private OnChartValueSelectedListener listener;
    private boolean drawYValues = true;
    private boolean drawXValues = true;
    private boolean drawHole = true;
    private boolean usePercentValues;
    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    private float rotationAngle = 270f;
    /**
     * Empty by default, so no description is drawn; MPAndroidChart starts with the text
     * "Description".
     */
    private String description = "";
    private float phaseX = 1f;
    private float phaseY = 1f;
    private ValueAnimator animator;
    private float downX, downY;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        holePaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** The slices drawn, null when cleared. */
    public PieData getData() {
        return data;
    }

    /** Removes the data and the highlight. */
    public void clear() {
        data = null;
        highlighted = -1;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the slice with this x-index, without calling the listener. An x-index that has
     * no slice (such as -1) clears the highlight.
     */
    public void highlightValue(int xIndex, int dataSetIndex) {
        boolean exists = data != null && dataSetIndex == 0
                && data.getDataSet().getEntryForXIndex(xIndex) != null;
        highlighted = exists ? xIndex : -1;
        invalidate();
    }

    /** Highlights the first of these x-indices; null or none clears the highlight. */
    public void highlightValues(int[] xIndices) {
        if (xIndices == null || xIndices.length == 0) {
            highlighted = -1;
            invalidate();
        } else {
            highlightValue(xIndices[0], 0);
        }
    }

    /** X-index of the highlighted slice, -1 when none is. */
    public int getHighlightedIndex() {
        return highlighted;
    }

    /** Slices sweep round over the first duration and grow out from the centre over the second. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        if (animator != null) {
            animator.cancel();
        }
        final int x = Math.max(1, durationMillisX);
        final int y = Math.max(1, durationMillisY);
        animator = ValueAnimator.ofFloat(0f, Math.max(x, y));
        animator.setDuration(Math.max(x, y));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float elapsed = (Float) animation.getAnimatedValue();
                phaseX = Math.min(1f, elapsed / x);
                phaseY = Math.min(1f, elapsed / y);
                invalidate();
            }
        });
        animator.start();
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    public void setDrawXValues(boolean enabled) {
        drawXValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** The drawn values are shares of the total in percent instead of the raw values. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
        invalidate();
    }

    /** Drawn at the bottom right when not empty. */
    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** Accepted for the callers: this stand-in draws no centre text. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** Accepted for the callers: this stand-in draws no legend. */
    public void setDrawLegend(boolean enabled) {
    }

    /** Accepted for the callers: this stand-in is not turned by dragging. */
    public void setRotationEnabled(boolean enabled) {
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float shiftPx() {
        return data == null ? 0f : data.getDataSet().getSelectionShift()
                * getResources().getDisplayMetrics().density;
    }

    /** Leaves room for the highlighted slice to move out by the selection shift. */
    private float radius() {
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        return Math.max(0f, side / 2f - shiftPx());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (description.length() > 0) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom() - textPaint.descent(), textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        ArrayList<Entry> entries = set.getYVals();
        float sum = set.getYValueSum();
        float r = radius() * phaseY;
        if (sum <= 0f || r <= 0f) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        float space = set.getSliceSpace();

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / sum * 360f * phaseX;
            if (sweep - space > 0f) {
                float dx = 0f, dy = 0f;
                if (e.getXIndex() == highlighted) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    dx = (float) Math.cos(mid) * shiftPx();
                    dy = (float) Math.sin(mid) * shiftPx();
                }
                oval.set(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy);
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + space / 2f, sweep - space, true, slicePaint);
            }
            angle += sweep;
        }
        if (drawHole) {
            // Only the hole is drawn here; MPAndroidChart also draws a see-through ring around the
            // hole by default.
            canvas.drawCircle(cx, cy, r * HOLE_RADIUS, holePaint);
        }

        // Texts after all slices, so no slice covers one.
        angle = rotationAngle;
        float textRadius = drawHole ? r * (1f + HOLE_RADIUS) / 2f : r * 0.65f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / sum * 360f * phaseX;
            String text = sliceText(e, sum);
            // MPAndroidChart draws the text of every slice, however narrow; this stub skips slices
            // under MIN_TEXT_SWEEP.
            if (sweep >= MIN_TEXT_SWEEP && text.length() > 0) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float shift = e.getXIndex() == highlighted ? shiftPx() : 0f;
                int color = set.getColor(i);
                // dark text on light slices, white on dark ones
                boolean light = Color.red(color) * 299 + Color.green(color) * 587
                        + Color.blue(color) * 114 > 150000;
                // MPAndroidChart draws all slice values in one colour, white unless set; this stub
                // picks the colour per slice.
                textPaint.setColor(light ? Color.BLACK : Color.WHITE);
                canvas.drawText(text, cx + (float) Math.cos(mid) * (textRadius + shift),
                        cy + (float) Math.sin(mid) * (textRadius + shift)
                                + textPaint.getTextSize() / 3f, textPaint);
            }
            angle += sweep;
        }
    }

    private String sliceText(Entry e, float sum) {
        StringBuilder text = new StringBuilder();
        ArrayList<String> xVals = data.getXVals();
        if (drawXValues && e.getXIndex() >= 0 && e.getXIndex() < xVals.size()
                && xVals.get(e.getXIndex()) != null) {
            text.append(xVals.get(e.getXIndex()));
        }
        if (drawYValues) {
            if (text.length() > 0) {
                text.append(' ');
            }
            if (usePercentValues) {
                text.append(String.format("%.1f %%", Math.abs(e.getVal()) / sum * 100f));
            } else {
                text.append(String.format("%.0f", e.getVal()));
            }
        }
        return text.toString();
    }

    /** The entry of the slice under (x, y); null outside the pie, in its hole or without data. */
    private Entry entryAt(float x, float y) {
        if (data == null) {
            return null;
        }
        PieDataSet set = data.getDataSet();
        ArrayList<Entry> entries = set.getYVals();
        float sum = set.getYValueSum();
        float r = radius();
        double distance = Math.hypot(x - centerX(), y - centerY());
        if (sum <= 0f || entries.isEmpty() || distance > r
                || (drawHole && distance < r * HOLE_RADIUS)) {
            return null;
        }
        // Degrees clockwise from the first slice's start, as the slices are drawn.
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
        float end = 0f;
        for (Entry e : entries) {
            end += Math.abs(e.getVal()) / sum * 360f;
            if (angle < end) {
                return e;
            }
        }
        return entries.get(entries.size() - 1);
    }

    /**
     * A tap (no drag) on a slice highlights it and reports it; a tap beside the pie or in its hole
     * reports nothing selected and leaves the highlight as it is.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
            float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                return true;
            }
            Entry e = entryAt(event.getX(), event.getY());
            // MPAndroidChart clears the highlight on a tap outside the pie and on a second tap of
            // the highlighted slice; this stub keeps the highlight in both cases and reports the
            // slice again.
            if (e == null) {
                if (listener != null) {
                    listener.onNothingSelected();
                }
            } else {
                highlighted = e.getXIndex();
                invalidate();
                if (listener != null) {
                    listener.onValueSelected(e, 0);
                }
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}
