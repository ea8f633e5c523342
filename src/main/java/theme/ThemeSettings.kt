/*
 * Turns the stored theme choice into AppCompat's default night mode, and reads whether the current
 * configuration is dark.
 */
package theme

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate

/**
 * The "app_theme" setting: "night", "day" or "follow_system".
 */
object ThemeSettings {
    fun applyTheme(prefs: SharedPreferences) {
        // A missing key or any unlisted value follows the system; for example, "dusk" gives
        // MODE_NIGHT_FOLLOW_SYSTEM.
        AppCompatDelegate.setDefaultNightMode(
            when (prefs.getString("app_theme", "follow_system")) {
                "night" -> AppCompatDelegate.MODE_NIGHT_YES
                "day" -> AppCompatDelegate.MODE_NIGHT_NO
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    /**
     * Masks uiMode down to its night bits, so follow_system counts as dark only when the
     * configuration itself is in night mode.
     */
    fun isDark(ctx: Context): Boolean =
        ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
