package app.timetable

/** What a board request of the Czech source asks for: a station key and the direction. */
data class TimetableQuery(
    var stationKey: String? = null,
    var arrivals: Boolean = false
)
