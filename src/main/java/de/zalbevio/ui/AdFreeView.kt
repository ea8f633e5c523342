/*
 * Draws one line of text centred in the view, sized to fill most of its height but shrunk to fit
 * its width. onSizeChanged records the size and centre and then fits the text, and setText refits
 * and redraws, so the text size is always worked out from the latest size and text before draw
 * uses it.
 */
package de.zalbevio.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

class AdFreeView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint: Paint
    private val textBounds: Rect = Rect()
    private var viewWidth = 0
    private var viewHeight = 0
    private var centerX = 0f
    private var centerY = 0f
    private var text: String? = "Test Text"

    init {
        paint = Paint()
        paint.color = Color.parseColor("#fffcfcfc")
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
    }

    private fun fitText() {
        text?.let{
            // Choose a text size that is close to the view height and fits the view width
            val testTextSize = 0.85f * viewHeight
            paint.textSize = testTextSize
            paint.getTextBounds(it, 0, it.length, textBounds)
            if (textBounds.width() > viewWidth) {
                // Scales by the overflow ratio with a 10% margin: with height 100 the trial size
                // is 85, and if the text measures 400 wide in a 300-wide view, the size becomes 85
                // × (300/400 × 0.9) = 57.375.
                paint.textSize = testTextSize * (viewWidth.toFloat() / textBounds.width() * 0.9f)
            } else {
                paint.textSize = testTextSize
            }
        }
    }

    override fun draw(c: Canvas) {
        super.draw(c)
        text?.let{
            c.drawText( it,
                        centerX,
                        centerY + 0.3f * paint.textSize,
                        paint )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        centerX = w / 2.0f
        centerY = h / 2.0f
        fitText()
    }

    fun setText(t: String) {
        text = t
        fitText()
        invalidate()
    }

    fun setTextColor(color: Int) {
        paint.color = color
    }

}
