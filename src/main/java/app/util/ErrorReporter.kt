/*
 * Reports failures to Logcat and Firebase Crashlytics as non-fatal exceptions. Each record method
 * logs first, then tags the report with custom keys that always include error_type, then records
 * an exception. When the caller has no throwable, a ReportedException built from the log message
 * is recorded so the failure still shows up. Crashlytics custom keys stay set after a report, so a
 * key such as station_id set by one method is still attached to later reports from other methods
 * until it is overwritten.
 */
package app.util

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

object ErrorReporter {
    private val crashlytics: FirebaseCrashlytics by lazy {
        Firebase.crashlytics
    }

    fun log(message: String) {
        // Adds a breadcrumb message to later crash reports without recording any exception itself.
        crashlytics.log(message)
    }

    fun recordApiException(
        context: String,
        throwable: Throwable,
    ) {
        Log.e(
            "ErrorReporter",
            "API exception: context=$context",
            throwable,
        )

        crashlytics.setCustomKey("error_type", "api_exception")
        crashlytics.setCustomKey("context", context)

        crashlytics.recordException(throwable)
    }

    fun recordStationDataError(
        stationId: String,
        attempts: Int,
        throwable: Throwable?,
    ) {
        val message = "Failed to load station data: stationId=$stationId, attempts=$attempts"
        Log.e("ErrorReporter", message, throwable)

        crashlytics.setCustomKey("error_type", "station_data_error")
        crashlytics.setCustomKey("station_id", stationId)
        crashlytics.setCustomKey("attempts", attempts)

        // A null throwable means the failure had no exception, so the message becomes one for
        // Crashlytics to record.
        val exception = throwable ?: ReportedException(message)
        crashlytics.recordException(exception)
    }

    fun recordEmptyStationSearch(stationName: String) {
        val message = "Station search returned empty results: stationName=$stationName"
        Log.w("ErrorReporter", message)

        crashlytics.setCustomKey("error_type", "station_search_empty")
        crashlytics.setCustomKey("station_name", stationName)

        // An empty search result is not an exception, so one is built here just to record it as a
        // non-fatal report.
        crashlytics.recordException(
            ReportedException(message),
        )
    }

    fun recordTrainDetailsError(
        trainId: String,
        trainNumber: String,
        source: String,
        attempts: Int,
        throwable: Throwable?,
    ) {
        val message =
            "Failed to load train details: trainId=$trainId, trainNumber=$trainNumber, " +
                "source=$source, attempts=$attempts"
        Log.e("ErrorReporter", message, throwable)

        crashlytics.setCustomKey("error_type", "train_details_error")
        crashlytics.setCustomKey("train_id", trainId)
        crashlytics.setCustomKey("train_number", trainNumber)
        crashlytics.setCustomKey("source", source)
        crashlytics.setCustomKey("attempts", attempts)

        val exception = throwable ?: ReportedException(message)
        crashlytics.recordException(exception)
    }
}
