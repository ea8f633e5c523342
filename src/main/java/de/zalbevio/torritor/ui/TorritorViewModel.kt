/*
 * Backs the Torritor clock screen. Its Compose state objects are seeded from the default
 * SharedPreferences, and the public setters validate input, update that state and write it back.
 * Construction starts and binds TorritorService, registers a receiver for the external cancel
 * broadcast, loads the licensing state and runs the TTS checks, showing the first failed check as
 * a notification. Toggling active schedules or cancels the service alarm using the minutes of the
 * selected interval, and announceNow speaks the current time through the bound service. onCleared
 * saves the time window and active flags, unbinds and stops the service and unregisters the
 * receiver.
 */
package de.zalbevio.torritor.ui

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.widget.Toast

import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceManager

import app.billing.ui.LicenseCallback
import app.billing.ui.LicensingState
import app.torritor.AndroidCompat
import app.torritor.FileLogger

import de.zalbevio.torritor.Messages
import de.zalbevio.torritor.TorritorBaseApp
import de.zalbevio.torritor.TorritorService

import androidx.core.app.ActivityCompat
import prefs.PreferenceDefaults
import helper.ToastStrings

import theme.ThemeSettings

import checks.CheckManager

import settings.AnnounceMode
import settings.ClockTicker
import settings.IntervalArrays

import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Listens for its own preference changes, registered in init and removed in onCleared, and
 * receives licensing updates through onStatusChanged.
 */
class TorritorViewModel(app: Application) : AndroidViewModel(app),
    SharedPreferences.OnSharedPreferenceChangeListener,
LicenseCallback {

  /**
   * Pairs the text shown to the user with the check whose resolve runs when the user acts on it.
   */
  data class SystemCheckNotification(val text: String, val systemCheck: SystemCheck)

  private val prefs: SharedPreferences =
      PreferenceManager.getDefaultSharedPreferences(app.applicationContext)

  // ── Pure calculations ─────────────────────────────────────────────────
  private fun toMinutes(hour: Int, minute: Int): Int =
      hour * 60 + minute

  // Maps an interval in minutes to its position in the interval list.
  private fun toIntervalIndex(minutes: Int): Int =
      when (minutes) {
        // Each listed interval in minutes has a fixed list position, e.g. 15 gives 2; any minutes
        // not listed, including 60, give 0.
        1 -> 5
        5 -> 4
        10 -> 3
        15 -> 2
        30 -> 1
        else -> 0
      }

  // Maps a position in the interval list to the interval in minutes.
  private fun indexToMinutes(index: Int): Int =
      when (index) {
        // Inverse of toIntervalIndex, e.g. index 3 gives 10; index 0 and any unlisted index give
        // 60 minutes.
        1 -> 30
        2 -> 15
        3 -> 10
        4 -> 5
        5 -> 1
        else -> 60
      }

  // ── Compose state ─────────────────────────────────────────────────────

  val activeState = mutableStateOf(
      prefs.getBoolean("cb_active", false),
  )

  val sleepTimesActiveState = mutableStateOf(
      prefs.getBoolean("sleep_times_active", false),
  )
  /**
   * The defaults describe a 07:00 to 21:00 window; setStartTime and setEndTime keep the start at
   * least 60 minutes before the end.
   */
  val startHourState = mutableStateOf(prefs.getInt("np_start_hour", 7))
  val startMinuteState = mutableStateOf(prefs.getInt("np_start_min", 0))
  val endHourState = mutableStateOf(prefs.getInt("np_end_hour", 21))
  val endMinuteState = mutableStateOf(prefs.getInt("np_end_min", 0))
  /**
   * Holds at most one failed check; it is set from the TTS check results and cleared by
   * resolveNotification.
   */
  val notificationState = mutableStateOf<SystemCheckNotification?>(null)
  val keepDisplayActiveState = mutableStateOf(
      prefs.getBoolean("cb_keep_display_active", false),
  )
  val intervalNames: Array<String> =
      app.applicationContext.resources.getStringArray(IntervalArrays.INTERVAL_NAMES)
  /**
   * Starts at the first name and is replaced in init by the name matching the stored interval
   * minutes.
   */
  val intervalState = mutableStateOf(intervalNames.first())
  /**
   * Set once in init from the device language.
   */
  var clockPageCount: Int = 2
    private set
  val checkManager = CheckManager()
  val licensingState = mutableStateOf(LicensingState.Pending)
  val notifiedState = mutableStateOf(false)
  val consentState = mutableStateOf(false)

  // ── Private state ─────────────────────────────────────────────────────
  private var speakOnClockTouch: Boolean
  /**
   * Non-null only while the service is connected; calls through it are skipped when it is null,
   * e.g. before onServiceConnected.
   */
  var service: TorritorService.LocalBinder? = null
  private val tickListener: ClockTicker.TickListener
  private val serviceConnection: ServiceConnection
  private var serviceBound = false
  /**
   * Weak so the ViewModel does not keep a destroyed Activity alive; it is read when the Pro unlock
   * recreates the screen.
   */
  private var activityRef: WeakReference<FragmentActivity>? = null
  private var cancelReceiver: CancelReceiver? = null
  /**
   * The end must lie at least 60 minutes after the current start on the same day. For example,
   * with a start of 07:00 (420), an end of 08:00 (480) passes and 07:59 fails. An end before the
   * start gives a negative difference and always fails.
   */
  private fun isValidEnd(hour: Int, minute: Int): Boolean {
    return toMinutes(hour, minute) - toMinutes(startHourState.value, startMinuteState.value) >=
        60
  }

  /**
   * Mirrors isValidEnd against the current end, e.g. an end of 21:00 (1260) allows starts up to
   * 20:00 (1200).
   */
  private fun isValidStart(hour: Int, minute: Int): Boolean {
    return toMinutes(endHourState.value, endMinuteState.value) - toMinutes(hour, minute) >=
        60
  }

  /**
   * Pads each part to two digits, e.g. 7 and 5 give 07:05.
   */
  private fun formatTime(hour: Int, minute: Int): String = StringBuilder()
      .append(twoDigitFormat.format(hour))
      .append(":")
      .append(twoDigitFormat.format(minute))
      .toString()

  private fun indexOfInterval(intervalName: String): Int =
      intervalNames.indexOf(intervalName)

  private fun selectedIndex(): Int =
      indexOfInterval(intervalState.value)

  fun formatEndTime(): String =
      formatTime(endHourState.value, endMinuteState.value)

  fun formatStartTime(): String =
      formatTime(startHourState.value, startMinuteState.value)

  // ── Mutations ─────────────────────────────────────────────────────────
  fun setAnnounceMode(mode: AnnounceMode) {
    // Skipping an unchanged mode avoids a redundant preference write; announceModeState reads the
    // stored ordinal at construction.
    if (mode == announceModeState.value) return
    announceModeState.value = mode
    prefs.edit {
      putInt("announceMode", mode.ordinal)
    }
  }

  fun setInterval(intervalName: String) {
    // The state accepts any name, but the preference is written only for names found in
    // intervalNames, stored as minutes, e.g. the name at index 4 stores 5.
    intervalState.value = intervalName
    val index = indexOfInterval(intervalName)
    if (index != -1) {
      val minutes = indexToMinutes(index)
      val editor = prefs.edit()
      editor.putInt("interval", minutes)
      PreferenceDefaults.applyEditor(editor)
    }
  }

  fun setEndTime(hour: Int, minute: Int) {
    // An invalid end is dropped silently, leaving both state and preferences unchanged.
    if (isValidEnd(hour, minute)) {
      endHourState.value = hour
      endMinuteState.value = minute
      prefs.edit {
        putInt("np_end_hour", hour)
            .putInt("np_end_min", minute)
      }
    }
  }

  fun setStartTime(hour: Int, minute: Int) {
    if (isValidStart(hour, minute)) {
      startHourState.value = hour
      startMinuteState.value = minute
      prefs.edit {
        putInt("np_start_hour", hour)
            .putInt("np_start_min", minute)
      }
    }
  }

  fun attachActivity(act: FragmentActivity) {
    (getApplication<Application>() as TorritorBaseApp).attach(act)
    activityRef = WeakReference(act)
  }

  fun announceNow(): String? {
    // Returns null without announcing when speaking on clock touch is turned off.
    if (!speakOnClockTouch) return null
    // The shared calendar is reset to the current time on each call before the hour and minute are
    // read.
    calendar.time = Date(System.currentTimeMillis())
    val hour = calendar[Calendar.HOUR_OF_DAY]
    val minute = calendar[Calendar.MINUTE]
    // A missing language preference falls back to en.
    val lang = prefs.getString("list_tts_locale", "en") ?: "en"
    val text = Messages.timeToText(hour, minute, lang)
    try {
      // With no bound service nothing is spoken, but the text is still returned. A RemoteException
      // is logged, and the text is returned as well.
      service?.announce(text, hour, minute)
    } catch (e: RemoteException) {
      FileLogger.logThrowable(e)
    }
    return text
  }

  fun resolveNotification(activity: Activity) {
    notificationState.value?.systemCheck?.resolve(activity)
    // Cleared after resolving so the notification is acted on once; with no notification this only
    // resets the state to null.
    notificationState.value = null
  }

  fun toggleActive() {
    activeState.value = !activeState.value
    // The flipped value decides between scheduling and cancelling, and it is persisted afterwards.
    if (activeState.value) startTimer() else stopTimer()
    prefs.edit { putBoolean("cb_active", activeState.value) }
  }

  fun toggleSleepTimes() {
    val active = !sleepTimesActiveState.value
    sleepTimesActiveState.value = active
    // Writes go through PreferenceDefaults here, while most other setters use the edit block.
    PreferenceDefaults.applyEditor(prefs.edit().apply { putBoolean("sleep_times_active", active) })
  }

  override fun onStatusChanged(newLicensingState: LicensingState) {
    val oldLicensingState = licensingState.value
    licensingState.value = newLicensingState
    // Only a change from Free to Pro shows the unlock toast, delayed one second on the main
    // thread; other changes, such as Pending to Pro, only update the state.
    if (oldLicensingState == LicensingState.Free && newLicensingState == LicensingState.Pro) {
      Handler(Looper.getMainLooper()).postDelayed({ showProUnlockedToast() }, 1000)
    }
  }

  // ── Lifecycle ─────────────────────────────────────────────────────────
  init {
    speakOnClockTouch = prefs.getBoolean(
        "cb_speak_on_clock_touch", true)
    tickListener = ClockTickListener()

    serviceConnection = object : ServiceConnection {
      override fun onServiceConnected(className: ComponentName, binder: IBinder) {
        // After connecting, the service's announce mode overrides the one loaded from preferences,
        // and the tick listener is registered. serviceBound becomes true even when these calls
        // throw.
        service = binder as TorritorService.LocalBinder
        try {
          val boundService = service
          if (boundService != null) {
            boundService.getNextAlarmTime()
            announceModeState.value = boundService.announceMode
            boundService.registerCallback(tickListener)
          }
        } catch (e: RemoteException) {
          FileLogger.logThrowable(e)
        }
        serviceBound = true
      }

      override fun onServiceDisconnected(className: ComponentName) {
        // After the connection is lost, calls through service are skipped until it reconnects.
        service = null
        serviceBound = false
      }
    }

    prefs.registerOnSharedPreferenceChangeListener(this)

    // German and English get three clock pages; every other language gets two.
    clockPageCount = when (Locale.getDefault().language) {
        "de", "en" -> 3
      else -> 2
    }

    // init state from prefs
    val index = toIntervalIndex(prefs.getInt("interval", 60))
    if (index != -1) {
      intervalState.value = intervalNames[index]
    }

    // init TorritorService
    val context = app.applicationContext
    // The service is started as well as bound, so under Android's service rules it keeps running
    // after an unbind until onCleared calls stopService.
    context.startService(Intent(context, TorritorService::class.java))
    if (!serviceBound) {
      context.bindService(
          Intent(context, TorritorService::class.java),
          serviceConnection,
          Context.BIND_AUTO_CREATE
      )
    }

    val intentFilter = IntentFilter()
    intentFilter.addAction("de.zalbevio.torritor.cancel") // can turn off alarm from outside
    cancelReceiver = CancelReceiver()
    // This receiver is unregistered in onCleared.
    AndroidCompat.registerReceiverCompat(context, cancelReceiver, intentFilter, true)

    // init licensing state
    try {
      val application = getApplication<Application>() as TorritorBaseApp
      // createClock supplies the initial licensing state; if it throws, the exception is logged
      // and the state stays Pending.
      licensingState.value = application.createClock()
      application.unbind(this)
    } catch (e: Exception) {
      FileLogger.logThrowable(e)
    }

    // Only the first failed check becomes the notification; with no failures the notification
    // stays null.
    TtsEngineChecker.getValue(context).runChecks(context) { failed, _ ->
      if (failed.isNotEmpty()) {
        val first = failed.first()
        notificationState.value = SystemCheckNotification(first.describe(context), first)
      }
    }
  }

  override fun onCleared() {
    // The listener is removed first so that no preference callback reaches a ViewModel that is
    // being cleared.
    prefs.unregisterOnSharedPreferenceChangeListener(this)
    // Writes the active flag, the sleep-times flag and the time window in one batch.
    val editor = prefs.edit()
    editor.putBoolean("cb_active", activeState.value)
    editor.putBoolean("sleep_times_active", sleepTimesActiveState.value)
    editor.putInt("np_start_hour", startHourState.value)
    editor.putInt("np_start_min", startMinuteState.value)
    editor.putInt("np_end_hour", endHourState.value)
    editor.putInt("np_end_min", endMinuteState.value)
    editor.apply()
    val ctx = getApplication<Application>().applicationContext
    // serviceBound is reset before unbinding so this block runs once. The tick listener is
    // unregistered before the unbind, and any exception is logged.
    if (serviceBound) {
      serviceBound = false
      try {
        service?.unregisterCallback(tickListener)
        ctx.unbindService(serviceConnection)
      } catch (e: Exception) {
        FileLogger.logThrowable(e)
      }
    }
    // Stops the started service, which the unbind alone would leave running.
    ctx.stopService(Intent(ctx, TorritorService::class.java))
    cancelReceiver?.let { ctx.unregisterReceiver(it) }
    super.onCleared()
  }

  override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
    if (preferences == null) return
    // Only three keys are handled; any other key, and a null preferences object, are ignored.
    when (key) {
      "cb_speak_on_clock_touch" -> speakOnClockTouch =
          preferences.getBoolean("cb_speak_on_clock_touch", false)

      "cb_keep_display_active" ->
        keepDisplayActiveState.value = preferences.getBoolean("cb_keep_display_active", false)

      "app_theme" ->
        darkThemeState.value = resolveNightMode()
    }
  }

  /**
   * Handles the external cancel action by clearing the active state and cancelling the alarm;
   * cb_active is then written in onCleared rather than here.
   */
  private inner class CancelReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      when (intent.action) {
        "de.zalbevio.torritor.cancel" -> {
          activeState.value = false
          stopTimer()
        }
      }
    }
  }

  /**
   * Registered with the service on connect and unregistered in onCleared.
   */
  private class ClockTickListener : ClockTicker.TickListener() {
    override fun onTick(time: Long) {
      // ticks are ignored
    }
  }

  /**
   * Created on first use by announceNow and reused afterwards.
   */
  private val calendar: GregorianCalendar by lazy {
    GregorianCalendar()
  }

  private val twoDigitFormat = DecimalFormat("00")

  /**
   * The stored ordinal must be a valid AnnounceMode index; the value is replaced by the service's
   * mode once it connects.
   */
  val announceModeState = mutableStateOf(
      AnnounceMode.values()[prefs.getInt("announceMode", 0)],
  )

  private fun showProUnlockedToast() {
    // Recreates the attached Activity only if it is still alive, then shows the toast on the
    // application context.
    activityRef?.get()?.let { ActivityCompat.recreate(it) }
    Toast.makeText(
      getApplication<Application>().applicationContext,
      ToastStrings.PRO_UNLOCKED_TOAST,
      Toast.LENGTH_SHORT,
    ).show()
  }

  private fun startTimer() {
    try {
      // An interval name not found in intervalNames gives -1 and is only logged. Otherwise its
      // minutes are passed to the service, e.g. index 2 gives 15.
      val index = selectedIndex()
      if (index != -1) {
        service?.computeNextAlarmAt(indexToMinutes(index))
      } else {
        FileLogger.logError("Sth. went wrong, index = -1")
      }
    } catch (e: RemoteException) {
      FileLogger.logThrowable(e)
    }
  }

  private fun stopTimer() {
    try {
      // Catches any exception, not just RemoteException, and logs it.
      service?.cancelAlarm()
    } catch (e: Exception) {
      FileLogger.logThrowable(e)
    }
  }

  /**
   * night and day force the theme; follow_system, any other value or a missing string defer to the
   * system setting through ThemeSettings.
   */
  private fun resolveNightMode(): Boolean =
      when (prefs.getString("app_theme", "follow_system") ?: "follow_system") {
        "night" -> true
        "day" -> false
        else -> ThemeSettings.isDark(getApplication<Application>().applicationContext)
      }

  /**
   * Recomputed whenever app_theme changes, in onSharedPreferenceChanged.
   */
  val darkThemeState = mutableStateOf(resolveNightMode())
}
