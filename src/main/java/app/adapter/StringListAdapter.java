/*
 * Renders each entry of a list as one text row, reading the "dark_mode" preference on every row to
 * pick colors: white text on black in dark mode, gray_dark text on white otherwise. The highlight
 * flag set at construction decides whether the row gets that solid background or stays
 * transparent.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import lsk.rl.delaypkp.R;

import app.util.PreferenceHelper;
import app.util.ViewBackgroundKt;

public class StringListAdapter extends ArrayAdapter {

	public final Activity activity;
	public final List items;
	public final boolean highlight;

	public StringListAdapter(Activity activity, List items, boolean highlight){
		super(activity, R.layout.list_row, items);
		this.activity = activity;
		this.items = items;
		this.highlight = highlight;
	}

	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// A new row is inflated on every call and convertView is ignored, so no row view is
		// reused.
		View listViewItem = layoutInflater.inflate(R.layout.list_row, null, true);

		boolean isDarkModeEnabled = PreferenceHelper.getBoolean(
				activity,
				"dark_mode",
				false
		);

		TextView name = listViewItem.findViewById(R.id.txtInfo);
		LinearLayout layout = listViewItem.findViewById(R.id.layoutRow);

		name.setTextColor(
				activity.getResources().getColor(
						isDarkModeEnabled ? R.color.white : R.color.gray_dark
				)
		);
		// Each item must be a CharSequence; any other type fails this cast.
		name.setText((CharSequence)items.get(position));

		if(highlight){
			layout.setBackgroundColor(activity.getResources().getColor(isDarkModeEnabled ? R.color.black : R.color.white));
		} else {
			layout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		}

		ViewBackgroundKt.applyRoundedBackground(name, activity.getResources().getColor(isDarkModeEnabled ? R.color.black : R.color.white), 10, 0, 0);

		return listViewItem;
	}
}
