/*
 * fromValue compares the stored text with entry names exactly and case-sensitively, so "dark", an
 * empty string and null all give SYSTEM.
 */
package app.settings

/**
 * The theme the user chose. Stored by name in the settings DataStore and the old
 * "dark_mode_preference" preference.
 */
enum class DarkModePreference {
    SYSTEM,
    DARK,
    LIGHT;

    companion object {
        /** The preference stored under [value], SYSTEM for a missing or unknown one. */
        fun fromValue(value: String?): DarkModePreference =
            entries.firstOrNull { it.name == value } ?: SYSTEM
    }
}
