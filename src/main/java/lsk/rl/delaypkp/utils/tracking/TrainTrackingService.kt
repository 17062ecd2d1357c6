/*
 * Runs a foreground service that follows one train toward a target station, polling
 * TrainTrackingRepository and keeping one notification with id 2001 up to date. The companion
 * start() passes the TrackingData and pro flag as extras. onStartCommand posts a loading
 * notification at once, saves the tracking state, then launches refreshLoop on the main-thread
 * scope while fetches run on the IO dispatcher. Each successful result rebuilds the title and text
 * from the matching stop, whose scheduled time plus parsed delay gives the shown time, and the
 * loop ends the service once the journey is finished or the target stop is passed. Dismissing the
 * ongoing notification sends an intent that reposts it, and onDestroy clears the stored tracked
 * train.
 */
package lsk.rl.delaypkp.utils.tracking

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lsk.rl.delaypkp.R
import lsk.rl.delaypkp.presentation.MainActivity
import tracking.TrackingData
import train.TrainPosition
import app.settings.TrainTrackingStore
import app.transit.StationStatus
import model.StationInfo2
import app.usage.UsageLimitManager

class TrainTrackingService : Service() {
    /**
     * Main dispatcher so notification updates run on the main thread; SupervisorJob keeps a
     * failing usage-count job from cancelling the refresh loop, and onDestroy cancels everything
     * launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var isProUser = false
    /**
     * Parameters of the current start, read by the repost action, by buildNotification for the
     * open intent and by onDestroy for the train id; null until the first valid start.
     */
    private var trackingParams: TrackingData? = null
    private var usageCountJob: Job? = null
    private var refreshJob: Job? = null
    /**
     * Delay and platform from the previous progress update, compared with the new ones to decide
     * whether the notification alerts again; onStartCommand does not reset them, so they carry
     * over to a new train.
     */
    private var lastDelayMinutes: Int? = null
    private var lastPlatform: String? = null

    companion object {
        /**
         * The extras keys here must match those read in onStartCommand; startForegroundService
         * requires the service to call startForeground soon, which onStartCommand does before any
         * network work.
         */
        fun start(context: Context, params: TrackingData, isProUser: Boolean) {
            val intent = Intent(context, TrainTrackingService::class.java).apply {
                putExtra("tracking_params", params)
                putExtra("is_pro_user", isProUser)
            }
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, TrainTrackingService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        Log.d("TrainTrackingService", "onDestroy")
        // Only the usage job is cancelled explicitly; scope.cancel below stops the refresh loop
        // too, so a stop within the first two minutes never counts a use.
        usageCountJob?.cancel()
        // Use a separate scope so this runs even after scope is cancelled
        val trainId = trackingParams?.trainId
        val appCtx = applicationContext
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            try {
                TrainTrackingStore.clearTrackedTrainIfMatches(appCtx, trainId)
            } catch (e: Exception) {
                Log.e("TrainTrackingService", "Failed to clear tracking state in onDestroy", e)
            }
        }
        scope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("TrainTrackingService", "onStartCommand action=${intent?.action}")

        // The repost action only re-shows the loading notification for the params already held and
        // returns early, leaving the running loop and stored state untouched; with no params held
        // yet it does nothing.
        when (intent?.action) {
            "lsk.rl.delaypkp.ACTION_REPOST_NOTIFICATION" -> {
                // Re-create the foreground notification so it cannot be dismissed
                trackingParams?.let { data ->
                    val notification = buildLoadingNotification(data)
                    startForeground(2001, notification)
                }
                return START_NOT_STICKY
            }
        }

        // A start without TrackingData stops the service straight away, and START_NOT_STICKY keeps
        // the system from recreating it later.
        val params = intent?.getSerializableExtra("tracking_params") as? TrackingData
        if (params == null) {
            Log.e("TrainTrackingService", "No tracking params provided - stopping service")
            stopSelf()
            return START_NOT_STICKY
        }
        trackingParams = params
        isProUser = intent?.getBooleanExtra("is_pro_user", false) ?: false

        // A new start cancels any pending increment and begins a fresh two-minute wait of 120000
        // ms, so a free user's use is counted only once one tracking run lasts that long; pro
        // users never start the job.
        usageCountJob?.cancel()
        if (!isProUser) {
            usageCountJob = scope.launch {
                delay(2 * 60 * 1000L)
                try {
                    UsageLimitManager.incrementUsageCount(applicationContext)
                    Log.d("TrainTrackingService", "Usage count incremented after 2 minutes")
                } catch (e: Exception) {
                    Log.e("TrainTrackingService", "Failed to increment usage count", e)
                }
            }
        }

        // The channel must exist before startForeground posts on it; creating it again on later
        // starts is harmless.
        createNotificationChannel()
        val loadingNotification = buildLoadingNotification(params)
        startForeground(2001, loadingNotification)
        // Tracking state is saved before the first fetch; null optional fields are stored as empty
        // strings. A new start ends the loop of the previous params.
        refreshJob?.cancel()
        refreshJob = scope.launch {
            TrainTrackingStore.saveTrackingState(
                context = applicationContext,
                isTracking = true,
                trainId = params.trainId,
                trainNumber = params.trainNumber,
                brand = params.brand,
                route = params.route,
                trackingType = params.trackingType.name,
                stationId = params.stationId ?: "",
                stationName = params.stationName ?: "",
                scheduledTime = params.scheduledTime ?: "",
                relation = params.relation ?: "",
                isDeparture = params.isDeparture
            )
            // The loop runs in the same job as the save, so it starts only after the state is
            // written and ends when refreshJob is cancelled.
            refreshLoop(params)
        }
        return START_NOT_STICKY
    }

    private suspend fun refreshLoop(params: TrackingData) {
        // Station list from the last successful fetch; not-found and error rounds keep the
        // previous list, so nextUpdateDelay can still shorten the wait near the target.
        var lastStations: List<StationInfo2>? = null
        // The loop stops when the scope is cancelled; the catch below also catches the
        // cancellation thrown inside a fetch, after which the delay call throws again and ends the
        // loop.
        while (scope.isActive) {
            try {
                val result = withContext(Dispatchers.IO) {
                    TrainTrackingRepository.fetchUpdate(params)
                }
                when (result) {
                    is TrackingResult.Success -> {
                        // The progress notification is posted before the finish checks, so the
                        // final notices below replace it under the same id.
                        updateProgressNotification(params, result)
                        // An Approximate position is treated as the end of the journey: the
                        // finished notice is posted, stored state cleared and the service stopped.
                        if (result.position is TrainPosition.Approximate) {
                            notifyJourneyFinished(params, result.position)
                            withContext(Dispatchers.IO) {
                                TrainTrackingStore.clearTrackingState(applicationContext)
                            }
                            // Detached, the final notice outlives the service.
                            stopForeground(STOP_FOREGROUND_DETACH)
                            stopSelf()
                            return
                        }
                        // Getting past the target stop ends tracking the same way, with an arrival
                        // notice instead.
                        if (isStationPassed(params, result.stations)) {
                            notifyArrivedAtStation(params, result)
                            withContext(Dispatchers.IO) {
                                TrainTrackingStore.clearTrackingState(applicationContext)
                            }
                            stopForeground(STOP_FOREGROUND_DETACH)
                            stopSelf()
                            return
                        }
                        lastStations = result.stations
                    }
                    is TrackingResult.StationListNoMatch -> {
                        // Polling goes on after a not-found result; only the notification text
                        // changes.
                        val text = getString(R.string.tracking_train_not_found, params.trainNumber)
                        notifyTrainNotFound(params, text)
                    }
                    is TrackingResult.Error -> {
                        // Keep showing the loading/updated state and continue polling
                        Log.e("TrainTrackingService", "Update error: ${result.message}")
                    }
                }
            } catch (e: Exception) {
                Log.e("TrainTrackingService", "Refresh loop error", e)
            }
            delay(nextUpdateDelay(params, lastStations))
        }
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            "train_tracking_channel_v2",
            getString(R.string.tracking_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.description = getString(R.string.tracking_channel_description)
        val nm = getSystemService(NotificationManager::class.java)
        nm?.createNotificationChannel(channel)
    }

    private fun buildLoadingNotification(params: TrackingData): android.app.Notification {
        // No station data exists before the first fetch, so the destination always comes from the
        // route text after its dash, e.g. route "A - B" gives "B"; with no dash the whole route is
        // shown.
        val stations = emptyList<StationInfo2>()
        val destination = resolveStationName(params, stations)
        val loadingText = if (!destination.isNullOrBlank()) {
            val prefix = getString(R.string.tracking_destination_prefix, destination)
            "$prefix\n${getString(R.string.tracking_loading)}"
        } else {
            "${params.route}\n${getString(R.string.tracking_loading)}"
        }
        return buildNotification(buildTitle(params), loadingText, ongoing = true)
    }

    private fun updateProgressNotification(params: TrackingData, result: TrackingResult.Success) {
        val title = buildTitle(params, result.stations)
        val text = buildStatusText(params, result)
        val delayMinutes = resolveDelayMinutes(params, result)
        val platform = result.platform
        // Alerts only on a change from a known earlier value: a delay going from 5 to 10 or a
        // platform going from 3 to 4 alerts, while the first update and a change from null do not;
        // a change to null does.
        val shouldAlert =
            (lastDelayMinutes != null && lastDelayMinutes != delayMinutes) ||
                    (lastPlatform != null && lastPlatform != platform)
        lastDelayMinutes = delayMinutes
        lastPlatform = platform
        val notification = buildNotification(title, text, ongoing = true, alertOnly = shouldAlert)
        val nm = getSystemService(NotificationManager::class.java)
        // Same id 2001 as the foreground notification, so this replaces it in place.
        nm?.notify(2001, notification)
    }

    private fun notifyTrainNotFound(params: TrackingData, text: String) {
        val notification = buildNotification(buildTitle(params), text, ongoing = true)
        val nm = getSystemService(NotificationManager::class.java)
        nm?.notify(2001, notification)
    }

    private fun notifyArrivedAtStation(params: TrackingData, result: TrackingResult.Success) {
        val title = buildTitle(params, result.stations)
        val matchingStop = findMatchingStop(params, result.stations)
        // Without a matching stop all three values are empty, the delay becomes 0 and the time
        // falls through addDelayToTime and extractTime to "?".
        val (_, rawTime, rawDelay) = if (matchingStop != null) pickTimes(matchingStop, result.stations) else Triple(false, null, null)
        val delayMinutes = parseDelay(rawDelay) ?: 0
        val actualTime = addDelayToTime(rawTime ?: "", delayMinutes) ?: extractTime(rawTime) ?: "?"
        val text = getString(R.string.tracking_train_arrived_at_station, params.stationName ?: "?", actualTime)
        // Not ongoing, so buildNotification adds no delete intent or actions and the user can
        // dismiss this final notice.
        val notification = buildNotification(title, text, ongoing = false)
        val nm = getSystemService(NotificationManager::class.java)
        nm?.notify(2001, notification)
    }

    private fun notifyJourneyFinished(params: TrackingData, approximate: TrainPosition.Approximate) {
        val title = buildTitle(params)
        // Seconds are dropped, e.g. "14:05:00" becomes "14:05"; text without a time is shown as
        // given.
        val time = extractTime(approximate.time) ?: approximate.time
        val text = getString(R.string.tracking_train_finished, approximate.stationName, time)
        val notification = buildNotification(title, text, ongoing = false)
        val nm = getSystemService(NotificationManager::class.java)
        nm?.notify(2001, notification)
    }

    private fun buildNotification(
        title: String,
        text: String,
        ongoing: Boolean,
        alertOnly: Boolean = false
    ): Notification {
        // Read from the field so the open intent carries the params of the current start alongside
        // the flag that asks MainActivity to open the tracked train.
        val params = trackingParams
        val openIntent = Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("open_tracking_train", true)
            if (params != null) {
                putExtra("tracking_params", params)
            }
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so later starts pass their own params; FLAG_IMMUTABLE keeps receivers from
        // altering it.
        val openPendingIntent = PendingIntent.getActivity(
            this, 0, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val cancelIntent = Intent(applicationContext, TrackingActionReceiver::class.java).apply {
            action = "lsk.rl.delaypkp.ACTION_CANCEL_TRACKING"
        }
        val cancelPendingIntent = PendingIntent.getBroadcast(
            this, 0, cancelIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // setOnlyAlertOnce is turned off only when alertOnly is set, so routine updates stay
        // silent while a delay or platform change sounds again with default rather than low
        // priority.
        val builder = NotificationCompat.Builder(this, "train_tracking_channel_v2")
            .setSmallIcon(R.drawable.train)
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(openPendingIntent)
            .setOnlyAlertOnce(!alertOnly)
            .setOngoing(ongoing)
            .setPriority(if (alertOnly) NotificationCompat.PRIORITY_DEFAULT else NotificationCompat.PRIORITY_LOW)
        if (ongoing) {
            // Dismissing the ongoing notification asks the receiver to post it again
            val repostIntent = Intent(applicationContext, TrackingActionReceiver::class.java).apply {
                action = "lsk.rl.delaypkp.ACTION_REPOST_NOTIFICATION"
            }
            // Request code 1 and its own action keep this PendingIntent apart from the cancel
            // broadcast to the same receiver.
            builder.setDeleteIntent(
                PendingIntent.getBroadcast(
                    this, 1, repostIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            builder.addAction(0, getString(R.string.cancel), cancelPendingIntent)
            builder.addAction(0, getString(R.string.enter_go), openPendingIntent)
        }
        return builder.build()
    }

    private fun buildTitle(params: TrackingData, stations: List<StationInfo2> = emptyList()): String {
        // Trim drops the leading space when the brand is empty, e.g. brand "" and number "123"
        // give "123".
        val trainLine = "${params.brand} ${params.trainNumber}".trim()
        val destination = params.stationName?.takeIf { it.isNotBlank() }
        var title = if (destination != null) "$destination - $trainLine" else trainLine
        // Append the actual time at the target station to the title
        val matchingStop = findMatchingStop(params, stations)
        // When the target stop is in the list, the title gains its delay-adjusted time, e.g.
        // "Target - X 123 (09:05)"; an empty list, as for the loading notice, leaves it out.
        if (matchingStop != null) {
            val (_, rawTime, rawDelay) = pickTimes(matchingStop, stations)
            val delayMinutes = parseDelay(rawDelay) ?: 0
            val arrivalTime = if (rawTime != null) addDelayToTime(rawTime, delayMinutes) else null
            if (arrivalTime != null) {
                title = "$title ($arrivalTime)"
            }
        }
        return title
    }

    private fun buildStatusText(params: TrackingData, result: TrackingResult.Success): String {
        val builder = StringBuilder()
        val matchingStop = findMatchingStop(params, result.stations)
        // Calculate actual arrival/departure time from the scheduled time + delay
        val (isDep, rawTime, rawDelay) = if (matchingStop != null) {
            pickTimes(matchingStop, result.stations)
        } else {
            Triple(false, null, null)
        }
        // This delay comes from the same stop and time kind as the shown time, not from
        // resolveDelayMinutes; zero or negative values show the no-delay line.
        val delayMinutes = parseDelay(rawDelay) ?: 0
        val actualTime = rawTime?.let { addDelayToTime(it, delayMinutes) }
        val timeLabel = if (isDep) {
            getString(R.string.tracking_departure_time)
        } else {
            getString(R.string.tracking_arrival_time)
        }
        if (actualTime != null) {
            builder.append("$timeLabel: $actualTime")
        } else {
            // Without a computable time, the scheduled time from the params is shown as stored.
            builder.append("$timeLabel: ${params.scheduledTime ?: "?"}")
        }
        // Delay info (always shown)
        // Always show delay info - either specific value or "without delay"
        if (delayMinutes > 0) {
            builder.append("\n" + getString(R.string.tracking_including_delay, delayMinutes))
        } else {
            builder.append("\n" + getString(R.string.tracking_including_delay_none))
        }
        result.platform?.takeIf { it.isNotBlank() }?.let {
            builder.append("\n${getString(R.string.platform)}: $it")
        }
        // Destination line, falling back to the route
        val destination = resolveStationName(params, result.stations)
        if (destination != null && destination.isNotBlank()) {
            val destinationLabel = getString(R.string.tracking_destination_prefix, destination)
            builder.append("\n$destinationLabel")
        } else {
            builder.append("\n${params.route}")
        }
        // Current position of the train and remaining stops to the target station
        when (val position = result.position) {
            is TrainPosition.Between -> {
                if (position.passedStation != null) {
                    builder.append("\n" + getString(R.string.tracking_passed_station, position.passedStation))
                }
                if (position.nextStation != null) {
                    builder.append("\n" + getString(R.string.tracking_next_station, position.nextStation))
                    val nextTime = extractTime(position.time)
                    if (nextTime != null) {
                        builder.append(" ($nextTime)")
                    }
                }
                // Count remaining stations to target
                val remaining = countRemainingStops(result.stations, params)
                if (remaining != null && remaining > 0) {
                    val remainingText = resources.getQuantityString(
                        R.plurals.tracking_remaining_to_target, remaining, remaining
                    )
                    builder.append("\n$remainingText")
                }
            }
            is TrainPosition.Unavailable -> Unit
            is TrainPosition.Approximate -> Unit
        }
        return builder.toString()
    }

    private fun isStationPassed(params: TrackingData, stations: List<StationInfo2>): Boolean {
        if (stations.isEmpty()) return false
        val stationName = params.stationName
        if (stationName.isNullOrBlank()) return false
        // Names match after trimming and collapsing whitespace runs, ignoring case, as in
        // findMatchingStop; the first match wins.
        val target = stationName.trim().replace("\\s+".toRegex(), " ")
        val index = stations.indexOfFirst { station ->
            station.stationName?.trim()?.replace("\\s+".toRegex(), " ")
                .equals(target, ignoreCase = true)
        }
        if (index < 0) return false
        // getOrNull returns null for a status list shorter than the station list, which counts as
        // not passed.
        val statuses = TrainTrackingRepository.statusResolver.computeStatuses(stations)
        if (statuses.getOrNull(index) == StationStatus.PASSED) return true
        return false
    }

    /**
     * Gives the delay used for alert comparison: the target stop's delay of the kind set in the
     * params, then the other kind, then the result's overall delay. Unlike pickTimes, the kind
     * comes from params.isDeparture rather than the current time.
     */
    private fun resolveDelayMinutes(params: TrackingData, result: TrackingResult.Success): Int? {
        if (result.stations.isNotEmpty()) {
            val target = params.stationName?.trim()?.replace("\\s+".toRegex(), " ")
            if (!target.isNullOrBlank()) {
                val matching = result.stations.firstOrNull { station ->
                    station.stationName?.trim()?.replace("\\s+".toRegex(), " ")
                        .equals(target, ignoreCase = true)
                }
                if (matching != null) {
                    val typeDelay = if (params.isDeparture) {
                        matching.departureDelay ?: matching.arrivalDelay
                    } else {
                        matching.arrivalDelay ?: matching.departureDelay
                    }
                    return parseDelay(typeDelay) ?: parseDelay(result.delay)
                }
            }
        }
        return parseDelay(result.delay)
    }

    private fun parseDelay(delayText: String?): Int? {
        val normalized = delayText?.trim().orEmpty()
        if (normalized.isBlank()) return null
        // Takes the first signed integer anywhere in the text, e.g. "+12 min" gives 12 and "-3"
        // gives -3; text without digits, or a number too large for Int, gives null.
        val match = Regex("[-+]?\\d+").find(normalized) ?: return null
        return match.value.toIntOrNull()
    }

    /**
     * Returns whether the departure side applies, that side's time, and its delay with the other
     * side's delay as fallback.
     */
    private fun pickTimes(station: StationInfo2, stations: List<StationInfo2>): Triple<Boolean, String?, String?> {
        val isDep = isDeparture(station, stations)
        val time = if (isDep) station.departureTime else station.arrivalTime
        val delay = if (isDep) (station.departureDelay ?: station.arrivalDelay) else (station.arrivalDelay ?: station.departureDelay)
        return Triple(isDep, time, delay)
    }

    private fun isDeparture(station: StationInfo2, stations: List<StationInfo2>): Boolean {
        // The first stop counts as departure and the last as arrival; stops between switch to
        // departure once the delayed arrival is now or past, e.g. arrival 10:00 with delay 5 seen
        // at 10:07 gives -2, so departure.
        if (stations.firstOrNull() == station) return true
        if (stations.lastOrNull() == station) return false
        // With no arrival time, or one without a readable time, the arrival side is used.
        val arrivalTime = station.arrivalTime ?: return false
        val delay = parseDelay(station.arrivalDelay ?: station.departureDelay) ?: 0
        val minutesToArrival = minutesUntil(arrivalTime, delay) ?: return false
        return minutesToArrival <= 0
    }

    /** @param delay minutes added to the scheduled [time] before comparing with the current time */
    private fun minutesUntil(time: String?, delay: Int): Int? {
        val str = time?.trim().orEmpty()
        if (str.isBlank()) return null
        return try {
            // Accepts H:MM or HH:MM with optional seconds anywhere in the text; the date is
            // ignored.
            val match = Regex("\\b(\\d{1,2}):(\\d{2})(?::\\d{2})?\\b").find(str) ?: return null
            val hour = match.groupValues[1].toInt()
            val minute = match.groupValues[2].toInt()
            val now = Calendar.getInstance()
            val nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
            val scheduledMinutes = hour * 60 + minute + delay
            val diff = scheduledMinutes - nowMinutes
            when {
                // A difference more than 12 hours in the past is taken as the next day: 00:10 seen
                // at 23:50 gives 10 - 1430 = -1420, plus 1440 = 20. Times up to 12 hours ago stay
                // negative.
                diff < -12 * 60 -> diff + 24 * 60
                else -> diff
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun findMatchingStop(params: TrackingData, stations: List<StationInfo2>): StationInfo2? {
        if (stations.isEmpty()) return null
        val stationName = params.stationName
        if (stationName.isNullOrBlank()) return null
        val target = stationName.trim().replace("\\s+".toRegex(), " ")
        return stations.firstOrNull { station ->
            station.stationName?.trim()?.replace("\\s+".toRegex(), " ")
                .equals(target, ignoreCase = true)
        }
    }

    private fun nextUpdateDelay(params: TrackingData, stations: List<StationInfo2>?): Long {
        if (!stations.isNullOrEmpty()) {
            val matchingStop = findMatchingStop(params, stations)
            if (matchingStop != null) {
                val (_, rawTime, rawDelay) = pickTimes(matchingStop, stations)
                val delayMinutes = parseDelay(rawDelay) ?: 0
                val minutes = minutesUntil(rawTime, delayMinutes)
                // Within five minutes of the delayed time at the target, the loop polls every
                // minute; a time already past falls through to the normal interval.
                if (minutes != null && minutes in 0..5) {
                    return 1 * 60 * 1000L
                }
            }
        }
        // Otherwise poll every 3 minutes plus up to 40 seconds of jitter
        val jitter = (0..40000L).random()
        return jitter + 180000L
    }

    /**
     * Counts stations remaining between current position and target station (inclusive of target).
     * Returns null if stations list is empty or station name couldn't be found.
     */
    private fun countRemainingStops(
        stations: List<StationInfo2>,
        params: TrackingData
    ): Int? {
        if (stations.isEmpty()) return null
        val stationName = params.stationName
        if (stationName.isNullOrBlank()) return null
        val target = stationName.trim().replace("\\s+".toRegex(), " ")
        val targetIndex = stations.indexOfFirst { station ->
            station.stationName?.trim()?.replace("\\s+".toRegex(), " ")
                .equals(target, ignoreCase = true)
        }
        if (targetIndex < 0) return null
        // Find current position index in stations list
        val statuses = TrainTrackingRepository.statusResolver.computeStatuses(stations)
        val currentIdx = statuses.indexOfFirst { it == StationStatus.CURRENT }
        val lastPassed = statuses.indexOfLast { it == StationStatus.PASSED }
        // Counting starts at the CURRENT stop, else just after the last PASSED one, else at the
        // first stop; e.g. current index 4 and target index 7 give 7 - 4 + 1 = 4. A target at or
        // before the start gives null.
        val fromIdx = when {
            currentIdx >= 0 -> currentIdx
            lastPassed >= 0 -> lastPassed + 1
            else -> 0
        }
        return if (targetIndex > fromIdx) targetIndex - fromIdx + 1 else null
    }

    private fun extractTime(timeText: String?): String? {
        if (timeText.isNullOrBlank()) return null
        val match = Regex("\\b(\\d{1,2}:\\d{2})(?::\\d{2})?\\b").find(timeText)
        // Seconds are cut, e.g. "12:30:45" gives "12:30"; text with no time is returned unchanged,
        // so null comes only from blank input.
        return match?.groupValues?.get(1) ?: timeText
    }

    private fun extractAfterDash(text: String?): String? {
        if (text.isNullOrBlank()) return null
        // Spaced hyphen, en dash and em dash are tried before a bare hyphen, so "A - B" yields
        // "B"; a separator with nothing after it moves on to the next one.
        val separators = listOf(" - ", " – ", " — ", "-")
        for (separator in separators) {
            if (text.contains(separator)) {
                val tail = text.substringAfter(separator).trim()
                if (tail.isNotBlank()) return tail
            }
        }
        return null
    }

    private fun resolveStationName(params: TrackingData, stations: List<StationInfo2>): String? {
        // The last fetched station is preferred; before any fetch, or when its name is blank, the
        // route text after a dash is used.
        val apiStation = stations.lastOrNull()?.stationName?.trim()
        if (!apiStation.isNullOrBlank()) return apiStation
        return extractAfterDash(params.route)
    }

    private fun addDelayToTime(scheduledTime: String, delayMinutes: Int): String? {
        return try {
            // Returns null when the text holds no H:MM time, so callers fall back; seconds are
            // dropped from the result.
            val match = Regex("\\b(\\d{1,2}):(\\d{2})(?::\\d{2})?\\b").find(scheduledTime) ?: return null
            val hour = match.groupValues[1].toInt()
            val minute = match.groupValues[2].toInt()
            // Example: "08:50" plus 15 gives 545 minutes, i.e. "09:05"; "23:50" plus 20 gives 1450
            // minutes, and the hour wraps to "00:10"; "00:05" minus 10 wraps back to "23:55".
            val totalMinutes = Math.floorMod(hour * 60 + minute + delayMinutes, 24 * 60)
            val adjustedHour = (totalMinutes / 60) % 24
            val adjustedMinute = totalMinutes % 60
            // Two-digit padding, e.g. hour 9 and minute 5 give "09:05".
            String.format("%02d:%02d", adjustedHour, adjustedMinute)
        } catch (e: Exception) {
            Log.e("TrainTrackingService", "Failed to calculate actual time", e)
            null
        }
    }
}
