/*
 * Top-level Gson model of the station departure response, wrapping the DepartureBoard under
 * "station_departure"; getDepartures reads it through getStationDeparture.
 */
package app.source.k;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StationInfo {

    @SerializedName("station_departure")
    @Expose
    private DepartureBoard stationDeparture;

    public DepartureBoard getStationDeparture() {
        return stationDeparture;
    }

    @Override
    public String toString() {
        return "StationInformation{" +
                "stationDeparture=" + stationDeparture +
                '}';
    }
}
