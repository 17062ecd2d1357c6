/*
 * Lists ad-removal products from Google Play Billing through BillingHelper and reacts to
 * purchases. onCreate inflates the layout, finds the list view, and builds BillingHelper with
 * three callbacks. Loaded products are appended to products and rebound into a fresh adapter, and
 * a row tap launches the purchase flow for the matching product. A purchase update sets the Main
 * ad flags, saves the ad settings to the DataStore, and shows a dialog whose dismissal closes the
 * screen.
 */
package lsk.rl.delaypkp.presentation.activity

import android.os.Bundle
import android.util.Log
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.ProductAdapter
import adapter.ProductItem
import billing.BillingHelper
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import app.settings.AppSettings
import app.strings.LongText
import app.util.DarkMode
import app.util.DialogHelper
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.launch
import lsk.rl.delaypkp.R

class PayActivity : AppCompatActivity() {

    /**
     * Null until onCreate finds the view, which is why bindProductList uses safe calls.
     */
    var recyclerView: RecyclerView? = null
    var billingHelper: BillingHelper? = null
    /**
     * Accumulates across load callbacks. addAll does not deduplicate, so a repeated delivery of
     * the same products appends them again.
     */
    val products: MutableList<ProductDetails> = ArrayList()

    /**
     * Passed to BillingHelper as its logging callback. It concatenates fixed text with the event
     * name and the product list.
     */
    private fun logPurchaseEvent(event: String, data: List<ProductDetails>) {
        Log.d(this::class.java.simpleName, LongText.format(-10019015302214L) + event + LongText.format(-10173634124870L) + data)
    }

    private fun onProductsLoaded(detailsList: List<ProductDetails>) {
        Log.d(this::class.java.simpleName, LongText.format(-10272418372678L) + detailsList)
        // Posted to the UI thread so that products and the RecyclerView are changed only there.
        runOnUiThread { addProducts(detailsList) }
    }

    private fun addProducts(detailsList: List<ProductDetails>) {
        products.addAll(detailsList)
        bindProductList()
    }

    /**
     * Null and empty both count as no purchases. An empty list sets isDisplayAd true,
     * isDisplayAdByBilling false, showAds true and boughtRemoveAds false. The dialog is shown on
     * every call, whatever the list holds.
     */
    private fun onPurchasesUpdated(purchaseList: List<ProductDetails>?) {
        val showAds = purchaseList == null || purchaseList.isEmpty()
        Main.isDisplayAd.set(showAds)
        Main.isDisplayAdByBilling.set(!showAds)

        val hasPurchases = purchaseList != null && purchaseList.isNotEmpty()
        // The DataStore writes are suspend calls, so they run in lifecycleScope rather than on the
        // calling thread.
        lifecycleScope.launch {
            AppSettings.saveSetting(this@PayActivity, AppSettings.showAdsKey, !hasPurchases)
            AppSettings.saveSetting(this@PayActivity, AppSettings.boughtRemoveAdsKey, hasPurchases)
        }

        runOnUiThread { showPurchaseSuccessDialog() }
    }

    private fun showPurchaseSuccessDialog() {
        DialogHelper.showMessageWithCallback(
            this,
            getString(R.string.information),
            getString(R.string.success_bought_ad_free),
            ::onSuccessDialogDismissed
        )
    }

    /**
     * Matches the callback shape DialogHelper expects. The action is ignored, and any button
     * dismisses the dialog and closes the activity.
     */
    private fun onSuccessDialogDismissed(
        dialog: MaterialDialog,
        action: DialogAction
    ) {
        dialog.dismiss()
        finish()
    }

    /**
     * position indexes purchaseList, which is built in step with adapterList, so row n maps to
     * product n.
     */
    private fun onProductClicked(detailsList: List<ProductDetails>, position: Int) {
        billingHelper?.launchPurchase(detailsList[position])
    }

    /**
     * Each callback is a function reference, so BillingHelper calls straight back into this
     * activity's private methods.
     */
    fun setupBillingHelper() {
        billingHelper = BillingHelper(
            context = this,
            activity = this,
            logPurchase = ::logPurchaseEvent,
            onProductsUpdated = ::onProductsLoaded,
            onPurchasesUpdated = ::onPurchasesUpdated
        )
    }

    /**
     * Products whose id is neither ESPRESSO nor PIZZA are skipped in both lists, which keeps the
     * two lists aligned.
     */
    fun bindProductList() {
        val adapterList = ArrayList<ProductItem>()
        val purchaseList = ArrayList<ProductDetails>()
        for (product in products) {
            when (product.productId) {
                BillingHelper.ProductId.ESPRESSO.id -> {
                    val name = getString(R.string.coffee_avg)
                    val label = getString(R.string.monthly_fee)
                    // For a subscription, the shown price is the first offer's first pricing
                    // phase. It is null if any link in that chain is missing.
                    val price = product
                        .subscriptionOfferDetails
                        ?.get(0)
                        ?.pricingPhases
                        ?.pricingPhaseList
                        ?.get(0)
                        ?.formattedPrice
                    adapterList.add(
                        ProductItem(R.drawable.coffee_small, name, label, price)
                    )
                    purchaseList.add(product)
                }

                BillingHelper.ProductId.PIZZA.id -> {
                    val name = getString(R.string.pizza_pinapple)
                    val label = getString(R.string.fee_one_time)
                    // For a one-time product, the price comes from the single one-time offer and
                    // may be null.
                    val price = product
                        .oneTimePurchaseOfferDetails
                        ?.formattedPrice
                    adapterList.add(
                        ProductItem(R.drawable.pizza, name, label, price)
                    )
                    purchaseList.add(product)
                }
            }
        }
        // The lambda captures this call's purchaseList, so a later rebind gives the new adapter a
        // new mapping.
        val onClick = { pos: Int -> onProductClicked(purchaseList, pos) }
        val adapter = ProductAdapter(adapterList, onClick)
        // Every call installs a new layout manager and adapter, replacing the previous ones.
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DarkMode.applyDarkMode(this)
        val color = ContextCompat.getColor(this, R.color.orange)
        enableEdgeToEdge(SystemBarStyle.dark(color), SystemBarStyle.dark(color))
        setContentView(R.layout.activity_pay)
        recyclerView = findViewById(R.id.items)
        // Billing is set up last, so recyclerView already exists when any product callback binds
        // the list.
        setupBillingHelper()
    }
}
