/*
 * Builds the app's main screen in Compose from a TorritorViewModel, and runs ad consent for free
 * users. onCreate picks the stream that the volume keys control, installs MainContent and may
 * start a consent request. MainContent chooses a landscape or portrait layout from the current
 * orientation. Both layouts assemble the app bar, notification card, speak settings, time window
 * settings, a clock pager and an ad banner. Composables read the view model's state values, so any
 * change there recomposes the UI, and user actions call view model setters. Consent results reach
 * viewModel.consentState through updateConsentState, and that flag alone decides whether the
 * banner is shown.
 */
package de.zalbevio.torritor.ui

import android.app.TimePickerDialog
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Card
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.preference.PreferenceManager
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import ui.TextWithDisable
import ui.TimeWindowSettings
import de.zalbevio.LogListFragmentActivity
import de.zalbevio.torritor.AboutActivity
import de.zalbevio.torritor.R
import de.zalbevio.torritor.clocks.AnalogClockView
import de.zalbevio.torritor.clocks.DigitalClockView
import de.zalbevio.torritor.clocks.WordClockActivity
import de.zalbevio.torritor.clocks.WordClockView
import app.billing.ui.LicensingState
import settings.AnnounceMode
import settings.SettingsActivity
import theme.TorritorTheme
import java.util.Date

/**
 * Dialog and menu flags live in remember inside the composables. The settings, clock page count
 * and consent flag are read from viewModel.
 */
class TorritorActivity2 : AppCompatActivity() {
    /**
     * Failures are recorded with canRequestAds false and an error text formatted as "code:
     * message".
     */
    data class ConsentState(val canRequestAds: Boolean, val errorMessage: String? = null)

    /**
     * The viewModels delegate creates the instance lazily and scopes it to this activity. It
     * outlives configuration changes such as rotation, so state survives the switch between the
     * two layouts.
     */
    private val viewModel by viewModels<TorritorViewModel>()

    @Composable
    private fun SpeakSettings(viewModel: TorritorViewModel) {
        /**
         * The row's click and the switch both call toggleActive, so tapping anywhere on the row
         * flips the same setting.
         */
        Row(Modifier.fillMaxWidth().padding(8.dp).clickable { viewModel.toggleActive() },
            verticalAlignment = Alignment.CenterVertically) {
            // The switch keeps no state of its own. It only shows activeState, so it changes once
            // the view model updates that value.
            Switch(checked = viewModel.activeState.value,
                onCheckedChange = { viewModel.toggleActive() })
            Spacer(Modifier.width(16.dp))
            Text(text = stringResource(R.string.speak_interval))
            // This inner row fills the width left after the label, and End arrangement pushes the
            // interval dropdown to the right edge.
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                IntervalDropDown(viewModel)
            }
        }
    }

    @Composable
    private fun SystemCheckNotificationCard(viewModel: TorritorViewModel) {
        // Reading notificationState.value here subscribes this composable, so it recomposes when
        // the notification changes.
        val notification = viewModel.notificationState.value
        // This repeats the AnimatedVisibility check made by both callers, so the card is never
        // drawn with null text.
        if (notification?.text != null) {
            // A tap passes the activity itself to resolveNotification.
            Card(modifier = Modifier.fillMaxWidth().padding(6.dp).clickable { viewModel.resolveNotification(this@TorritorActivity2) },
                backgroundColor = MaterialTheme.colors.primaryVariant) {
                Text(text = notification.text)
            }
        }
    }

    @Composable
    private fun WordClock() {
        // The theme colour is packed into an ARGB int because the classic View API takes int
        // colours.
        val foreground = MaterialTheme.colors.onBackground.toArgb()
        val modifier = Modifier.fillMaxWidth().padding(8.dp)

        // The factory runs once per view. update reruns when foreground changes, so a theme switch
        // recolours the existing view instead of recreating it.
        AndroidView(
            { context -> WordClockView(context).apply { setTextColor(foreground) } },
            modifier,
            update = {
                it.setTextColor(foreground)
                it.invalidate()
            }
        )
    }

    /**
     * Opens the platform time picker preset to the given time, using 24-hour mode when the system
     * uses it. onPicked gets the chosen hour and minute only when the user confirms. Cancelling
     * calls nothing.
     */
    private fun pickTime(hour: Int, minute: Int, onPicked: (Int, Int) -> Unit) {
        TimePickerDialog(this, { _, h, m -> onPicked(h, m) }, hour, minute, DateFormat.is24HourFormat(this)).show()
    }

    /**
     * The clock card in both layouts calls this. It runs announceNow and echoes the returned text
     * as a short toast.
     */
    private fun showMessageToast() {
        // announceNow() returning null shows no toast.
        viewModel.announceNow()?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only canRequestAds is stored in viewModel.consentState. Both layouts read that flag to show
     * or hide AdBannerView.
     */
    private fun updateConsentState(consentState: ConsentState) {
        viewModel.consentState.value = consentState.canRequestAds
    }

    @Composable
    private fun AdBannerView() {
        // The factory runs once when the banner enters composition, which sets the size, reads the
        // unit id from resources and sends one load request. There is no update block, so
        // recomposition never reloads the ad. In portrait, hiding the banner disposes the view,
        // and showing it again builds a new AdView and loads again.
        AndroidView(
            factory = { context ->
                AdView(context).apply {
                    setAdSize(AdSize.BANNER)
                    adUnitId = getString(R.string.banner_ad_unit_id)
                    loadAd(AdRequest.Builder().build())
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
    }

    @OptIn(ExperimentalPagerApi::class)
    @Composable
    private fun ClockSwipe() {
        // Pages 0 to 2 map to the analog, digital and word clocks. Any other index falls back to
        // the analog clock, so a count above three repeats analog pages.
        val pageCount = viewModel.clockPageCount
        Column(modifier = Modifier.padding(6.dp)) {
            // The remembered pager state keeps the current page across recompositions. It starts
            // again at page 0 whenever ClockSwipe leaves composition and comes back.
            val pagerState = rememberPagerState()
            // weight(1f) gives the pager all the height left in the column after the dots and the
            // spacer.
            HorizontalPager(
                count = pageCount,
                modifier = Modifier.weight(1f),
                state = pagerState,
            ) { page ->
                when (page) {
                    0 -> AnalogClock()
                    1 -> DigitalClock()
                    2 -> WordClock()
                    else -> AnalogClock()
                }
            }
            // currentPage is pager state, so the indicator recomposes as the page changes.
            DotsIndicator(pageCount, pagerState.currentPage, MaterialTheme.colors.onBackground, Color.Gray)
            Spacer(modifier = Modifier.height(6.dp))
        }
    }

    @Composable
    private fun DigitalClock() {
        // The date line uses the theme's primary colour and the time uses onBackground.
        val highlight = MaterialTheme.colors.primary.toArgb()
        val foreground = MaterialTheme.colors.onBackground.toArgb()
        val modifier = Modifier.fillMaxWidth().padding(8.dp)

        // The colours go onto the view's paint objects in two places: in the factory for the first
        // draw, and in update when the theme colours change.
        AndroidView(
            { context ->
                DigitalClockView(context).apply {
                    getPaintTime().color = foreground
                    getPaintDayMonthYear().color = highlight
                }
            },
            modifier,
            update = {
                it.getPaintTime().color = foreground
                it.getPaintDayMonthYear().color = highlight
            }
        )
    }

    @Composable
    private fun AnalogClock() {
        // The face takes the theme background colour, which is also the Surface colour behind it,
        // so the dial blends in. Text and ticks share onBackground, and the hands use primary.
        val background = MaterialTheme.colors.background.toArgb()
        val highlight = MaterialTheme.colors.primary.toArgb()
        val foreground = MaterialTheme.colors.onBackground.toArgb()
        val modifier = Modifier.fillMaxWidth().padding(8.dp)

        AndroidView(
            { context ->
                AnalogClockView(context).apply {
                    paintBG.color = background
                    paintText.color = foreground
                    paintTicks.color = foreground
                    paintPointers.color = highlight
                }
            },
            modifier,
            update = {
                it.paintBG.color = background
                it.paintText.color = foreground
                it.paintTicks.color = foreground
                it.paintPointers.color = highlight
                it.invalidate()
            }
        )
    }

    @Composable
    private fun ModeButtonIcon(id: Int, active: Boolean) {
        // Both icons are 48dp and aligned top-start in the same Box, so they overlap exactly. The
        // selected background is drawn first and the mode icon on top of it.
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            if (active) {
                Icon(
                    painterResource(id = R.drawable.mode_selected_background),
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colors.secondaryVariant
                )
            }
            Icon(
                painterResource(id = id),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = if (active) MaterialTheme.colors.onPrimary else MaterialTheme.colors.primary
            )
        }
    }

    @Composable
    private fun ModeSettings() {
        // Only the portrait layout shows this row. Landscape has no announce-mode buttons.
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Spacer(modifier = Modifier.width(16.dp))
            Text(text = stringResource(id = R.string.announce_mode))
            // weight(1f) lets the button group fill the space between the label and the 48dp
            // trailing spacer, so the buttons sit centred in that gap.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Each button is highlighted when announceModeState equals its mode. When the
                // state holds one of these three modes, exactly one button looks active.
                IconButton(onClick = { viewModel.setAnnounceMode(AnnounceMode.Speak) }) {
                    ModeButtonIcon(
                        R.drawable.mode_speak,
                        viewModel.announceModeState.value == AnnounceMode.Speak
                    )
                }
                Spacer(modifier = Modifier.width(9.dp))
                IconButton(onClick = { viewModel.setAnnounceMode(AnnounceMode.BellAndSpeak) }) {
                    ModeButtonIcon(
                        id = R.drawable.mode_bell_and_speak,
                        viewModel.announceModeState.value == AnnounceMode.BellAndSpeak
                    )
                }
                Spacer(modifier = Modifier.width(9.dp))
                IconButton(onClick = { viewModel.setAnnounceMode(AnnounceMode.Church) }) {
                    ModeButtonIcon(
                        id = R.drawable.mode_church,
                        viewModel.announceModeState.value == AnnounceMode.Church
                    )
                }
            }
            Spacer(modifier = Modifier.width(48.dp))
        }
    }

    @Composable
    private fun AppBar() {
        // These flags belong to this composable instance and are reset whenever it leaves
        // composition.
        val showLicensingDialog = remember { mutableStateOf(false) }
        // The menu entries set these popup flags, and dismissing each dialog clears its own flag.
        val showAlarmPopup = remember { mutableStateOf(false) }
        val showLicensingPopup = remember { mutableStateOf(false) }
        TopAppBar(
            title = { Text(text = stringResource(R.string.app_name)) },
            actions = {
                if (viewModel.licensingState.value == LicensingState.Free) {
                    // The star shows only while licensingState is Free. A tap hands this activity
                    // to attachActivity.
                    IconButton(onClick = { viewModel.attachActivity(this@TorritorActivity2) }) {
                        Icon(
                            Icons.Filled.Star,
                            contentDescription = getString(R.string.app_name),
                        )
                    }
                }
                IconButton(onClick = { viewModel.announceNow() }) {
                    // The enclosing button calls announceNow and drops its result, so no toast
                    // appears here, unlike a tap on the clock card.
                    Icon(
                        Icons.Filled.Info,
                        contentDescription = null,
                    )
                }
                var expanded by remember { mutableStateOf(false) }
                IconButton(onClick = { expanded = true }) {
                    // expanded is remembered state, so the tap reopens the menu by recomposing it.
                    Icon(Icons.Filled.MoreVert, contentDescription = null)
                }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    // Screens are started, popups shown; each entry closes the menu.
                    listOf(
                        R.string.menu_settings to { startActivity(Intent(this@TorritorActivity2, SettingsActivity::class.java)) },
                        R.string.menu_about to { startActivity(Intent(this@TorritorActivity2, AboutActivity::class.java)) },
                        R.string.menu_word_clock to { startActivity(Intent(this@TorritorActivity2, WordClockActivity::class.java)) },
                        R.string.menu_log to { startActivity(Intent(this@TorritorActivity2, LogListFragmentActivity::class.java)) },
                        R.string.menu_next_alarm to { showAlarmPopup.value = true },
                        R.string.menu_licensing_state to { showLicensingPopup.value = true },
                    ).forEach { (label, action) ->
                        DropdownMenuItem(onClick = {
                            action()
                            expanded = false
                        }) {
                            // Each label is a string resource id, resolved when the menu item is
                            // composed.
                            Text(text = stringResource(label))
                        }
                    }
                }
            },
            backgroundColor = MaterialTheme.colors.primarySurface,
            elevation = 4.dp,
        )

        if (showAlarmPopup.value) {
            // When there is no service or no alarm time, the value falls back to -1L. Date(-1) is
            // one millisecond before the epoch, so the popup then shows that instant in local
            // time.
            val nextAlarm = viewModel.service?.getNextAlarmTime() ?: -1L
            // toLocaleString formats the instant with the default locale and time zone. The
            // surrounding text is a fixed English string, not a resource.
            val message = "Next alarm at ${Date(nextAlarm).toLocaleString()}"
            // The dialog has no buttons. It closes only through onDismissRequest, that is, a tap
            // outside it or the back key.
            AlertDialog(
                onDismissRequest = { showAlarmPopup.value = false },
                confirmButton = {},
                dismissButton = {},
                title = {},
                text = { Text(text = message) }
            )
        }

        if (showLicensingPopup.value) {
            // This shows the string form of the current licensingState value. It is read during
            // composition, so the text follows the state while the dialog is open.
            val message = "Licensing state: ${viewModel.licensingState.value}"
            AlertDialog(
                onDismissRequest = { showLicensingPopup.value = false },
                confirmButton = {},
                dismissButton = {},
                title = {},
                text = { Text(text = message) }
            )
        }
    }

    @Composable
    fun MainContent() {
        // The whole tree is themed from darkThemeState, and every clock view takes its colours
        // from this theme.
        TorritorTheme(viewModel.darkThemeState.value) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colors.background
            ) {
                // Orientation comes from LocalConfiguration, so a configuration change recomposes
                // the screen and swaps the layout.
                val isLandscape =
                    LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
                // Tapping a start or end time opens a time picker set to that time.
                val pickStart = { pickTime(viewModel.startHourState.value, viewModel.startMinuteState.value, viewModel::setStartTime) }
                // These lambdas read the state values only when invoked, so the picker opens at
                // the currently stored time rather than the value from composition.
                val pickEnd = { pickTime(viewModel.endHourState.value, viewModel.endMinuteState.value, viewModel::setEndTime) }
                if (isLandscape) {
                    LandscapeOrientation(pickStart, pickEnd)
                } else {
                    PortraitOrientation(pickStart, pickEnd)
                }
            }
        }
        // KeepScreenOn stays composed only while this flag is true. Turning the flag off removes
        // it, and its onDispose clears the screen-on flag.
        if (viewModel.keepDisplayActiveState.value) {
            KeepScreenOn()
        }
    }

    @Composable
    fun DotsIndicator(
        totalDots : Int,
        selectedIndex : Int,
        selectedColor: Color,
        unSelectedColor: Color
    ) {
        // This draws one 8dp square per page, with no gap and no shape. A count of 0 gives an
        // empty row, and a selectedIndex outside 0 until totalDots leaves every dot unselected.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.Center
        ) {
            items(totalDots) { index ->
                Spacer(modifier = Modifier
                    .size(8.dp)
                    .background(if (index == selectedIndex) selectedColor else unSelectedColor)
                )
            }
        }
    }

    @Composable
    fun IntervalDropDown(viewModel: TorritorViewModel) {
        var expanded by remember { mutableStateOf(false) }
        // While the interval is inactive, taps on the row do nothing, and TextWithDisable gets the
        // flag to draw the current interval as disabled.
        val isActive = viewModel.activeState.value
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            Row(modifier = Modifier.clickable(onClick = { if (isActive) expanded = !expanded }), verticalAlignment = Alignment.Top) {
                TextWithDisable(viewModel.intervalState.value, isActive)
                Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = "")
                // The menu is attached to this row, so it drops down below the current interval
                // text.
                DropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                ) {
                    // Each entry is an interval name. Choosing one passes that same string to
                    // setInterval and closes the menu, and the row then shows intervalState.
                    viewModel.intervalNames.forEach { s ->
                        DropdownMenuItem(onClick = {
                            viewModel.setInterval(s)
                            expanded = false
                        }) {
                            Text(text = s)
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun KeepScreenOn() {
        val currentView = LocalView.current
        // The Unit key runs the effect once when KeepScreenOn enters composition. keepScreenOn on
        // the host view holds the display on while that view is visible.
        DisposableEffect(Unit) {
            currentView.keepScreenOn = true
            // The flag is cleared when the composable leaves composition, for example when the
            // setting turns off or the activity is destroyed.
            onDispose {
                currentView.keepScreenOn = false
            }
        }
    }

    @Composable
    fun LandscapeOrientation(startTimeCallback: () -> Unit, endTimeCallback: () -> Unit) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            // The row is split into two equal halves. The left half holds the app bar, the
            // scrolling settings and the banner, and the right half holds the clock card.
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.Top) {
                        AppBar()
                    }
                    // weight(1f) together with verticalScroll gives the settings the height
                    // between the app bar and the banner. They scroll when they need more room.
                    Column(
                        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top
                    ) {
                        AnimatedVisibility(visible = viewModel.notificationState.value?.text != null) {
                            SystemCheckNotificationCard(viewModel)
                        }
                        Card(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                            SpeakSettings(viewModel)
                        }
                        Card(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                            TimeWindowSettings(viewModel, startTimeCallback, endTimeCallback)
                        }
                    }
                    // The banner sits outside the scrolling column, so it stays visible. It
                    // appears with a plain if here, while portrait animates it in.
                    if (viewModel.consentState.value) {
                        AdBannerView()
                    }
                }
                // Tapping the clock card shows the spoken time as a toast.
                Card(modifier = Modifier.weight(1f).padding(8.dp).clickable { showMessageToast() }) {
                    ClockSwipe()
                }
            }
        }
    }

    @Composable
    fun PortraitOrientation(startTimeCallback: () -> Unit, endTimeCallback: () -> Unit) {
        // In portrait everything is one column in this order: app bar, notification, speak
        // settings, announce mode, clock, time window, banner.
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            AppBar()
            AnimatedVisibility(visible = viewModel.notificationState.value?.text != null) {
                SystemCheckNotificationCard(viewModel)
            }
            Card(modifier = Modifier.fillMaxWidth().padding(6.dp)) {
                SpeakSettings(viewModel)
            }
            Card(modifier = Modifier.fillMaxWidth().padding(6.dp)) {
                ModeSettings()
            }
            // weight(1f) gives the clock card all the leftover height, and the other cards keep
            // their natural size. A tap on the clock card shows the announcement toast.
            Card(modifier = Modifier.weight(1f).fillMaxWidth().padding(6.dp).clickable { showMessageToast() }) {
                ClockSwipe()
            }
            Card(modifier = Modifier.fillMaxWidth().padding(6.dp)) {
                TimeWindowSettings(viewModel, startTimeCallback, endTimeCallback)
            }
            // The banner slides in or out as the consent flag changes.
            AnimatedVisibility(visible = viewModel.consentState.value) {
                AdBannerView()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The stream is stored as a string preference, and the default is STREAM_MUSIC written as
        // a string.
        PreferenceManager.getDefaultSharedPreferences(this).getString("list_tts_stream", "" + AudioManager.STREAM_MUSIC).let {
            // A null value falls back to STREAM_MUSIC. A value that is not numeric makes toInt
            // throw.
            volumeControlStream = it?.toInt() ?: AudioManager.STREAM_MUSIC
        }

        // The content is installed before consent is requested, so later consent updates simply
        // recompose the existing UI.
        setContent {
            MainContent()
        }

        // Consent is requested only for Free licensing and only while consentState is false. That
        // flag lives in the view model, so a recreated activity skips the request once it is true.
        if (viewModel.licensingState.value == LicensingState.Free) {
            if (!viewModel.consentState.value)
                requestConsent()
        }
    }

    private fun requestConsent() {
        // Set tag for underage of consent. false means users are not underage.
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()

        // The returned ConsentInformation holds the consent state stored from earlier runs.
        val consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // requestConsentInfoUpdate works asynchronously. On success it shows the consent form if
        // one is needed, and on failure it forces the flag to false.
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            {
                // The consent information state was updated; show the form if one is required.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this,
                ) { formError ->
                    onConsentFormDismissed(consentInformation, formError)
                }
            },
            { formError ->
                // Handle the error
                onConsentRequestFailed(formError)
            }
        )

        // This runs right away, before either callback. It uses the already stored canRequestAds,
        // so a user who consented earlier gets the banner without waiting for the update.
        updateConsentState(ConsentState(consentInformation.canRequestAds()))
    }

    private fun onConsentFormDismissed(consentInformation: ConsentInformation, formError: FormError?) {
        if (formError != null) {
            // A form error first writes false together with a "code: message" text.
            val errorMessage = String.format("%s: %s", formError.errorCode, formError.message)
            updateConsentState(ConsentState(false, errorMessage))
        }
        // The final state always reflects whether ads may be requested.
        updateConsentState(ConsentState(consentInformation.canRequestAds()))
    }

    /**
     * The request failed, so a false state is written after the immediate update in
     * requestConsent. This hides the banner even if that earlier update had allowed it.
     */
    private fun onConsentRequestFailed(formError: FormError) {
        val errorMessage = String.format("%s: %s", formError.errorCode, formError.message)
        updateConsentState(ConsentState(false, errorMessage))
    }
}
