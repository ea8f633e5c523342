package app.dates

import android.content.Context
import android.text.format.DateUtils

class DateFormatHelper(private val context: Context) {
    /**
     * For example "5 minutes ago" or "Yesterday".
     */
    fun formatRelative(millis: Long): String =
        DateUtils.getRelativeTimeSpanString(context, millis).toString()
}
