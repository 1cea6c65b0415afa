/*
 * Every setter stores its value and calls invalidate, so all drawing happens in onDraw. onDraw
 * works out the geometry again on each pass from the padding, the view size, both bar heights, max
 * and progress. The knob radius also sets how far the bar is inset from each side, so horizontally
 * the knob stays inside the padding.
 */
package ua.lormelor.lormelor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.network.DisplayUtils;

/**
 * A flat level bar: a background bar, the part up to progress drawn in the progress colour over
 * it, and a round knob at the progress end. Display only: it takes no touches.
 */
public class SeekBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int barHeight;
    private int activeBarHeight;
    private int max = 100;
    private int progress = 0;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.GRAY);
        progressPaint.setColor(Color.WHITE);
        knobPaint.setColor(Color.WHITE);
        // The default track is 2 dp thick, and the active height starts equal to it, so progress
        // and background have the same thickness until setActiveBarHeight changes that.
        barHeight = DisplayUtils.dpToPx(context, 2);
        activeBarHeight = barHeight;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setKnobColor(int color) {
        knobPaint.setColor(color);
        invalidate();
    }

    /**
     * The colour of the bar behind the progress (not of the view's background).
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setBarHeight(int height) {
        barHeight = height;
        invalidate();
    }

    public void setActiveBarHeight(int height) {
        activeBarHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is the larger of the two heights. For example, heights of 2 dp and 4 dp give
        // a radius of 4 dp, so the knob is 8 dp across.
        float knobRadius = Math.max(barHeight, activeBarHeight);
        float left = getPaddingLeft() + knobRadius;
        float right = getWidth() - getPaddingRight() - knobRadius;
        // A view too narrow to fit the knob's inset at both ends draws nothing, not even the
        // background bar.
        if (right <= left) return;
        // This is the vertical centre of the padded content area, and both bars are centred on it.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        canvas.drawRect(left, centerY - barHeight / 2f, right, centerY + barHeight / 2f, backgroundPaint);

        // Progress outside 0..max is drawn at the nearest end.
        float fraction = max > 0 ? Math.min(Math.max(progress, 0), max) / (float) max : 0f;
        // With left 10, right 110, progress 30 and max 120, the fraction is 0.25, so the progress
        // ends at 35, where the knob is drawn. If max is zero or negative, the knob sits at left.
        float end = left + (right - left) * fraction;
        canvas.drawRect(left, centerY - activeBarHeight / 2f, end, centerY + activeBarHeight / 2f, progressPaint);
        canvas.drawCircle(end, centerY, knobRadius, knobPaint);
    }
}
