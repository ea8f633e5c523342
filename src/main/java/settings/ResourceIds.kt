/*
 * Aliases for the settings package's generated resource IDs, grouped by kind, including the
 * ClockView styleable attributes.
 */
package settings

object IdRes {
    /**
     * ScreensTest expects AboutActivity to put the app version in version and the licensing state
     * in label, which shows the unknown string while Pending.
     */
    val version = R.id.version
    val label = R.id.label
}

object LayoutRes {
    val about = R.layout.about
}

object IconRes {
    val SMALL_ICON = R.drawable.ic_notification
}

object SoundRes {
    val BELL = R.raw.bell
    val CHIME = R.raw.chime
    val TICK = R.raw.tick
    val CHURCH_1 = R.raw.church_1
    val CHURCH_2 = R.raw.church_2
    val CHURCH_3 = R.raw.church_3
    val CHURCH_4 = R.raw.church_4
}

object StringRes {
    val APP_NAME = R.string.app_name
    /** A MessageFormat pattern; {0} is the time of the next announcement. */
    val NEXT_ALARM_FORMAT = R.string.next_alarm_format
    val sleepTimes = R.string.sleep_times
    val startTime = R.string.start_time
    val endTime = R.string.end_time
}

object IntervalArrays {
    /** Index 0 is 60 minutes, then 30, 15, 10, 5 and 1. */
    val INTERVAL_NAMES = R.array.interval_names
}

object StyleableAttrs {
    /**
     * The attribute array to pass to obtainStyledAttributes. Each ClockView_ value below is an
     * index into the TypedArray it returns, not a resource ID.
     */
    val attrs: IntArray = R.styleable.ClockView
    val bgColor = R.styleable.ClockView_bgColor
    val pointersColor = R.styleable.ClockView_pointersColor
    val textColor = R.styleable.ClockView_textColor
    val ticksColor = R.styleable.ClockView_ticksColor
    val fgColor = R.styleable.ClockView_fgColor
    val secondsColor = R.styleable.ClockView_secondsColor
    val dateColor = R.styleable.ClockView_dateColor
}
