/*
 * Shows store products with their purchase state in a dialog, using a ViewFlipper whose page 1
 * holds the list and page 2 a message text. onCreate obtains the BillingManager and reads the
 * title option, onCreateView binds the views, and every onResume calls refresh, which queries
 * products asynchronously. The query callbacks post their results to the UI thread, and only while
 * the host activity is alive. Tapping a row goes from the adapter's listener to onProductSelected,
 * which hands the product to a PurchaseListener activity or starts the purchase flow itself.
 */
package app.billing.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anim.R as AnimR
import app.billing.R
import app.dates.DateFormatHelper
import app.torritor.AndroidCompat
import app.torritor.FileLogger
import com.android.billingclient.api.BillingClient

class ProductListDialog  : DialogFragment(), PurchaseListener {
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var stateText: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView

    /**
     * Set in onCreate, which throws when no manager is available, so after onCreate this is
     * non-null.
     */
    private var billingManager: BillingManager? = null

    /**
     * Read from the "no_title" argument in onCreate and used afterwards by onCreateDialog.
     */
    private var noTitle: Boolean = false
    private var animateItems = false

    companion object
    /**
     * Only exceptions thrown while starting the query are caught here; failures reported later
     * arrive through the callback's onError, and both end on the message page.
     */
    private fun refresh() {
        try {
            loadProducts()
        }
        catch (e: Exception) {
            // Prefers the localized text, then the raw message, then an empty string, so
            // showMessage always gets a non-null value.
            val errMsg = e.localizedMessage ?: e.message ?: ""
            showMessage(errMsg)
        }
    }

    private fun onRetryClick(v: View) {
        // Leaves the message page before reloading; a later success or failure moves the flipper
        // on again.
        viewFlipper.displayedChild = 0
        refresh()
    }
    private fun loadProducts() {
        // With no manager this does nothing, and the flipper stays on its current page.
        billingManager?.let { manager ->
            manager.queryProducts(object : ProductsCallback {
                override fun onError(errMsg: String) {
                    showMessage(errMsg)
                }

                // Can arrive off the main thread, so views are only touched inside runOnUiThread,
                // and the result is dropped if the activity is gone or no longer alive.
                override fun onSuccess(products: List<ProductWithPurchase>?) {
                    activity?.let {
                        if (AndroidCompat.isActivityAlive(it)) {
                            it.runOnUiThread {
                                // Both a null and an empty list show emptyView, and both branches
                                // then flip to page 1.
                                if (products.isNullOrEmpty()) {
                                    emptyView.visibility = View.VISIBLE
                                } else {
                                    // A new adapter replaces the previous one on each successful
                                    // load, and this dialog is set as its click listener.
                                    recyclerView.adapter = ProductListAdapter(
                                        it,
                                        layoutInflater,
                                        products,
                                        animateItems
                                    ).apply {
                                        setListener(this@ProductListDialog)
                                    }
                                }
                                viewFlipper.displayedChild = 1
                            }
                        }
                    }
                }
            })
        }
    }

    private fun showMessageRes(messageRes: Int) {
        showMessage(getString(messageRes))
    }
    /**
     * Safe to call from callback threads: the text is posted to the UI thread and dropped when
     * there is no live activity.
     */
    private fun showMessage(message: String) {
        activity?.let {
            if (AndroidCompat.isActivityAlive(it))
                it.runOnUiThread {
                    showStateText(message)
                }
        }
    }

    private fun showStateText(message: String) {
        viewFlipper.displayedChild = 2
        stateText.text = message

    }
    /**
     * An activity that implements PurchaseListener decides what to do with the selection;
     * otherwise the dialog launches the purchase flow with its own manager.
     */
    override fun onProductSelected(productDetailsAndPurchase: ProductWithPurchase) {
        val activity = requireActivity()
        if (activity is PurchaseListener)
            activity.onProductSelected(productDetailsAndPurchase)
        else
            billingManager?.launchPurchaseFlow(activity, productDetailsAndPurchase.productDetails)
    }
    /**
     * Looks up the row's views once per holder, so binding only reassigns their contents.
     */
    private class ProductViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val iconImage: ImageView = itemView.findViewById(R.id.shop_product_icon)
        val titleText: TextView = itemView.findViewById(R.id.shop_product_title)
        val subtitleText: TextView = itemView.findViewById(R.id.shop_product_subtitle)
        val badgeImage: ImageView = itemView.findViewById(R.id.shop_product_badge)
        val statusText: TextView = itemView.findViewById(R.id.shop_product_status)
        val descriptionText: TextView = itemView.findViewById(R.id.shop_product_description)
        val priceText: TextView = itemView.findViewById(R.id.shop_product_price)
    }

    private class ProductListAdapter(
        private val context: Context, private val inflater: LayoutInflater,
        private val items: List<ProductWithPurchase>, private val animate: Boolean) :
        RecyclerView.Adapter<ProductViewHolder>() {

        private var listener: PurchaseListener? = null

        init {
            FileLogger.logInfo("ShopListAdapter#init ${items.size}")
        }

        private val dateFormatter = DateFormatHelper(context)

        /**
         * Position of the last bound row, compared with the next one to choose the direction of
         * the animation.
         */
        private var previousPosition = -1

        override fun getItemCount(): Int = items.size

        private fun onItemClicked(item: ProductWithPurchase, view: View) {
            listener?.onProductSelected(item)
        }

        private fun bindItem(holder: ProductViewHolder, position: Int) {
            val item = items[position]
            val product = item.productDetails
            val purchase = item.purchase
            FileLogger.logInfo(item.toString())
            holder.iconImage.setImageDrawable(null)
            val productTitle = product.title.orEmpty()
            var productDetailTitle: String? = null
            var productTitleClean: String
            // A parenthesized part of the title is shown separately as subtitle
            val idx = productTitle.indexOf('(')
            if (idx == -1) {
                productTitleClean = productTitle
            }
            else {
                productTitleClean = productTitle.run {
                    // Example: "Pro Pack (My App)" gives idx 9 and closeIdx 16, so the subtitle is
                    // "(My App)" and the title is "Pro Pack " with its trailing space. An unclosed
                    // "Pro (Beta" takes the subtitle up to the end, and any text after ')' is
                    // dropped.
                    val closeIdx = indexOf(')', idx)
                    val endIdx = if (closeIdx == -1) length else closeIdx + 1
                    productDetailTitle = substring(idx, endIdx)
                    substring(0, idx)
                }
            }
            holder.titleText.text = productTitleClean

            // The subtitle is only assigned when the title had a parenthesized part.
            productDetailTitle?.let { holder.subtitleText.text = it }

            var purchaseApplied = false
            if (purchase != null) {
                purchaseApplied = true
            }

            if (product.description.isNotBlank()) {
                holder.descriptionText.text = product.description
                // The accessibility text is the description with the subscription or one-time
                // suffix string appended directly, with no separator added.
                val description = buildString {
                    append(product.description)
                    val purchaseTypeSuffix = if (product.productType == BillingClient.ProductType.SUBS) {
                        R.string.shop_subscription
                    } else {
                        R.string.shop_one_time_purchase
                    }
                    append(context.getString(purchaseTypeSuffix))
                }

                holder.descriptionText.contentDescription = description
            }

            // An unpurchased row shows its formatted price in statusText, while a purchased row
            // hides that text and shows the badge instead.
            if (!purchaseApplied) {
                holder.statusText.text = ProductHelper.formatPrice(product)
                holder.statusText.visibility = View.VISIBLE
                holder.badgeImage.visibility = View.GONE
            } else {
                holder.statusText.visibility = View.GONE
                holder.badgeImage.visibility = View.VISIBLE
            }

            val priceLabel = if (purchaseApplied) {
                // purchaseApplied is a separate flag, so purchase is checked for null again before
                // its time is read. A negative purchaseTime falls back to the plain "purchased"
                // label, and unpurchased rows show the product type label.
                if (purchase != null && purchase.purchaseTime >= 0L) {
                    context.getString(R.string.shop_purchased_at,
                            dateFormatter.formatRelative(purchase.purchaseTime))
                }
                else
                    context.getString(R.string.shop_purchased)
            }
            else {
                ProductHelper.getProductTypeLabel(context, product)
            }
            holder.priceText.text = priceLabel


            holder.itemView.setOnClickListener {
                onItemClicked(item, it)
            }

            if (animate) {
                // Moving to a higher position than the last bind, as when scrolling down, slides
                // the row up from the bottom; otherwise it drops down from the top.
                val animationId = if (position > previousPosition)
                    AnimR.anim.up_from_bottom
                else
                    AnimR.anim.down_from_top
                val animation = AnimationUtils.loadAnimation(context, animationId)
                holder.itemView.startAnimation(animation)
            }

            previousPosition = position
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ProductViewHolder {
            return ProductViewHolder(inflater.inflate(R.layout.billing_shop_product, parent, false))
        }

        /**
         * Stops any running row animation when the view leaves the window, so a reused view does
         * not carry it on.
         */
        override fun onViewDetachedFromWindow(holder: ProductViewHolder) {
            super.onViewDetachedFromWindow(holder)
            clearItemAnimation(holder)
        }

        private fun clearItemAnimation(holder: ProductViewHolder) {
            if (animate) {
                holder.itemView.clearAnimation()
            }
        }

        override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
            bindItem(holder, position)
        }
        fun setListener(listener: PurchaseListener?) {
            this.listener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "no_title" key is optional; when it is absent, noTitle stays false.
        arguments?.run {
            if (containsKey("no_title"))
                noTitle = getBoolean("no_title")
        }

        // error() throws IllegalStateException, so the fragment cannot be created without a
        // BillingManager.
        billingManager = BillingManager.getValue(requireContext())
            ?: error("No connection to store!")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requestFeature is called on the new dialog before onCreateView supplies its content,
        // which is the order the window requires.
        return super.onCreateDialog(savedInstanceState).apply {
            if (noTitle) {
                window?.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title only shows when FEATURE_NO_TITLE was not requested in onCreateDialog.
        dialog?.setTitle(R.string.shop_dialog_title)
        val v = inflater.inflate(R.layout.billing_dialog_shop, container, false)
        viewFlipper = v.findViewById(R.id.shop_viewflipper)
        stateText = v.findViewById(R.id.shop_state_text)


        val retryButton = v.findViewById<Button>(R.id.shop_list_retry_button)
        retryButton.setOnClickListener{ onRetryClick(it) }

        // The list uses the platform id android.R.id.list and a vertical LinearLayoutManager.
        recyclerView = v.findViewById<RecyclerView>(android.R.id.list).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
        }
        emptyView = v.findViewById(R.id.empty_list_text)
        if (billingManager == null) {
            showMessageRes(R.string.shop_no_links_error)
        }
        return v
    }
    /**
     * Reloads on every resume, so purchase states are queried again when the user returns, for
     * example after a purchase flow.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }
}
