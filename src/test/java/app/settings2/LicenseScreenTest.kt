/*
 * A Robolectric Compose test of LicenseScreenHost. The screen must show the licence title, load
 * the bundled asset page into a WebView, and call onBack when Back is clicked.
 */
package app.settings2

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicenseScreenTest {
    /**
     * Not annotated as a rule, so it runs only inside the chain, after registerHost has made
     * ComponentActivity startable.
     */
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    /** The host activity is registered with the package manager before the compose rule starts it. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(registerHost(ComponentActivity::class.java)).around(composeRule)

    /**
     * Searches depth-first, children in index order, and returns the first WebView under the view,
     * or null.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun showsTheBundledLicencePageAndGoesBack() {
        var back = false
        composeRule.setContent { LicenseScreenHost(onBack = { back = true }) }

        composeRule.onNodeWithText("Third-party licences").assertIsDisplayed()
        val webView = findWebView(composeRule.activity.window.decorView)!!
        // The shadow records the last URL passed to load, so this checks what was requested and
        // not what was rendered.
        assertEquals("file:///android_asset/th_license.html", shadowOf(webView).lastLoadedUrl)
        // The page must also exist in the assets and be non-empty.
        assertTrue(composeRule.activity.assets.open("th_license.html").use { it.available() > 0 })

        composeRule.onNodeWithContentDescription("Back").performClick()
        assertTrue(back)
    }
}
