/*
 * Shows a license page bundled with the app inside a Compose screen. LicenseScreenHost only
 * forwards the back callback to LicenseScreen. LicenseScreen builds a Scaffold whose top bar takes
 * its title and back-icon content from LicenseScreenSingletons, and whose body hosts a WebView.
 * The WebView is created once in the factory and loaded from the app's assets. The update block
 * reloads the same asset path whenever it runs.
 */
package app.settings2

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun LicenseScreenHost(onBack: () -> Unit) {
    LicenseScreen(onBack = onBack)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LicenseScreen(onBack: () -> Unit) {
    val context: Context = LocalContext.current

    // The padding the Scaffold passes to content is applied to the WebView, so the page starts
    // below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = LicenseScreenSingletons.titleLambda,
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                        content = LicenseScreenSingletons.backIconLambda,
                    )
                },
            )
        },
        content = { paddingValues ->
            AndroidView(
                factory = { it ->
                    WebView(context).apply {
                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing URLs to another app.
                        webViewClient = WebViewClient()
                        loadUrl("file:///android_asset/th_license.html")
                    }
                },
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                update = { it -> it.loadUrl("file:///android_asset/th_license.html") },
            )
        },
    )
}
