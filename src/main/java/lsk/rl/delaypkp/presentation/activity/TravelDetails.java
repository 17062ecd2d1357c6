/*
 * Shows the station-by-station route of one train trip and lets the user mark it as the favourite
 * trip or start an alarm service for it. onCreate reads the trip fields from the launching
 * intent's extras, binds the views, wires the buttons and then calls loadTravelDetails. That
 * method fetches the route on a background thread through fetchWithRetries and fetchFromSource,
 * which pick a data source by the provider, and then fills the list on the UI thread. The trip
 * fields are shared by every method and must be set before the first fetch.
 */
package lsk.rl.delaypkp.presentation.activity;

import model.SourceType;
import model.StationInfo2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adapter.TravelDetailsAdapter;
import androidx.core.content.ContextCompat;
import app.source.k.TrainScheduleClient;
import app.source.regio.RegioGuideApi;
import app.source.rozklad.TimetableScraper;
import app.scrape.SearchScraper;
import app.strings.LongText;
import app.util.DarkMode;
import app.util.GaEventLogger;
import app.util.PreferenceHelper;
import app.util.ProgressHelper;
import app.util.TimeFormat;

import app.init.AppInitializer;
import display.ColorConverter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lsk.rl.delaypkp.R;
import lsk.rl.delaypkp.utils.alarms.normal.NormalAlarmService;

import text.StringChecks;

public class TravelDetails extends AppCompatActivity {

    /**
     * Built from a fixed prefix plus the runtime class name, so subclasses log under their own
     * name.
     */
    public final String logTag = LongText.format(-25455127764038L) + this.getClass().getName();

    public String originCode = LongText.format(-25480897567814L);
    public String departureTime = LongText.format(-25485192535110L);
    public String trainNumber = LongText.format(-25489487502406L);
    public SourceType provider;
    public String travelDate = LongText.format(-25493782469702L);
    public String destinationCode = LongText.format(-25498077436998L);
    public String arrivalTime = LongText.format(-25502372404294L);
    public String trainName = LongText.format(-25506667371590L);
    public String operatorName = LongText.format(-25510962338886L);

    /**
     * Passed through unchanged from the launching intent to the alarm service.
     */
    public boolean alarmEnabled = false;

    /**
     * Both alias the activity itself so lambdas and helpers can use it without qualifying this.
     */
    public Context context = this;
    public Activity activity = this;

    /**
     * Written by the background thread in loadTravelDetails and read on the UI thread when the
     * adapter is built; null until the first fetch completes.
     */
    public List<StationInfo2> travelDetails;
    /**
     * Holds one placeholder entry per station, so the adapter's item count matches travelDetails.
     */
    public ArrayList<String> displayItems;
    public TravelDetailsAdapter adapter;

    public TextView trainNumberText;
    public ListView travelDetailsList;
    public LinearLayout infoLayout;
    public FloatingActionButton alarmButton;
    public FloatingActionButton alarmDaysButton;

    public FloatingActionButton favoriteButton;
    public SwipeRefreshLayout refreshLayout;
    public FirebaseAnalytics analytics;

    /**
     * Must run after setContentView, because every lookup targets the activity_travel_details
     * layout.
     */
    private void findViews() {
        alarmButton = findViewById(R.id.floatingAlarm);
        favoriteButton = findViewById(R.id.floatingStar);
        alarmDaysButton = findViewById(R.id.floatingAlarmDays);
        infoLayout = findViewById(R.id.linearLayout3);
        trainNumberText = findViewById(R.id.txtTrainNumber);
        travelDetailsList = findViewById(R.id.lvTravelDetails);
        refreshLayout = findViewById(R.id.swiperefresh);
    }

    private void setupListeners() {

        // A swipe reloads the route; loadTravelDetails then skips the progress dialog because the
        // refresh spinner is already showing.
        refreshLayout.setOnRefreshListener(() -> this.loadTravelDetails());

        // Sets the star's initial state, so originCode and trainNumber must already be read from
        // the extras.
        updateFavoriteIcon();

        alarmButton.setOnClickListener((view) -> this.startAlarmService());

        alarmDaysButton.setOnClickListener(view -> openAlarmDays());

        favoriteButton.setOnClickListener((view) -> {
            this.toggleFavorite();
        });
    }

    private void openAlarmDays() {
        // Forwards the same extras this screen was launched with, so the alarm-days screen gets
        // the full trip description.
        Intent alarmDaysIntent = new Intent(this, AlarmDaysActivity.class);
        Bundle extras = getIntent().getExtras();
        alarmDaysIntent.putExtras(extras);
        startActivity(alarmDaysIntent);
    }

    /**
     * All network work runs on a new thread; every view change goes through runOnUiThread. The
     * final UI block always runs, even after an IOException, so the progress dialog or refresh
     * spinner never stays on screen.
     */
    private void loadTravelDetails() {
        new Thread(() -> {
            runOnUiThread(() -> {
                if (!refreshLayout.isRefreshing()) {
                    ProgressHelper.showProgress(context, getString(R.string.getInformationAboutRoute));
                }
            });

            try {
                try {
                    // A null provider makes the switch in fetchFromSource throw
                    // NullPointerException, which is caught here; travelDetails then keeps its
                    // previous value, which is null on the first load.
                    travelDetails = fetchWithRetries();
                } catch (NullPointerException e) {
                    Log.d(LongText.format(-30317030743110L), LongText.format(-30338505579590L));
                    e.printStackTrace();
                }

                // fetchWithRetries returns a list rather than null, so this branch is reached only
                // when the fetch threw before any list was assigned; the dialog's button closes
                // the whole screen.
                if (travelDetails == null) {
                    runOnUiThread(() -> {
                        ProgressHelper.dismissProgress();
                        new MaterialStyledDialog.Builder(context)
                                .setIcon(R.drawable.train)
                                .withIconAnimation(false)
                                .withDialogAnimation(false)
                                .setTitle(getString(R.string.error))
                                .setDescription(context.getString(R.string.cantFindTravelDetails))
                                .setHeaderColor(R.color.colorPrimary)
                                .setScrollable(false)
                                .setPositive(LongText.format(-30514599238726L), (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                })
                                .show();
                    });
                }

                // An empty list still builds an adapter, which shows zero rows rather than the
                // error dialog.
                if (travelDetails != null) {
                    displayItems = new ArrayList<>();
                    for (int i = 0; i < travelDetails.size(); i++) {
                        displayItems.add(LongText.format(-30506009304134L));
                    }

                    runOnUiThread(() -> {
                        adapter = new TravelDetailsAdapter((Activity) context, displayItems, travelDetails);
                        travelDetailsList.setAdapter(adapter);
                    });
                }

            } catch (IOException e) {
                // An IOException skips the list update but not the final UI block below.
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                if (!refreshLayout.isRefreshing()) {
                    ProgressHelper.dismissProgress();
                }
                // Cleared in every case, so a swipe refresh always ends its spinner.
                refreshLayout.setRefreshing(false);
            });
        }).start();
    }

    /**
     * Keeps a single favourite slot in preferences, keyed by origin code and train number. If the
     * stored pair matches this trip, the slot is overwritten with fixed values and the star is
     * emptied; otherwise all eight fields of this trip replace whatever favourite was stored
     * before.
     */
    public final void toggleFavorite() {

        String sharedOrigin = PreferenceHelper.getStringOrDefault(context, LongText.format(-26782272658502L), LongText.format(-26859582069830L));
        String sharedTrain = PreferenceHelper.getStringOrDefault(context, LongText.format(-26863877037126L), LongText.format(-26958366317638L));

        Log.d(LongText.format(-26962661284934L), LongText.format(-27001315990598L)
                + sharedOrigin + LongText.format(-27125870042182L) + sharedTrain + LongText.format(-27177409649734L));

        // Both stored values must be non-empty and match; an empty stored origin never counts as a
        // match, even when originCode is empty too.
        if (!sharedOrigin.isEmpty() && !sharedTrain.isEmpty() && sharedOrigin.equals(originCode) && sharedTrain.equals(trainNumber)) {

            PreferenceHelper.putString(context, LongText.format(-27185999584326L), LongText.format(-27263308995654L));
            PreferenceHelper.putString(context, LongText.format(-27267603962950L), LongText.format(-27362093243462L));
            PreferenceHelper.putString(context, LongText.format(-27366388210758L), LongText.format(-27456582523974L));
            PreferenceHelper.putString(context, LongText.format(-27460877491270L), LongText.format(-27559661739078L));
            PreferenceHelper.putString(context, LongText.format(-27563956706374L), LongText.format(-27649856052294L));
            PreferenceHelper.putString(context, LongText.format(-27654151019590L), LongText.format(-27757230234694L));
            PreferenceHelper.putString(context, LongText.format(-27761525201990L), LongText.format(-27851719515206L));
            PreferenceHelper.putString(context, LongText.format(-27856014482502L), LongText.format(-27950503763014L));

            Toast.makeText(context, R.string.delete_train_favorite, Toast.LENGTH_SHORT).show();

            favoriteButton.setImageResource(R.drawable.star_empty);

        } else {

            PreferenceHelper.putString(context, LongText.format(-27954798730310L), originCode);
            PreferenceHelper.putString(context, LongText.format(-28032108141638L), trainNumber);
            PreferenceHelper.putString(context, LongText.format(-28126597422150L), arrivalTime);
            PreferenceHelper.putString(context, LongText.format(-28216791735366L), trainName);
            PreferenceHelper.putString(context, LongText.format(-28315575983174L), destinationCode);
            PreferenceHelper.putString(context, LongText.format(-28401475329094L), operatorName);
            PreferenceHelper.putString(context, LongText.format(-28504554544198L), travelDate);
            // Stored by enum name, so it can be turned back into a SourceType with valueOf.
            PreferenceHelper.putString(context, LongText.format(-28594748857414L), provider.name());

            Toast.makeText(context, R.string.added_train_favorite, Toast.LENGTH_SHORT).show();

            Log.d(LongText.format(-28689238137926L), LongText.format(-28727892843590L) + originCode + LongText.format(-28852446895174L) + trainNumber + LongText.format(-28903986502726L));
            favoriteButton.setImageResource(R.drawable.star_fill);
        }

    }

    /**
     * The regional guide, timetable and search sources are all asked by originCode alone. The
     * SOURCE_K client is asked by travel date and train number, and each stop is mapped to a
     * StationInfo2 with arrival and departure formatted with seconds, two fixed text fields, false
     * and null. A provider with no case returns an empty list.
     */
    public final List<StationInfo2> fetchFromSource() throws IOException {
        switch (provider) {
            case DE_REGIO_GUIDE:
                return new RegioGuideApi().getRoute(originCode);
            case PL_ROZKLAD_PKP:
                return new TimetableScraper().getRoute(originCode);
            case PL_BILKOM:
                return new SearchScraper().getRoute(originCode);
            case SOURCE_K:
                TrainScheduleClient sourceKClient = new TrainScheduleClient();
                return sourceKClient.fetchTrainSearch(travelDate, trainNumber).getStops().stream()
                        .map(stop -> new StationInfo2(stop.getName(), TimeFormat.formatTimeWithSeconds(stop.getArrival().toString()), TimeFormat.formatTimeWithSeconds(stop.getDeparture().toString()), LongText.format(-30299850873926L), LongText.format(-30308440808518L), false, null))
                        .collect(Collectors.toCollection(ArrayList::new));

        }
        return new ArrayList<>();
    }

    /**
     * Tries the source up to three times and returns the first non-empty result. For example,
     * results of empty, empty, then five stations return the five stations on attempt 3. If all
     * three attempts are empty, an empty list is returned, never null. An IOException from any
     * attempt ends the loop at once and propagates without a retry.
     */
    public final List<StationInfo2> fetchWithRetries() throws IOException {
        List<StationInfo2> result = null;
        Log.d(logTag, LongText.format(-29655605779526L) + provider + LongText.format(-29810224602182L) + originCode);

        int attempt = 1;
        do {
            result = fetchFromSource();
            if (result != null && !result.isEmpty()) {
                Log.d(logTag, LongText.format(-29844584340550L) + result.size() + LongText.format(-29977728326726L) + attempt);
                return result; // sukces
            }
            Log.d(logTag, LongText.format(-30072217607238L) + attempt + LongText.format(-30291260939334L) + 3);
            attempt++;
        } while (attempt <= 3);
        return result != null ? result : new ArrayList<>();
    }

    /**
     * Uses the same match rule as toggleFavorite, so the star reflects whether this exact origin
     * and train is the stored favourite.
     */
    public final void updateFavoriteIcon() {

        String sharedOrigin = PreferenceHelper.getStringOrDefault(context, LongText.format(-26404315536454L), LongText.format(-26481624947782L));
        String sharedTrain = PreferenceHelper.getStringOrDefault(context, LongText.format(-26485919915078L), LongText.format(-26580409195590L));

        Log.d(LongText.format(-26584704162886L), LongText.format(-26623358868550L) + sharedOrigin + LongText.format(-26722143116358L) + sharedTrain + LongText.format(-26773682723910L));

        if (!sharedOrigin.isEmpty() && !sharedTrain.isEmpty() && sharedOrigin.equals(originCode) && sharedTrain.equals(trainNumber)) {
            favoriteButton.setImageResource(R.drawable.star_fill);
            return;
        }
        favoriteButton.setImageResource(R.drawable.star_empty);

    }

    /**
     * Always hides the alarm-days button, whatever the preference read returns.
     */
    public final void disableAlarmDays() {

        PreferenceHelper.getBoolean(context, LongText.format(-25854559722566L), true);

        alarmDaysButton.setVisibility(View.GONE);

    }

    public final void startAlarmService() {

        // Stops any running instance first, so the start below begins with this trip's extras.
        stopService(new Intent(this, NormalAlarmService.class));

        try {
            // Analytics failures are swallowed so they cannot block starting the alarm.
            GaEventLogger.logEvent(this.analytics, LongText.format(-25931869133894L), destinationCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(LongText.format(-25957638937670L), LongText.format(-25979113774150L));
        Intent serviceIntent = new Intent(getApplicationContext(), NormalAlarmService.class);
        Bundle args = new Bundle();
        args.putString(LongText.format(-26086487956550L), originCode);
        args.putString(LongText.format(-26099372858438L), destinationCode);
        args.putString((LongText.format(-26120847694918L)), departureTime);
        args.putString((LongText.format(-26155207433286L)), arrivalTime);
        args.putString((LongText.format(-26180977237062L)), trainName);
        args.putString((LongText.format(-26215336975430L)), trainNumber);
        args.putString((LongText.format(-26266876582982L)), operatorName);
        args.putString((LongText.format(-26305531288646L)), travelDate);
        args.putString((LongText.format(-26331301092422L)), provider.name());
        args.putBoolean((LongText.format(-26361365863494L)), alarmEnabled);
        serviceIntent.putExtras(args);

        // On Android 8 and later the started service has to call startForeground soon after this,
        // or the system stops it.
        startForegroundService(serviceIntent);

        Toast.makeText(context, R.string.alarm_started, Toast.LENGTH_SHORT).show();

    }

    /**
     * Hides both alarm buttons when any of destination, arrival time or operator is blank. For
     * example, a trip with a destination and operator but a blank arrival time loses both buttons;
     * only when all three are filled does the method return early and leave them visible.
     */
    public final void hideAlarmButtons() {

        if (!(StringChecks.isBlank(destinationCode) || StringChecks.isBlank(arrivalTime) || StringChecks.isBlank(operatorName))) {
            return;
        }

        alarmButton.setVisibility(View.GONE);
        alarmDaysButton.setVisibility(View.GONE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the theme and bar colours come before setContentView, the views
        // before the listeners, and the extras before the favourite check and the first fetch.
        super.onCreate(savedInstanceState);

        DarkMode.applyDarkMode(this);

        int orangeColor = ContextCompat.getColor(this, R.color.orange);
        AppInitializer.applyBarColors(this, ColorConverter.toHex(orangeColor), ColorConverter.toHex(orangeColor));

        setContentView(R.layout.activity_travel_details);

        findViews();

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // This resource-based call runs after setColorSchemeColors and sets the spinner colour
        // again.
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        analytics = FirebaseAnalytics.getInstance(this);

        Bundle extras = getIntent().getExtras();

        originCode = extras.getString(LongText.format(-25515257306182L));
        trainNumber = extras.getString(LongText.format(-25528142208070L));
        travelDate = extras.getString(LongText.format(-25579681815622L));
        destinationCode = extras.getString(LongText.format(-25605451619398L));
        departureTime = extras.getString(LongText.format(-25626926455878L));
        trainName = extras.getString(LongText.format(-25661286194246L));
        arrivalTime = extras.getString(LongText.format(-25695645932614L));
        operatorName = extras.getString(LongText.format(-25721415736390L));
        // valueOf throws IllegalArgumentException if the stored name matches no SourceType
        // constant, so the caller must pass the exact enum name.
        provider = SourceType.valueOf(extras.getString(LongText.format(-25760070442054L)));
        alarmEnabled = extras.getBoolean(LongText.format(-25790135213126L));

        trainNumberText.setText(trainNumber);

        // SOURCE_K trains without an origin code get a default one
        if (provider == SourceType.SOURCE_K && originCode.isEmpty()) {
            originCode = LongText.format(-25833084886086L);
        }

        setupListeners();

        // Both calls run after setupListeners, so they override the default visibility of the
        // alarm buttons.
        disableAlarmDays();
        hideAlarmButtons();

        // Runs last because the fetch needs the provider, codes, date and the bound list and
        // refresh views.
        loadTravelDetails();
    }
}
