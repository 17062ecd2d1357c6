package resolver

/** A row's label and its colour (an ARGB int). */
data class DelayInfo(val text: String, val color: Int)
