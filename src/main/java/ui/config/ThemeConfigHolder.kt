/*
 * Pairs a light-theme flag fixed at construction with a Configuration that stays null unless
 * passed to the second constructor or set later.
 */
package ui.config

import android.content.res.Configuration

class ThemeConfigHolder {
    val isLightTheme : Boolean
    var configuration: Configuration? = null
    constructor(isLightTheme: Boolean) {
        this.isLightTheme = isLightTheme
    }

    constructor(isLightTheme: Boolean, newConfig: Configuration) {
        this.isLightTheme = isLightTheme
        this.configuration = newConfig
    }
}
