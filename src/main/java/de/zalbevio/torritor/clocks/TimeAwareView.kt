/*
 * Keeps a calendar for a custom view current by listening for clock-tick, time-set and time-zone
 * broadcasts while the view is attached to a window. On attach, the receiver is registered once
 * and a fresh calendar is created before the subclass's updateTime runs. After that, each
 * broadcast calls updateTime and then invalidate, so the subclass can refresh its state and
 * redraw. Subclasses read the hour, minute and weekday name through the getters, which give 0 or
 * null until the first attach.
 */
package de.zalbevio.torritor.clocks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.View
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

abstract class TimeAwareView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    protected abstract fun updateTime()

    protected var mCalendar: GregorianCalendar? = null

    protected val dayOfWeekString: String?
        get() {
            return mCalendar?.getDisplayName(
                Calendar.DAY_OF_WEEK,
                Calendar.LONG,
                Locale.getDefault()
            )
        }

    /**
     * Reads the 24-hour field, so values run from 0 to 23; for example, 3:05 pm gives 15.
     */
    internal val hour: Int
        get() = mCalendar?.get(Calendar.HOUR_OF_DAY) ?: 0

    internal val minute: Int
        get() = mCalendar?.get(Calendar.MINUTE) ?: 0

    private inner class TimeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A time-zone change replaces the whole calendar so that later reads use the new zone,
            // while tick and time-set broadcasts keep the existing calendar.
            if (intent.action == Intent.ACTION_TIMEZONE_CHANGED) {
                val tz = intent.getStringExtra("time-zone")
                mCalendar = GregorianCalendar(TimeZone.getTimeZone(tz))
                mCalendar?.firstDayOfWeek = Calendar.SUNDAY
            }

            updateTime()
            invalidate()
        }
    }

    /**
     * Prevents registering the same receiver twice when the view is attached again, and lets
     * detach skip unregistering when nothing is registered.
     */
    private var registered = false
    private val timeChangeReceiver: TimeChangeReceiver = TimeChangeReceiver()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!registered) {
            registered = true
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_TIME_TICK)
            filter.addAction(Intent.ACTION_TIME_CHANGED)
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
            context.registerReceiver(timeChangeReceiver, filter, null, null)
        }
        // Created after registration and before updateTime, so the subclass always finds a
        // calendar to fill.
        mCalendar = GregorianCalendar().also { it.firstDayOfWeek = Calendar.SUNDAY }
        updateTime()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (registered) {
            context.unregisterReceiver(timeChangeReceiver)
            registered = false
        }
    }
}
