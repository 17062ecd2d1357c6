package app.adapter;

import model.ConnectionInfo;

import resolver.DelayInfo;
import resolver.DelayResolver;

import app.util.PlatformParser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import java.util.List;
import java.util.Locale;

import lsk.rl.delaypkp.R;
import lsk.rl.delaypkp.presentation.activity.TravelDetails;

/**
 * Adaptor dla listy z odjazdów. Dodatkowo może obsługiwać listę przyjazdów.
 */
@SuppressWarnings("FieldCanBeLocal")
public class DepartureAdapter extends ArrayAdapter {

	public final List trains;
	public final Activity activity;
	public final String cityName;
	public final String cityId;
	public TextView platformView;
	public TextView platformInfoView;
	public final DelayResolver delayResolver;
	/**
	 * Chooses whether rows show departure or arrival time and delay; the value is also forwarded
	 * to the details screen.
	 */
	public boolean departures;
	public TextView destinationView;
	public TextView brandView;
	public LinearLayout mainLayout;
	public TextView arrivalView;
	public TextView delayView;
	public TextView correctArrivalView;
	public TextView trainNumberView;

	/**
	 * Train list adapter
	 *
	 * @param context      app context
	 * @param resource     list resource
	 * @param trains       list with stations
	 * @param cityName     current station name
	 * @param cityId       current station id
	 * @param departures   are you dealing with departures? true/false
	 * @param delayResolver resolves the brand label and color of a train
	 */
	public DepartureAdapter(Activity context, ArrayList resource, List trains,
	                        String cityName, String cityId, boolean departures, DelayResolver delayResolver) {
		super(context, R.layout.list_row_travel, resource);
		this.activity = context;
		this.trains = trains;
		this.cityName = cityName;
		this.cityId = cityId;
		this.departures = departures;
		this.delayResolver = delayResolver;
	}

	/**
	 * Wylicza przewidywaną godzinę przyjazdu pociagu
	 *
	 * @param time     planowana godzina przybycia/wyjazdu z/ze stacji
	 * @param delay    opóźnienie, np. "5 min"
	 * @return godzina powiększona o opóźnienie
	 */
	public final String calculateArrivalTime(String time, String delay) {
		// Takes the leading number before "min" as minutes and splits it into hours and minutes,
		// e.g. "75 min" gives "1:15". A non-numeric prefix throws NumberFormatException here,
		// outside the try.
		String hour = String.format(
				Locale.GERMANY, "%d:%02d",
				Integer.parseInt(delay.split("min")[0].trim()) / 60,
				Integer.parseInt(delay.split("min")[0].trim()) % 60
		);
		String hourOnly = hour.split(":")[0];
		String minuteOnly = hour.split(":")[1];
		int delayHour = Integer.parseInt(hourOnly);
		int delayMinute = Integer.parseInt(minuteOnly);
		try {
			DateFormat format = new SimpleDateFormat("HH:mm", Locale.GERMANY);
			Date date = format.parse(time);
			Calendar calendar = Calendar.getInstance(Locale.GERMANY);
			calendar.setTime(date);
			// Only the clock time is kept, so the sum wraps at midnight: "23:50" plus "75 min"
			// gives "01:05". A negative delay such as "-5 min" gives "0:-5" and subtracts five
			// minutes.
			calendar.add(Calendar.HOUR_OF_DAY, delayHour);
			calendar.add(Calendar.MINUTE, delayMinute);
			return format.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			// If time cannot be parsed, the formatted delay (e.g. "1:15") is returned instead of a
			// clock time.
			return hour;
		}
	}

	/**
	 * Add here ids of visible elements
	 *
	 * @param listViewItem actual list view
	 */
	public final void bindViews(View listViewItem) {

		arrivalView = listViewItem.findViewById(R.id.txtPrzyjazd);
		correctArrivalView = listViewItem.findViewById(R.id.txtCorrectArrival);
		delayView = listViewItem.findViewById(R.id.txtOpoznienie);
		brandView = listViewItem.findViewById(R.id.txtBrand);
		destinationView = listViewItem.findViewById(R.id.txtDest);
		trainNumberView = listViewItem.findViewById(R.id.txtTrainNumber);
		mainLayout = listViewItem.findViewById(R.id.layoutMain);
		platformView = listViewItem.findViewById(R.id.txtPlatform);
		platformInfoView = listViewItem.findViewById(R.id.txtPlatformInfo);

	}

	/**
	 * Sets the brand label and color resolved for the train at the given position.
	 *
	 * @param position position on list.
	 */
	public final void bindDelay(int position) {
		// A source with no resolver (the Czech board) leaves the brand label as it is.
		if (delayResolver == null) return;
		DelayInfo delay = delayResolver.resolve(
				((ConnectionInfo) trains.get(position)).brand
		);

		setBrandText(delay.getText(), delay.getColor());
	}

	public final void setBrandText(String text, int color) {
		brandView.setText(text);
		brandView.setTextColor(color);
	}


	/**
	 * Opens the travel details when the row is clicked
	 *
	 * @param position  position on list
	 * @param time      arrival/departure time
	 * @param delay     train delay
	 * @param layout    layout to add listener to
	 */
	public final void setRowClickListener(int position, String time, String delay, LinearLayout layout) {
		layout.setOnClickListener(view -> {
			String brand;
			Log.d("INFO", "onItemClick: clicked on listview");
			String arrivalCity;
			String relation = ((ConnectionInfo) trains.get(position)).relation;
			Intent intent = new Intent(activity, TravelDetails.class);
			Bundle bundle = new Bundle();

			bundle.putString("city_id", cityId);
			bundle.putString("city", cityName);
			bundle.putString("relation", relation);

			// A relation like "A - B" yields "B"; with more than two segments only the second one
			// is taken.
			if (relation.contains(" - ")) {
				arrivalCity = relation.split(" - ")[1].trim();
			} else {
				arrivalCity = relation;
			}

			bundle.putString("arrival_city", arrivalCity);
			brand = ((ConnectionInfo) trains.get(position)).brand;
			bundle.putString("brand", brand);
			bundle.putString("arrival", time);
			// This is always "departures"; the direction is carried by the "departure" boolean.
			bundle.putString("type", "departures");
			bundle.putString("id", ((ConnectionInfo) trains.get(position)).id);
			bundle.putString("trainNumber", ((ConnectionInfo) trains.get(position)).getTrainNumber());
			bundle.putString("delay", delay);
			bundle.putString("source", ((ConnectionInfo) trains.get(position)).source.name());

			bundle.putBoolean("departure", departures);
			intent.putExtras(bundle);
			getContext().startActivity(intent);

		});
	}

	/**
	 * Sets an accessibility description for the platform text ("platform/track").
	 */
	public final void describePlatform(TextView platformView) {
		try {
			String platformText = platformView.getText().toString();
			// Text like "II/4" is split into a type, passed to PlatformParser, and a track number.
			// Text without "/" leaves the description unset, and any failure is only logged.
			if (platformText.contains("/")) {
				String[] parts = platformText.split("/");
				String type = String.valueOf(PlatformParser.parse(parts[0]));
				String bay = String.valueOf(parts[1]);
				String description = type + ", " + activity.getString(R.string.track) + " " + bay;

				platformView.setContentDescription(description);
			}
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), "fixPlatformInfoForAccessibility error: " + e.getMessage());
		}
	}

	/**
	 * Tworzenie wierszy w liście przyjazdów/odjazdów
	 */
	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View listViewItem = layoutInflater.inflate(R.layout.list_row_travel, null, true);

		try {

			bindViews(listViewItem);

			String stop;
			String delay = departures ?
					((ConnectionInfo) trains.get(position)).departureDelay :
					((ConnectionInfo) trains.get(position)).arrivalDelay;

			stop = departures ?
					((ConnectionInfo) trains.get(position)).departureTime :
					((ConnectionInfo) trains.get(position)).arrivalTime;

			setRowClickListener(position, stop, delay, mainLayout);

			destinationView.setText(((ConnectionInfo) trains.get(position)).relation);
			arrivalView.setText(stop);

			String trainNumber = ((ConnectionInfo) trains.get(position)).getTrainNumber();
			String brand = ((ConnectionInfo) trains.get(position)).brand;
			// With no train number, a brand like "IC123" is split into number "123" and brand
			// "IC". The shortened brand is written back to the list item, so bindDelay and the
			// click listener see it too.
			if (null == trainNumber || trainNumber.trim().isEmpty()) {
				if (null != brand && brand.matches("[A-Za-z]+\\d+")) { //Jeśli nie ma nr pociagu oraz jesli przewoźnik wraz z nr
					trainNumber = brand.replaceAll("^[A-Za-z]+", ""); //Bierze cyfry jako nr pociagu
					brand = brand.replaceAll("\\d+$", ""); //Kasuj numery z nazwy
					((ConnectionInfo) trains.get(position)).brand = brand; //Zapisz zmiany
				} else {
					// A brand without trailing digits is shown as the train number.
					trainNumber = brand;
				}
			}
			trainNumberView.setText(trainNumber);

			platformView.setText(((ConnectionInfo) trains.get(position)).platform);
			// Empty platforms and those over six characters are blanked, together with the
			// platform info text.
			if (((ConnectionInfo) trains.get(position)).platform.isEmpty() ||  ((ConnectionInfo) trains.get(position)).platform.length() > 6) {
				platformView.setText("");
				platformInfoView.setText("");
			} else {
				describePlatform(platformView);
			}

			String delayText;
			try {
				// "5 min" becomes "+5 min.". A null delay throws here, and the outer catch leaves
				// the row's default views.
				delayText = ("+" + delay.split("min")[0].trim() + " min.");
				delayView.setText(delayText);
				try {
					correctArrivalView.setText(calculateArrivalTime(stop, delay));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Delays under one minute hide the corrected time and the delay label;
					// otherwise the planned time is struck through.
					if (Integer.parseInt(delay.split("min")[0].trim()) < 1) {
						correctArrivalView.setVisibility(View.GONE);
						delayView.setVisibility(View.GONE);
					} else {
						arrivalView.setPaintFlags(arrivalView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				// delay could not be read; the row keeps its default views
			}
			// Runs after the brand rewrite above, so the resolver sees the shortened brand.
			bindDelay(position);

		} catch (ArrayIndexOutOfBoundsException e) {
			Log.d("INFO", "getView: problem with travels details. Your position [" + position + "], size of travels [" + trains.size() + "]");
		}

		return listViewItem;

	}

}
