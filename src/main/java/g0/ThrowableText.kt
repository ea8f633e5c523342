package g0

import android.content.Context
import common.StringRes

/**
 * The message shown to the user for a throwable; one without a message shows "unknown".
 */
fun Throwable.mapToString(ctx: Context): String =
    localizedMessage ?: ctx.getString(StringRes.unknown)
