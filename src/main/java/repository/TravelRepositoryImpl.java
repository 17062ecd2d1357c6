/*
 * Loads the whole saved list through ObjectStore and filters it by exact, case-sensitive station
 * name. A null name gives an empty list.
 */
package repository;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import app.strings.LongText;
import app.util.ObjectStore;
import model.ConnectionInfo;

/**
 * Reads the trains saved in the app's data directory, in the file the Station screen loads its
 * saved trains from, and keeps those of the given station.
 */
public class TravelRepositoryImpl implements TravelRepository {

    @Override
    public ArrayList<ConnectionInfo> loadTravels(Context context, String stationName) throws IOException, ClassNotFoundException {
        ArrayList<Object> saved = ObjectStore.loadList(context.getApplicationInfo().dataDir, LongText.format(-23118665555014L));
        // A new list on each call, in the order of the stored list.
        ArrayList<ConnectionInfo> travels = new ArrayList<>();
        for (Object item : saved) {
            // Every stored item is cast, so anything other than a ConnectionInfo throws
            // ClassCastException.
            ConnectionInfo travel = (ConnectionInfo) item;
            if (stationName != null && stationName.equals(travel.stationName)) {
                travels.add(travel);
            }
        }
        return travels;
    }
}
