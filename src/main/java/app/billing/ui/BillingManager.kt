/*
 * Wraps one Play Billing client for the app. startConnection stores the product list and connects;
 * on success, owned in-app and subscription purchases are queried, cached by product id and
 * reduced to a Free or Pro status that is pushed to statusListener. queryProducts then fetches
 * details for the non-hidden products and pairs each with any cached purchase, so it gives
 * complete results only after the purchase query has finished. Purchases made through
 * launchPurchaseFlow come back through the same update listener and status path.
 */
package app.billing.ui

import app.torritor.FileLogger
import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import f0.DialogHelper
import g0.mapToString

class BillingManager private constructor(context: Context) {
    /**
     * One instance per process: the Context passed to the first getValue builds it, and contexts
     * passed later are ignored.
     */
    companion object : SynchronizedLazy<BillingManager, Context>(::BillingManager) {
        fun release(ctx: Context) {
            // getValue builds the manager if none exists yet, then its billing connection is
            // ended.
            getValue(ctx).disconnect()
        }
    }

    private val appContext = context.applicationContext
    /**
     * Receives the results of purchase flows started by launchPurchaseFlow and hands them to
     * onPurchasesUpdated.
     */
    private val purchaseListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }
    /**
     * Built once with the purchase listener attached, so every finished purchase flow reports into
     * this instance.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .setListener(purchaseListener)
        .enablePendingPurchases()
        .build()

    private val productList = ArrayList<InAppProduct>()
    private val productDetailsBySku = HashMap<String, ProductDetails>()
    /**
     * Both caches are filled only from purchases in PURCHASED state and are keyed by product id.
     */
    private val purchasedSkus = HashSet<String>()
    private val purchasesBySku = HashMap<String, Purchase>()

    /**
     * Stays Pending until the first purchase query or a setup failure sets it to Free, Pro or
     * Error.
     */
    var status = LicensingState.Pending
    var statusListener: LicenseCallback? = null

    /**
     * Each purchase is acknowledged asynchronously; failures are only logged and do not change
     * status.
     */
    private fun acknowledgePurchases(purchases: List<Purchase>) {
        for (p in purchases) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(p.purchaseToken)
                    .build()) {
                logAcknowledgeResult(it)
            }
        }
    }

    private fun logAcknowledgeResult(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
            FileLogger.logInfo("acknowledgePurchasesAsync response is ${billingResult.debugMessage}")
    }

    /**
     * A purchase can list several product ids, and each id maps to the same Purchase object.
     */
    private fun cachePurchase(purchase: Purchase) {
        for (sku in purchase.products) {
            purchasedSkus.add(sku)
            purchasesBySku[sku] = purchase
        }
    }

    private fun disconnect() {
        billingClient.endConnection()
    }

    /**
     * The purchase is null when none is cached for this id, so ownership shows only if
     * queryAllPurchases has already run.
     */
    private fun ProductDetails.toProductPurchase() = ProductWithPurchase(this, purchasesBySku[productId])

    /**
     * Subscriptions take the token of their first offer, which the billing flow needs for
     * subscription products; one-time products get null, so no token is set.
     */
    private fun getOfferToken(productDetails: ProductDetails): String? {
        return if (productDetails.productType == BillingClient.ProductType.SUBS)
            productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
        else null
    }

    /**
     * Recomputes status from scratch: an empty list, or one with no PURCHASED entry, gives Free,
     * and any PURCHASED entry gives Pro. Pending purchases are acknowledged along with the rest,
     * and the listener hears the final status once.
     */
    private fun processPurchases(purchases: List<Purchase>) {
        status = LicensingState.Free
        for (p in purchases) {
            if (p.purchaseState == Purchase.PurchaseState.PURCHASED) {
                status = LicensingState.Pro
                cachePurchase(p)
            }
        }
        acknowledgePurchases(purchases)
        statusListener?.onStatusChanged(status)
    }

    /**
     * Non-OK results, such as a cancelled flow, or a null list leave status and caches untouched.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null)
            processPurchases(list)
    }

    /**
     * Runs the INAPP and SUBS queries in sequence, the second from inside the first one's
     * callback, so the shared list is complete when it is processed. A failed INAPP query adds
     * nothing but still lets SUBS run; processPurchases is reached only when SUBS returns OK.
     */
    private fun queryAllPurchases() {
        val purchasesResult = ArrayList<Purchase>()
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                FileLogger.logInfo("queryPurchasesAsync INAPP results: ${purchasesList.size}")
                purchasesResult.addAll(purchasesList)
            }
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()) { billingResult1, purchasesList1 ->
                if (billingResult1.responseCode == BillingClient.BillingResponseCode.OK) {
                    FileLogger.logInfo("queryPurchasesAsync SUBS results: ${purchasesList1.size}")
                    purchasesResult.addAll(purchasesList1)
                    processPurchases(purchasesResult)
                }
            }
        }
    }

    /**
     * Queries product details in up to two rounds and reports one combined list; hidden products
     * are dropped before the split.
     */
    private fun queryProductDetails(products: List<InAppProduct>, listener: ProductsCallback) {

        // the larger group is queried first
        val (inapps: List<InAppProduct>, subs) = products
                .filter { !it.hidden }
                .partition<InAppProduct> { it.subscription }
                .run { if (second.size > first.size) second to first else this }

        // After the swap, inapps holds the larger group, which may be subscriptions. With 1
        // one-time and 3 subscription products it holds the 3 subscriptions, and a tie also leaves
        // the subscriptions in inapps.
        val inAppQueryPairs = ArrayList<QueryProductDetailsParams.Product>().apply {
            for (p in inapps)
                add(with(ProductHelper) { p.toProductParams() })
        }

        val subscriptionsQueryPairs = ArrayList<QueryProductDetailsParams.Product>().apply {
            for (p in subs)
                add(with(ProductHelper) { p.toProductParams() })
        }

        try
        {
            QueryProductDetailsParams.newBuilder()
                .setProductList(inAppQueryPairs)
                .build()
                .also {
                    // First-round details start the shared result list; the second round appends
                    // to that same list, so first-round items come first.
                    billingClient.queryProductDetailsAsync(it) { inAppResult: BillingResult, inAppDetails: MutableList<ProductDetails> ->
                        if (inAppResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            val productsWithPurchase = ArrayList<ProductWithPurchase>().apply {
                                for (p in inAppDetails) {
                                    productDetailsBySku[p.productId] = p
                                    add(p.toProductPurchase())
                                }
                            }

                            // When only one group exists, the listener is answered after a single
                            // round.
                            if (subscriptionsQueryPairs.isEmpty())
                                listener.onSuccess(productsWithPurchase)
                            else {
                                QueryProductDetailsParams.newBuilder()
                                    .setProductList(subscriptionsQueryPairs)
                                    .build()
                                    .also {
                                        billingClient.queryProductDetailsAsync(it) { subsResult: BillingResult, subsDetails: MutableList<ProductDetails> ->
                                            if (subsResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                                for (p in subsDetails) {
                                                    productDetailsBySku[p.productId] = p
                                                    productsWithPurchase += p.toProductPurchase()
                                                }
                                                listener.onSuccess(productsWithPurchase)
                                            }
                                        }
                                    }
                            }
                        } else {
                            listener.onError(inAppResult.debugMessage)
                            FileLogger.logInfo(inAppResult.debugMessage)
                        }
                    }
                }
        } catch (e: Exception) {
            // Covers exceptions thrown while building the params or starting the first query; the
            // callbacks run later, outside this try.
            listener.onError(e.mapToString(appContext))
            FileLogger.logThrowable(e)
        }
    }

    /**
     * Shows the product list dialog with the no_title argument set to true.
     */
    fun showDialog(act: FragmentActivity) {
        DialogHelper.show(act, ProductListDialog().apply {
            arguments = Bundle().apply {
                putBoolean("no_title", true)
            }
        })
    }

    /**
     * Replaces the list used by queryProducts, so a second call discards the earlier products.
     */
    fun startConnection(inAppProducts: List<InAppProduct>) {
        productList.clear()
        productList.addAll(inAppProducts)

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            // The purchase query starts only after a successful setup; any other code reports
            // Error to the listener.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryAllPurchases()
                } else {
                    status = LicensingState.Error
                    statusListener?.onStatusChanged(status)
                }
            }
        })
    }

    /**
     * Starts the Play purchase screen for one product; the outcome arrives through
     * purchaseListener, not through a return value.
     */
    fun launchPurchaseFlow(act: Activity, productDetails: ProductDetails) {
        val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
        builder.setProductDetails(productDetails)
        getOfferToken(productDetails)?.let {
            builder.setOfferToken(it)
        }
        builder.build().also {
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(it))
                .build()
                .also {
                    billingClient.launchBillingFlow(act, it)
                        .run {  }
                }
        }
    }

    /**
     * Uses the list from the latest startConnection, which is empty before the first call.
     */
    fun queryProducts(listener: ProductsCallback) {
        queryProductDetails(productList, listener)
    }
}
