package prefs

import android.content.SharedPreferences

object PreferenceDefaults {
    /**
     * Saves what the editor holds.
     */
    fun applyEditor(editor: SharedPreferences.Editor) {
        editor.apply()
    }
}
