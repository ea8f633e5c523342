/*
 * Describes one catalog product by id, subscription flag and whether queries skip it.
 */
package app.billing.ui

import com.android.billingclient.api.BillingClient

data class InAppProduct(val sku: String, val subscription: Boolean, val hidden: Boolean = false) {
    private val productType = if (subscription) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
}
