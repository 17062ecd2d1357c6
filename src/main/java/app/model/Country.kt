/*
 * fromString matches entry names case-insensitively: "pl", "Pl" and "PL" all give PL, and any
 * other text gives null.
 */
package app.model

/**
 * The country whose stations and timetable source the app uses.
 */
enum class Country {
    PL,
    CZ;

    companion object {
        /** The country with this name, ignoring case, or null when none matches. */
        fun fromString(value: String): Country? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
