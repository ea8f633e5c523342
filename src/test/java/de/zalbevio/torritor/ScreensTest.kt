/*
 * Robolectric tests of the app's screens: the about screen, the theme setting, the log list with
 * its delete menu item, and the settings summaries and speech category. Each test prepares state
 * through the shared helpers billingState and prefs. It then builds an activity through its
 * lifecycle and asserts on views, preferences, toasts or the log file.
 */
package de.zalbevio.torritor

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.billing.ui.LicensingState
import app.torritor.FileLogger
import de.zalbevio.LogListFragmentActivity
import de.zalbevio.torritor.ui.TorritorViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import settings.SettingsActivity
import settings.SettingsFragment

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun aboutShowsTheVersionAndTheLicensingState() {
        // The billing state is set before each build, and the two builds with different states
        // show different labels.
        billingState(LicensingState.Free)
        val free = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("1.0", free.findViewById<TextView>(R.id.version).text)
        assertEquals("Free", free.findViewById<TextView>(R.id.label).text)
        billingState(LicensingState.Pending)
        val pending = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Pending has no label of its own and shows the unknown string.
        assertEquals(app.getString(R.string.unknown), pending.findViewById<TextView>(R.id.label).text)
    }

    @Test
    fun theThemeSettingAppliesDayOrNight() {
        billingState(LicensingState.Error)
        val viewModel = TorritorViewModel(app)
        // Writing app_theme with commit is enough: the assertions expect the night mode and
        // darkThemeState to follow without any further call.
        prefs().edit().putString("app_theme", "night").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(viewModel.darkThemeState.value)
        prefs().edit().putString("app_theme", "day").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertFalse(viewModel.darkThemeState.value)
        prefs().edit().putString("app_theme", "follow_system").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        // follow_system leaves darkThemeState false because the test configuration is not in night
        // mode.
        assertFalse(viewModel.darkThemeState.value)
    }

    @Test
    fun theLogListsItsWellFormedLinesAndCanBeDeleted() {
        // Deleting the log first means only the lines this test writes get listed.
        FileLogger.init(app)
        FileLogger.deleteLogFile()
        FileLogger.logInfo("started")
        FileLogger.logError("failed")
        // A raw line with a single tab is appended after the two entries, and the assertion below
        // expects it to be left out of the list.
        FileLogger.getLogFile()!!.appendText("a line with\tone tab\n")
        val activity = Robolectric.buildActivity(LogListFragmentActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(android.R.id.list)
        // The list loads in the background, so the test polls for up to 10 seconds until an
        // adapter is set. Each poll idles the main looper so the result can be delivered.
        val deadline = System.currentTimeMillis() + 10_000
        while (list.adapter == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val entries = (0 until list.adapter.count).map { list.adapter.getItem(it) as FileLogger.LogEntry }
        assertEquals(listOf("Info" to "started", "Error" to "failed"), entries.map { it.type to it.msg })

        // Menu item 0 deletes the log, which shows a toast and removes the file.
        shadowOf(activity).clickMenuItem(0)
        assertEquals("Log file deleted", ShadowToast.getTextOfLatestToast())
        assertFalse(FileLogger.getLogFile()!!.exists())
    }

    @Test
    fun leavingTheLogWhileItLoadsIsSafe() {
        // The paused executor holds the log load, so the load can run only after the activity is
        // destroyed.
        val loader = PausedExecutorService()
        ShadowPausedAsyncTask.overrideExecutor(loader)
        Robolectric.buildActivity(LogListFragmentActivity::class.java).setup().pause().stop().destroy()
        // Running the held load and then idling must not throw once no activity is left.
        loader.runAll()
        idle()
    }

    @Test
    fun settingsShowTheChosenEntriesAndHideSpeechForTheBell() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as SettingsFragment
        // The summary shows the entry name for the stored value, which is English by default.
        assertEquals("English", fragment.findPreference<Preference>("list_tts_locale")!!.summary)
        // As the list's dialog does with the user's choice.
        fun choose(key: String, value: String) { fragment.findPreference<ListPreference>(key)!!.value = value }
        choose("list_tts_locale", "de")
        assertEquals("Deutsch", fragment.findPreference<Preference>("list_tts_locale")!!.summary)

        // Choosing the bell removes the cat_tts category, and choosing speech brings it back.
        choose("list_alarm_type", "alarm_type_bell")
        assertNull(fragment.findPreference<Preference>("cat_tts"))
        choose("list_alarm_type", "alarm_type_tts")
        assertNotNull(fragment.findPreference<Preference>("cat_tts"))
    }

    @Test
    fun settingsOpenedWithTheBellHideSpeech() {
        // The bell is stored before the screen is created, so the category must be hidden on first
        // display and not only after a change.
        prefs().edit().putString("list_alarm_type", "alarm_type_bell").commit()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as SettingsFragment
        assertNull(fragment.findPreference<Preference>("cat_tts"))
    }
}
