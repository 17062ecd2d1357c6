/*
 * Shows a blocking wait overlay: a full-screen box that swallows taps holds a card with a scene
 * where a train bobs up and down while two houses slide from right to left past it. WaitLayout
 * builds the overlay and card, AnimatedTrainScene reserves a bottom-aligned strip, and
 * AnimatedTrainImage runs one infinite transition whose three float values drive the offsets of
 * the three images.
 */
package components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import lsk.rl.delaypkp.R

@Composable
fun WaitLayout() {
    // The clickable with an empty handler consumes every tap on the overlay, so clicks never reach
    // the UI drawn beneath it.
    Box(
        modifier = Modifier.fillMaxSize().fillMaxHeight().clickable {
            // Prevent interactions with underlying UI
        }.padding(10.dp),
        contentAlignment = Alignment.Center
    ) {
        // Padding comes after the size, so it eats into the 300dp by 150dp card, leaving content
        // 290dp by 145dp.
        Card(
            modifier = Modifier.width(300.dp).height(150.dp).padding(horizontal = 5.dp).padding(bottom = 5.dp),
            elevation = CardDefaults.cardElevation(1.dp),
            shape = MaterialTheme.shapes.medium,
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHighest),
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AnimatedTrainScene()
            }
        }
    }
}

@Composable
fun AnimatedTrainScene() {
    // BottomCenter puts every image centred on the bottom edge before its own offset moves it.
    Box(
        modifier = Modifier.fillMaxWidth()
            .padding(bottom = 16.dp)
            .height(120.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        AnimatedTrainImage()
    }
}

/**
 * All three values share one transition's clock but repeat independently at their own durations.
 */
@Composable
fun AnimatedTrainImage() {
    // The house offsets scale by this fixed width, not by a measured one: houseX going from 1 to
    // -1 moves the first house from 320dp right of centre to 320dp left over 7000ms, while the far
    // house covers the same 640dp in 3000ms.
    val screenWidth = 320.dp

    // One transition drives the train and both houses
    val trainTransition = rememberInfiniteTransition("trainAnim")

    // Train Y animation
    val trainY by trainTransition.animateFloat(
        initialValue = 0f,
        targetValue = 7f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(200, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            ),
        label = "trainY"
    )
    
    // First house X animation
    val houseX by trainTransition.animateFloat(
        initialValue = 1f,
        targetValue = -1f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(7000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
        label = "houseX"
    )

    // Second house X animation
    val farHouseX by trainTransition.animateFloat(
        initialValue = 1f,
        targetValue = -1f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(3000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
        label = "houseX"
    )

    // Restart mode makes the house jump back to +320dp after reaching -320dp.
    Image(
        painter = painterResource(R.drawable.house1),
        contentDescription = null,
        modifier = Modifier.size(25.dp).offset(
            x = houseX * screenWidth
        )
    )
    // trainY goes 0 to 7 in 200ms and back, so the train dips up to 7dp every 400ms; it is drawn
    // after house1, so it covers that house.
    Image(
        painter = painterResource(R.drawable.train_anim),
        contentDescription = null,
        modifier = Modifier.offset(
            y = trainY.dp
        )
    )
    // Drawn last, so this house passes in front of the train, 20dp lower than the others.
    Image(
        painter = painterResource(R.drawable.house2),
        contentDescription = null,
        modifier = Modifier.offset(y = 20.dp).offset(
            x = screenWidth * farHouseX
        )
    )
}
