/*
 * Robolectric tests with native graphics render clock views into bitmaps and compare their pixels.
 * The draw helper forces a fixed-size measure and layout so a view can be drawn without being
 * shown, and colours samples the result to tell a blank bitmap from a drawn one. The tests cover
 * the analog, digital and text clocks, the time chosen on the word-clock screen, a detached
 * digital clock leaving nothing scheduled on the main looper, and AdFreeView invalidating itself
 * on a text change.
 */
package de.zalbevio.torritor.clocks

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import de.zalbevio.torritor.R
import de.zalbevio.torritor.app
import de.zalbevio.torritor.idle
import de.zalbevio.ui.AdFreeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockViewsTest {
    private fun draw(view: View, width: Int = 400, height: Int = 400): Bitmap {
        // EXACTLY specs give every view the requested size whatever it would ask for, and layout
        // sets its bounds before drawing.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    private fun colours(bitmap: Bitmap) =
        (0 until bitmap.width step 4).flatMap { x -> (0 until bitmap.height step 4).map { y -> bitmap.getPixel(x, y) } }.toSet()

    @Test
    fun analogDigitalAndTextClocksDrawTheCurrentTime() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val analog = AnalogClockView(activity)
        val digital = DigitalClockView(activity)
        val text = TextClockView(activity, null)
        // Attaching the clocks and idling lets the work they do on attach run before anything is
        // checked.
        activity.setContentView(LinearLayout(activity).apply { addView(analog); addView(digital); addView(text) })
        idle()
        val now = System.currentTimeMillis()
        // The analog clock describes itself with the current time in 24-hour format.
        assertEquals(DateUtils.formatDateTime(app, now, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_24HOUR), analog.contentDescription)
        for (clock in listOf(analog, digital, text)) assertTrue(colours(draw(clock)).size > 1)
    }

    @Test
    fun theWordClockScreenShowsTheChosenTime() {
        val activity = Robolectric.buildActivity(WordClockActivity::class.java).setup().get()
        // Spinner position 9 is expected to show as hour 10 below, while minute position 31 maps
        // to minute 31.
        activity.findViewById<Spinner>(R.id.spHour).setSelection(9)
        activity.findViewById<Spinner>(R.id.spMin).setSelection(31)
        activity.findViewById<Button>(R.id.button1).performClick()
        val shown = draw(activity.findViewById(R.id.word_clock_view1))
        // White words on the layout's black ground.
        val expected = draw(WordClockView(activity).apply { setBackgroundColor(Color.BLACK); showTime(10, 31) })
        val other = draw(WordClockView(activity).apply { setBackgroundColor(Color.BLACK); showTime(10, 45) })
        assertTrue(shown.sameAs(expected))
        // The 10:45 drawing must differ, so the match above is not one that any two drawings would
        // pass.
        assertFalse(shown.sameAs(other))
    }

    @Test
    fun aDigitalClockStopsTickingOnceDetachedEvenAfterAnotherIsBuilt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(DigitalClockView(activity))
        idle()
        // A second clock is built but never attached; building it must not leave a tick scheduled
        // after the first is detached.
        DigitalClockView(activity)
        activity.setContentView(View(activity))
        idle()
        // Duration.ZERO means the main looper has no task scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun anAdFreeViewRedrawsWhenItsTextChanges() {
        val view = AdFreeView(app, Robolectric.buildAttributeSet().build())
        draw(view, 200, 50)
        // Drawing leaves the view clean, so dirtiness after setText can only come from the text
        // change.
        assertFalse(view.isDirty)
        view.setText("Pro")
        assertTrue(view.isDirty)
    }
}
