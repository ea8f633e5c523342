/*
 * Defines callable objects that Compose calls as lambdas: menu click actions, the items of an
 * interval dropdown, a row of indicator dots for a lazy list, and a disposable effect that keeps
 * the screen on. The menu classes share one MutableState<Boolean> supplied by the caller, so the
 * toggle, the dismiss and each item click all change the same expanded flag. Each object is built
 * with its inputs first and then invoked by whatever receives it as a function.
 */
package de.zalbevio.torritor.jc

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.zalbevio.torritor.ui.TorritorViewModel

// Dot indicator, interval menu and keep-screen-on helpers.
class TorritorActivity2 {
    /**
     * Flips the shared expanded flag on each call; when enabled is false the call leaves the menu
     * as it is, so a disabled anchor cannot open it.
     */
    class ToggleExpandedAction(
        private val enabled: Boolean,
        private val expanded: MutableState<Boolean>,
    ) : () -> Unit {
        override fun invoke() {
            if (enabled) {
                expanded.value = !expanded.value
            }
        }
    }

    /**
     * Closes the menu by setting the shared flag to false, whatever its current value.
     */
    class DismissMenuAction(
        private val expanded: MutableState<Boolean>,
    ) : () -> Unit {
        override fun invoke() {
            expanded.value = false
        }
    }

    class RequestAction(
        private val viewModel: TorritorViewModel,
    ) : () -> Unit {
        override fun invoke() {
            viewModel.toggleActive()
        }
    }

    class BooleanRequestAction(
        private val viewModel: TorritorViewModel,
    ) : (Boolean) -> Unit {
        override fun invoke(value: Boolean) {
            viewModel.toggleActive()
        }
    }

    class IntervalDropDownContent(
        private val viewModel: TorritorViewModel,
        private val expanded: MutableState<Boolean>,
    ) {
        /**
         * Emits one menu item per entry of intervalNames, in that order; a click first stores the
         * chosen interval on the view model, then closes the menu through the shared flag.
         */
        @Composable
        fun invoke(receiver: ColumnScope) {
            viewModel.intervalNames.forEach { interval ->
                DropdownMenuItem(
                    onClick = {
                        viewModel.setInterval(interval)
                        expanded.value = false
                    },
                ) {
                    Text(text = interval)
                }
            }
        }
    }

    class DotIndicatorRow(
        private val count: Int,
        private val currentIndex: Int,
        private val activeColor: Color,
        private val inactiveColor: Color,
    ) : (LazyListScope) -> Unit {
        override fun invoke(receiver: LazyListScope) {
            receiver.addDotItems()
        }

        private fun LazyListScope.addDotItems() {
            items(count) { index ->
                val color = if (index == currentIndex) activeColor else inactiveColor
                Box(
                    modifier = Modifier
                        .size(5.dp)
                        .clip(CircleShape)
                        .background(color),
                )
                // Adds a gap after every dot but the last, e.g. with count 3 the dots 0, 1 and 2
                // get gaps after 0 and 1 only; a count of zero emits nothing.
                if (index != count - 1) {
                    Spacer(modifier = Modifier.padding(horizontal = 2.dp, vertical = 0.dp))
                }
            }
        }
    }

    class KeepScreenOnEffect(
        private val view: View,
    ) : (DisposableEffectScope) -> DisposableEffectResult {
        override fun invoke(receiver: DisposableEffectScope): DisposableEffectResult {
            // The flag is set when the effect starts and cleared in onDispose, so the screen stays
            // on only while the effect remains in composition.
            view.keepScreenOn = true
            return receiver.onDispose {
                view.keepScreenOn = false
            }
        }
    }
}
