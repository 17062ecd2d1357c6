package app.util

/**
 * Exception recorded to Crashlytics when no underlying throwable is available.
 */
class ReportedException(message: String) : Exception(message)
