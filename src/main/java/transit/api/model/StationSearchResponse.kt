/*
 * Models the top-level search reply parsed by Gson: a description, a time value, three message
 * lists, a tooManyRequests flag and the list of StationJson entries. Only stations has a public
 * getter; every other field is private and set only through Gson's reflection.
 */
package transit.api.model

import com.google.gson.annotations.SerializedName

class StationSearchResponse {

    @SerializedName("description")
    private var description: String? = null

    @SerializedName("time")
    private var time: Long? = null

    @SerializedName("errorMessages")
    private var errorMessages: List<String>? = null

    @SerializedName("warningMessages")
    private var warningMessages: List<String>? = null

    @SerializedName("infoMessages")
    private var infoMessages: List<String>? = null

    /**
     * Null when the JSON has no stations member, which is distinct from an empty list, so readers
     * must handle both cases.
     */
    @SerializedName("stations")
    var stations: List<StationJson>? = null
        private set

    @SerializedName("tooManyRequests")
    private var tooManyRequests: Boolean? = null

    /**
     * Lists compare element by element in order, with each station checked by StationJson.equals.
     * Two responses holding the same stations in a different order are therefore not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StationSearchResponse) return false
        if (description != other.description) return false
        if (time != other.time) return false
        if (errorMessages != other.errorMessages) return false
        if (warningMessages != other.warningMessages) return false
        if (infoMessages != other.infoMessages) return false
        if (stations != other.stations) return false
        if (tooManyRequests != other.tooManyRequests) return false
        return true
    }

    override fun hashCode(): Int {
        var result = description?.hashCode() ?: 0
        result = 31 * result + (time?.hashCode() ?: 0)
        result = 31 * result + (errorMessages?.hashCode() ?: 0)
        result = 31 * result + (warningMessages?.hashCode() ?: 0)
        result = 31 * result + (infoMessages?.hashCode() ?: 0)
        result = 31 * result + (stations?.hashCode() ?: 0)
        result = 31 * result + (tooManyRequests?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "StationSearchResponse(description=$description, time=$time, " +
                "errorMessages=$errorMessages, warningMessages=$warningMessages, " +
                "infoMessages=$infoMessages, stations=$stations, " +
                "tooManyRequests=$tooManyRequests)"
    }
}
