/*
 * Shows the current time as words in blue on black, wrapped to the view width. updateTime
 * refreshes the calendar and builds the text through Messages.timeToText in the language stored
 * under "list_tts_locale". onDraw then lays that text out below the top padding.
 */
package de.zalbevio.torritor.clocks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.annotation.Dimension
import androidx.preference.PreferenceManager
import de.zalbevio.torritor.Messages
import common.Dimens
import java.util.Date

/**
 * Clock view that draws the time as text with a [StaticLayout].
 */
class TextClockView(context: Context, attrs: AttributeSet?)
    : TimeAwareView(context, attrs) {

    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        color = Color.BLUE
    }

    private var textWidth: Int = 0
    private var textHeight: Int = 0
    private var textX: Float = 0f
    private var centerY: Float = 0f
    @Dimension
    private val padding = resources.getDimension(Dimens.padding)
    private var text: String? = null

    override fun updateTime() {
        mCalendar?.let {
            it.time = Date(System.currentTimeMillis())
        }
        // The language preference is read on every update; "en" is used when it is missing or
        // null.
        text = Messages.timeToText(hour, minute,
                PreferenceManager.getDefaultSharedPreferences(context.applicationContext).getString("list_tts_locale", "en")?: "en")
    }


    // ----------------------------------------------------------------
    // Overrides
    override fun onDraw(c: Canvas) {
        // Opaque black covers the whole view before the text is drawn.
        c.drawARGB(255,0,0,0)
        text?.let {
            c.save()
            // place the layout at the horizontal center, below the top padding
            c.translate(textX, padding)
            // The layout is built anew on each draw, wrapping lines at textWidth.
            StaticLayout(it, textPaint,
                    textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false).draw(c)
            c.restore()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        textWidth = (w-2*padding).toInt()
        textHeight = (h-2*padding).toInt()
        textX = w.toFloat()/2f
        centerY = h.toFloat()/2f
        // Text size is a fifth of the height, e.g. 100 for a 500 px tall view.
        textPaint.textSize = h.toFloat()/5f
    }
}
