package settings

/**
 * The daily window in which the clock speaks, from ichh:ichm to ehh:ehm, both included. A start
 * after the end makes a window across midnight.
 */
class TimeRange {
    var ichh = 7
    var ichm = 0
    var ehh = 21
    var ehm = 0

    fun setStart(hour: Int, minute: Int) {
        ichh = hour
        ichm = minute
    }

    fun setEnd(hour: Int, minute: Int) {
        ehh = hour
        ehm = minute
    }

    fun spansMidnight(): Boolean = start() > end()

    fun contains(hour: Int, minute: Int): Boolean {
        val t = hour * 60 + minute
        return if (spansMidnight()) t >= start() || t <= end() else t in start()..end()
    }

    private fun start() = ichh * 60 + ichm

    private fun end() = ehh * 60 + ehm
}
