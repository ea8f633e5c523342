/*
 * Pairs a product's details with its owned purchase, which is null when it is not owned.
 */
package app.billing.ui

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

data class ProductWithPurchase(val productDetails: ProductDetails, val purchase: Purchase?) {
    override fun toString(): String {
        return "$productDetails -> $purchase"
    }
}
