/*
 * A ServiceCallback base class that gives each listener its own fixed Binder; subclasses handle
 * onTick.
 */
package settings

import android.os.Binder
import android.os.IBinder

object ClockTicker {
    abstract class TickListener : ServiceCallback {
        private val binder = Binder()

        override fun asBinder(): IBinder = binder

        abstract fun onTick(time: Long)
    }
}
