/*
 * The constructor keeps the activity. Each show call builds and displays a new
 * MaterialStyledDialog from the app's train icon, title and description strings, with icon and
 * dialog animations off, a fixed header colour, and a single OK button that dismisses it.
 */
package app.dialog;

import android.app.Activity;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import lsk.rl.delaypkp.R;

/**
 * The information dialog the search screen shows when it starts: how to search a station.
 */
public class StartupDialog {

    private final Activity activity;

    public StartupDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new MaterialStyledDialog.Builder(activity)
                .setIcon(R.drawable.train)
                .withIconAnimation(false)
                .withDialogAnimation(false)
                .setTitle(activity.getString(R.string.information))
                .setDescription(activity.getString(R.string.startInformation))
                .setHeaderColor(R.color.colorPrimary)
                .setScrollable(false)
                .setPositive(activity.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
