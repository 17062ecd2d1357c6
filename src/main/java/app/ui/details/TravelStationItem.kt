/*
 * Draws one stop of a journey as a card row with a coloured status dot, the stop name, and arrival
 * and departure time columns. TravelStationItem parses the raw delay strings with
 * parseDelayMinutes and passes each time and delay to TimeColumn. TimeColumn shortens the time
 * with formatHourMinute and, when there is a non-zero delay, also shows the shifted time from
 * addMinutesToTime and the signed minute count.
 */
package app.ui.details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import model.StationInfo2
import app.transit.StationStatus
import components.AutoSizeText

import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * LateColor and EarlyColor colour the shifted time in TimeColumn, and EarlyColor also colours a
 * negative delay label; the last three colours are used only for the status dot.
 */
val LateColor = Color(0xFFD32F2F)
val EarlyColor = Color(0xFF339933)
val PassedColor = Color(0xFF4CAF50)
val CurrentColor = Color(0xFFE68817)
val UpcomingColor = Color(0xFF9E9E9E)

@Composable
internal fun TravelStationItem(
    station: StationInfo2,
    stationStatus: StationStatus
) {
    // parsowanie czasów na delay (minuty)
    val arrivalDelay = parseDelayMinutes(station.arrivalDelay)
    // Both delays are parsed before layout, so zero, blank or "---" values reach TimeColumn as
    // null and show only the plain time.
    val departureDelay = parseDelayMinutes(station.departureDelay)

    // This when has no else branch, so as an expression it compiles only if these three cases
    // cover every StationStatus.
    val backgroundColor = when (stationStatus) {
        StationStatus.PASSED -> PassedColor
        StationStatus.CURRENT -> CurrentColor
        StationStatus.UPCOMING -> UpcomingColor
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Wskaźnik statusu przystanku
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(backgroundColor)
            )

            // The weight makes the name take all width left over after the dot and the time
            // columns, so a long name wraps to two lines and is then cut with an ellipsis.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 12.dp, end = 8.dp)
            ) {
                // Nazwa przystanku
                Text(
                    text = station.stationName ?: "",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // Arrival time
            station.arrivalTime?.let {
                // A null arrivalDelay already means no shift to show, so both branches render the
                // same plain time in that case; the end padding keeps the arrival column apart
                // from the departure column.
                if (arrivalDelay != null) {
                    TimeColumn(
                        time = station.arrivalTime,
                        delay = arrivalDelay,
                        label = "prz.",
                        modifier = Modifier.padding(end = 8.dp)
                    )
                } else {
                    // brak delta lub delta 0
                    TimeColumn(
                        time = station.arrivalTime,
                        delay = null,
                        label = "prz.",
                        modifier = Modifier.padding(end = 8.dp)
                    )
                }
            }

            // Departure time
            station.departureTime?.let {
                if (departureDelay != null) {
                    // Departure is the last column in the row, so it gets no end padding; if
                    // departureTime is null nothing is drawn here.
                    TimeColumn(time = station.departureTime, delay = departureDelay, label = "odj.")
                } else {
                    TimeColumn(time = station.departureTime, delay = null, label = "odj.")
                }
            }
        }
    }
}

@Composable
fun TimeColumn(
    time: String?,
    delay: Int?,
    label: String,
    modifier: Modifier = Modifier
) {
    // A null time draws nothing at all, not even the label.
    time ?: return

    val formattedTime = formatHourMinute(time)
    // Zero is treated like a missing delay, so only a real shift switches to the three-line layout
    // below.
    val hasDelayInfo = delay != null && delay != 0

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.End
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            fontSize = 10.sp,
            lineHeight = 13.sp
        )
        // The repeated null check lets the compiler treat delay as a non-null Int inside this
        // branch.
        if (hasDelayInfo && delay != null) {
            AutoSizeText(
                text = formattedTime,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                minFontSize = 9.sp,
                textDecoration = TextDecoration.LineThrough,
                lineHeight = 15.sp,
                maxLines = 1
            )

            // The shifted time is computed from the full input string, e.g. "14:05:00" with delay
            // 7 gives "14:12"; negative delays use the early colour, positive ones the late
            // colour.
            AutoSizeText(
                text = addMinutesToTime(time, delay),
                color = if (delay < 0) EarlyColor else LateColor,
                fontSize = 14.sp,
                minFontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )

            // A negative Int already prints its minus sign, so only positive values get a "+",
            // e.g. -3 gives "-3 min." and 5 gives "+5 min.".
            Text(
                text = if (delay < 0) "$delay min." else "+$delay min.",
                color = if (delay < 0) EarlyColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                fontSize = 10.sp,
                lineHeight = 12.sp
            )
        } else {

            AutoSizeText(
                text = formattedTime,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                minFontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
        }
    }
}

/**
 * Pomocnicza funkcja która dodaje opóźnienie [minutes] dla [time] w formacie "HH:mm"
 */
fun addMinutesToTime(time: String, minutes: Int): String {
    return try {
        val formatter = DateTimeFormatter.ofPattern("HH:mm")
        // Only the hour and minute parts are kept, so "08:30:15" becomes "08:30"; a string without
        // a colon throws here and ends in the catch.
        val cleanedTime = time.split(":").let { "${it[0]}:${it[1]}" }
        // LocalTime wraps past midnight, e.g. "23:50" plus 15 gives "00:05"; a one-digit hour such
        // as "8:05" fails the "HH" pattern.
        LocalTime.parse(cleanedTime, formatter)
            .plusMinutes(minutes.toLong())
            .format(formatter)
    } catch (_: Exception) {
        // On any failure the input is returned unchanged, seconds included.
        time
    }
}

/**
 * Format "HH:mm:ss" -> "HH:mm"
 */
fun formatHourMinute(time: String): String {
    val parts = time.split(":")
    // "14:05:30" gives "14:05"; a string with no colon, e.g. "1405", is returned as is.
    return if (parts.size >= 2) "${parts[0]}:${parts[1]}" else time
}

/**
 * Parsuje delta (np. "+2min") i zwraca liczbę minut; null dla pustej wartości, "---" lub 0.
 */
fun parseDelayMinutes(deltaStr: String?): Int? {
    if (deltaStr.isNullOrBlank() || deltaStr == "---") return null
    // Removing "min" and dots turns "-3 min." into "-3" and "+2min" into "+2"; Kotlin's
    // toIntOrNull accepts a leading plus sign.
    val cleaned = deltaStr.replace("min", "").replace(".", "").trim()
    val minutes = cleaned.toIntOrNull()
    // Unparseable text and zero both give null, so callers never receive 0.
    return if (minutes != null && minutes != 0) minutes else null
}
