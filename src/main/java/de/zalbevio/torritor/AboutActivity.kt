/*
 * Shows an about screen with two text views: the installed package's version name, and a label
 * taken from the application's getKey().
 */
package de.zalbevio.torritor

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import app.torritor.FileLogger
import common.BaseActivity
import common.StringRes
import settings.IdRes
import settings.LayoutRes

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain views with IdRes.version and IdRes.label, or the text
        // assignments below throw.
        setContentView(LayoutRes.about)
        val version = findViewById<TextView>(IdRes.version)
        version.text = getVersionName(this)
        val label = findViewById<TextView>(IdRes.label)
        label.text = baseAppLabel
    }

    /**
     * The label comes from the application's getKey(), so the application must be a TorritorBaseApp
     * or this cast throws.
     */
    private val baseAppLabel: String
        get() = (applicationContext as TorritorBaseApp).getKey()

    /**
     * Reads versionName from this package's own PackageInfo. If the package lookup fails, the
     * error is logged and the localized StringRes.unknown text is returned instead.
     */
    private fun getVersionName(context: Context): String {
        var versionName: String
        try {
            val packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            versionName = packageInfo.versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            FileLogger.logThrowable(e)
            versionName = context.getString(StringRes.unknown)
        }
        return versionName
    }
}
