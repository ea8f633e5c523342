/*
 * Runs the talking-clock alarm: it sets an exact wake-up alarm at the next interval boundary, and
 * when that alarm's intent comes back through onStart it announces the time and schedules the one
 * after it, so the alarms form a chain. How the time is announced depends on announceMode: spoken
 * text, a bell or chime followed by speech, or church strikes from a SoundPool. The next alarm
 * time is kept both in memory and in preferences, so that a recreated service can rebuild the
 * matching PendingIntent and cancel it. Preference changes update the speech settings or
 * reschedule a pending alarm, and an ongoing notification shows the next time with a cancel
 * action.
 */
package de.zalbevio.torritor

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.RemoteCallbackList
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager

import app.torritor.AndroidCompat
import app.torritor.FileLogger
import prefs.PreferenceDefaults

import de.zalbevio.torritor.ui.TorritorActivity2

import settings.AnnounceMode
import settings.IconRes
import settings.ServiceCallback
import settings.SoundRes
import settings.StringRes
import settings.TimeRange

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class TorritorService : Service(), AudioManager.OnAudioFocusChangeListener,
    OnSharedPreferenceChangeListener {
	private var tts: TextToSpeech? = null
	private lateinit var preferences: SharedPreferences

	/**
	 * Created once in loadSounds; stays null if building or loading fails, and every play call
	 * goes through the null-safe operator.
	 */
	private var soundPool: SoundPool? = null
	/**
	 * Sound ids keep -1 until loadSounds assigns them.
	 */
	private var bellSoundId = -1
	private var chimeSoundId = -1
	private var tickSoundId: Int = -1
	/**
	 * Filled in strike order with four church sounds; getChimeSoundId cycles through them by
	 * index.
	 */
	private val churchSoundIds = ArrayList<Int>()

	private var wakeLock: PowerManager.WakeLock? = null

	private var pendingAlarmIntent: PendingIntent? = null
	/**
	 * Epoch milliseconds of the scheduled alarm; only meaningful while pendingAlarmIntent is
	 * non-null, as getNextAlarmTime shows.
	 */
	private var nextAlarmTime = 0L
	private var intervalMinutes = 0
	/**
	 * Locale code used both for Messages.timeToText and for the TTS engine; kept in step with the
	 * "list_tts_locale" preference.
	 */
	private var language = "en"
	private var lastMessage: String? = null
    private val binder = LocalBinder()

	private val timeFormat: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
	/**
	 * Registration and unregistration are wrapped in synchronized blocks on this list.
	 */
	private val callbacks = RemoteCallbackList<ServiceCallback>()

	override fun onBind(intent: Intent): IBinder {
        return binder
	}

    /**
     * In-process binder handed out by onBind; each method delegates to the service, so callers run
     * the service logic directly on their own thread.
     */
    inner class LocalBinder : Binder() {
		fun computeNextAlarmAt(intervalMinutes: Int): Long {
			return scheduleNextAlarm(intervalMinutes)
		}

		fun cancelAlarm() {
			cancelNextAlarm()
		}

		fun getNextAlarmTime(): Long {
			// Calls getPendingAlarmIntent rather than reading the field, so an alarm saved in
			// preferences by an earlier instance still counts; returns -1 when no alarm is known.
			return if (getPendingAlarmIntent() != null) nextAlarmTime else -1
		}

		fun registerCallback(cb: ServiceCallback) {
			synchronized(callbacks) { this@TorritorService.callbacks.register(cb) }
		}

		fun unregisterCallback(cb: ServiceCallback) {
			synchronized(callbacks) { this@TorritorService.callbacks.unregister(cb) }
		}

		val announceMode
			get() = this@TorritorService.announceMode
		fun announce(msg:String,h:Int,m:Int) {
		   this@TorritorService.announce(msg,h,m)
		}
	}

	override fun onCreate() {
		super.onCreate()
		preferences = PreferenceManager.getDefaultSharedPreferences(
			getApplicationContext()
		)
		preferences.registerOnSharedPreferenceChangeListener(this)

		// Fields are loaded from preferences here and then kept current by
		// onSharedPreferenceChanged, which this line has just registered.
		language = preferences.getString("list_tts_locale", "en") ?: "en"
		intervalMinutes = preferences.getInt("interval",60)
		// The preference stores the enum ordinal, so 0 selects the first AnnounceMode constant.
		announceMode = AnnounceMode.values()[preferences.getInt("announceMode", 0)]
		mainHandler = Handler(Looper.getMainLooper())
		val filter = IntentFilter().apply {
			addAction(CANCEL_INTENT)
		}
		cancelReceiver = CancelReceiver()
		// The cancel button in the notification sends a broadcast with CANCEL_INTENT, which this
		// receiver turns into disableAlarm.
		AndroidCompat.registerReceiverCompat(
			this, cancelReceiver!!, filter, true
		)

		// Notification channels exist only from API 26; IMPORTANCE_LOW shows the next-alarm
		// notification without sound.
		if (Build.VERSION.SDK_INT >= 26) {
			val channelName = getString(StringRes.APP_NAME)
			val chan = NotificationChannel(
				NOTIFICATION_CHANNEL_ID, channelName,
				NotificationManager.IMPORTANCE_LOW
			)
			val notifier = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
			notifier.createNotificationChannel(chan)
		}
		loadSounds()
	}

	private fun loadSounds() {
		try {
			val builder: SoundPool.Builder = SoundPool.Builder()
            // At most three sounds play at once, which covers overlapping church strikes and the
            // bell.
            builder.setMaxStreams(3)
			val attBuilder = AudioAttributes.Builder()
			attBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			attBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
			builder.setAudioAttributes(attBuilder.build())

            val pool = builder.build()
			val context = getApplicationContext()
            pool.apply {
                bellSoundId = load(context, SoundRes.BELL, 1)
                chimeSoundId = load(context, SoundRes.CHIME, 1)
				tickSoundId = load(context, SoundRes.TICK, 1)
                for (churchId in listOf(SoundRes.CHURCH_1, SoundRes.CHURCH_2, SoundRes.CHURCH_3, SoundRes.CHURCH_4)) {
                    churchSoundIds.add(load(context, churchId, 1))
				}
			}
            soundPool = pool
		} catch (t: Exception) {
			FileLogger.logThrowable(t)
		}
	}

	/**
	 * Called once the TTS engine reports SUCCESS. Speed and pitch are parsed in separate try
	 * blocks, so a malformed speed still lets the pitch apply; the stream value is parsed without
	 * a catch.
	 */
	private fun applyTtsSettings(prefs: SharedPreferences) {
		try {
            val speed = (prefs.getString("list_tts_speed", "1.0") ?: "1.0").toFloat()
			tts?.setSpeechRate(speed)
		} catch (t: NumberFormatException) {
			FileLogger.logThrowable(t)
		}
		try {
            val pitch = (prefs.getString("list_tts_pitch", "1.0") ?: "1.0").toFloat()
			tts?.setPitch(pitch)
		} catch (t: NumberFormatException) {
			FileLogger.logThrowable(t)
		}
        val locale = Locale(prefs.getString("list_tts_locale", "en") ?: "en")
		tts?.setLanguage(locale)
		ttsStream = (prefs.getString("list_tts_stream", "" + AudioManager.STREAM_NOTIFICATION)
			?: ("" + AudioManager.STREAM_NOTIFICATION)).toInt()
		// ttsParams is shared by the companion, so the stream set here is used by every later
		// speak call.
		ttsParams[TextToSpeech.Engine.KEY_PARAM_STREAM] = "" + ttsStream
	}

	/**
	 * Entry point for each alarm. The extras come from createAlarmIntent via
	 * AlarmBroadcastReceiver. It returns without announcing or rescheduling when the extras are
	 * missing or the hour is -1, and also when cb_active was cleared, for example by the
	 * notification's cancel action.
	 */
	override fun onStart(intent: Intent?, startId: Int) {
		super.onStart(intent, startId)
		FileLogger.logInfo(TorritorService::class.java.name + "#onStart(startId" + startId + ")")
		if (intent == null) return
		if (!intent.hasExtra("alarm.h") || !intent.hasExtra("alarm.m")) return
		// alarm managed by cb_active
		if (!preferences.getBoolean("cb_active", false)) {
			return
		}
		val hour = intent.getIntExtra("alarm.h", -1)
		val minutes = intent.getIntExtra("alarm.m", -1)
		if (hour == -1) return
		FileLogger.logInfo("intent: hour: " + hour + ", min: " + minutes)
		val speech = Messages.timeToText(hour, minutes, language)
		FileLogger.logInfo(speech)
		val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        val wakeUpFlags =
			(PowerManager.ACQUIRE_CAUSES_WAKEUP or
                 PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
                 PowerManager.ON_AFTER_RELEASE)
		// The wake lock turns the screen on for the announcement. acquire(5000L) releases it after
		// at most 5 s; a finished utterance releases it earlier through releaseWakeLock.
		wakeLock = powerManager.newWakeLock(
			wakeUpFlags,
            "de.zalbevio.torritor:wake",
        )
        wakeLock?.apply {
            acquire(5000L)
        }
		announce(speech, hour, minutes)
        // Rescheduling after every announcement keeps the chain going, because each exact alarm
        // fires only once.
        scheduleNextAlarm(intervalMinutes)
    }

    private fun announce(message: String, hours:Int, minutes: Int) {
		when (announceMode) {
			AnnounceMode.Speak -> {
				speak(message)
			}
			AnnounceMode.BellAndSpeak -> {
                // In BellAndSpeak mode a full hour gets the bell and any other minute gets the
                // chime; the speech follows 1 s later on a Timer thread.
                val soundId = if (minutes == 0) {
					bellSoundId
				} else {
					chimeSoundId
				}
				soundPool?.play(soundId, 1F, 1F, 1, 0, 1.0F)
				val timer = Timer()
				timer.schedule(object : TimerTask() {
					override fun run() {
						speak(message)
						// The one task is done, so the timer's thread ends.
						timer.cancel()
					}
				}, 1000L)
			}
			// On the hour, Church mode strikes once per hour on a 12-hour dial. For example, hours
			// 13 gives 13 % 12 = 1 strike, and hours 0 or 12 give 0, so strikes stays at 12.
			// Strikes are 2 s apart at delays 0, 2000, 4000 ms and so on, with the louder side
			// alternating. Any other minute plays only a single tick.
			AnnounceMode.Church -> {
				if (minutes == 0) {
					// strike the hour on a 12-hour dial, every 2 s, alternating between left and right
					var strikes = 12
					val hour12 = hours % 12
					if (hour12 != 0) {
						strikes = hour12
					}
					val timer = Timer()
					var delay = 0L
					for (strike in 0 until strikes) {
						val even = strike % 2 == 0
						val leftVolume = if (even) 0.71f else 0.29f
						val rightVolume = if (even) 0.29f else 0.71f
						timer.schedule(object : TimerTask() {
							override fun run() {
								val soundId = getChimeSoundId(strike)
								soundPool?.play(soundId, leftVolume, rightVolume, 1, 0, 1.0f)
								// After the last strike the timer's thread ends.
								if (strike == strikes - 1) timer.cancel()
							}
						}, delay)
						delay += 2000L
					}
				} else {
					soundPool?.play(tickSoundId, 0.5f, 0.5f, 1, 0, 1.0f)
				}
			}
		}
	}


	/**
	 * Cycles through the loaded church sounds. With four ids, strike 5 plays index 5 % 4 = 1.
	 */
	private fun getChimeSoundId(strike: Int): Int {
		return churchSoundIds[strike % churchSoundIds.size]
	}

	private var ttsStream = AudioManager.STREAM_NOTIFICATION
	private var announceMode = AnnounceMode.Speak

	/**
	 * The first call creates the engine asynchronously, so the message is spoken only from the
	 * init callback, after settings and the utterance listener are applied. lastMessage is set at
	 * once, before speech actually starts. If initialisation fails, the message is not spoken.
	 */
	private fun speak(message: String) {
		if (tts == null) {
			tts = TextToSpeech(
				this
			) { status ->
				if (status == TextToSpeech.SUCCESS) {
					applyTtsSettings(preferences)
                    setUtteranceListener(tts!!)
					ttsSpeak(message)
				}
			}
		} else {
			ttsSpeak(message)
		}
		lastMessage = message
	}

	private fun setUtteranceListener(engine: TextToSpeech) {
		engine.setOnUtteranceProgressListener(
		object : UtteranceProgressListener() {
			override fun onStart(utteranceId: String) {
			}

			override fun onDone(utteranceId: String) {
				// Only the "tts.done" id set in the companion's ttsParams triggers cleanup: audio
				// focus is abandoned and the alarm's wake lock is released.
				if ("tts.done" == utteranceId) {
					releaseAudioFocus()
					releaseWakeLock()
				}
			}

			override fun onError(utteranceId: String) {
			}
		})
	}

	private fun ttsSpeak(message: String) {
		val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
		// Asks for transient focus on the configured stream, letting other audio duck. Speech runs
		// only when focus is granted; in the delayed and failed cases the message is dropped, and
		// nothing releases the wake lock early.
		val res = audioManager.requestAudioFocus(
			this, ttsStream,
			AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
		)
		when (res) {
			AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
				FileLogger.logInfo("ttsSpeak#AudioManager.AUDIOFOCUS_REQUEST_GRANTED")
				tts?.speak(
					message, TextToSpeech.QUEUE_FLUSH,
					ttsParams
				)
			}
			AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {}
			AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {}
		}
	}

	private fun releaseWakeLock() {
		if (wakeLock != null && wakeLock!!.isHeld) {
			wakeLock!!.release()
			wakeLock = null
		}
	}

	private fun releaseAudioFocus() {
		val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
		audioManager.abandonAudioFocus(this)
		FileLogger.logInfo("releaseAudioFocus()")
	}


	/**
	 * Rebuilds the alarm handle after the service was recreated, using the timestamp stored in
	 * "next_alarm_ts". Returns null when nothing is stored or the stored value is -1.
	 */
	private fun getPendingAlarmIntent(): PendingIntent? {
		FileLogger.logInfo("getPendingAlarmIntent()")
		if (pendingAlarmIntent == null) {
			FileLogger.logInfo("\tpendingAlarmIntent == null")
			if (preferences.contains("next_alarm_ts")) {
				val nextTs = preferences.getLong("next_alarm_ts", -1)
				FileLogger.logInfo(" nextTs read from prefs: " + Date(nextTs).toLocaleString())
				if (nextTs != -1L) {
					pendingAlarmIntent = createAlarmIntent(nextTs)
					nextAlarmTime = nextTs
				}
			}
		}
		return pendingAlarmIntent
	}

	/**
	 * Every call uses request code 192837 and the same target component. PendingIntent matching
	 * ignores extras, so a rebuilt intent matches the registered alarm and can cancel it, while
	 * FLAG_UPDATE_CURRENT replaces the hour and minute extras.
	 */
	private fun createAlarmIntent(nextTs: Long): PendingIntent {
		val clockIntent = Intent(this, AlarmBroadcastReceiver::class.java)
		val calendar = Calendar.getInstance()
		calendar.setTimeInMillis(nextTs)
		val hour = calendar[Calendar.HOUR_OF_DAY]
		val minute = calendar[Calendar.MINUTE]
		FileLogger.logInfo("createPendingIntent: hour: $hour, min: $minute")
		clockIntent.putExtra("alarm.h", hour)
		clockIntent.putExtra("alarm.m", minute)
		return PendingIntent.getBroadcast(
			applicationContext,
			192837,
			clockIntent,
			AndroidCompat.withImmutableFlag(
				PendingIntent.FLAG_UPDATE_CURRENT
			)
		)
	}

	/**
	 * Besides cancelling, this clears cb_active, so any alarm that is already in flight stops at
	 * the check in onStart.
	 */
	private fun disableAlarm() {
		cancelNextAlarm()
		PreferenceDefaults.applyEditor(
			preferences.edit().putBoolean("cb_active", false)
		)
	}

	/**
	 * Removes the alarm, its stored timestamp and the notification. The notification is cancelled
	 * even when no alarm was found.
	 */
	private fun cancelNextAlarm() {
		FileLogger.logInfo("doCancelNextAlarm()")
		val pendingIntent = getPendingAlarmIntent()
		if (pendingIntent != null) {
			val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
			alarmManager.cancel(pendingIntent)
			pendingAlarmIntent = null
			PreferenceDefaults.applyEditor(
				preferences.edit().apply {
					remove("next_alarm_ts")
				}
			)
		}
		val notifier = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
		notifier.cancel(NOTIFICATION_ID)
	}


	/**
	 * Order matters here: the old alarm is cancelled, the time is computed, the new exact alarm is
	 * set, and then the field and "next_alarm_ts" are stored so getPendingAlarmIntent can restore
	 * them. The time comes from computeNextAlarmTime, which reads the intervalMinutes field.
	 * setExactAndAllowWhileIdle with RTC_WAKEUP fires even in doze.
	 */
	private fun scheduleNextAlarm(interval: Int): Long {
		FileLogger.logInfo("doScheduleNextAlarm($interval)")
		val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
		// cancel current alarm
		pendingAlarmIntent?.let { alarmManager.cancel(it) }
		nextAlarmTime = computeNextAlarmTime()
		val alarmIntent = createAlarmIntent(nextAlarmTime)
		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmTime, alarmIntent)
		pendingAlarmIntent = alarmIntent

		// store
		PreferenceDefaults.applyEditor(
			preferences.edit().putLong("next_alarm_ts", nextAlarmTime)
		)

		val dateTime = timeFormat.format(Date(nextAlarmTime))
		FileLogger.logInfo(" next put in prefs: " + Date(nextAlarmTime).toLocaleString())
		val nextAlarmText = Messages.getFormattedString(this, StringRes.NEXT_ALARM_FORMAT, arrayOf(dateTime))
		val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        builder.apply {
            setSmallIcon(IconRes.SMALL_ICON)
            setOngoing(false)
            setContentTitle(getString(StringRes.APP_NAME))
			setContentText(nextAlarmText)

			// The cancel action is a one-shot broadcast handled by CancelReceiver; tapping the
			// notification body opens TorritorActivity2.
			val cancelIntent = Intent().setAction(CANCEL_INTENT)
            addAction(
                NotificationCompat.Action(
                    android.R.drawable.ic_menu_close_clear_cancel, getString(
                        android.R.string.cancel
                    ),
                    PendingIntent.getBroadcast(
                        getApplicationContext(), -1, cancelIntent, AndroidCompat.withImmutableFlag(
                            PendingIntent.FLAG_ONE_SHOT
                        )
                    )
                )
            )

			val mainIntent = Intent(this@TorritorService, TorritorActivity2::class.java)
			mainIntent.setAction(Intent.ACTION_MAIN)
            setContentIntent(
                PendingIntent.getActivity(
                    this@TorritorService, 0,
					mainIntent, AndroidCompat.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
                )
            )
        }
		val notifier = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
		notifier.notify(NOTIFICATION_ID, builder.build())
		return nextAlarmTime
	}

	/**
	 * Rounds down to the current interval boundary and adds one interval, with seconds zeroed.
	 * With an interval of 15 at 10:37, 37 / 15 * 15 = 30, giving 10:45:00; with 60 at 10:37 the
	 * result is 11:00:00. Assumes intervalMinutes is positive.
	 */
	private fun computeNextAlarmTime(): Long {
		return if (preferences.getBoolean("sleep_times_active", false)) {
			computeSleepAwareTime(preferences)
		} else {
			val calendar = Calendar.getInstance()
			// round minutes to next interval
			val currentMinute = calendar[Calendar.MINUTE]
			val minute = (currentMinute / intervalMinutes) * intervalMinutes
			calendar[Calendar.MINUTE] = minute
			calendar.add(Calendar.MINUTE, intervalMinutes)
			calendar[Calendar.SECOND] = 0
			calendar[Calendar.MILLISECOND] = 0
			calendar.timeInMillis
		}
	}

	/**
	 * Builds the permitted speaking window from four preferences that default to 0 and delegates
	 * the alignment.
	 */
	private fun computeSleepAwareTime(prefs: SharedPreferences): Long {
		val speakStartH = prefs.getInt("np_start_hour", 0)
		val speakStartMin = prefs.getInt("np_start_min", 0)
		val speakEndH = prefs.getInt("np_end_hour", 0)
		val speakEndMin = prefs.getInt("np_end_min", 0)
		val speakWindow = TimeRange()
		speakWindow.setStart(speakStartH, speakStartMin)
		speakWindow.setEnd(speakEndH, speakEndMin)
		val now = Calendar.getInstance()
		return findNextSleepAlignedTime(now, intervalMinutes, speakWindow)
	}

	/**
	 * Mutates the Calendar it is given. After each rejection the step grows by one interval and
	 * the minute is rebased from the original minute, so the candidates are not monotonic. With an
	 * interval of 15 at 21:50, they run 22:00, 22:00, 22:30, 22:00, 22:15 for steps 15, 30, 45, 60
	 * and 75. The loop exits only once speakWindow.contains accepts a candidate.
	 */
	private fun findNextSleepAlignedTime(
		now: Calendar, interval: Int, speakWindow: TimeRange
	): Long {
		val currentMinute = now[Calendar.MINUTE]
        var isSpeakTime = false
        now[Calendar.SECOND] = 0
        now[Calendar.MILLISECOND] = 0
		var step = interval
		// widen the step by one interval until the range accepts the time
		do {
			val minute = (currentMinute / step) * step
			now[Calendar.MINUTE] = minute
			now.add(Calendar.MINUTE, step)
            if (speakWindow.contains(
				now[Calendar.HOUR_OF_DAY],
				now[Calendar.MINUTE]
			)) {
				isSpeakTime = true
			}
			if (!isSpeakTime) {
				// Undoing the add returns to the same base before the next, wider step; without it
				// the offsets would accumulate.
				now.add(Calendar.MINUTE, -step)
				step += interval
			}
		} while (!isSpeakTime)
		logTime(now)
		return if (isSpeakTime) {
            now.timeInMillis
		} else -1
	}

	private fun logTime(now: Calendar) {
		val nextTime = Date(now.timeInMillis).toLocaleString()
		FileLogger.logInfo(nextTime)
	}

	override fun onAudioFocusChange(focusChange: Int) {
	}

	override fun onDestroy() {
		FileLogger.logInfo("onDestroy()")
		cancelReceiver?.let { unregisterReceiver(it) }
		if (tts != null) tts!!.shutdown()
		if (soundPool != null) soundPool!!.release()
		preferences.unregisterOnSharedPreferenceChangeListener(this)
		super.onDestroy()
	}

	/**
	 * Interval and sleep-window keys reschedule only while pendingAlarmIntent is set in memory.
	 * Speech keys update the live engine if one exists, and a locale change also switches the
	 * language used by Messages.timeToText.
	 */
	override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
		if (prefs == null) return
		var reCreateAlarm = false
		if ("interval" == key) {
			intervalMinutes = prefs.getInt(key, 60)
			reCreateAlarm = true
		}
		if ("sleep_times_active" == key ||
			"np_end_hour" == key || "np_end_min" == key || "np_start_hour" == key || "np_start_min" == key
		) {
			reCreateAlarm = true
		}
		if (reCreateAlarm) {
			// only if currently active -> alarm exists
			if (pendingAlarmIntent != null) {
				cancelNextAlarm()
				scheduleNextAlarm(intervalMinutes)
			}
		}
		if ("list_tts_speed" == key) {
			try {
                tts?.setSpeechRate((prefs.getString(key, "1.0") ?: "1.0").toFloat())
			} catch (t: NumberFormatException) {
				FileLogger.logThrowable(t)
			}
		}
		if ("list_tts_pitch" == key) {
			try {
                tts?.setPitch((prefs.getString(key, "1.0") ?: "1.0").toFloat())
			} catch (t: NumberFormatException) {
				FileLogger.logThrowable(t)
			}
		}
		if ("list_tts_locale" == key) {
            val loc = prefs.getString(key, "en") ?: "en"
			tts?.setLanguage(Locale(loc))
			language = loc
		}
		if ("list_tts_stream" == key) {
			val currentStream = "" + ttsStream
			// Falls back to the current stream if the value is missing and updates the shared
			// ttsParams so the next utterance uses it.
			ttsStream = (prefs.getString(key, currentStream) ?: currentStream).toInt()
			ttsParams[TextToSpeech.Engine.KEY_PARAM_STREAM] = "" + ttsStream
			return
		}
		if ("announceMode" == key) {
			// Same ordinal lookup as onCreate; takes effect from the next announcement.
			announceMode = AnnounceMode.values()[prefs.getInt("announceMode", 0)]
			return
		}
	}

	private inner class CancelReceiver : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			if (intent.action == null) return
            if (CANCEL_INTENT == intent.action) {
				disableAlarm()
			}
		}
	}


	private var cancelReceiver: CancelReceiver? = null

	companion object {
        private const val NOTIFICATION_CHANNEL_ID = "torritor"
        private const val NOTIFICATION_ID: Int =123
		private const val DEFAULT_REQUEST_CODE: Int = 222
		private const val CANCEL_INTENT = "de.zalbevio.torritor.cancel"
		/**
		 * Lives in the companion, so it is shared by every service instance. The utterance id
		 * "tts.done" is what setUtteranceListener waits for.
		 */
		private val ttsParams = HashMap<String, String>()
		/**
		 * Assigned in onCreate; reading it before any service was created would throw.
		 */
		private lateinit var mainHandler: Handler

		init {
			ttsParams[TextToSpeech.Engine.KEY_PARAM_STREAM] = "" + AudioManager.STREAM_NOTIFICATION
			ttsParams[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "tts.done"
		}
	}
}
