/*
 * On boot completion, and only if the "cb_active" preference is true, binds to TorritorService. It
 * then asks the service's LocalBinder to compute the next alarm from the "interval" preference and
 * unbinds. The application context and the preferences are kept in fields because the connection
 * callback runs later and reads both.
 */
package de.zalbevio.torritor

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.IBinder
import android.os.RemoteException
import android.preference.PreferenceManager
import app.torritor.FileLogger

class BootCompleteBroadCastReceiver : BroadcastReceiver() {
    private var context: Context? = null
    private var preferences: SharedPreferences? = null

    override fun onReceive(ctx: Context, intent: Intent) {
        try {
            if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
                // A receiver's own context may not bind; the application context may.
                context = ctx.applicationContext
                preferences = PreferenceManager.getDefaultSharedPreferences(ctx.applicationContext)
                // With no stored value this defaults to false, so nothing is bound and no alarm is
                // scheduled.
                if (preferences!!.getBoolean("cb_active", false)) {
                    context!!.bindService(Intent(ctx, TorritorService::class.java), connection, Context.BIND_AUTO_CREATE)
                }
            }
        } catch (e: Exception) {
            FileLogger.logThrowable(e)
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            // The cast throws ClassCastException unless the bound service returns a
            // TorritorService.LocalBinder.
            val localBinder = binder as TorritorService.LocalBinder
            try {
                // A missing "interval" falls back to 60.
                localBinder.computeNextAlarmAt(preferences!!.getInt("interval", 60))
            } catch (e: RemoteException) {
                FileLogger.logThrowable(e)
            }

            // This runs even when computeNextAlarmAt threw RemoteException, so the binding made in
            // onReceive is always released here.
            context!!.unbindService(this)
            FileLogger.logInfo("boot complete received, alarm re scheduled.")
        }

        override fun onServiceDisconnected(className: ComponentName) {}
    }
}
