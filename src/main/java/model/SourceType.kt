/*
 * Tags each record with where it came from; ConnectionInfo and TrackingData store it.
 */
package model

/**
 * The timetable source a station, board row or train comes from.
 */
enum class SourceType {
    PL_ROZKLAD_PKP,
    PL_BILKOM,
    DE_REGIO_GUIDE,
    CZ_TABULE,
    SOURCE_K
}
