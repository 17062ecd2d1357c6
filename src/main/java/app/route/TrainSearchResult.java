/*
 * getStops returns the held list itself, or null when no list was set.
 */
package app.route;

import java.util.List;

/** The SOURCE_K train search answer: the train's stops in order. */
public class TrainSearchResult {
    private List<KStop> stops;

    public List<KStop> getStops() {
        return stops;
    }
}
