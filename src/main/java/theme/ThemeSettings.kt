package theme

import app.settings.DarkModePreference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ThemeSettings {
    /**
     * Starts at SYSTEM until a preference is set.
     */
    private val themePreferenceState = MutableStateFlow(DarkModePreference.SYSTEM)
    /** Read-only view of the current theme preference. */
    val themeFlow: StateFlow<DarkModePreference> = themePreferenceState.asStateFlow()

    /**
     * Updates the current theme preference.
     */
    fun setThemePreference(preference: DarkModePreference) {
        // StateFlow ignores a value equal to the current one, so repeating a preference does not
        // notify collectors.
        themePreferenceState.value = preference
    }
}
