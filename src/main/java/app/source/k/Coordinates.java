/*
 * Holds a station's latitude and longitude, which Gson fills from the "latitude" and "longitude"
 * JSON keys; toString renders both for logging.
 */
package app.source.k;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Coordinates {

    @SerializedName("latitude")
    @Expose
    private float latitude;
    @SerializedName("longitude")
    @Expose
    private float longitude;

    @Override
    public String toString() {
        return "StationCoordinates{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
