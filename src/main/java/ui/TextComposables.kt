/*
 * Draws text at half opacity when disabled and full opacity otherwise.
 */
package ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

@Composable
fun TextWithDisable(text: String, enabled: Boolean) {
    Text(text, Modifier.alpha(if (enabled) 1.0f else 0.5f))
}
