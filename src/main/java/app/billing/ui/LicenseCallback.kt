/*
 * A listener that onStatusChanged hands each new LicensingState.
 */
package app.billing.ui

interface LicenseCallback {
    fun onStatusChanged(state: LicensingState)
}
