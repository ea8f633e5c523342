package settings

/**
 * The daily window in which the clock speaks, from startHour:startMinute to endHour:endMinute,
 * both included. A start after the end makes a window across midnight.
 */
class TimeRange {
    var startHour = 7
    var startMinute = 0
    var endHour = 21
    var endMinute = 0

    fun setStart(hour: Int, minute: Int) {
        startHour = hour
        startMinute = minute
    }

    fun setEnd(hour: Int, minute: Int) {
        endHour = hour
        endMinute = minute
    }

    fun spansMidnight(): Boolean = start() > end()

    fun contains(hour: Int, minute: Int): Boolean {
        val t = hour * 60 + minute
        return if (spansMidnight()) t >= start() || t <= end() else t in start()..end()
    }

    private fun start() = startHour * 60 + startMinute

    private fun end() = endHour * 60 + endMinute
}
