/*
 * Robolectric tests drive TorritorService through its local binder, direct start commands and its
 * two broadcast receivers, then read back the effects: alarms from the shadow alarm manager,
 * posted notifications, spoken text from the shadow text-to-speech, and sounds from the service's
 * private sound pool. Preferences written at the start of each test, such as cb_active,
 * announceMode and list_tts_locale, choose the path the service takes. Some tests build a second
 * service instance to show that only stored values, such as the next alarm's time, carry over. The
 * last test checks TimeRange on its own, including a window that crosses midnight.
 */
package de.zalbevio.torritor

import android.content.ContextWrapper
import android.content.Intent
import android.content.ReceiverCallNotAllowedException
import android.content.ServiceConnection
import android.media.SoundPool
import android.speech.tts.TextToSpeech
import settings.AnnounceMode
import settings.TimeRange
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
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class TorritorServiceTest {
    /**
     * create() runs onCreate only, so no start command is delivered; tests that need
     * onStartCommand call startCommand on the controller themselves.
     */
    private fun service(intent: Intent = Intent(app, TorritorService::class.java)) =
        Robolectric.buildService(TorritorService::class.java, intent).create().get()

    /**
     * onBind is called directly instead of binding through a context, and the cast holds only
     * while the service returns its LocalBinder.
     */
    private fun binder(service: TorritorService) =
        service.onBind(Intent(app, TorritorService::class.java)) as TorritorService.LocalBinder

    /**
     * Reads the private soundPool field by reflection so its shadow can report which raw resources
     * were played; renaming the field makes these lookups throw NoSuchFieldException.
     */
    private fun soundPool(service: TorritorService) = shadowOf(
        TorritorService::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(service) as SoundPool)

    @Test
    fun anAlarmIsSpokenAndTheNextOneScheduled() {
        // commit writes synchronously, so the service sees both values when it reads them right
        // after.
        prefs().edit().putBoolean("cb_active", true).putString("list_tts_locale", "en").commit()
        // The scheduled alarm's PendingIntent is fired by hand below rather than waiting for its
        // trigger time.
        binder(service()).computeNextAlarmAt(60)
        // The alarm reaches the receiver, which starts the service with the alarm's time.
        alarms().nextScheduledAlarm!!.operation!!.send()
        // Idling lets the broadcast reach the receiver, so its service start is recorded before
        // nextStartedService is read.
        idle()
        val started = shadowOf(app).nextStartedService
        // The -1 default would turn a missing extra into a wrong hour, which the spoken-text check
        // below would catch.
        val hour = started.getIntExtra("alarm.h", -1)
        val controller = Robolectric.buildService(TorritorService::class.java, started).create()
        // A language chosen before the first announcement is the one spoken.
        prefs().edit().putString("list_tts_locale", "de").commit()
        // Speech cannot happen until onInit is called below, so nothing is spoken during the start
        // command itself.
        controller.startCommand(0, 1)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The expected text is German although "en" was stored when the alarm was set, so the
        // locale must be read when announcing, not when scheduling.
        assertEquals(Messages.timeToText(hour, 0, "de"), tts.lastSpokenText)
        // The rescheduled alarm lands on a whole minute: its trigger time in milliseconds divides
        // by 60000, as 13:00:00.000 does and 13:00:05.000 does not.
        assertEquals(0L, alarms().nextScheduledAlarm!!.triggerAtTime % 60000)
        assertEquals(1, notifications().size)
    }

    @Test
    fun theWakeLockIsReleasedWhenTheServiceCannotStart() {
        // This wrapped context throws from startService, as the system does when a start is
        // refused.
        val refusing = object : ContextWrapper(app) {
            override fun startService(service: Intent) = throw IllegalStateException("Not allowed to start service")
        }
        // The receiver is called with the alarm extras directly, so no alarm or broadcast is
        // involved.
        AlarmBroadcastReceiver().onReceive(refusing, Intent().putExtra("alarm.h", 13).putExtra("alarm.m", 0))
        // getLatestWakeLock would be null if none had been created, so a false isHeld here means
        // the receiver took a lock and released it despite the exception.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun eachModeAnnouncesInItsOwnWay() {
        // The mode is stored by its ordinal, so reordering AnnounceMode changes which mode
        // existing stored values select.
        prefs().edit().putBoolean("cb_active", true).putInt("announceMode", AnnounceMode.Church.ordinal).commit()
        // Each call builds a new service whose intent carries 13:minute, runs one start command
        // and returns the instance so its sound pool can be inspected.
        fun announce(minute: Int): TorritorService {
            val intent = Intent(app, TorritorService::class.java).putExtra("alarm.h", 13).putExtra("alarm.m", minute)
            return Robolectric.buildService(TorritorService::class.java, intent).create().startCommand(0, 1).get()
        }
        // Church: a tick off the hour, no speech.
        assertTrue(soundPool(announce(15)).wasResourcePlayed(R.raw.tick))
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Bell and speech: the bell on the full hour.
        prefs().edit().putInt("announceMode", AnnounceMode.BellAndSpeak.ordinal).commit()
        // Full hour, 13:00, now in bell-and-speak mode.
        val bell = soundPool(announce(0))
        assertTrue(bell.wasResourcePlayed(R.raw.bell))
        // The chime check keeps the test from passing if both sounds were played on the hour.
        assertFalse(bell.wasResourcePlayed(R.raw.chime))
    }

    @Test
    fun anAlarmWhileAnnouncementsAreOffIsIgnored() {
        prefs().edit().putBoolean("cb_active", false).commit()
        val intent = Intent(app, TorritorService::class.java).putExtra("alarm.h", 13).putExtra("alarm.m", 0)
        // With cb_active false, this start command must neither create a text-to-speech engine nor
        // schedule the next alarm.
        Robolectric.buildService(TorritorService::class.java, intent).create().startCommand(0, 1)
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertNull(alarms().nextScheduledAlarm)
    }

    @Test
    fun theNotificationsCancelActionTurnsAnnouncementsOff() {
        prefs().edit().putBoolean("cb_active", true).commit()
        binder(service()).computeNextAlarmAt(60)
        // The only notification's first action is its cancel action; sending the PendingIntent and
        // idling runs whatever it targets.
        notifications().single().actions[0].actionIntent.send()
        idle()
        assertFalse(prefs().getBoolean("cb_active", true))
        assertNull(alarms().nextScheduledAlarm)
        assertTrue(notifications().isEmpty())
        // The stored time must be removed outright, not just reset, so a restarted service finds
        // nothing to restore.
        assertFalse(prefs().contains("next_alarm_ts"))
    }

    @Test
    fun bootReschedulesOnlyWhenActive() {
        // A receiver's context refuses to bind, as on a device.
        val receiverContext = object : ContextWrapper(app) {
            // Any code path in the receiver that binds to the service throws here and fails the
            // test.
            override fun bindService(service: Intent, conn: ServiceConnection, flags: Int) =
                throw ReceiverCallNotAllowedException("BroadcastReceiver components are not allowed to bind to services")
        }
        // cb_active has not been set yet, so boot must schedule nothing.
        BootCompleteBroadCastReceiver().onReceive(receiverContext, Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertNull(alarms().nextScheduledAlarm)

        prefs().edit().putBoolean("cb_active", true).commit()
        BootCompleteBroadCastReceiver().onReceive(receiverContext, Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertNotNull(alarms().nextScheduledAlarm)
    }

    @Test
    fun aCancelledAlarmStaysCancelledWhenTheWindowChanges() {
        prefs().edit().putBoolean("cb_active", true).commit()
        val binder = binder(service())
        binder.computeNextAlarmAt(60)
        binder.cancelAlarm()
        // Changing this preference after the cancel must not bring the alarm or its notification
        // back.
        prefs().edit().putBoolean("sleep_times_active", true).commit()
        assertNull(alarms().nextScheduledAlarm)
        assertTrue(notifications().isEmpty())
        // -1 is what getNextAlarmTime reports once no alarm is set.
        assertEquals(-1L, binder.getNextAlarmTime())
    }

    @Test
    fun anAlarmRestoredAfterARestartCanStillBeCancelled() {
        prefs().edit().putBoolean("cb_active", true).commit()
        val at = binder(service()).computeNextAlarmAt(60)
        // A new service instance knows the alarm only from the stored time.
        val restarted = binder(service())
        assertEquals(at, restarted.getNextAlarmTime())
        // Cancelling from the new instance must remove the alarm the first instance set.
        restarted.cancelAlarm()
        assertNull(alarms().nextScheduledAlarm)
        assertEquals(-1L, restarted.getNextAlarmTime())
    }

    @Test
    fun theSpeakWindowIncludesItsEndsAndMayCrossMidnight() {
        // Both ends count as inside: 7:00 and 21:00 are in, while 6:59 and 21:01, one minute past
        // either end, are out.
        val day = TimeRange().apply { setStart(7, 0); setEnd(21, 0) }
        assertFalse(day.spansMidnight())
        assertTrue(day.contains(7, 0) && day.contains(21, 0))
        assertFalse(day.contains(6, 59) || day.contains(21, 1))
        // With the start after the end the window wraps: 23:30, 0:00 and the end 6:00 are in,
        // while midday and 21:59, just before the start, are out.
        val night = TimeRange().apply { setStart(22, 0); setEnd(6, 0) }
        assertTrue(night.spansMidnight())
        assertTrue(night.contains(23, 30) && night.contains(0, 0) && night.contains(6, 0))
        assertFalse(night.contains(12, 0) || night.contains(21, 59))
    }
}
