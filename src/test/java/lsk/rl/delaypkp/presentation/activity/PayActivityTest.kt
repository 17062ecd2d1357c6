/*
 * Robolectric tests of PayActivity's purchase screen, driven by calling its billingHelper
 * callbacks directly instead of talking to a store. One test checks the screen when billing never
 * answers. The other feeds one product and its purchase, then follows the ad switch, the saved
 * flags and the dialog that closes the screen. idle runs queued main-looper work, and waitFor
 * repeats it because the flags are written off the main thread.
 */
package lsk.rl.delaypkp.presentation.activity

import android.app.Dialog
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppSettings
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.runBlocking
import lsk.rl.delaypkp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The flags are written one after the other on DataStore's thread, resuming on the main looper. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Up to 300 rounds of idle plus a 10 ms sleep, about three seconds, before failing with
        // the name of the awaited condition.
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    /** ProductDetails has no public constructor; billing builds it from the store's JSON. */
    private fun pizzaDetails(): ProductDetails {
        // Reflection reaches the private one-argument constructor that takes the product JSON.
        val constructor = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
        constructor.isAccessible = true
        // priceAmountMicros is in millionths, so 5000000 is 5.00 EUR, matching the formatted
        // price.
        return constructor.newInstance(
            """{"productId":"pizza","type":"inapp","title":"Pizza","name":"Pizza","description":"",
               "skuDetailsToken":"token","oneTimePurchaseOfferDetails":
               {"priceAmountMicros":5000000,"priceCurrencyCode":"EUR","formattedPrice":"5,00 €"}}"""
        )
    }

    @Test
    fun opensUnpaidWithAnEmptyListWhenBillingIsUnavailable() {
        // With no product details delivered, the list never gets an adapter and products stays
        // empty.
        val activity = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        idle()
        val items = activity.findViewById<RecyclerView>(R.id.items)!!
        assertNull(items.adapter)
        assertTrue(activity.products.isEmpty())
    }

    @Test
    fun purchaseUpdateSavesTheFlagsAndTheDialogClosesTheScreen() {
        val activity = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        val helper = activity.billingHelper!!

        // A test's own call stands for the store: one product loaded, then its purchase.
        helper.onProductDetailsResponse(ok, listOf(pizzaDetails()))
        // One product delivered must give the list an adapter with exactly one row.
        idle()
        val items = activity.findViewById<RecyclerView>(R.id.items)!!
        assertEquals(1, items.adapter!!.itemCount)

        val purchase = Purchase("""{"productId":"pizza","purchaseState":1,"purchaseToken":"t","acknowledged":true}""", "")
        helper.onPurchasesUpdated(ok, mutableListOf(purchase))
        idle()

        // isDisplayAd changes at once, while the stored flags arrive later, so only the flags are
        // polled.
        assertFalse(Main.isDisplayAd.get())
        waitFor("show_ads off") { runBlocking { AppSettings.loadSetting(activity, AppSettings.showAdsKey) } == false }
        waitFor("bought_remove_ads on") { runBlocking { AppSettings.loadSetting(activity, AppSettings.boughtRemoveAdsKey) } == true }

        // The purchase also shows a MaterialDialog, and its positive button finishes the activity.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        (dialog as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        // isDisplayAd lives on Main and outlasts this test, so it is set back to true for the
        // tests that follow.
        Main.isDisplayAd.set(true)
    }
}
