/*
 * Draws a row of filled circles as a page indicator, one slot of dotSpacing width per dot, with
 * the selected dot larger and white and the rest smaller and dark. setDotsCount changes the
 * measured width and redraws; setSelectedDot only redraws.
 */
package ua.lormelor.lormelor.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.media.dpToPx

class WidgetBannersDots @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val smallDotRadius = dpToPx(4)
    private val selectedDotRadius = dpToPx(5)
    private val dotSpacing = dpToPx(24)

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#CC424242")
        style = Paint.Style.FILL
    }

    private val selectedDotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private var dotsCount = 7
    private var selectedDot = 4

    private fun drawDots(canvas: Canvas) {
        for(i in 0 until dotsCount){
            val dotRadius = if(i == selectedDot) selectedDotRadius else smallDotRadius
            // Centres sit in the middle of each slot: with a spacing of 24 dp the centres fall at
            // 12, 36, 60 dp and so on.
            val dotCx = (i * dotSpacing + dotSpacing / 2).toFloat()
            val dotCy = (height / 2).toFloat()
            val paint = if(i == selectedDot) selectedDotPaint else dotPaint
            canvas.drawCircle(dotCx, dotCy, dotRadius.toFloat(), paint)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.let { drawDots(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's measure specs are not consulted; the height fits the larger, selected dot.
        setMeasuredDimension(dotsCount * dotSpacing, selectedDotRadius * 2)
    }

    fun setDotsCount(count: Int){
        dotsCount = count
        // A count of zero or below becomes 1, which also keeps the modulo in setSelectedDot from
        // dividing by zero.
        if(count <= 0)
            dotsCount = 1
        requestLayout()
        invalidate()
    }

    fun setSelectedDot(index: Int){
        // Wraps large indexes: with 7 dots, index 9 selects dot 2. A negative index stays
        // negative, so no dot is drawn as selected.
        selectedDot = index % dotsCount
        invalidate()
    }
}
