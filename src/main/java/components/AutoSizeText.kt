/*
 * Shows text that shrinks one sp per layout pass until it fits within maxLines and its bounds, or
 * until it reaches minFontSize. Each overflowing layout lowers size, which is state, so the Text
 * recomposes and lays out again. The text stays invisible until a pass either fits or gives up, so
 * the intermediate sizes are never drawn.
 */
package components

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.takeOrElse

@Composable
fun AutoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    minFontSize: TextUnit = 10.sp,
    fontWeight: FontWeight? = null,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    maxLines: Int = 1,
    style: TextStyle = LocalTextStyle.current
) {
    // Both states reset when text or fontSize changes, restarting the shrink from fontSize, or
    // from the style's size when fontSize is unspecified.
    var size by remember(text, fontSize) { mutableStateOf(fontSize.takeOrElse { style.fontSize }) }
    // This stays false during the shrinking passes; it is set once the final size is known.
    var drawText by remember(text, fontSize) { mutableStateOf(false) }
    Text(
        text = text,
        modifier = modifier.drawWithContent {
            // The text is still measured and laid out while hidden; only drawing is skipped.
            if (drawText) {
                drawContent()
            }
        },
        color = color,
        fontSize = size,
        fontWeight = fontWeight,
        textDecoration = textDecoration,
        textAlign = textAlign,
        lineHeight = lineHeight,
        overflow = TextOverflow.Clip,
        maxLines = maxLines,
        onTextLayout = { result ->
            if (result.hasVisualOverflow) {
                // Example with 14sp and minFontSize 10sp: if it overflows at 14, 13 and 12 but
                // fits at 11, it is drawn at 11. If it still overflows at 10, it is drawn clipped
                // at 10.
                if (size > minFontSize)
                    size = (size.value - 1).sp
                else
                    drawText = true
            }
            else
                drawText = true
        },
        style = style
    )
}
