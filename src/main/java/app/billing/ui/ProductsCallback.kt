/*
 * Reports a product query as either an error text or a nullable product list.
 */
package app.billing.ui

interface ProductsCallback {
    fun onError(errMsg: String)
    fun onSuccess(products: List<ProductWithPurchase>?)
}
