/*
 * Gson model of a station's departure data: a station id, coordinates, a date, groups of trains,
 * popular stations, first and last train, and a train count. Only the train groups are read back,
 * through getTrainGroups, which TrainScheduleClient iterates to build connections. toString joins
 * every field with labels taken from LongText.format.
 */
package app.source.k;

import app.strings.LongText;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepartureBoard {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("station_coordinates")
    @Expose
    private Coordinates coordinates;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("list")
    @Expose
    private List<TrainGroup> trainGroups = null;
    @SerializedName("popular_stations")
    @Expose
    private List<Object> popularStations = null;
    @SerializedName("first_train")
    @Expose
    private String firstTrain;
    @SerializedName("last_train")
    @Expose
    private String lastTrain;
    @SerializedName("trains_number")
    @Expose
    private int trainsNumber;

    public List<TrainGroup> getTrainGroups() {
        return trainGroups;
    }

    @Override
    public String toString() {
        // Date, first train and last train are each followed by a quote character, the other
        // values are appended bare, and the text ends with a closing brace.
        return LongText.format(-16603200166982L) +
                id +
                LongText.format(-16693394480198L) +
                coordinates +
                LongText.format(-16787883760710L) +
                date + '\'' +
                LongText.format(-16826538466374L) +
                trainGroups +
                LongText.format(-16860898204742L) +
                popularStations +
                LongText.format(-16942502583366L) +
                firstTrain + '\'' +
                LongText.format(-17006927092806L) +
                lastTrain + '\'' +
                LongText.format(-17067056634950L) +
                trainsNumber +
                '}';
    }
}
