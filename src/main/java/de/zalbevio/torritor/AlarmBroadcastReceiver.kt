package de.zalbevio.torritor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.widget.Toast
import app.torritor.FileLogger

class AlarmBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Always remember to catch exceptions before turning control back to Android -> crash!!
        try {
            val extras = intent.extras
            if (extras != null) {
                // Both extras are required. An alarm missing either one is ignored without
                // logging.
                if (extras.containsKey(PARAM_HOUR) && extras.containsKey(PARAM_MINUTE)) {
                    val h = extras.getInt(PARAM_HOUR)
                    val m = extras.getInt(PARAM_MINUTE)
                    FileLogger.logInfo("AlarmBroadcastReceiver#onReceive() hour: $h min: $m")

                    val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // The partial wake lock keeps the CPU awake only while the service start is
                    // handed off. It is released as soon as startService returns or throws, not
                    // when the service finishes.
                    val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "torritor:wl")
                    wl.acquire()

                    val service = Intent(context, TorritorService::class.java)
                    service.putExtra(PARAM_HOUR, h)
                    service.putExtra(PARAM_MINUTE, m)
                    try {
                        context.startService(service)
                    } finally {
                        wl.release()
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is shown briefly and logged rather than escaping onReceive.
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show()
            FileLogger.logThrowable(e)
        }
    }

    companion object {
        private const val PARAM_HOUR = "alarm.h"
        private const val PARAM_MINUTE = "alarm.m"
    }
}
