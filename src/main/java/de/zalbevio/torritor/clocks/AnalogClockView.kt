/*
 * Draws an analog clock face: a filled circle, the weekday above the centre, the date below it,
 * hour ticks, optional minute dots and two hands. The constructor builds the paints and then lets
 * XML colors replace their defaults, and onSizeChanged fits the face into the padded area.
 * updateTime turns the calendar into fractional hour and minute values, which onDraw turns into
 * hand angles. Drawing works in a frame translated to the face centre, with the hands drawn along
 * +y and rotated into place.
 */
package de.zalbevio.torritor.clocks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.format.DateUtils
import android.util.AttributeSet
import common.Dimens
import settings.StyleableAttrs
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Analog clock face with weekday, date, ticks and hour/minute hands.
 */
class AnalogClockView(context: Context, attrs: AttributeSet? = null)
    : TimeAwareView(context, attrs) {
    /**
     * Padding is read once at construction, so later padding changes do not move the face.
     */
    private val topPadding = paddingTop
    private val bottomPadding = paddingBottom
    private val leftPadding = paddingLeft
    private val rightPadding = paddingRight
    
    // view size geometry
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    private var radius: Float = 0f
    private var hourHandLength: Float = 0f
    private var minuteHandLength: Float = 0f
    private var tickLength: Float = 0f
    
    private var showMinuteTicks: Boolean = true
    private val dateFormat = DateFormat.getDateInstance()
    private val date = Date()
    private var minutesFraction: Float = 0f
    private var hoursFraction: Float = 0f

    /**
     * [Paint] used for drawing the clock's pointers.
     */
    val paintPointers: Paint
    /**
     * [Paint] used for drawing the clock ticks.
     */
    val paintTicks: Paint
    /**
     * [Paint] used for drawing background of the clock.
     */
    val paintBG: Paint
    /**
     * [Paint] used for drawing strings on the clock.
     */
    val paintText: Paint



    /**
     * The face fits the smaller side of the padded area, e.g. 400×300 with no padding gives radius
     * 150, hands of 97.5 and 127.5, ticks of 22.5 and text size 16.875.
     */
    private fun computeGeometry(w: Int, h: Int) {
        val contentWidth = w - (leftPadding + rightPadding)
        val contentHeight = h - (topPadding + bottomPadding)
        val size = Math.min(contentWidth, contentHeight)

        centerX = leftPadding + contentWidth/2f
        centerY = topPadding + contentHeight/2f
        radius = size/2f
        hourHandLength = radius*0.65f
        minuteHandLength = radius*0.85f
        tickLength = radius*0.15f
        paintText.textSize = tickLength*0.75f
    }

    private fun drawClock(canvas: Canvas) {
        // Static background
        canvas.drawCircle(centerX, centerY, radius, paintBG)
        // Everything after this is drawn relative to the face centre.
        canvas.translate(centerX, centerY)

        // Static date text
        mCalendar?.let {
            dayOfWeekString?.let {
                // Negative y is above the centre, since canvas y grows downward.
                canvas.drawText(it, 0f, -0.66f*radius, paintText)
            }
            date.time = it.time.time
            canvas.drawText(dateFormat.format(date), 0f, 0.66f*radius, paintText)
        }

        // Static ticks
        canvas.save()
        // Draws twelve ticks 30° apart, each at the bottom edge and carried round by the rotation;
        // the twelve rotations add up to 360°, so the frame ends where it began.
        for (k in 0..11) {
            canvas.drawLine(0f, radius - tickLength, 0f, radius, paintTicks)
            canvas.rotate(30f, 0f, 0f)
        }
        if (showMinuteTicks) {
            for (k in 0..59) {
                // Skips every fifth position, where an hour tick already sits.
                if (k % 5 > 0) {
                    canvas.drawCircle(0f, radius-3f, 3f, paintTicks)
                }
                canvas.rotate(6f, 0f, 0f)
            }
        }
        canvas.restore()

        // Hour
        canvas.save()
        // The hand is drawn pointing down, so the extra 180° makes zero point at 12; 3:30 gives
        // 3.5 × 30 + 180 = 285°. An hour past 12 adds a full turn and leaves the angle unchanged.
        canvas.rotate(hoursFraction*30f+180f, 0f, 0f)
        // Starting at -tickLength leaves a short tail past the centre.
        canvas.drawLine(0f, -tickLength, 0f, hourHandLength, paintPointers)
        canvas.restore()

        // Minute
        canvas.save()
        // Six degrees per minute, e.g. 15 minutes 30 seconds gives 15.5 × 6 + 180 = 273°.
        canvas.rotate(minutesFraction*6f+180f, 0f, 0f)
        canvas.drawLine(0f, -tickLength, 0f, minuteHandLength, paintPointers)
        canvas.restore()
    }

    /**
     * Read XML attributes.
     */
    private fun readAttributes(attrs: AttributeSet) {
        val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.attrs)
        paintBG.color = ta.getColor(StyleableAttrs.bgColor, Color.WHITE)
        paintPointers.color = ta.getColor(StyleableAttrs.pointersColor, paintPointers.color)
        paintText.color = ta.getColor(StyleableAttrs.textColor, paintText.color)
        paintTicks.color = ta.getColor(StyleableAttrs.ticksColor, paintTicks.color)
        // The TypedArray must be recycled once the colors are read.
        ta.recycle()
    }

    /**
     * Seconds feed into the minute value and minutes into the hour value, so both hands move
     * smoothly, e.g. 10:20:30 gives 20.5 minutes and about 10.34 hours.
     */
    override fun updateTime() {
        mCalendar?.let {
            it.time = Date(System.currentTimeMillis())
            val seconds = it.get(Calendar.SECOND)
            minutesFraction = minute + seconds/60f
            hoursFraction = hour + minutesFraction/60f

            // Skipped in the layout editor preview.
            if(!isInEditMode)
                updateContentDescription(it)
        }
    }

    private fun updateContentDescription(time: GregorianCalendar) {
        val flags = (DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_24HOUR)
        contentDescription = DateUtils.formatDateTime(context, time.time.time, flags)
    }


    // ----------------------------------------------------------------
    // Overrides
    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        drawClock(c)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        computeGeometry(w, h)
    }

    /**
     * Runs after the property initializers above, so the paints exist before readAttributes
     * overwrites their colors; the background is white when no XML color is given.
     */
    init {
        paintPointers = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#ff333333")
            setShadowLayer(resources.getDimension(Dimens.shadowRadius), 0f, 0f, Color.parseColor("#99000000"))
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = context.resources.getDimension(Dimens.padding)
        }
        paintTicks = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            strokeWidth = context.resources.getDimension(Dimens.padding)
            color = Color.parseColor("#ff666666")
        }
        paintBG = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        paintText = Paint().apply {
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT
            isAntiAlias = true
        }

        attrs?.let {
            readAttributes(it)
        }

    }
}
