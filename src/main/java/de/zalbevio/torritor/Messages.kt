/*
 * Turns an hour and a minute into a sentence for a language code. The patterns come from a
 * ResourceBundle named after this object and are filled in by MessageFormat. timeToText loads the
 * bundle only when the language changes, then picks the de, en, fr or cz builder, or a generic
 * hours-and-minutes pattern. The bundle and current language are state shared by this singleton,
 * so a bundle must load before any builder reads it.
 */
package de.zalbevio.torritor

import android.content.Context
import app.torritor.FileLogger
import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle

/**
 * Text transformations and i18n
 *
 */
object Messages {
    /**
     * Null until loadBundle succeeds; getBundleString throws while it is null.
     */
    private var bundle: ResourceBundle? = null
    private var currentLang: String? = null

	private fun germanTimeText(h: Int, m: Int): String {
        // Folds 13–23 into 1–11 for a 12-hour clock, while 0 and 12 stay as they are; for example
        // h=14 gives hour 2 and nextHour 3.
        val  hour = if (h>12) h-12 else h
        val nextHour = if (hour+1 > 12) hour-11 else hour+1

        return when (m) {
            // Full hours pass the word "ein" for h==1 and the raw 24-hour value otherwise, so
            // 14:00 passes "14".
            0 -> if (h==1) getBundleString("es_ist_0_uhr")!!.format("ein") else getBundleString("es_ist_0_uhr")!!.format(""+h)
            // Quarter past uses the 12-hour value, with 0 shown as 12.
            15 -> getBundleString("es_ist_viertel_nach_0")!!.format((if (hour==0) 12 else hour).toString())
            // Half past and quarter to name the next hour, so 14:30 passes 3.
            30 ->  getBundleString("es_ist_halb_0")!!.format(nextHour.toString())
            45 -> getBundleString("es_ist_viertel_vor_0")!!.format(nextHour.toString())
            else -> if (m==1) getBundleString("es_ist_0_uhr_und_eine_minute")!!.format(h.toString()) else getBundleString("es_ist_0_uhr_und_0_minuten")!!.format(h.toString(), m.toString())
        }
    }

    private fun englishTimeText(h: Int, m: Int): String {
        // Hour 0 is said as 12, as at the full hour.
        val  hour = if (h>12) h-12 else if (h==0) 12 else h
        val nextHour = if (hour+1 > 12) hour-11 else hour+1

        if (m == 0) {
            return when (h) {
                1 -> getBundleString("0_o_clock")!!.format("one")
                0 -> getBundleString("0_o_clock")!!.format(12.toString())
                else -> getBundleString("0_o_clock")!!.format(hour.toString())
            }
        }
        if (m == 15) return getBundleString("quarter_past_0")!!.format(hour.toString())
        if (m == 30) return getBundleString("half_past_0")!!.format(hour.toString())
        if (m == 45) return getBundleString("quarter_to_0")!!.format(nextHour.toString())
        // Minutes up to 30 count past the hour, and from 31 they count down to the next hour;
        // 15:40 passes 20 and 4.
        return if (m < 31) getBundleString("0_minutes_past_0")!!.format(m.toString(), hour.toString()) else getBundleString("0_minutes_to_0")!!.format((60-m).toString(), nextHour.toString())
    }

    private fun frenchTimeText(h: Int, m: Int): String {
        return when {
            m == 0 ->  getBundleString("ts_0_hours")!!.format(h.toString())
            // Passes the hour before the minutes, the reverse of the English builder; after the
            // half hour it passes h+1 and 60-m, so 9:40 passes 10 and 20.
            m < 31 -> getBundleString("0_minutes_past_0")!!.format(h.toString(), m.toString())
            else -> getBundleString("0_minutes_to_0")!!.format((h+1).toString(), (60-m).toString())
        }
    }

    /**
     * Each group of full hours picks its own key: 0, 1, 2–4 and 5–23.
     */
    private fun czechTimeText(h: Int, m: Int): String {
        if (m == 0) {
            return when (h) {
                0 -> getBundleString("0_hour")!!
                1 -> getBundleString("1_hour")!!
                in 2..4 -> getBundleString("ts_2-4_hour")!!.format(h.toString())
                in 5..23 -> getBundleString("ts_5-23_hour")!!.format(h.toString())
                else -> ""
            }
        }
        return ""
    }

    /**
     * Throws NullPointerException if no bundle has loaded, and ResourceBundle throws
     * MissingResourceException for an absent key.
     */
    private fun getBundleString(key: String): String? {
        return bundle!!.getString(key)
    }

    // Fills the placeholders of a MessageFormat pattern taken from the bundle
    private fun String.format(vararg args: Any): String {
        return MessageFormat.format(this, *args)
    }

    /**
     * If loading fails, the error is logged and bundle and currentLang keep their previous values,
     * so the next call for this language tries again.
     */
    private fun loadBundle(lang: String) {
        try {
            val locale = Locale(lang)
            // ResourceBundle walks its locale fallback chain, so a code without its own bundle can
            // still get the base one.
            bundle = ResourceBundle.getBundle(Messages::class.java.name, locale)
            currentLang = lang
        } catch (e: Exception) {
            FileLogger.logThrowable(e)
        }
    }

    /**
     * Returns the String Constant based on bundle content; bundle content based on current language.
     */
    fun timeToText(hour: Int, minute: Int, lang: String): String {
        // A call with the same language reuses the loaded bundle; any other language reloads it.
        if (currentLang == null || currentLang != lang) {
            loadBundle(lang)
        }
        return if  (lang=="de") {
            germanTimeText(hour, minute)
        } else if (lang=="en") {
            englishTimeText(hour, minute)
        } else if (lang=="fr") {
            frenchTimeText(hour, minute)
        } else if (lang=="cz") {
            czechTimeText(hour, minute)
        } else {
            // Default time string
            val hourString = hour.toString()
            val min = minute.toString()
            when {
                // Hours 0 and 1 use the singular hour patterns and 2 and up the plural ones, and
                // minute 1 picks the singular minute pattern; 3:01 formats ts_0_hours_0_minute
                // with "3" and "1".
                hour < 2 -> {
                    when (minute) {
                        0 -> {
                            getBundleString("ts_0_hour")!!.format(hourString)
                        }
                        1 -> getBundleString("ts_0_hour_0_minute")!!.format(hourString, min)
                        else -> getBundleString("ts_0_hour_0_minutes")!!.format(hourString, min)
                    }
                }
                else -> {
                    when (minute) {
                        0 -> getBundleString("ts_0_hours")!!.format(hourString)
                        1 -> getBundleString("ts_0_hours_0_minute")!!.format(hourString, min)
                        else -> getBundleString("ts_0_hours_0_minutes")!!.format(hourString, min)
                    }
                }
            }
        }
    }

    /**
     * Formats an Android string resource with MessageFormat, apart from the bundle and the current
     * language.
     */
    fun getFormattedString(ctx: Context, resId: Int, objs: Array<Any?>): String {
        return MessageFormat.format(ctx.getString(resId), *objs)
    }
}
