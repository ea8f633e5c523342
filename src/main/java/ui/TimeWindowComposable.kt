/*
 * Renders the sleep-time settings block. It shows a switch row that toggles sleep times through
 * the view model. When both the feature and sleep times are active, it also shows an animated
 * panel with start and end labels and a timeline strip. Every displayed value is read from the
 * view model's state holders, so state changes recompose this UI. Editing times is left to the two
 * callbacks; this code never writes hours or minutes itself.
 */
package ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import de.zalbevio.torritor.TimeLineView
import de.zalbevio.torritor.ui.TorritorViewModel
import settings.StringRes

/**
 * Each callback is bound to both the label and the value text on its side, so tapping either one
 * calls it.
 */
@Composable
fun TimeWindowSettings(
    viewModel: TorritorViewModel,
    changeStartTimeCallback: () -> Unit,
    changeEndTimeCallback: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Tapping anywhere on the row toggles sleep times, not just the switch, while the feature is
        // active.
        Row(
            modifier =
            Modifier
                .padding(8.dp)
                .clickable(enabled = viewModel.activeState.value) { viewModel.toggleSleepTimes() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The switch and the row click both call toggleSleepTimes and ignore the checked value
            // passed to onCheckedChange, so the switch only mirrors sleepTimesActiveState.
            Switch(
                checked = viewModel.sleepTimesActiveState.value,
                onCheckedChange = { viewModel.toggleSleepTimes() },
                enabled = viewModel.activeState.value
            )
            Spacer(modifier = Modifier.width(16.dp))
            TextWithDisable(
                text = stringResource(StringRes.sleepTimes),
                enabled = viewModel.activeState.value
            )
        }
        // Read here in composable scope because MaterialTheme.colors needs the composition and is
        // used inside the AndroidView lambdas below. It is converted to an ARGB Int because the
        // classic view takes a plain color value.
        val intervalColor = MaterialTheme.colors.secondaryVariant.toArgb()
        // Both flags must be true. For example, turning sleep times off hides the panel, and
        // turning the feature off also hides it even while sleep times stay on.
        AnimatedVisibility(
            visible = viewModel.sleepTimesActiveState.value
                    && viewModel.activeState.value
        ) {
            Column {
                // Bottom alignment plus alignByBaseline on every Text lines up the 12sp labels and
                // the default-size bold values on one text baseline.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(
                        text = stringResource(StringRes.startTime),
                        fontSize = 12.sp,
                        modifier = Modifier
                            .alignByBaseline()
                            .clickable(onClick = changeStartTimeCallback)
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        text = viewModel.formatStartTime(),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .alignByBaseline()
                            .clickable(onClick = changeStartTimeCallback)
                    )
                    // The weighted spacer takes all leftover width, which pushes the end-time pair
                    // to the right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = stringResource(StringRes.endTime),
                        fontSize = 12.sp,
                        modifier = Modifier
                            .alignByBaseline()
                            .clickable(onClick = changeEndTimeCallback)
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        text = viewModel.formatEndTime(),
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .alignByBaseline()
                            .clickable(onClick = changeEndTimeCallback)
                    )
                }
                // The factory runs only when the view is first created, so it applies just the
                // initial interval and color. The update lambda runs again on recomposition after
                // state it reads changes. It reapplies the enabled flag, the interval and the
                // color, then calls invalidate so the view redraws, because Compose does not
                // redraw its contents itself.
                AndroidView(factory = {
                    TimeLineView(it).apply{
                        setInterval(
                            viewModel.startHourState.value,
                            viewModel.startMinuteState.value,
                            viewModel.endHourState.value,
                            viewModel.endMinuteState.value
                        )
                        // Set inside the factory as well, so the first draw already uses the theme
                        // color before update runs.
                        timeIntervalColor = intervalColor
                    }
                },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .padding(8.dp),
                    update = { timeLineView ->
                        timeLineView.isEnabled = viewModel.activeState.value
                        timeLineView.setInterval(
                            viewModel.startHourState.value,
                            viewModel.startMinuteState.value,
                            viewModel.endHourState.value,
                            viewModel.endMinuteState.value
                        )
                        timeLineView.timeIntervalColor = intervalColor
                        timeLineView.invalidate()
                    })
            }
        }
    }
}
