/*
 * Gson maps a JSON object with lat and lon members onto two nullable doubles; the class adds value
 * equality and a readable string.
 */
package transit.api.model

import com.google.gson.annotations.SerializedName

class GeoPoint {

    /**
     * Private, and nothing in this class writes it; Gson sets it by reflection, and it stays null
     * when the member is absent.
     */
    @SerializedName("lat")
    private var latitude: Double? = null

    @SerializedName("lon")
    private var longitude: Double? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is GeoPoint) return false
        if (latitude != o.latitude) return false
        if (longitude != o.longitude) return false
        return true
    }

    override fun hashCode(): Int {
        var result = latitude?.hashCode() ?: 0
        result = 31 * result + (longitude?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GeoPoint(lat=$latitude, lon=$longitude)"
    }
}
