/*
 * Checks whether the app holds the post-notifications permission and, if the last check failed,
 * asks the user for it through the given activity. check stores its result both in the inherited
 * state and in a private flag that resolve reads, so resolve acts on the outcome of the most
 * recent check.
 */
package de.zalbevio.torritor.ui

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import de.zalbevio.torritor.R

class NotificationPermission : SystemCheck() {
    override fun describe(ctx: Context): String = ctx.getString(R.string.view_system_checks_notification_permission)

    override fun check(ctx: Context): CheckState {
        state = if (ContextCompat.checkSelfPermission(
                ctx,
                POST_NOTIFICATIONS
            )  != PERMISSION_GRANTED
        ) {
            ok = false
            CheckState.Failed
        } else {
            ok = true
            CheckState.Ok
        }
        return state
    }

    private var ok = false
    override fun resolve(activity: Activity) {
        if (!ok) {
            ActivityCompat.requestPermissions(activity, arrayOf(POST_NOTIFICATIONS), 123)
        }
    }

    companion object
}
