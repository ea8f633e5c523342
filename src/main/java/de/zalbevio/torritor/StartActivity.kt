/*
 * Gates entry into TorritorActivity2 behind a one-time license dialog. On the first run, with no
 * "lic_acc" flag, onCreate writes default preferences and adds LicenseDialogFragment; accepting
 * stores the flag and continues, while declining finishes. Later starts go straight to
 * checkLicense. checkLicense opens the main screen at once when the app is not running, or else
 * binds to the app and opens it from the bindTo callback. onStatusChanged also opens it for any
 * state other than Pending.
 */
package de.zalbevio.torritor

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import prefs.PreferenceDefaults
import de.zalbevio.torritor.ui.TorritorActivity2
import unnamed.LicenseDialogFragment
import app.billing.ui.LicenseCallback
import app.billing.ui.LicensingState
import app.torritor.FileLogger
import java.util.Locale

class StartActivity : AppCompatActivity(), LicenseCallback, LicenseDialogFragment.LicenseDialogCallback {

    /**
     * Finishing removes this activity, so Back from the main screen does not return to it.
     */
    private fun openTorritor() {
        startActivity(Intent(this, TorritorActivity2::class.java))
        finish()
    }

    private fun checkLicense() {
        val bc = applicationContext as TorritorBaseApp
        if (!bc.isRunning)
            openTorritor()
        else bc.bindTo(this) { this.openTorritor() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FileLogger.init(applicationContext)
        if (!prefs().getBoolean("lic_acc", false)) {
            with(prefs().edit()) {
                val lang = Locale.getDefault().language
                // Only "en" and "de" are stored; any other device language leaves list_tts_locale
                // unset.
                if (supportedLocales().contains(lang)) {
                    putString("list_tts_locale", lang)
                }
                putInt("np_start_hour", 7)
                putInt("np_start_min", 0)
                putInt("np_end_hour", 21)
                putInt("np_end_min", 0)
                putInt("interval", 60)
                // Here this is the editor opened by with, not the activity.
                PreferenceDefaults.applyEditor(this)
            }
            val frag = LicenseDialogFragment()
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, frag, "lic")
                .commitAllowingStateLoss()
        } else checkLicense()
    }
    override fun onLicenseDeclined() { finish() }
    override fun onLicenseAccepted() {
        prefs().edit { putBoolean("lic_acc", true) }
        checkLicense()
    }
    override fun onStatusChanged(licState: LicensingState) {
        if(licState != LicensingState.Pending)
            openTorritor()
    }

    companion object {
        private fun Activity.supportedLocales() = setOf("en", "de")
        private fun Activity.prefs() : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    }
}
