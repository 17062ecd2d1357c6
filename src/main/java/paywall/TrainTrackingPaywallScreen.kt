/*
 * Renders a full-screen paywall that lists the benefits of upgrading and offers two ways out: a
 * primary button that starts PayActivity and a secondary one that just dismisses. Both buttons and
 * the system back gesture end in the caller's onBack lambda, so the caller alone decides how the
 * paywall is removed. The layout is one column: a coloured header bar, an illustration, a heading,
 * a description, a list of PaywallBenefit rows, and the action buttons held at the bottom by a
 * weighted spacer. Every visible string comes from resources.
 */
package paywall

import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import lsk.rl.delaypkp.R
import lsk.rl.delaypkp.presentation.activity.PayActivity

/**
 * Stateless screen whose only reported outcome is onBack, which can come from back navigation,
 * from the dismiss button, or right after the purchase screen is started.
 */
@Composable
fun TrainTrackingPaywallScreen(
    onBack: () -> Unit,
) {
    // Read during composition so the click lambda below can start an activity, because that lambda
    // runs later, outside composition, where LocalContext cannot be read.
    val context: Context = LocalContext.current
    // Intercepts the system back press while this screen is composed, so back goes through onBack
    // instead of the default dispatcher behaviour.
    BackHandler {
        onBack()
    }
    // Zero content insets stop the Scaffold from padding for system bars, so paddingValues adds no
    // inset space and each child handles insets itself.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(
                    color = MaterialTheme.colorScheme.background,
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Modifier order matters here: background before statusBarsPadding paints the status
            // bar area in the primary colour too, and the 12dp padding comes after, so it sits
            // inside the inset.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary)
                    .statusBarsPadding()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An unspecified tint keeps the drawable's own colours instead of recolouring it
                // with the content colour.
                Icon(
                    painter = painterResource(id = R.drawable.train),
                    contentDescription = null,
                    modifier = Modifier
                        .size(30.dp)
                        .padding(
                            top = 2.dp,
                            end = 5.dp,
                        ),
                    tint = Color.Unspecified,
                )
                Text(
                    text = stringResource(R.string.paywall_title),
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Spacer(
                modifier = Modifier.height(32.dp),
            )
            Image(
                painter = painterResource(id = R.drawable.notifications_active),
                contentDescription = null,
                modifier = Modifier.size(80.dp),
            )
            Spacer(
                modifier = Modifier.height(24.dp),
            )
            Text(
                text = stringResource(R.string.paywall_heading),
                modifier = Modifier.padding(horizontal = 24.dp),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(
                modifier = Modifier.height(16.dp),
            )
            Text(
                text = stringResource(R.string.paywall_description),
                modifier = Modifier.padding(horizontal = 32.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(
                modifier = Modifier.height(32.dp),
            )
            // spacedBy places 12dp only between benefit rows, not before the first row or after
            // the last one.
            Column(
                modifier = Modifier.padding(horizontal = 32.dp),
                verticalArrangement = Arrangement.spacedBy(
                    12.dp
                ),
            ) {
                PaywallBenefit(
                    text = stringResource(R.string.paywall_benefit_tracking),
                )
                PaywallBenefit(
                    text = stringResource(R.string.paywall_benefit_no_ads),
                )
                PaywallBenefit(
                    text = stringResource(R.string.paywall_benefit_support),
                )
            }
            // The weight takes all vertical space left in the column, which pushes both buttons to
            // the bottom; on a short screen it can shrink to zero height.
            Spacer(
                modifier = Modifier.weight(1f),
            )
            // Opens the purchase screen and leaves the paywall
            Button(
                onClick = {
                    context.startActivity(
                        Intent(context, PayActivity::class.java)
                    )
                    onBack()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                ),
            ) {
                // The 8dp vertical padding on the label makes the primary button taller than the
                // outlined one below it.
                Text(
                    text = stringResource(R.string.paywall_upgrade_button),
                    modifier = Modifier.padding(vertical = 8.dp),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // Dismisses without buying, and because it passes onBack directly, the result is the
            // same as a back press.
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 24.dp,
                        vertical = 12.dp,
                    ),
            ) {
                Text(
                    text = stringResource(R.string.paywall_not_now),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(
                modifier = Modifier.height(24.dp),
            )
        }
    }
}

/**
 * Draws one benefit line as a bold marker glyph in the primary colour, followed by the given text;
 * internal visibility lets other code in the same module reuse it.
 */
@Composable
internal fun PaywallBenefit(
    text: String,
) {
    // Vertical centring keeps the titleMedium marker lined up with the smaller bodyMedium text
    // beside it.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // End padding of 12dp keeps a fixed gap between the marker and the benefit text on every
        // row.
        Text(
            text = "\u2713",
            modifier = Modifier.padding(end = 12.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
