/*
 * Draws a 24-hour bar whose width stands for 1440 minutes, shading the interval given to
 * setInterval and marking each hour with a tick. onSizeChanged caches the size that timeToX and
 * onDraw scale against. setEnabled dims the shading paint, and a disabled view also spreads that
 * paint over the whole bar.
 */
package de.zalbevio.torritor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import settings.TimeRange

class TimeLineView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val fillPaint =
        Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#cc33cc33")
        }
    private val strokePaint =
        Paint().apply {
            style = Paint.Style.STROKE
            color = Color.parseColor("#cccccccc")
            strokeWidth = 1f
        }

    /**
     * Paint.setColor also sets alpha, so a new color replaces the dimming from setEnabled until
     * setEnabled is called again.
     */
    var timeIntervalColor : Int = fillPaint.color
        get() = fillPaint.color
        set(value) {
            fillPaint.color = value
            field = value
        }
    
    private var interval: TimeRange? = null
    private var width = 0f
    private var height = 0f
    private var midY = 0f
    private var tickLength = 0f
    private val bounds = RectF()

    fun setInterval(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int) {
        val range = TimeRange()
        range.setStart(startHour, startMinute)
        range.setEnd(endHour, endMinute)
        interval = range
    }

    /**
     * Minutes since midnight are scaled to the width, e.g. 6:30 on a 720 px view is 390 × 0.5 =
     * 195 px.
     */
    private fun timeToX(h: Int, m: Int): Float = (h*60f+m)*(width/1440f)

    override fun onDraw(canvas: Canvas) {
        if (!isEnabled)
            canvas.drawRect(bounds, fillPaint)
        interval?.let {
            var startX: Float
            var stopX: Float
            // A range over midnight, e.g. 22:00 to 06:00, is drawn in two parts: 0:00 to 06:00 in
            // this branch, then 22:00 to 24:00 below.
            if (!it.spansMidnight()) {
                startX = timeToX(it.startHour, it.startMinute)
                stopX = timeToX(it.endHour, it.endMinute)
            } 
            else {
                canvas.drawRect(timeToX(0,0),0f,timeToX(it.endHour,it.endMinute),height,fillPaint)
                startX = timeToX(it.startHour, it.startMinute)
                stopX = timeToX(24,0)
            }
            canvas.drawRect(startX, 0f, stopX, height, fillPaint)
        }
        // draw ticks
        for (i in 1..23) { 
            val x = timeToX(i, 0)
            // Hours 6, 12 and 18 get full-height lines; the rest are centred ticks half the view's
            // height.
            canvas.drawLine(x, if (i % 6 == 0) 0f else midY-tickLength, x, if (i % 6 == 0) height else midY+tickLength, strokePaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w.toFloat()
        height = h.toFloat()
        midY = height/2f
        tickLength = height/4f
        bounds.set(0f,0f,width,height)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // 204 is 80% and 51 is 20% of full alpha.
        fillPaint.alpha = if(isEnabled) 204 else 51
    }
}
