/*
 * Holds one alarm as a Serializable value. The constructor generates a random UUID key, derives an
 * int code from it, reads three strings out of the Bundle, and keeps the day flags as given.
 * getDays returns the stored array itself, not a copy.
 */
package app.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.UUID;

import app.strings.LongText;

/**
 * An alarm saved for chosen days: the trip it belongs to, read from the extras the train details
 * screen was opened with (and forwards), under the same keys that screen reads them by, and the
 * days it repeats on, Monday to Sunday. Each record gets its own key and a request code derived
 * from it.
 */
public class AlarmRecord implements Serializable {

    /**
     * A fixed serial version, so records stored earlier still deserialize while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String key;
    private final int code;
    private final String arrivalTime;
    private final String destination;
    private final String trainNumber;
    private final boolean[] days;

    public AlarmRecord(Bundle extras, boolean[] days) {
        this.key = UUID.randomUUID().toString();
        // String.hashCode folds the UUID text into an int, so two records with different keys can
        // still end up with the same code.
        this.code = key.hashCode();
        // Bundle.getString gives null for a key that is absent, so these three fields may be null.
        this.trainNumber = extras.getString(LongText.format(-25528142208070L));
        this.destination = extras.getString(LongText.format(-25605451619398L));
        this.arrivalTime = extras.getString(LongText.format(-25695645932614L));
        // The array is kept by reference, so later changes the caller makes to it also show in
        // this record.
        this.days = days;
    }

    public String getKey() {
        return key;
    }

    public int getCode() {
        return code;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getDestination() {
        return destination;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public boolean[] getDays() {
        return days;
    }
}
