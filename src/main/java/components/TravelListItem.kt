/*
 * Renders one connection as a clickable card row with four columns: time with note and delay, a
 * colored category label, destination with code, and platform. The isDeparture flag chooses
 * whether the departure or arrival time, note and delay are shown. The category color comes from
 * the active timetable source's delay resolver, or from FallbackColorResolver when there is none.
 * In dark mode, isColorDark replaces any resolved color that would be too dark to read with light
 * grey.
 */
package components

import model.ConnectionInfo
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lsk.rl.delaypkp.R
import app.api.ApiProvider
import theme.LocalIsDark

@Composable
fun TravelListItem(
    item: ConnectionInfo,
    isDeparture: Boolean,
    onClick: () -> Unit = {}
) {
    Card (
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // Worked cases. With code "IC123" and no name, the regex splits it into category "IC" and
        // code "123". With name "Express" and code "IC123", nothing is split, so the category is
        // "IC123" and the code is "Express". With code "IC" and no name, the regex needs digits
        // and fails, so both fields show "IC".
        val name = item.name
        val fullCode = item.code
        // The code is only split into category and number when no separate name is given.
        val parts = if ((name == null || name.isBlank()) && fullCode != null) {
            "^([A-Za-z]+)(\\d+)$".toRegex().find(fullCode)
        } else null
        val category = parts?.groupValues?.get(1) ?: fullCode  // fallback: show full code
        val code = parts?.groupValues?.get(2) ?: (name?.takeIf { it.isNotBlank() } ?: fullCode)
        val time = if (isDeparture) item.departureTime else item.arrivalTime
        val note = if (isDeparture) item.departureNote else item.arrivalNote
        val delay = if (isDeparture) item.departureDelay else item.arrivalDelay
        // This string is always built, even when delay is null, but it is only rendered inside
        // delay?.let below.
        val delayString = "+$delay min."
        val destination = item.destination
        val platform = item.platform
        val isDark = LocalIsDark.current
        // The lookup runs on each recomposition. The fallback covers both a missing timetable
        // source and a source whose delayResolver() returns null.
        val colorResolver = ApiProvider.getTimetableSource()?.delayResolver()
            ?: FallbackColorResolver(isDark)

        Row (modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column (
                modifier = Modifier
            ) {
                time?.let {
                    // The time is struck through whenever a delay value exists, even if no note is
                    // present, so the replacement text may not appear.
                    Text(
                        modifier = Modifier,
                        text = it,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 20.sp,
                        textDecoration = if (delay != null) TextDecoration.LineThrough else TextDecoration.None,
                        maxLines = 1
                    )
                }
                note?.let {
                    Text(
                        modifier = Modifier,
                        text = it,
                        color = Color(0xFFD32F2F),
                        fontSize = 17.sp,
                        maxLines = 1
                    )
                    // This block is nested inside note?.let, so the delay line shows only when a
                    // note is also present.
                    delay?.let {
                        Text(
                            modifier = Modifier,
                            text = delayString,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                            maxLines = 1
                        )
                    }
                }

            }

            Spacer(Modifier.width(8.dp))

            // The 60.dp cap keeps long category codes from taking space from the destination.
            // AutoSizeText shrinks the label from 22sp down to 12sp to fit.
            Column(
                modifier = Modifier
                    .widthIn(max = 60.dp)
            ) {
                category?.let {  // show category if present, full code otherwise
                    val rawColor = colorResolver.colorFor(it).color
                    // If the resolver returns opaque black in dark mode, its luminance is 0, which
                    // is below 0.2, so it is drawn as B0B0B0 grey. A light resolved color keeps
                    // its own value.
                    val finalColor = if (isDark && isColorDark(rawColor)) {
                        Color(0xFFB0B0B0)
                    } else {
                        Color(rawColor)
                    }
                    AutoSizeText(
                        text = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = 3.dp),
                        color = finalColor,
                        fontSize = 22.sp,
                        minFontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Start,
                        maxLines = 1
                    )
                }
            }

            Spacer(Modifier.width(8.dp))

            // weight(1f) gives this column all the row width left after the time, category and
            // platform columns, so long destinations wrap here, up to four lines.
            Column(
                modifier = Modifier
                    .padding(end = 4.dp)
                    .weight(1f)
            ) {
                destination?.let {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 18.sp,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                code?.let {
                    Text(
                        modifier = Modifier,
                        text = it,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Spacer(Modifier.width(8.dp))

            Column (
                modifier = Modifier
            ) {
                platform?.let {  // hide entire block if null
                    Text(
                        modifier = Modifier,
                        text = stringResource(R.string.platform),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        modifier = Modifier,
                        text = it,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 20.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Reads only the red, green and blue bytes of an ARGB int and ignores alpha. It weights them with
 * the Rec. 601 luma coefficients and calls the color dark when the normalized result is below 0.2.
 */
fun isColorDark(color: Int): Boolean {
    val red = (color shr 16 and 0xFF)
    val green = (color shr 8 and 0xFF)
    val blue = (color shr 0 and 0xFF)
    // Worked values: grey 0x404040 gives 64/255 ≈ 0.25, so not dark. 0x202020 gives about 0.125,
    // so dark. Pure blue gives 0.114, so dark. Pure red gives 0.299, so not dark.
    val luminance = (0.299 * red + 0.587 * green + 0.114 * blue) / 255
    return luminance < 0.2 // Threshold to determine darkness
}
