/*
 * TravelDetailsBody marks any stop that has no status as UPCOMING.
 */
package app.transit

/**
 * Where a stop lies relative to the train's position.
 */
enum class StationStatus {
    PASSED,
    CURRENT,
    UPCOMING
}
