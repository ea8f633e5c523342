package de.zalbevio.torritor

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import app.billing.ui.BillingManager
import app.billing.ui.LicensingState
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

val app: Application get() = RuntimeEnvironment.getApplication()

fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun notifications() =
    shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

fun alarms(): ShadowAlarmManager = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

/**
 * On a device one process has one Application; Robolectric makes one a test. The view-model
 * factory keeps the first in a static field, so it is cleared here, and the billing manager, which
 * lives as long as the process, starts from the given state.
 */
fun billingState(state: LicensingState) {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    BillingManager.getValue(app).status = state
}
