/*
 * Builds the whole banner in code in its constructor and attaches it to the activity's content
 * frame, so creating one is enough to show it. The public view field is the root row.
 */
package banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ViewBackgroundKt;

import lsk.rl.delaypkp.R;

/**
 * A banner laid over the top of an activity's content: the given icon beside the remove-ads message, on a
 * rounded background of the given "#RRGGBB" colour. It shows as soon as it is made, and a tap
 * removes it.
 */
public class MessageBanner {

    public final LinearLayout view;

    public MessageBanner(Activity activity, int iconRes, String backgroundColor, int cornerRadiusDp, int textSizeSp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // 8 dp in pixels, used for padding, margins and the text gap; at density 2.0 it is 16 px.
        int padding = (int) (8 * density);

        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, padding, padding, padding);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a bad
        // colour fails the constructor.
        ViewBackgroundKt.applyRoundedBackground(view, Color.parseColor(backgroundColor), cornerRadiusDp, 0, 0);

        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        int iconSize = (int) (32 * density);
        view.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        TextView text = new TextView(activity);
        text.setText(R.string.if_want_remove_ads);
        text.setTextColor(Color.WHITE);
        text.setTextSize(textSizeSp);
        text.setPadding(padding, 0, 0, 0);
        view.addView(text);

        // A tap removes the banner from its parent, the only way to close it that this class
        // offers.
        view.setOnClickListener(v -> ((ViewGroup) v.getParent()).removeView(v));

        // Full width at the top with the same 8 dp margin; the cast below requires the content
        // view to be a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        params.setMargins(padding, padding, padding, padding);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view, params);
    }
}
