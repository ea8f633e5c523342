/*
 * An application that takes its licensing state from a BillingManager. While the state is Pending,
 * bindTo registers the listener and starts a billing connection for one one-time product and one
 * subscription product; in any other state it goes straight on to the main activity. getKey turns
 * the state into a label. iabRepo is set in onCreate, so createClock, getKey, unbind and attach
 * must not run before it.
 */
package de.zalbevio.torritor

import androidx.fragment.app.FragmentActivity
import app.billing.ui.BillingManager
import app.billing.ui.InAppProduct
import app.billing.ui.LicenseCallback
import app.billing.ui.LicensingState
import common.StringRes

class GoogleFreemiumApp : TorritorBaseApp() {

    private lateinit var iabRepo: BillingManager
    override fun isRunning(): Boolean = true

    override fun bindTo(licensingStateListener: LicenseCallback, doStartMainActivityCallback: () -> Unit) {
        BillingManager.getValue(this).also { iabRepo ->
            if (iabRepo.status != LicensingState.Pending) {
                doStartMainActivityCallback()
            } else {
                iabRepo.statusListener = licensingStateListener
                iabRepo.startConnection(listOf(
                    InAppProduct("st_adfree2", subscription = false),
                    InAppProduct("st_adfree2_subs", subscription = true)
                ))
            }
        }
    }
    override fun createClock(): LicensingState = iabRepo.status

    override fun getKey(): String {
        val iabState = createClock()
        // Only Pro and Free get fixed labels; any other state shows the localized unknown text.
        return when (iabState) {
            LicensingState.Pro -> "Pro"
            LicensingState.Free -> "Free"
            else -> applicationContext.getString(StringRes.unknown)
        }
    }
    override fun unbind(l: LicenseCallback) {
        iabRepo.statusListener = l
    }
    override fun attach(activity: FragmentActivity) {
        iabRepo.showDialog(activity)
    }

    override fun onCreate() {
        super.onCreate()
        iabRepo = BillingManager.getValue(applicationContext)
    }
    override fun onTerminate() {
        BillingManager.release(applicationContext)
        super.onTerminate()
    }
}
