/*
 * Hosts a word clock view and lets the user preview any time on it. Two spinners offer hour and
 * minute values, and the button passes the selected pair to the view's showTime, which repaints
 * the words for that time. The view is also set to keep the screen on while it is shown.
 */
package de.zalbevio.torritor.clocks

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import common.BaseActivity
import de.zalbevio.torritor.R

class WordClockActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.word_clock_view)

        val wordClockView = findViewById<WordClockView>(R.id.word_clock_view1)

        val spHour = findViewById<Spinner>(R.id.spHour)
        val hourList = ArrayList<Int>()
        for (i in 0..23) {
            hourList.add(i + 1)
        }
        val adapterHour = ArrayAdapter(this, android.R.layout.simple_spinner_item, hourList)
        spHour.adapter = adapterHour

        val minList = ArrayList<Int>()
        // One entry per minute from 0 to 59, so the selected item is the minute itself.
        for (i in 0..59) {
            minList.add(i)
        }
        val spMin = findViewById<Spinner>(R.id.spMin)
        val adapterMin = ArrayAdapter(this, android.R.layout.simple_spinner_item, minList)
        spMin.adapter = adapterMin

        val button = findViewById<Button>(R.id.button1)
        button.setOnClickListener { view -> applyTime(spHour, spMin, wordClockView, view) }

        wordClockView.keepScreenOn = true
    }

    companion object {
        private fun applyTime(
            spHour: Spinner,
            spMin: Spinner,
            wordClockView: WordClockView,
            view: View,
        ) {
            // Both casts rely on the spinner adapters being built from Int lists.
            val hour = spHour.selectedItem as Int
            val min = spMin.selectedItem as Int
            wordClockView.showTime(hour, min)
        }
    }
}
