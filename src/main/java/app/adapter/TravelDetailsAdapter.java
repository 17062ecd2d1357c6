/*
 * Draws one row per stop of a train's run: a station icon, the planned arrival and departure
 * times, the delay-adjusted times and signed delay labels. getView picks the icon shape from the
 * row position (start, intermediate or end). It fills the icon when the stop counts as reached,
 * decided by hasArrived comparing against the first stop's departure, or by hasPassedStop adding
 * the stop's delay to its planned time; both use Europe/Berlin clock time. The resource list given
 * to the superclass sets the row count and marks the last row, while stop data comes from the
 * stops list at the same position.
 */
package app.adapter;

import model.StationInfo2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lsk.rl.delaypkp.R;
import lsk.rl.delaypkp.presentation.activity.Main;

/**
 * Adapter that create list rows of travel details.
 */
public class TravelDetailsAdapter extends ArrayAdapter {

    /**
     * The travels list is the same list handed to the superclass, so its size is the row count and
     * travels.size() - 1 marks the end row; stops must hold a StationInfo2 at each of those
     * positions.
     */
    public final Activity activity;
    public final ArrayList travels;
    public final List stops;
    /**
     * Hours must be two digits, so "7:05" fails to parse and parseTime returns null for it.
     */
    public static final DateTimeFormatter timeFormat =
            DateTimeFormatter.ofPattern("HH:mm[:ss]"); // Elastic pattern: accepts both "HH:mm" and "HH:mm:ss"

    @SuppressWarnings("unchecked")
    public TravelDetailsAdapter(Activity context, ArrayList resource, List stops){
        super(context, R.layout.list_row, resource);
        this.activity = context;
        this.travels = resource;
        this.stops = stops;
        Log.d("INFO", "CustomListTravelDetails: info size: "+resource.size());
    }

    /**
     * Treats planned as the reference time (getView passes the first stop's departure) and actual
     * as the stop's own time, both placed on today's date in Europe/Berlin, and returns whether
     * the current moment has reached actual. Example: planned 22:00, actual 01:30, now 01:45.
     * Actual is earlier than planned, so it moves to tomorrow 01:30. Now plus 12 hours (13:45) is
     * before 22:00, so now moves to tomorrow 01:45, and the result is true.
     */
    public static boolean hasArrived(String planned, String actual) {
        LocalTime plannedTime = parseTime(planned);
        LocalTime actualTime = parseTime(actual);

        // Missing, blank or unparseable times count as not arrived.
        if (plannedTime == null || actualTime == null) {
            return false;
        }

        ZoneId zone = ZoneId.of("Europe/Berlin");
        LocalDate today = LocalDate.now(zone);

        // Create ZonedDateTime for planned and actual times
        ZonedDateTime plannedZdt = ZonedDateTime.of(today, plannedTime, zone);
        ZonedDateTime actualZdt = ZonedDateTime.of(today, actualTime, zone);

        // Adjust actualZdt for possible day rollover
        if (actualTime.isBefore(plannedTime)) {
            // An actual time earlier than planned means the trip crossed midnight, e.g. planned
            // 23:40 and actual 00:10 puts actual on the next day.
            actualZdt = actualZdt.plusDays(1);
        }

        // Get current time
        ZonedDateTime nowZdt = ZonedDateTime.now(zone);

        // Adjust nowZdt for day rollover scenario relative to plannedZdt
        if (actualTime.isBefore(plannedTime) && nowZdt.plusHours(12).isBefore(plannedZdt)) {
            // At 00:15 in that example, now is more than half a day before planned today, so it is
            // the night after planned: now moves to tomorrow 00:15 and has reached actual. At 23:55,
            // or at 14:00 before the train leaves, it stays today and has not.
            nowZdt = nowZdt.plusDays(1);
        }

        // Compare current time with actual time
        return !nowZdt.isBefore(actualZdt);
    }

    /**
     * Trims the input and returns null for null, blank or non-matching text instead of throwing,
     * so callers only need a null check.
     */
    public static LocalTime parseTime(String timeStr) {
        if (timeStr == null) return null;
        timeStr = timeStr.trim();
        if (timeStr.isEmpty()) return null;

        try {
            return LocalTime.parse(timeStr, timeFormat);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Count delay time
     *
     * @param i position on list
     * @param time departure/arrival time
     * @param delay train delay
     *
     * @return train arrival time
     */
    public final String addDelay(int i, String time, String delay){

        // The delay text before "min" is read as whole minutes and split into hours and minutes,
        // e.g. "75 min" gives "1:15", which is then added to time. Calendar rolls past midnight
        // and only HH:mm is printed, so "23:50" plus 75 minutes shows "01:05". A negative delay
        // such as "-3 min" gives "0:-3" and subtracts three minutes. A delay that is not a number
        // throws here, outside the try; an unparseable time returns the "h:mm" offset itself.
        String hour = String.format(Locale.GERMANY, "%d:%02d", Integer.parseInt(delay.split("min")[0].trim()) / 60, Integer.parseInt(delay.split("min")[0].trim()) % 60);
        String hourOnly = hour.split(":")[0];
        String minuteOnly = hour.split(":")[1];
        int delayHour = Integer.parseInt(hourOnly);
        int delayMinute = Integer.parseInt(minuteOnly);
        try{
            DateFormat format = new SimpleDateFormat("HH:mm", Locale.GERMANY);
            Date date = format.parse(time);
            Calendar calendar = Calendar.getInstance(Locale.GERMANY);
            calendar.setTime(date);
            calendar.add(Calendar.HOUR_OF_DAY, delayHour);
            calendar.add(Calendar.MINUTE, delayMinute);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace(); return hour;
        }
    }

    /**
     * Adds delayMinutes, a plain number of minutes, to the planned time and reports whether Berlin
     * local time plus one minute is after that. For example, arrival 10:00, delay "5" and now
     * 10:04:30 give 10:05:30, which is after 10:05, so the result is true. Only clock times are
     * compared, so plusMinutes wraps past midnight; null, empty or unparseable input returns
     * false.
     */
    public final boolean hasPassedStop(String arrivalTimeStr, String delayMinutes) {
        if (arrivalTimeStr == null || arrivalTimeStr.isEmpty() || delayMinutes == null || delayMinutes.isEmpty())
            return false;

        // A five-character time such as "10:00" uses HH:mm; any other length is parsed with
        // seconds.
        DateTimeFormatter formatter = arrivalTimeStr.length() == 5 ? DateTimeFormatter.ofPattern("HH:mm") :
                DateTimeFormatter.ofPattern("HH:mm:ss");

        try {
            LocalTime arrival = LocalTime.parse(arrivalTimeStr, formatter);
            long delay = Long.parseLong(delayMinutes);
            LocalTime updatedArrival = arrival.plusMinutes(delay);

            LocalTime now = LocalTime.now(ZoneId.of("Europe/Berlin")).plusMinutes(1);
            return now.isAfter(updatedArrival);
        } catch (DateTimeParseException | NumberFormatException e) {
            return false;
        }
    }

    @SuppressLint({"InflateParams", "ViewHolder", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View listViewItem;
        // Main.CLASS_TAG "ADVANCE" selects the two-line row layout; any other value uses the
        // single-line one.
        if(Main.CLASS_TAG.equals("ADVANCE")) {
            listViewItem = layoutInflater.inflate(R.layout.list_row_travel_details, null, true);
        } else {
            listViewItem = layoutInflater.inflate(R.layout.list_row_travel_details_single_line, null, true);
        }
        // No view here is null-checked, so both row layouts must define every one of these ids.
        TextView arrivalView = listViewItem.findViewById(R.id.txtArrival), arrivalDelaysView = listViewItem.findViewById(R.id.txtArrivalTimeDelay),
                arrivalTextView = listViewItem.findViewById(R.id.txtArrivalText), departureView = listViewItem.findViewById(R.id.txtDeparture),
                departureDelayView = listViewItem.findViewById(R.id.txtDepartureTimeDelay), departureTextView = listViewItem.findViewById(R.id.txtDepartureText),
                checkinDelayView = listViewItem.findViewById(R.id.txtCheckinDelay), checkoutDelayView = listViewItem.findViewById(R.id.txtCheckoutDelay),
                stationNameView = listViewItem.findViewById(R.id.txtCurrentStation);
        ImageView imageView = listViewItem.findViewById(R.id.imageStation);

        boolean arrived;
        // Each stop's departure is compared with the first stop's departure, so a row counts as
        // reached once its scheduled departure time has come, allowing for a run that crosses
        // midnight.
        arrived = hasArrived(
                ((StationInfo2)stops.get(0)).departureTime, //first stop domyślnie
                ((StationInfo2) stops.get(position)).departureTime
        );

        // The first row is judged by its departure and the last row by its arrival; all other rows
        // use departure. A delay text without "min", including null, counts as "0" minutes.
        if(position == 0){

            String firstStationDelayStr = ((StationInfo2)stops.get(position)).departureDelay;
            String firstStationDelay = "0";
            if (firstStationDelayStr != null && firstStationDelayStr.contains("min")) {
                firstStationDelay = firstStationDelayStr.split("min")[0].trim();
            }

            // The filled icon and the visited description are used when either check says the stop
            // was reached.
            if (arrived || hasPassedStop(((StationInfo2)stops.get(position)).departureTime, firstStationDelay)) {
                imageView.setImageResource(R.drawable.station_start_fill);
                imageView.setContentDescription(activity.getString(R.string.train_was_station));
            } else {
                imageView.setImageResource(R.drawable.station_start);
                imageView.setContentDescription(activity.getString(R.string.train_was_not_station));
            }

        } else if(position == travels.size() - 1){
            Log.d("INFO", "getView: Końcowy punkt o id: " + position);

            String lastStationDelayStr = ((StationInfo2)stops.get(position)).arrivalDelay;
            String lastStationDelay = "0";
            if (lastStationDelayStr != null && lastStationDelayStr.contains("min")) {
                lastStationDelay = lastStationDelayStr.split("min")[0].trim();
            }

            if (arrived || hasPassedStop(((StationInfo2)stops.get(position)).arrivalTime, lastStationDelay)) {
                imageView.setImageResource(R.drawable.station_stop_fill);
                imageView.setContentDescription(activity.getString(R.string.train_was_station));
            } else {
                imageView.setImageResource(R.drawable.station_stop);
                imageView.setContentDescription(activity.getString(R.string.train_was_not_station));
            }
        } else {
            String intermediateDelayStr = ((StationInfo2)stops.get(position)).departureDelay;
            String intermediateDelay = "0";
            if (intermediateDelayStr != null && intermediateDelayStr.contains("min")) {
                intermediateDelay = intermediateDelayStr.split("min")[0].trim();
            }

            if (arrived || hasPassedStop(((StationInfo2)stops.get(position)).departureTime, intermediateDelay)) {
                imageView.setImageResource(R.drawable.station_fill);
                imageView.setContentDescription(activity.getString(R.string.train_was_station));
            } else {
                imageView.setImageResource(R.drawable.station);
                imageView.setContentDescription(activity.getString(R.string.train_was_not_station));
            }
        }

        // Each delay is reduced to the number before "min"; a null delay becomes the "---" marker,
        // and any other text without "min" is kept unchanged.
        String arrivalDelay = ((StationInfo2)stops.get(position)).arrivalDelay;
        String departureDelay = ((StationInfo2)stops.get(position)).departureDelay;

        if(null != arrivalDelay && arrivalDelay.contains("min")){
            arrivalDelay = arrivalDelay.split("min")[0].trim();
        } else if(null == arrivalDelay) {
            arrivalDelay = "---";
        }

        if(null != departureDelay && departureDelay.contains("min")){
            departureDelay = departureDelay.split("min")[0].trim();
        } else if (null == departureDelay) {
            departureDelay = "---";
        }

        // A missing delay hides the whole arrival block, so a stop with no arrival data (or,
        // below, no departure data) shows only the other side.
        if(arrivalDelay.equals("---")){
            arrivalView.setVisibility(View.GONE);
            checkinDelayView.setVisibility(View.GONE);
            arrivalTextView.setVisibility(View.GONE);
            arrivalDelaysView.setVisibility(View.GONE);
        }
        if(departureDelay.equals("---")){
            departureView.setVisibility(View.GONE);
            checkoutDelayView.setVisibility(View.GONE);
            departureTextView.setVisibility(View.GONE);
            departureDelayView.setVisibility(View.GONE);
        }

        String arrival = ((StationInfo2)stops.get(position)).arrivalTime;
        String departure = ((StationInfo2)stops.get(position)).departureTime;

        if(!arrivalDelay.contains("---") && null != arrival) {

            // addDelay needs the raw "N min" text, so the field is passed rather than the stripped
            // number; the planned time is then cut to hour and minute, e.g. "10:05:00" shows
            // "10:05".
            try {
                arrivalDelaysView.setText(
                        addDelay(
                                position,
                                arrival,
                                ((StationInfo2) stops.get(position)).arrivalDelay != null ?
                                        ((StationInfo2) stops.get(position)).arrivalDelay :
                                        "0 min"
                        )
                );

                arrivalView.setText(
                        arrival.split(":")[0] + ":" +
                                arrival.split(":")[1]
                );

            } catch (Exception e) {
                // On any failure both texts are cleared and the delay is forced to "0", which
                // makes the next step hide the delay views for this side.
                arrivalDelaysView.setText("");
                arrivalView.setText("");
                arrivalDelay = "0";
            }

        }

        if(!departureDelay.contains("---") && null != departure) {

            try {
                departureDelayView.setText(
                        addDelay(
                                position,
                                departure,
                                ((StationInfo2) stops.get(position)).departureDelay != null ?
                                        ((StationInfo2) stops.get(position)).departureDelay :
                                        "0 min"
                        )
                );

                departureView.setText(
                        departure.split(":")[0] + ":" +
                                departure.split(":")[1]
                );

            } catch (Exception e) {
                departureDelayView.setText("");
                departureView.setText("");
                departureDelay = "0";
            }
        }

        String arrivalDelayText = "";
        String departureDelayText = "";

        // A delay of "0", "-0" or empty hides the delay labels; any other value strikes through
        // the planned time and builds the label. For example, "7" gives "(+7 min.)", and "-2"
        // gives "(-2 min.)" with the adjusted time shown in green.
        if(!arrivalDelay.equals("0") && !arrivalDelay.equals("-0") &&  !arrivalDelay.isEmpty()){
            arrivalView.setPaintFlags(arrivalView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if(arrivalDelay.contains("-"))
            {
                arrivalDelaysView.setTextColor(Color.parseColor("#339933")); //Grass green
                arrivalDelayText = "(-"+ arrivalDelay.replace("-", "") +" min.)";
            }
            else
                arrivalDelayText = "(+"+ arrivalDelay +" min.)";
        } else {
            checkinDelayView.setVisibility(View.GONE);
            arrivalDelaysView.setVisibility(View.GONE);
        }

        if(!departureDelay.equals("0") && !departureDelay.equals("-0") && !departureDelay.isEmpty()){
            departureView.setPaintFlags(departureView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if(departureDelay.contains("-"))
            {
                departureDelayView.setTextColor(Color.parseColor("#339933")); //Grass green
                departureDelayText = "(-"+ departureDelay.replace("-", "") +" min.)";
            }
            else
            {
                departureDelayText = "(+"+ departureDelay +" min.)";
            }
        } else {
            checkoutDelayView.setVisibility(View.GONE);
            departureDelayView.setVisibility(View.GONE);
        }

        // Labels are set even when hidden; they stay empty when no delay label was built.
        checkinDelayView.setText(arrivalDelayText);
        checkoutDelayView.setText(departureDelayText);

        stationNameView.setText(((StationInfo2)stops.get(position)).stationName);

        return listViewItem;
    }

}
