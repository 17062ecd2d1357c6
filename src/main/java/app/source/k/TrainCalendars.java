/*
 * Gson model wrapping the "train_calendars" array; fetchTrainSearch reads the first train id of
 * its first entry.
 */
package app.source.k;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrainCalendars {

    @SerializedName("train_calendars")
    @Expose
    private List<TrainDates> trainCalendars = null;

    public List<TrainDates> getTrainCalendars() {
        return trainCalendars;
    }


}
