/*
 * Gson model of one departing train: departure time text, train number, optional name, brand name
 * and carrier slug. getDepartures turns each one into a ConnectionInfo, and filterByHours matches
 * hour texts inside the departure string.
 */
package app.source.k;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrainTarget {

    @SerializedName("departure")
    @Expose
    private String departure;
    /**
     * Primitive int, so a missing "nr" key leaves it at 0.
     */
    @SerializedName("nr")
    @Expose
    private int nr;
    /**
     * May be null, and getDepartures then labels the train with its number alone.
     */
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    @SerializedName("carrier_slug")
    @Expose
    private String carrierSlug;

    public String getBrandName() {
        return brandName;
    }

    public String getDeparture() {
        return departure;
    }

    public String getName() {
        return name;
    }

    public int getNr() {
        return nr;
    }

    @Override
    public String toString() {
        return "Target{" +
                "departure='" + departure + '\'' +
                ", nr=" + nr +
                ", name='" + name + '\'' +
                ", brandName='" + brandName + '\'' +
                ", carrierSlug='" + carrierSlug + '\'' +
                '}';
    }
}
