/*
 * Looks only at the default Locale's language code: "cs" gives CS, and every other language gives
 * OTHER.
 */
package app.model

import java.util.Locale

/**
 * The device language as far as the default country depends on it.
 */
enum class CountryLocale {
    CS,
    OTHER;

    companion object {
        fun current(): CountryLocale =
            if (Locale.getDefault().language == "cs") CS else OTHER
    }
}
