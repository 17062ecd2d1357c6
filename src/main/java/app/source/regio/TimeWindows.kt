/*
 * Builds the UTC start and end instants of the board query window around the current time in the
 * given zone.
 */
package app.source.regio

import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

// Berechnet ein Zeitfenster um jetzt.
object TimeWindows {
    fun currentWindow(
        timeZone: String,
        arrivals: Boolean,
        durationInMinutes: Long = 60,
    ): Pair<String, String> {
        val now = ZonedDateTime.now(ZoneId.of(timeZone))
        // With the default 60 minutes, departures cover now to now+60 and arrivals cover now-60 to
        // now+60.
        val start   = if (arrivals) now.minusMinutes(60) else now
        val end     = if (arrivals)
            (start.plusMinutes(60+durationInMinutes))
        else
            start.plusMinutes(durationInMinutes)
        return DateTimeFormatter.ISO_INSTANT
            .format(start.withZoneSameInstant(ZoneOffset.UTC)) to
                DateTimeFormatter.ISO_INSTANT
                    .format(end.withZoneSameInstant(ZoneOffset.UTC))
    }
}
