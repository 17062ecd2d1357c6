/*
 * Puts an adaptive anchored banner ad across the full screen width, with a surface-coloured strip
 * under it as tall as the bottom navigation-bar inset. AdsBanner computes the ad size from the
 * current width and orientation and builds the platform AdView through createAdView.
 * rememberAdBannerHeight gives other layouts the banner's height without the inset, so they can
 * reserve room for it.
 */
package components

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import lsk.rl.delaypkp.R

/**
 * adUnitId is a string resource id, not the unit string itself; createAdView resolves it against
 * the view's context.
 */
@Composable
fun AdsBanner(modifier: Modifier = Modifier, @StringRes adUnitId: Int = R.string.banner_ad_unit_id) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val width = configuration.screenWidthDp
    val orientation = configuration.orientation

    // The size is recomputed only when the width or orientation changes, for example when rotating
    // the device changes screenWidthDp.
    val adSize = remember(width, orientation) {
        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width)
    }
    // This is the bottom system navigation-bar inset, not the ad's height; it is zero when no such
    // inset applies.
    val actualBannerHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Same adSize.height on the same inputs as rememberAdBannerHeight, so both heights
        // match. Keep them in sync.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(adSize.height.dp),
            contentAlignment = Alignment.Center
        ) {
            // recreate the ad view when the screen width changes
            key(width) {
                // The factory runs once per key. onRelease destroys the AdView when it leaves
                // composition or when a new width replaces it, so the old view stops its ad work.
                AndroidView(
                    factory = { ctx -> createAdView(adSize, adUnitId, ctx) },
                    modifier = Modifier.fillMaxSize(),
                    onRelease = { it.destroy() }
                )
            }
        }

        // Fills the navigation-bar area below the ad with the theme surface colour, so the banner
        // sits above the system bar.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(actualBannerHeight)
                .background(MaterialTheme.colorScheme.surface)
        )
    }
}

/**
 * The size and unit id are set before loadAd, because the ads SDK needs both before a request
 * starts.
 */
fun createAdView(adSize: AdSize, adUnitId: Int, ctx: Context): AdView {
    return AdView(ctx).apply {
        setAdSize(adSize)
        this.adUnitId = ctx.getString(adUnitId)
        loadAd(AdRequest.Builder().build())
    }
}

@Composable
fun rememberAdBannerHeight(): Dp {
    // In previews this returns a fixed 50dp without calling the ads SDK.
    if (LocalInspectionMode.current) {
        return 50.dp
    }

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val width = configuration.screenWidthDp
    val orientation = configuration.orientation

    // The result leaves out the navigation-bar strip that AdsBanner adds below the ad.
    return remember(width, orientation) {
        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width).height.dp
    }
}
