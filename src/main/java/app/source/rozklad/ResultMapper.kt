@file:JvmName("ResultMapper")

package app.source.rozklad

import android.support.v4.media.a_2
import dto.TrainDto
import model.ConnectionInfo

// Для непустого списка бросает NullPointerException.
fun List<TrainDto>.mapList(): List<ConnectionInfo> = map { dto ->
    a_2.a(dto)
    throw NullPointerException()
}
