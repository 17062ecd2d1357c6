package dto

/** A train found by number, as the Polish train search answers it in JSON. */
data class TrainDto(
    val id: String? = null,
    val number: String? = null,
    val name: String? = null,
    val brand: String? = null,
    val from: String? = null,
    val to: String? = null,
    val departure: String? = null,
    val arrival: String? = null,
    val date: String? = null
)
