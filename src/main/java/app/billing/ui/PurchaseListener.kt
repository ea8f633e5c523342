/*
 * Receives the selected ProductWithPurchase through onProductSelected.
 */
package app.billing.ui

interface PurchaseListener {
    fun onProductSelected(productDetailsAndPurchase: ProductWithPurchase)
}
