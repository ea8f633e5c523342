/*
 * Applies the saved theme when the app starts and registers itself to apply it again whenever the
 * app_theme preference changes.
 */
package app.torritor

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import theme.ThemeSettings

abstract class PrefsApplication : Application(), SharedPreferences.OnSharedPreferenceChangeListener {
  override fun onCreate() {
    super.onCreate()
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    ThemeSettings.applyTheme(prefs)
    prefs.registerOnSharedPreferenceChangeListener(this)
  }

  override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
    // A null preference object leaves the theme unchanged.
    prefs ?: return
    if ("app_theme" == key) {
      ThemeSettings.applyTheme(prefs)
    }
  }
}
