package ua.lormelor.lormelor.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.network.DisplayUtils

/**
 * A flat level bar: a background bar, the part up to progress drawn in the progress colour over
 * it, and a round knob at the progress end. Display only: it takes no touches.
 */
class SeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    private var barHeight = DisplayUtils.dpToPx(context, 2)
    private var activeBarHeight = DisplayUtils.dpToPx(context, 2)

    var max: Int = 100
        set(value) {
            field = value
            invalidate()
        }

    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setKnobColor(color: Int) {
        knobPaint.color = color
        invalidate()
    }

    /**
     * The colour of the bar behind the progress (not of the view's background).
     */
    override fun setBackgroundColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setBarHeight(height: Int) {
        barHeight = height
        invalidate()
    }

    fun setActiveBarHeight(height: Int) {
        activeBarHeight = height
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val knobRadius = maxOf(barHeight, activeBarHeight).toFloat()
        val left = paddingLeft + knobRadius
        val right = width - paddingRight - knobRadius
        if (right <= left) return
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f

        canvas.drawRect(left, centerY - barHeight / 2f, right, centerY + barHeight / 2f, backgroundPaint)

        // Progress outside 0..max is drawn at the nearest end.
        val fraction = if (max > 0) progress.coerceIn(0, max).toFloat() / max else 0f
        val end = left + (right - left) * fraction
        canvas.drawRect(left, centerY - activeBarHeight / 2f, end, centerY + activeBarHeight / 2f, progressPaint)
        canvas.drawCircle(end, centerY, knobRadius, knobPaint)
    }
}
