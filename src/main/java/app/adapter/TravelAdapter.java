/*
 * Builds one row per saved AlarmRecord, showing its destination, planned arrival time and train
 * number in the travel row layout, with the delay fields emptied and hidden. The superclass gets
 * the resource list, which sets the row count, while row data is read from the travels list at the
 * same position, so both lists are expected to line up.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lsk.rl.delaypkp.R;

import app.model.AlarmRecord;

/**
 * Adapter that creates list rows for travels.
 */
public class TravelAdapter extends ArrayAdapter {

	public final Activity activity;
	public final ArrayList travels;
	public TextView destinationView;
	public TextView brandView;
	public LinearLayout mainLayout;
	public TextView arrivalView;
	public TextView delayView;
	public TextView correctArrivalView;
	public TextView trainNumberView;

	@SuppressWarnings("unchecked")
	public TravelAdapter(Context context, ArrayList resource, ArrayList travels){
        super(context, R.layout.list_row, resource);
        // The context must be an Activity, since getView needs its layout inflater; anything else
        // fails this cast.
        this.activity = ((Activity) context);
		this.travels = travels;
	}

	/**
	 * Count correct arrival time of train
	 *
	 * @param position position on list
	 *
	 * @return correct arrival time
	 */
	public final String calculateArrivalTime(int position){
		// No delay is applied here: the offset is always "0:00", so the result is the record's
		// arrival time reparsed and printed as HH:mm, e.g. "7:05" becomes "07:05". If the arrival
		// time cannot be parsed, the method returns "0:00" instead.
		Locale locale = Locale.GERMANY;
		String hour = String.format(locale, "%d:%02d", 0, 0);
		String time = ((AlarmRecord) travels.get(position)).getArrivalTime();
		String hourOnly = hour.split(":")[0];
		String minuteOnly = hour.split(":")[1];
		int delayHour = Integer.parseInt(hourOnly);
		int delayMinute = Integer.parseInt(minuteOnly);
		try{
			DateFormat format = new SimpleDateFormat("HH:mm", locale);
			Date date = format.parse(time);
			Calendar calendar = Calendar.getInstance(locale);
			calendar.setTime(date);
			calendar.add(Calendar.HOUR_OF_DAY, delayHour);
			calendar.add(Calendar.MINUTE, delayMinute);
			return format.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace(); return hour;
		}
	}

	/**
	 * Add here ids of visible elements
	 */
	public final void bindViews(View listViewItem){

		arrivalView 			= listViewItem.findViewById(R.id.txtPrzyjazd);
		correctArrivalView		= listViewItem.findViewById(R.id.txtCorrectArrival);
		delayView 				= listViewItem.findViewById(R.id.txtOpoznienie);
		brandView 				= listViewItem.findViewById(R.id.txtBrand);
		destinationView 		= listViewItem.findViewById(R.id.txtDest);
		trainNumberView			= listViewItem.findViewById(R.id.txtTrainNumber);
		mainLayout				= listViewItem.findViewById(R.id.layoutMain);
	}

	/**
	 * Called after a row is bound; does nothing.
	 */
	public final void onRowBound(int position){

	}

	@SuppressLint({"SetTextI18n", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// Rows use list_row_travel, not the list_row layout given to the superclass, and each call
		// inflates a new view.
		View listViewItem = layoutInflater.inflate(R.layout.list_row_travel, null, true);

		try {

			bindViews(listViewItem);

			destinationView.setText(((AlarmRecord) travels.get(position)).getDestination());
			delayView.setText("");
			arrivalView.setText(((AlarmRecord) travels.get(position)).getArrivalTime());
			correctArrivalView.setText(calculateArrivalTime(position));
			trainNumberView.setText(((AlarmRecord) travels.get(position)).getTrainNumber());

			// The corrected time is still computed above, but this view and the delay view are
			// hidden on every travel row.
			correctArrivalView.setVisibility(View.GONE);
			delayView.setVisibility(View.GONE);

			// Hook invoked once all fields of the row are filled; its body is empty.
			onRowBound(position);

		} catch (ArrayIndexOutOfBoundsException e){
			Log.d("INFO", "getView: problem with travels details. Your position ["+position+"], size of travels ["+travels.size()+"]");
		}

		return listViewItem;

	}

}
