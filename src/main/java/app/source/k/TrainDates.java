/*
 * Gson model of one train calendar entry: id, train number, name, brand, its dates, a map from
 * date text to a long value, and its train ids. Only the train ids are exposed, through
 * getTrainIds.
 */
package app.source.k;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class TrainDates {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("train_nr")
    @Expose
    private Integer trainNr;
    /**
     * Typed as Object, so Gson stores whatever JSON value arrives here using its default type
     * mapping.
     */
    @SerializedName("train_name")
    @Expose
    private Object trainName;
    @SerializedName("trainBrand")
    @Expose
    private Integer trainBrand;
    @SerializedName("dates")
    @Expose
    private List<String> dates = null;
    @SerializedName("date_train_map")
    @Expose
    private HashMap<String, Long> dateTrainMap;
    @SerializedName("train_ids")
    @Expose
    private List<Integer> trainIds = null;

    public List<Integer> getTrainIds() {
        return trainIds;
    }

}
