/*
 * Bundles the identifying and display values for opening travel details of one train at a city.
 */
package app.ui.details

import model.SourceType

data class TravelDetailsParams(
    val id: String,
    val trainNumber: String,
    val brand: String,
    val city: String,
    val cityId: String,
    val arrival: String,
    val delay: String,
    val relation: String,
    val source: SourceType,
    val isDeparture: Boolean,
)
