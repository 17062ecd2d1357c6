/*
 * Wraps a Play BillingClient for which this helper is the purchase, connection and product-details
 * listener. init connects at construction, and when setup succeeds one product query goes out per
 * ProductId. Each successful answer is kept in productDetails and passed on. launchPurchase opens
 * the store flow, and the result arrives in onPurchasesUpdated, which acknowledges new purchases
 * and reports them by matching ids against the loaded products.
 */
package billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * Connects to Play billing, loads the products of [ProductId] and runs their purchases.
 * [onProductsUpdated] receives each loaded batch of products; [onPurchasesUpdated] receives the
 * products of a completed purchase update. When billing is unavailable neither is called.
 */
class BillingHelper(
    context: Context,
    private val activity: Activity,
    private val logPurchase: (String, List<ProductDetails>) -> Unit,
    private val onProductsUpdated: (List<ProductDetails>) -> Unit,
    private val onPurchasesUpdated: (List<ProductDetails>?) -> Unit,
) : PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {

    /** The products offered on the pay screen, with their store ids and product types. */
    enum class ProductId(val id: String, val type: String) {
        /**
         * ESPRESSO is a subscription and PIZZA a one-time product; the type picks the query and
         * whether an offer token is set.
         */
        ESPRESSO("espresso", BillingClient.ProductType.SUBS),
        PIZZA("pizza", BillingClient.ProductType.INAPP),
    }

    /** Every product loaded so far, to find the products of a purchase update. */
    private val productDetails: MutableList<ProductDetails> = ArrayList()

    /**
     * Pending purchases are enabled for one-time products, so a PIZZA payment can arrive in
     * PENDING state; onPurchasesUpdated skips those.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        // Building the helper starts everything; the callbacks below run later on the billing
        // client's answers.
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        logPurchase("onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}", productDetails)
        // A failed setup stops here, so no products load and neither callback runs.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }
        // Subscriptions and one-time products are queried apart, one query per product type.
        for (product in ProductId.entries) {
            val params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product.id)
                            .setProductType(product.type)
                            .build()
                    )
                )
                .build()
            billingClient.queryProductDetailsAsync(params, this)
        }
    }

    /**
     * Nothing reconnects here; products already loaded stay in productDetails.
     */
    override fun onBillingServiceDisconnected() {
        logPurchase("onBillingServiceDisconnected", productDetails)
    }

    override fun onProductDetailsResponse(billingResult: BillingResult, detailsList: List<ProductDetails>) {
        logPurchase("onProductDetailsResponse: ${billingResult.responseCode}", detailsList)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }
        // Runs once per answered query, so onProductsUpdated gets a batch of at most one product
        // per call; failed answers are dropped.
        productDetails.addAll(detailsList)
        onProductsUpdated(detailsList)
    }

    /** Starts the store's purchase flow for one product; the result comes to onPurchasesUpdated. */
    fun launchPurchase(details: ProductDetails) {
        // A one-time product has no subscription offers, so it is bought without an offer token.
        val paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
        // A subscription is bought through one of its offers, here the first.
        details.subscriptionOfferDetails?.firstOrNull()?.let { paramsBuilder.setOfferToken(it.offerToken) }
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(paramsBuilder.build()))
            .build()
        // launchBillingFlow reports only whether the flow could open; the purchase itself comes
        // back to onPurchasesUpdated.
        val result = billingClient.launchBillingFlow(activity, flowParams)
        logPurchase("launchBillingFlow: ${result.responseCode}", listOf(details))
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        logPurchase("onPurchasesUpdated: ${billingResult.responseCode} $purchases", productDetails)
        // A cancelled or failed purchase changes nothing.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            return
        }
        // Only PURCHASED entries count; pending ones are neither acknowledged nor reported.
        val bought = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        // Play refunds a purchase that is not acknowledged within three days.
        for (purchase in bought.filter { !it.isAcknowledged }) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // Acknowledging is asynchronous and its result is only logged, so the callback below
            // runs before any acknowledgement answers.
            billingClient.acknowledgePurchase(params) { result ->
                logPurchase("acknowledgePurchase: ${result.responseCode}", productDetails)
            }
        }
        // A purchase is matched to loaded products by id, so a product whose details never loaded
        // is left out; with no match the callback gets an empty list, never null from this code.
        onPurchasesUpdated(productDetails.filter { details -> bought.any { details.productId in it.products } })
    }
}
