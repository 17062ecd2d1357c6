/*
 * Both fields of an Item may be null, and a response without stations gives an empty list.
 */
package dto

/**
 * The station list the Czech board's search callback answers: each station's key (used in the
 * board's address) and name.
 */
data class StationListResponse(val stations: List<Item> = emptyList()) {
    data class Item(val key: String? = null, val name: String? = null)
}
