/*
 * Models one station entry of a Gson-parsed JSON response as seventeen nullable fields, each bound
 * to a JSON member by SerializedName. Renaming a property therefore leaves parsing intact, but
 * changing an annotation does not. Only stationId and name can be read from outside. Their setters
 * are private and the other fields are private outright, so values arrive only through Gson's
 * reflective writes. Equality, hashing and toString each walk all seventeen fields in the same
 * order, and equals delegates to GeoPoint for the nested point.
 */
package transit.api.model

import com.google.gson.annotations.SerializedName

class StationJson {

    @SerializedName("type")
    private var type: String? = null

    /**
     * Exposed under the Kotlin name stationId while the JSON member stays id; toString also prints
     * it as id.
     */
    @SerializedName("id")
    var stationId: String? = null
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    /**
     * Date and time values are kept as the raw strings from the JSON; nothing here parses them.
     */
    @SerializedName("arrivalDate")
    private var arrivalDate: String? = null

    @SerializedName("realArrivalDate")
    private var realArrivalDate: String? = null

    @SerializedName("departureDate")
    private var departureDate: String? = null

    @SerializedName("realDepartureDate")
    private var realDepartureDate: String? = null

    @SerializedName("duration")
    private var duration: Int? = null

    /**
     * Kept as text, unlike the integer duration, so whatever formatting the JSON carries survives
     * unchanged.
     */
    @SerializedName("distance")
    private var distance: String? = null

    @SerializedName("sequenceIndex")
    private var sequenceIndex: Int? = null

    @SerializedName("routeIndex")
    private var routeIndex: Int? = null

    @SerializedName("platform")
    private var platform: String? = null

    @SerializedName("track")
    private var track: String? = null

    @SerializedName("extId")
    private var extId: String? = null

    /**
     * Nested object deserialized into GeoPoint; it takes part in equals and hashCode through
     * GeoPoint's own methods.
     */
    @SerializedName("geoPoint")
    private var geoPoint: GeoPoint? = null

    @SerializedName("platformAndTrack")
    private var platformAndTrack: String? = null

    @SerializedName("stopTimeString")
    private var stopTimeString: String? = null

    /**
     * Two entries are equal only if all seventeen fields match, with null equal only to null. A
     * difference in any single field, even stopTimeString, makes them unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StationJson) return false
        if (type != other.type) return false
        if (stationId != other.stationId) return false
        if (name != other.name) return false
        if (arrivalDate != other.arrivalDate) return false
        if (realArrivalDate != other.realArrivalDate) return false
        if (departureDate != other.departureDate) return false
        if (realDepartureDate != other.realDepartureDate) return false
        if (duration != other.duration) return false
        if (distance != other.distance) return false
        if (sequenceIndex != other.sequenceIndex) return false
        if (routeIndex != other.routeIndex) return false
        if (platform != other.platform) return false
        if (track != other.track) return false
        if (extId != other.extId) return false
        if (geoPoint != other.geoPoint) return false
        if (platformAndTrack != other.platformAndTrack) return false
        if (stopTimeString != other.stopTimeString) return false
        return true
    }

    /**
     * Folds the fields in declaration order as result = 31 * result + field hash, with null
     * counting as 0, so entries equal under equals hash alike.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (stationId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (arrivalDate?.hashCode() ?: 0)
        result = 31 * result + (realArrivalDate?.hashCode() ?: 0)
        result = 31 * result + (departureDate?.hashCode() ?: 0)
        result = 31 * result + (realDepartureDate?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (distance?.hashCode() ?: 0)
        result = 31 * result + (sequenceIndex?.hashCode() ?: 0)
        result = 31 * result + (routeIndex?.hashCode() ?: 0)
        result = 31 * result + (platform?.hashCode() ?: 0)
        result = 31 * result + (track?.hashCode() ?: 0)
        result = 31 * result + (extId?.hashCode() ?: 0)
        result = 31 * result + (geoPoint?.hashCode() ?: 0)
        result = 31 * result + (platformAndTrack?.hashCode() ?: 0)
        result = 31 * result + (stopTimeString?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "StationJson(type=$type, id=$stationId, name=$name, arrivalDate=$arrivalDate, " +
                "realArrivalDate=$realArrivalDate, departureDate=$departureDate, " +
                "realDepartureDate=$realDepartureDate, duration=$duration, distance=$distance, " +
                "sequenceIndex=$sequenceIndex, routeIndex=$routeIndex, platform=$platform, " +
                "track=$track, extId=$extId, geoPoint=$geoPoint, " +
                "platformAndTrack=$platformAndTrack, stopTimeString=$stopTimeString)"
    }
}
