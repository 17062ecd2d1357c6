/*
 * Holds one train's fields as plain strings, plus a Boolean departure flag.
 */
package app.presentation.main

data class FavoriteTrain(
    val id: String,
    val number: String,
    val arrival: String,
    val delay: String,
    val city: String,
    val relation: String,
    val brand: String,
    val source: String,
    val departure: Boolean
)
