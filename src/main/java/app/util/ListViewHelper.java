/*
 * Sizes a ListView to fit all its rows, so the list need not scroll on its own. It measures every
 * adapter row and sets the summed height, plus padding and dividers, as a fixed layout height.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class ListViewHelper {

    public static void setHeightToContent(ListView listView) {
        // Posting defers the work until the view has been laid out, so its measured width is
        // known.
        listView.post(() -> {
            Adapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }

            int calculatedHeight = listView.getPaddingTop() + listView.getPaddingBottom();
            int listViewWidth = listView.getMeasuredWidth();

            for (int i = 0; i < listAdapter.getCount(); i++) {
                // A null convertView makes the adapter build a fresh row. Each row is measured at
                // the list's exact width with an unconstrained height.
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(
                        View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                calculatedHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Dividers sit only between rows, hence count minus one; 3 rows with 2px dividers add
            // 4px, and an empty list none.
            layoutParams.height = calculatedHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);

            listView.setLayoutParams(layoutParams);
            listView.requestLayout();
        });
    }
}
