/*
 * Wraps Android calls whose form depends on the platform: it adds the immutable PendingIntent
 * flag, checks whether an activity is still usable, and registers broadcast receivers with an
 * export flag where the platform takes one.
 */
package app.torritor

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

object AndroidCompat {
  fun withImmutableFlag(flags: Int): Int = flags or PendingIntent.FLAG_IMMUTABLE

  fun isActivityAlive(activity: Activity?): Boolean = activity != null && !activity.isFinishing && !isActivityDestroyed(activity)

  fun isActivityDestroyed(activity: Activity): Boolean =
      activity.isDestroyed

  fun registerReceiverCompat(
    ctx: Context,
    receiver: BroadcastReceiver?,
    intentFilter: IntentFilter,
    exported: Boolean,
  ) {
    // From Android 13 (TIRAMISU) the export flag is passed explicitly; older versions offer no
    // such flag and use the two-argument call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      ctx.registerReceiver(
          receiver,
          intentFilter,
          if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED,
      )
    } else {
      ctx.registerReceiver(receiver, intentFilter)
    }
  }
}
