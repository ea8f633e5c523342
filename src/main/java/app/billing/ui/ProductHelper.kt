/*
 * Turns Play Billing product details into display text and turns catalog entries into query
 * parameters.
 */
package app.billing.ui

import app.torritor.StringLookup
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import de.zalbevio.torritor.R

object ProductHelper {
    fun formatPrice(productDetails: ProductDetails): String {
        // Falls back from the one-time price to the first pricing phase of the first subscription
        // offer, then to "???" when neither exists.
        return productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: (
                productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: "???"
                )
    }

    /**
     * The billing period is an ISO 8601 duration such as P1M, looked up under the key subsprd_P1M;
     * a missing or blank period gives the unknown-subscription label, and non-subscriptions get
     * the in-app label.
     */
    fun getProductTypeLabel(ctx: Context, productDetails: ProductDetails): String {
        return if (productDetails.productType == BillingClient.ProductType.SUBS) {
            productDetails
                .subscriptionOfferDetails
                ?.firstOrNull()
                ?.pricingPhases
                ?.pricingPhaseList
                ?.firstOrNull()
                ?.billingPeriod
                ?.takeIf { it.isNotBlank() }
                ?.let {
                ctx.getString(R.string.subs_format, StringLookup["subsprd_$it"])
            } ?:
            ctx.getString(R.string.subs_unknown)
        } else
            ctx.getString(R.string.inapp_label)
    }

    fun buildProductParams(sku: String, subscription: Boolean): QueryProductDetailsParams.Product {
        return QueryProductDetailsParams.Product.newBuilder()
            .setProductId(sku)
            .setProductType(if (subscription) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP).build()
    }

    fun InAppProduct.toProductParams(): QueryProductDetailsParams.Product {
        return buildProductParams(this.sku, this.subscription)
    }
}
