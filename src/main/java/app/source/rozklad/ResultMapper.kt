/*
 * Maps each train DTO to one ConnectionInfo tagged PL_ROZKLAD_PKP, copying the DTO name into both
 * trainName and name.
 */
@file:JvmName("ResultMapper")

package app.source.rozklad

import dto.TrainDto
import model.ConnectionInfo
import model.SourceType

/**
 * relation joins only the non-null endpoints: A and B give "A - B", a lone A gives "A", and none
 * gives an empty string.
 */
fun List<TrainDto>.mapList(): List<ConnectionInfo> = map { dto ->
    ConnectionInfo(
        id = dto.id,
        trainName = dto.name,
        brand = dto.brand,
        number = dto.number,
        name = dto.name,
        relation = listOfNotNull(dto.from, dto.to).joinToString(" - "),
        destination = dto.to,
        departureTime = dto.departure,
        arrivalTime = dto.arrival,
        date = dto.date,
        source = SourceType.PL_ROZKLAD_PKP
    )
}
