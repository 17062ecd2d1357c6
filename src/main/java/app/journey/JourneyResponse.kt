/*
 * Holds one journey as a serializable object filled through Gson field names, including a private
 * loyalty flag mapped to its own JSON key. Equality, hashing and the string form all cover the
 * same seventeen fields, so two instances are equal only when every field matches, and equal
 * instances always give equal hash codes.
 */
package app.journey

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class JourneyResponse : Serializable {
    /**
     * Reading a lateinit property before it is set throws UninitializedPropertyAccessException,
     * and equals, hashCode and toString read every one of them, so all must be set first.
     */
    lateinit var category: String
    lateinit var type: String
    lateinit var date: String
    lateinit var stops: List<JourneyStopEntry>
    var started: Boolean = false
    var finished: Boolean = false
    lateinit var hims: List<Any>
    /**
     * These two are the only nullable fields; hashCode counts a null one as 0, and equals treats
     * two nulls as matching.
     */
    var validUntil: String? = null
    var validFrom: String? = null

    /**
     * Gson reads and writes this private field under the annotated key instead of its Kotlin name,
     * and only the overridden members here ever read it.
     */
    @SerializedName("isLoyaltyCaseEligible")
    private var loyaltyCaseEligible: Boolean = false
    lateinit var name: String
    var no: Int = 0
    lateinit var journeyId: String
    lateinit var tenantId: String
    lateinit var administrationId: String
    lateinit var operatorName: String
    lateinit var operatorCode: String
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JourneyResponse) return false
        if (name != other.name) return false
        if (no != other.no) return false
        if (journeyId != other.journeyId) return false
        if (tenantId != other.tenantId) return false
        if (administrationId != other.administrationId) return false
        if (operatorName != other.operatorName) return false
        if (operatorCode != other.operatorCode) return false
        if (category != other.category) return false
        if (type != other.type) return false
        if (date != other.date) return false
        // Lists compare element by element in order, so stop equality depends on how
        // JourneyStopEntry defines equals.
        if (stops != other.stops) return false
        if (started != other.started) return false
        if (finished != other.finished) return false
        if (hims != other.hims) return false
        if (validUntil != other.validUntil) return false
        if (validFrom != other.validFrom) return false
        if (loyaltyCaseEligible != other.loyaltyCaseEligible) return false
        return true
    }
    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 before adding the next field, so order
        // matters: name 1, no 2 gives 31*1+2 = 33, while name 2, no 1 gives 63.
        var result = name.hashCode()
        result = 31 * result + no
        result = 31 * result + journeyId.hashCode()
        result = 31 * result + tenantId.hashCode()
        result = 31 * result + administrationId.hashCode()
        result = 31 * result + operatorName.hashCode()
        result = 31 * result + operatorCode.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + stops.hashCode()
        result = 31 * result + started.hashCode()
        result = 31 * result + finished.hashCode()
        result = 31 * result + hims.hashCode()
        result = 31 * result + (validUntil?.hashCode() ?: 0)
        result = 31 * result + (validFrom?.hashCode() ?: 0)
        result = 31 * result + loyaltyCaseEligible.hashCode()
        return result
    }
    override fun toString(): String {
        return "JourneyResponse(name=$name, no=$no, journeyId=$journeyId, tenantId=$tenantId, administrationId=$administrationId, operatorName=$operatorName, operatorCode=$operatorCode, category=$category, type=$type, date=$date, stops=$stops, started=$started, finished=$finished, hims=$hims, validUntil=$validUntil, validFrom=$validFrom, loyaltyCaseEligible=$loyaltyCaseEligible)"
    }

}
