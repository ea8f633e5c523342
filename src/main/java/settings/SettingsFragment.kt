/*
 * Builds the settings screen from the settings XML resource and keeps each list preference's
 * summary showing its selected entry. While list_alarm_type is alarm_type_bell, the cat_tts
 * preference is detached from the screen and kept in ttsCategory so it can be put back later.
 */
package settings

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup

class SettingsFragment: PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Stays null until the bell type has been seen.
     */
    private var ttsCategory: Preference? = null
    /**
     * Recurses into nested groups so lists inside categories also get summaries.
     */
    private fun updatePreferenceSummaries(parent: PreferenceGroup) {
        for (index in 0 until parent.preferenceCount) {
            val p = parent.getPreference(index)
            when (p) {
                is PreferenceGroup -> updatePreferenceSummaries(p)
                else -> updateListSummary(p)
            }
        }
    }

    private fun updateListSummary(p: Preference) {
        (p as? ListPreference)?.let {
            // Uses the label of the current value rather than the stored value.
            it.summary = it.entry
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)
        updatePreferenceSummaries(preferenceScreen)
        val pref = preferenceScreen.sharedPreferences
        // A missing value counts as alarm_type_tts, so the category stays visible.
        if (pref?.getString("list_alarm_type", "alarm_type_tts") == "alarm_type_bell") {
            preferenceScreen.run {
                val tts = this@SettingsFragment.findPreference<Preference>("cat_tts")
                ttsCategory = tts
                tts?.let {
                    removePreference(it)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Changes are only heard while resumed, matching the unregister in onPause.
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        sharedPreferences?.let {
            key?.let {
                // Keys without a preference on this screen are ignored.
                val pref = findPreference<Preference>(key) ?: return
                updateListSummary(pref)
                if (key == "list_alarm_type") {
                    val screen = preferenceScreen
                    if (sharedPreferences.getString("list_alarm_type", "alarm_type_tts") == "alarm_type_bell") {
                        val tts = findPreference<Preference>("cat_tts")
                        ttsCategory = tts
                        tts?.let {
                            screen.removePreference(it)
                        }
                    } else {
                        // Restores the category kept from an earlier removal, if any.
                        ttsCategory?.let {
                            screen.addPreference(it)
                        }
                    }
                }
            }
        }
    }
}
