/*
 * Robolectric and Compose tests launch TorritorActivity2 through an ActivityScenario, drive its
 * Compose screen with text, toggle and button-role matchers, and then check what each click leaves
 * behind: preferences, scheduled alarms, notifications, started activities, dialogs and spoken
 * text. Before each test billing is put in the Error state, and some tests switch it to Free,
 * Pending or Pro before launching. The scenario is closed after every test. The launch helper
 * waits for both Compose and the main looper before handing back the activity, and views walks the
 * classic view tree to find embedded views such as the analog clock or the ad banner.
 */
package de.zalbevio.torritor.ui

import android.Manifest
import android.app.TimePickerDialog
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.billing.ui.BillingManager
import app.billing.ui.LicensingState
import app.billing.ui.ProductListDialog
import com.google.android.gms.ads.AdView
import de.zalbevio.torritor.Messages
import de.zalbevio.torritor.R
import de.zalbevio.torritor.StartActivity
import de.zalbevio.torritor.alarms
import de.zalbevio.torritor.app
import de.zalbevio.torritor.billingState
import de.zalbevio.torritor.clocks.AnalogClockView
import de.zalbevio.torritor.idle
import de.zalbevio.torritor.notifications
import de.zalbevio.torritor.prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<TorritorActivity2>

    @Before
    fun errorState() = billingState(LicensingState.Error)

    @After
    fun close() = scenario.close()

    private fun launch(): TorritorActivity2 {
        scenario = ActivityScenario.launch(TorritorActivity2::class.java)
        // Waiting for Compose and then the main looper lets the first composition and any posted
        // work finish.
        compose.waitForIdle()
        idle()
        lateinit var activity: TorritorActivity2
        scenario.onActivity { activity = it }
        return activity
    }

    private fun viewModel(activity: TorritorActivity2) = ViewModelProvider(activity)[TorritorViewModel::class.java]

    /**
     * The first toggleable node on screen is taken as the speak switch, so a toggle placed above
     * it would shift this.
     */
    private fun speakSwitch() = compose.onAllNodes(isToggleable())[0]

    /**
     * Button nodes are matched by click action and Button role, and the tests pick them by index,
     * so their order on screen matters.
     */
    private fun buttons() = compose.onAllNodes(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

    /**
     * Depth first, root before its children, covering the whole tree.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    @Test
    fun showsItsCardsTheClockPagerAndTheIntervalMenu() {
        val activity = launch()
        compose.onNodeWithText("Speak every").assertExists()
        compose.onNodeWithText("Announce").assertExists()
        compose.onNodeWithText("Speak only between").assertExists()
        assertTrue(views(activity.window.decorView).any { it is AnalogClockView })
        // The menu opens only while speaking is on.
        compose.onNodeWithText("60 minutes").performClick()
        compose.onNodeWithText("15 minutes").assertDoesNotExist()
        speakSwitch().performClick()
        compose.onNodeWithText("60 minutes").performClick()
        compose.onNodeWithText("15 minutes").assertExists()
    }

    @Test
    fun theAppBarMenuStartsEachScreenAndShowsBothPopups() {
        val activity = launch()
        fun choose(label: Int) {
            // Button 1 opens the app bar menu; the label vanishing after the click shows that the
            // menu closed.
            buttons()[1].performClick()
            compose.onNodeWithText(app.getString(label)).performClick()
            compose.onNodeWithText(app.getString(label)).assertDoesNotExist()
        }
        listOf(
            R.string.menu_settings to settings.SettingsActivity::class.java,
            R.string.menu_about to de.zalbevio.torritor.AboutActivity::class.java,
            R.string.menu_word_clock to de.zalbevio.torritor.clocks.WordClockActivity::class.java,
            R.string.menu_log to de.zalbevio.LogListFragmentActivity::class.java,
        ).forEach { (label, screen) ->
            choose(label)
            // nextStartedActivity removes the intent it returns, so each pass sees the activity
            // this item started.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        choose(R.string.menu_next_alarm)
        // Matched by substring because the time shown varies.
        compose.onNodeWithText("Next alarm at", substring = true).assertExists()
        choose(R.string.menu_licensing_state)
        // The Error state here comes from the setup run before each test.
        compose.onNodeWithText("Licensing state: Error").assertExists()
    }

    @Test
    fun theSpeakSwitchSchedulesTheNextAlarmAndCancelsIt() {
        launch()
        // Turning speaking on sets the flag, schedules an alarm and posts one notification;
        // turning it off below undoes all three.
        speakSwitch().performClick()
        idle()
        assertTrue(prefs().getBoolean("cb_active", false))
        assertNotNull(alarms().nextScheduledAlarm)
        assertEquals(1, notifications().size)

        speakSwitch().performClick()
        idle()
        assertFalse(prefs().getBoolean("cb_active", true))
        assertNull(alarms().nextScheduledAlarm)
        assertEquals(0, notifications().size)
    }

    @Test
    fun aChosenIntervalIsStoredInMinutesAndTheAlarmRescheduled() {
        launch()
        speakSwitch().performClick()
        compose.onNodeWithText("60 minutes").performClick()
        compose.onNodeWithText("15 minutes").performClick()
        idle()
        assertEquals(15, prefs().getInt("interval", 0))
        val next = Calendar.getInstance().apply { timeInMillis = alarms().nextScheduledAlarm!!.triggerAtTime }
        // The next alarm falls on a quarter hour at most 15 minutes away; at 10:07 that is 10:15.
        assertEquals(0, next[Calendar.MINUTE] % 15)
        assertTrue(next.timeInMillis - System.currentTimeMillis() <= 15 * 60_000L)
    }

    @Test
    fun theSpeakWindowTakesTimesAtLeastAnHourApartAndKeepsTheAlarmInside() {
        launch()
        speakSwitch().performClick()
        // Tapping the window's label turns the window on.
        compose.onNodeWithText("Speak only between").performClick()
        idle()
        assertTrue(prefs().getBoolean("sleep_times_active", false))

        // Opens the time picker behind the shown time, sets the time and confirms, then waits so
        // the stored value and the new label are in place.
        fun pick(shown: String, hour: Int, minute: Int) {
            compose.onNodeWithText(shown).performClick()
            val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
            dialog.updateTime(hour, minute)
            dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
            compose.waitForIdle()
            idle()
        }
        // An end before the start, or a start less than an hour before the end, is refused.
        pick("21:00", 0, 30)
        compose.onNodeWithText("21:00").assertExists()
        pick("07:00", 20, 30)
        compose.onNodeWithText("07:00").assertExists()
        // A window that the coming hours are outside of: the next alarm waits for its start.
        val (start, end) = if (Calendar.getInstance()[Calendar.HOUR_OF_DAY] < 12) 13 to 20 else 2 to 10
        pick("07:00", start, 0)
        pick("21:00", end, 0)
        assertEquals(start, prefs().getInt("np_start_hour", -1))
        assertEquals(end, prefs().getInt("np_end_hour", -1))
        val next = Calendar.getInstance().apply { timeInMillis = alarms().nextScheduledAlarm!!.triggerAtTime }
        assertEquals(start, next[Calendar.HOUR_OF_DAY])
        assertEquals(0, next[Calendar.MINUTE])
    }

    @Test
    fun keepDisplayOnKeepsTheScreenOn() {
        val activity = launch()
        fun screenKeptOn(): Boolean {
            compose.waitForIdle()
            var on = false
            // keepScreenOn is checked on every view of the live activity, not on the one first
            // launched.
            scenario.onActivity { current -> on = views(current.window.decorView).any { it.keepScreenOn } }
            return on
        }
        assertFalse(screenKeptOn())
        // The preference changes while the activity runs, so the screen must follow it without a
        // relaunch.
        prefs().edit().putBoolean("cb_keep_display_active", true).commit()
        assertTrue(screenKeptOn())
        prefs().edit().putBoolean("cb_keep_display_active", false).commit()
        assertFalse(screenKeptOn())
    }

    @Test
    fun theSpeakSwitchsHelperActionTogglesWhateverItIsGiven() {
        val viewModel = viewModel(launch())
        // Given false while speaking is off, the action still turns it on, so it flips the current
        // value rather than setting the one passed.
        de.zalbevio.torritor.jc.TorritorActivity2.BooleanRequestAction(viewModel)(false)
        assertTrue(viewModel.activeState.value)
    }

    @Test
    fun theChosenAnnounceModeIsStoredAndUsedByTheService() {
        val activity = launch()
        val viewModel = viewModel(activity)
        // The app bar's info and menu buttons, then the speech, bell and church buttons.
        val buttons = buttons()
        buttons.assertCountEquals(5)
        buttons[4].performClick()
        // Index 4 is the church button; it stores ordinal 2, and the view model's service switches
        // to Church at once.
        assertEquals(2, prefs().getInt("announceMode", 0))
        assertEquals(settings.AnnounceMode.Church, viewModel.service!!.announceMode)
    }

    @Test
    fun announceNowSpeaksTheCurrentTime() {
        launch()
        // Both the time before and after the click are accepted, so a minute rollover in between
        // does not fail the test.
        fun text() = Calendar.getInstance().let { Messages.timeToText(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE], "en") }
        val before = text()
        buttons()[0].performClick()
        idle()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertTrue(tts.lastSpokenText in setOf(before, text()))
    }

    @Test
    fun theNotificationCardAsksForThePermission() {
        val activity = launch()
        val text = app.getString(R.string.view_system_checks_notification_permission)
        // The card may appear only after the screen's checks finish, so the test waits up to 5
        // seconds for it.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performClick()
        // The request must include POST_NOTIFICATIONS, and the card is gone once it has been
        // asked.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
        compose.onNodeWithText(text).assertDoesNotExist()
    }

    @Test
    fun aFreeUserGetsTheConsentRequestThenTheBanner() {
        billingState(LicensingState.Free)
        val activity = launch()
        // A free user is asked for consent, and an ad banner is somewhere in the view tree.
        assertTrue(viewModel(activity).consentState.value)
        assertTrue(views(activity.window.decorView).any { it is AdView })
    }

    @Test
    fun theStarOpensTheShopWhichShowsTheStoresAnswerAndRetries() {
        // The start screen hands the products to billing; this store then says Free.
        billingState(LicensingState.Pending)
        prefs().edit().putBoolean("lic_acc", true).commit()
        Robolectric.buildActivity(StartActivity::class.java).setup()
        billingState(LicensingState.Free)
        val activity = launch()
        // The star is found by its app-name description; the shop dialog it opens is looked up by
        // its class name as the fragment tag.
        compose.onNodeWithContentDescription(app.getString(R.string.app_name)).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(ProductListDialog::class.java.name)!!
        val root = dialog.requireView()
        val flipper = root.findViewById<android.widget.ViewFlipper>(R.id.shop_viewflipper)
        val message = root.findViewById<android.widget.TextView>(R.id.shop_state_text)
        // No store here: the flipper shows the billing client's message.
        assertEquals(2, flipper.displayedChild)
        val said = message.text.toString()
        assertTrue(said.isNotBlank())
        // Clearing the message makes the retry write it again; the same text on the same page
        // shows that retrying asks the store again and gets the same answer.
        message.text = ""
        root.findViewById<android.widget.Button>(R.id.shop_list_retry_button).performClick()
        assertEquals(said, message.text.toString())
        assertEquals(2, flipper.displayedChild)
    }

    @Test
    fun freeToProShowsTheToastAndRecreatesTheActivity() {
        billingState(LicensingState.Free)
        val activity = launch()
        compose.onNodeWithContentDescription(app.getString(R.string.app_name)).performClick()
        idle()
        // The store's Pro answer goes straight to the manager's status listener; idling for a
        // second lets the delayed toast and the recreation run.
        BillingManager.getValue(app).statusListener!!.onStatusChanged(LicensingState.Pro)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000))
        assertEquals(app.getString(R.string.pro_unlocked_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        var recreated: TorritorActivity2? = null
        scenario.onActivity { recreated = it }
        // A different instance in the scenario means the activity was recreated.
        assertTrue(recreated !== activity)
    }
}
