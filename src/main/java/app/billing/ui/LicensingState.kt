/*
 * The licensing states a LicenseCallback can receive: Pending, Free, Pro or Error.
 */
package app.billing.ui

enum class LicensingState {
    Pending, Free, Pro, Error
}
