package app.model

/**
 * A station search hit and a quick-list entry. Gson stores quick-list entries with these field
 * names as keys.
 */
data class StationInfo(
    @JvmField val id: String? = null,
    @JvmField val name: String? = null,
    @JvmField val languageCode: String? = null
)
