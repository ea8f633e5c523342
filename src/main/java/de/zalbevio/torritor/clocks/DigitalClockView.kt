/*
 * Draws the time as a two-digit hour and minute around a colon that blinks once a second, with the
 * weekday above-left and the date below-right. A TickHandler on the main looper flips blinkState,
 * invalidates the view and posts itself again after a second. updateTime refreshes the calendar
 * and restarts that chain, and detaching removes pending ticks. onSizeChanged sets the text sizes
 * and the centre from which onDraw places every string.
 */
package de.zalbevio.torritor.clocks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import common.Dimens
import settings.StyleableAttrs
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Date
import kotlin.math.max
import kotlin.math.min

class DigitalClockView(ctx: Context, attrs: AttributeSet? = null)
    : TimeAwareView(ctx, attrs) {

    private val appContext: Context = ctx.applicationContext

    fun getPaintDayMonthYear() = dayMonthYearPaint

    fun getPaintSecondsDash() = secondsDashPaint

    fun getPaintTime() = timePaint

    /**
     * XML styled foreground color
     */
    @ColorInt
    private var fgColor: Int = Color.BLACK
    @ColorInt
    private var secondsColor: Int = Color.parseColor("#99000000")
    /**
     * XML styled date color
     */
    @ColorInt
    private var dateColor: Int = Color.WHITE
    /**
     * Inset that clamps the date strings and is taken off width and height; it starts at 0.
     */
    @Dimension
    private var padding = 0f
    /**
     * Gap between the colon's centre and each group of digits.
     */
    @Dimension
    private val spacing = context.resources.getDimension(Dimens.spacing)
    /**
     * [Paint] used for drawing time digits
     *
     * @return the [Paint]
     */
    private val timePaint: Paint
    /**
     * [Paint] used for drawing seconds dash
     *
     * @return the [Paint]
     */
    private val secondsDashPaint: Paint
    /**
     * [Paint] used for drawing date
     *
     * @return the [Paint]
     */
    private val dayMonthYearPaint: Paint

    private var width: Int = 0
    private var height: Int = 0
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    /**
     * Formatter for standard date.
     */
    private val dateFormat = DateFormat.getDateInstance()

    private val date = Date()
    private val textBounds = Rect()

    /**
     * Pending ticks are removed before one is sent so that only one chain runs. Every handled tick
     * posts the next one, so an extra message would start a second, overlapping chain.
     */
    override fun updateTime() {
        mCalendar?.setTime(Date(System.currentTimeMillis()))

        tickHandler?.let {
            it.removeMessages(tickWhat)
            it.sendEmptyMessage(tickWhat)
        }
    }

    /**
     * Read XML attributes.
     */
    private fun readAttributes(attrs: AttributeSet) {
        val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.attrs)
        fgColor = ta.getColor(StyleableAttrs.fgColor, fgColor)
        secondsColor = ta.getColor(StyleableAttrs.secondsColor, secondsColor)
        dateColor = ta.getColor(StyleableAttrs.dateColor, dateColor)
        ta.recycle()
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the chain while the view is detached; updateTime starts it again.
        tickHandler?.removeMessages(tickWhat)
    }

    override fun onDraw(c: Canvas) {
        val textY = centerY + timePaint.textSize/3

        // blinkState 0 shows the colon in its on color, and 1 shows it in its off color.
        secondsDashPaint.color = if (blinkState==0) colonOnColor else colonOffColor
        c.drawText(":", centerX, textY, secondsDashPaint)
        // One time paint serves both numbers, so its alignment is set before each: the hour ends
        // at centerX-spacing and the minute starts at centerX+spacing.
        timePaint.textAlign = Paint.Align.RIGHT
        c.drawText(twoDigitFormat.format(hour), centerX-spacing, textY, timePaint)
        timePaint.textAlign = Paint.Align.LEFT
        c.drawText(twoDigitFormat.format(minute), centerX+spacing, textY, timePaint)
        dayOfWeekString?.let {
            dayMonthYearPaint.textAlign = Paint.Align.LEFT
            // The hour string is always two characters, so bounds 0 to 2 measure all of it. The
            // weekday starts left of the hour digits by their width plus one more spacing, clamped
            // to padding, one text size above the baseline.
            timePaint.getTextBounds(twoDigitFormat.format(hour),0,2,textBounds)
            val hmWidth = textBounds.width().toFloat()
            c.drawText(it, max(padding, centerX-2*spacing-hmWidth), textY-timePaint.textSize, dayMonthYearPaint)
        }
        mCalendar?.time?.time?.let {
            dayMonthYearPaint.textAlign = Paint.Align.RIGHT
            date.time = it
            timePaint.getTextBounds(twoDigitFormat.format(minute),0,2,textBounds)
            val hmWidth = textBounds.width().toFloat()
            // The date ends right of the minutes by the same rule, clamped to width-padding, half
            // a text size below the baseline.
            c.drawText(dateFormat.format(date), min(width-padding, centerX+2*spacing+hmWidth), textY+timePaint.textSize*.5f, dayMonthYearPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = (w-2*padding).toInt()
        height = (h-2*padding).toInt()
        centerX = w.toFloat()/2f
        centerY = h.toFloat()/2f

        // Text size follows the width only, e.g. 700 px gives 200 for the digits and colon and 50
        // for the date lines.
        val textSize = w.toFloat()/3.5f
        timePaint.textSize = textSize
        secondsDashPaint.textSize = textSize
        dayMonthYearPaint.textSize = textSize*0.25f
    }

    /**
     * The weak reference lets the view be collected while ticks are pending; once it is gone, the
     * next message does nothing and the chain ends.
     */
    private class TickHandler constructor(digiClock: DigitalClockView) : Handler(Looper.getMainLooper()) {

        private val viewRef: WeakReference<DigitalClockView> = WeakReference(digiClock)

        override fun handleMessage(msg: Message) {
            viewRef.get()?.let {
                // blinkState lives in the companion object, so all DigitalClockView instances
                // share one value.
                blinkState = if(blinkState>0) 0 else 1
                it.invalidate()
                sendEmptyMessageDelayed(tickWhat, 1000)
            }
        }
    }

    companion object {
        /**
         * Type of message we handle.
         */
        private const val tickWhat = 1

        @ColorInt
        private const val colonOnColor = -0x333333

        @ColorInt
        private const val colonOffColor = -0xcccccd

        /**
         * Pads to two digits, e.g. 7 becomes "07".
         */
        private val twoDigitFormat = DecimalFormat("00")

        private var blinkState: Int = 0
    }

    /**
     * Each view's own, so updateTime and detach act on this view's tick chain.
     */
    private var tickHandler: TickHandler? = null

    /**
     * Attributes are read before the paints are built, because timePaint copies fgColor and
     * dayMonthYearPaint dateColor when they are created.
     */
    init {
        attrs?.let {
            readAttributes(it)
        }
        timePaint = Paint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.LEFT
            typeface = Typeface.DEFAULT_BOLD
            color = fgColor
        }
        // No color is set here, because onDraw sets it from blinkState on each draw.
        secondsDashPaint = Paint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        dayMonthYearPaint = Paint().apply {
            typeface = Typeface.DEFAULT
            isAntiAlias = true
            color = dateColor
        }

        // No tick runs until updateTime sends the first message.
        tickHandler = TickHandler(this)
    }

}
