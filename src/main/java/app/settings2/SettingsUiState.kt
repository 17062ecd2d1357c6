/*
 * Immutable snapshot of the settings screen; the defaults apply until stored preferences arrive.
 */
package app.settings2

import app.settings.DarkModePreference

data class SettingsUiState(
    val activeTab: Int = 0,
    val showTrainsGone: Boolean = false,
    val darkModePreference: DarkModePreference = DarkModePreference.SYSTEM,
    val selectedLanguage: String = "",
    val adFree: Boolean = false,
    val version: String = ""
)
