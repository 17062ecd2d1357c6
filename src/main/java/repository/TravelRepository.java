/*
 * A single lookup: the saved trains for one station, with reading or class-loading failures passed
 * to the caller as exceptions.
 */
package repository;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import model.ConnectionInfo;

/**
 * Trains kept on the device, for a station whose source gives nothing.
 */
public interface TravelRepository {

    ArrayList<ConnectionInfo> loadTravels(Context context, String stationName) throws IOException, ClassNotFoundException;
}
