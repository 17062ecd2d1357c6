/*
 * Gson model of one named group of trains on a departure board, holding a name, a slug and the
 * targets under the "target" key. filterByHours swaps in a filtered target list through
 * setTargets.
 */
package app.source.k;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrainGroup {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("target")
    @Expose
    private List<TrainTarget> targets = null;

    public String getName() {
        return name;
    }

    public List<TrainTarget> getTargets() {
        return targets;
    }

    /**
     * Takes a raw List, so no element type is checked at compile time; filterByHours passes a List
     * of TrainTarget.
     */
    public void setTargets(List targets) {
        this.targets = targets;
    }

    @Override
    public String toString() {
        return "List{" +
                "name='" + name + '\'' +
                ", slug='" + slug + '\'' +
                ", target=" + targets +
                '}';
    }
}
