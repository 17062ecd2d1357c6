/*
 * Hands a chosen train to the details screen through one volatile slot instead of navigation
 * arguments. set overwrites any earlier value, and get does not clear it, so the slot holds the
 * last train until the next set. get returns null before the first set.
 */
package app.navigation

import model.SourceType

/**
 * The train a travel-details screen opens with: the train, the station it was picked at, its time
 * and delay there as text, and the source that serves its route. Handed over through
 * [TravelDetailsStore].
 */
data class TravelDetails(
    val id: String,
    val trainNumber: String,
    val brand: String,
    val city: String,
    val cityId: String,
    val arrival: String,
    val delay: String,
    val relation: String,
    val source: SourceType,
    val isDeparture: Boolean
)

/**
 * Holds the travel the next travel-details entry shows: set before navigating, read when the
 * entry is first composed.
 */
object TravelDetailsStore {
    @Volatile
    private var travel: TravelDetails? = null

    fun set(travel: TravelDetails) {
        this.travel = travel
    }

    fun get(): TravelDetails? = travel
}
