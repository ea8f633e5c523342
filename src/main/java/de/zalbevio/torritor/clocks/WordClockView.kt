/*
 * Draws a word clock as rows of words taken from the word table's groups. Words that spell the
 * current time are painted at full opacity, and the rest use a dimmed copy of the same paint. The
 * German table is chosen when the default locale's language is German, and the English one
 * otherwise. Time arrives either from the base class through updateTime or directly through
 * showTime, and both update the table's active words and request a redraw. onDraw spreads the
 * words across the content area and text size that onSizeChanged sets.
 */
package de.zalbevio.torritor.clocks

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import de.zalbevio.torritor.R
import java.util.Date
import java.util.Locale

class WordClockView(context: Context, attrs: AttributeSet? = null) :
    TimeAwareView(context, attrs) {
    private val fillPaint: TextPaint
    private val dimPaint: TextPaint
    private var initialColor: Int = Color.WHITE
    private var backgroundColor: Int = Color.BLACK
    private var textColor: Int = initialColor

    private val textBounds = Rect()
    private var contentWidth = 0
    private var contentHeight = 0

    private val margin: Float
    private val wordTable: WordClockBase =
        if (Locale.getDefault().language == "de") GermanWordClock() else EnglishWordClock()

    /**
     * Reads the attributes first so that the paints below start with the text color given in XML,
     * if any.
     */
    init {
        attrs?.let(::readAttributes)
        fillPaint = TextPaint()
        fillPaint.textSize = context.resources.getDimension(R.dimen.text_size)
        fillPaint.typeface = Typeface.MONOSPACE
        fillPaint.isAntiAlias = true
        fillPaint.color = initialColor
        textColor = initialColor
        fillPaint.textAlign = Paint.Align.LEFT
        // Copies fillPaint's font, size and color, then halves the alpha, so inactive words look
        // the same but fainter.
        dimPaint = TextPaint(fillPaint)
        dimPaint.alpha = 128
        margin = resources.getDimension(R.dimen.text_margin)
    }

    private fun readAttributes(attributeSet: AttributeSet) =
        context.obtainStyledAttributes(attributeSet, R.styleable.WordClockView).apply {
            initialColor = getColor(R.styleable.WordClockView_textColor, initialColor)
            backgroundColor = getColor(R.styleable.WordClockView_backgroundColor, backgroundColor)
            recycle()
        }

    /**
     * Moves the calendar to the current moment, then reuses showTime with the 24-hour hour and
     * minute.
     */
    override fun updateTime() {
        mCalendar?.time = Date(System.currentTimeMillis())
        showTime(hour, minute)
    }

    fun showTime(hour: Int, minute: Int) {
        wordTable.update(hour, minute)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Shifts the canvas down by one text size because drawText positions text by its baseline.
        canvas.translate(0f, fillPaint.textSize)
        val groupCount = wordTable.groups.size
        var posY = margin
        // Rows share the content height evenly; for example, 10 groups in 900 px place rows 90 px
        // apart.
        val offsetY = contentHeight / groupCount.toFloat()
        for (i in 0 until groupCount) {
            var posX = margin
            val group = wordTable.groups[i]
            val labelCount = group.size
            // The width left in a row after its words is split among the gaps between them, so
            // each row spans the content width.
            val availWidth = contentWidth - measureWidth(group)
            val offsetX = (availWidth / (labelCount - 1)).toFloat()
            for ((j, word) in group.withIndex()) {
                val lastLabel = j == labelCount - 1
                val text = wordTable.labels[word]!!
                dimPaint.getTextBounds(text, 0, text.length, textBounds)
                val alignment = if (lastLabel) Paint.Align.RIGHT else Paint.Align.LEFT
                dimPaint.textAlign = alignment
                fillPaint.textAlign = alignment
                // The last word is right-aligned at contentWidth so that every row ends on the
                // same edge.
                if (lastLabel) {
                    posX = contentWidth.toFloat()
                }
                canvas.drawText(
                    text,
                    posX,
                    posY,
                    if (wordTable.activeWords.contains(word)) fillPaint else dimPaint
                )
                posX += textBounds.width() + offsetX
            }
            posY += offsetY
        }
    }

    /**
     * Sums the widths of the labels of a group, measured with the dimmed paint.
     */
    private fun measureWidth(group: List<Word>): Int {
        var width = 0
        for (word in group) {
            val text = wordTable.labels[word]
            dimPaint.getTextBounds(text, 0, text?.length ?: 0, textBounds)
            width += textBounds.width()
        }
        return width
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        contentWidth = (w - 2 * margin).toInt()
        contentHeight = (h - 2 * margin).toInt()
        // Text size follows the view's height; for example, a view 600 px tall gets 40 px text.
        dimPaint.textSize = h / 15f
        fillPaint.textSize = dimPaint.textSize
    }

    fun getTextColor(): Int = textColor

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
        fillPaint.color = this.textColor
        dimPaint.color = this.textColor
        // Setting the color also resets alpha, so the dim alpha has to be applied again after it.
        dimPaint.alpha = 42
    }

    enum class Word {
        IT_IS, MINS, M5, M10, M15, M20, HALF, TO, PAST, H1, H1OCLOCK, H2, H3, H4, H5, H6, H7, H8, H9, H10, H11, H12, OCLOCK, AND
    }
}
