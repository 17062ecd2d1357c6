/*
 * Shows the train list for one station, taking the station id and destination name from the
 * launching intent. onCreate binds the views, picks a timetable source from provider, reads the
 * extras and stored trains, then either fetches or shows an error dialog that closes the screen.
 * fetchTrains works on a background thread: it asks the source up to three times, may fall back to
 * repository travels, and sorts the result with TrainTimeComparator. It then hands the list to the
 * UI thread, which builds the adapter and schedules hints. The button toggles departure or arrival
 * mode and refetches; swipe-to-refresh fetches again.
 */
package lsk.rl.delaypkp.presentation.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.init.AppInitializer;

import model.SourceType;
import model.ConnectionInfo;

import app.source.TimetableSource;

import banner.MessageBanner;

import app.adapter.DepartureAdapter;
import app.scrape.SearchScraper;
import app.source.regio.RegioGuideApi;
import app.source.rozklad.TimetableScraper;
import app.strings.LongText;
import app.util.DarkMode;
import app.util.ObjectStore;
import app.util.PreferenceHelper;
import app.util.ProgressHelper;
import app.util.ReviewHelper;

import app.timetable.CzTabuleApi;

import repository.TravelRepository;
import repository.TravelRepositoryImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import lsk.rl.delaypkp.R;

public class Station extends AppCompatActivity {

    /**
     * Kept so lambdas and inner callbacks can pass the activity to Toasts, dialogs, preferences
     * and the adapter.
     */
    public Context context = this;

    /**
     * Starting values only; readIntentExtras overwrites both before any fetch, possibly with null.
     */
    public String stationId = LongText.format(-23080010849350L);
    public String destinationName = LongText.format(-23092895751238L);

    /**
     * Static, so it is shared by every instance of this screen; loadSavedTrains replaces it, and a
     * failed load keeps whatever it held before.
     */
    public static ArrayList<ConnectionInfo> savedTrains = new ArrayList<ConnectionInfo>();

    public LinearLayout destLayout;

    public TextView titleText;
    public ListView travelList;
    public SwipeRefreshLayout swipeRefresh;

    public FloatingActionButton changeTimeButton;

    /**
     * Assigned only on the UI thread, from the list a finished fetch produced; null means nothing
     * usable was loaded.
     */
    public List<ConnectionInfo> trains;
    /**
     * True shows departure times, false arrival times; isUpcoming, the comparator, the title and
     * the adapter all read it.
     */
    public boolean departureMode;

    public String logTag = LongText.format(-23097190718534L);

    public TravelRepository travelRepository = new TravelRepositoryImpl();

    public SourceType provider = SourceType.CZ_TABULE;
    public TimetableSource timetableSource;
    /**
     * Set only by the default branch of selectTimetableSource; fetchTrains reads it to allow the
     * repository fallback.
     */
    public boolean useFallback = false;

    /**
     * Must run before fetchTrains and setupAdapter, which call into timetableSource. With the
     * default CZ_TABULE provider this picks CzTabuleApi and leaves useFallback false.
     */
    public final void selectTimetableSource() {

        switch (this.provider) {

            case PL_BILKOM:
                this.timetableSource = new SearchScraper();
                break;

            case CZ_TABULE:
                this.timetableSource = new CzTabuleApi();
                break;

            case DE_REGIO_GUIDE:
                this.timetableSource = new RegioGuideApi();
                break;

            default:
                this.useFallback = true;
                this.timetableSource = new TimetableScraper();

        }

    }

    /**
     * Non-static inner class because timeOf reads the enclosing activity's current mode through
     * isDeparture.
     */
    public class TrainTimeComparator implements Comparator<ConnectionInfo> {

        /**
         * Set once before a sort: whether the list holds both late-evening and just-after-midnight
         * times, so that every comparison of the sort orders the same way.
         */
        public boolean acrossMidnight;

        /**
         * Removes one substring from the chosen time and parses the remainder as one integer;
         * Integer.parseInt throws NumberFormatException if anything non-numeric is left.
         */
        public int timeOf(ConnectionInfo train) {
            String time = isDeparture(Station.this) ? train.departureTime : train.arrivalTime;
            return Integer.parseInt(time.replace(LongText.format(-23054241045574L), LongText.format(-23062830980166L)));
        }

        @Override

        public int compare(ConnectionInfo train1, ConnectionInfo train2) {

            // Example with acrossMidnight set: 2345 against 15 compares 2345 with 2415, so the
            // late-evening train comes first.
            int t1 = timeOf(train1);
            int t2 = timeOf(train2);

            // In a list with late-evening times, times just after midnight are ordered after them.
            if (acrossMidnight && t2 < 100)
                t2 += 2400;

            if (acrossMidnight && t1 < 100)
                t1 += 2400;

            return Integer.compare(t1, t2);

        }

    }

    /**
     * The call order matters: views must exist before listeners and the click animation are
     * attached, and readIntentExtras must run before loadOrPrompt, which decides on stationId.
     */
    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppInitializer.init(this);

        DarkMode.applyDarkMode(this);
        setContentView(R.layout.activity_station);

        this.initViews();
        this.selectTimetableSource();
        this.setItemClickAnimation();

        this.initListeners();
        this.initAds();

        this.readIntentExtras();
        this.loadSavedTrains();
        this.loadOrPrompt();

    }

    private void initViews() {

        this.destLayout = findViewById(R.id.layoutDest);
        this.titleText = findViewById(R.id.txtDo);
        this.travelList = findViewById(R.id.lvTravels);

        this.swipeRefresh = findViewById(R.id.swiperefresh);
        this.swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        this.swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        this.changeTimeButton = findViewById(R.id.floatingChangeTime);

    }

    private void initListeners() {

        String def = LongText.format(-23234629672006L);
        // The mode is true only when the stored preference equals the compared value; a missing
        // preference uses def.
        this.departureMode = PreferenceHelper.getStringOrDefault(this, LongText.format(-23195974966342L), def)
                .equals(LongText.format(-23243219606598L));

        this.changeTimeButton.setOnClickListener(v -> {

            // The flip is kept only in this field, not written back to preferences, so a new
            // instance of the screen starts from the stored setting again.
            this.departureMode = !this.departureMode;
            Toast.makeText(this.context, this.departureMode ? R.string.change_time_departure : R.string.change_time_arrival, Toast.LENGTH_SHORT).show();
            this.fetchTrains();

        });

        // During a swipe, fetchTrains skips its progress dialog, since the refresh spinner is
        // already showing.
        this.swipeRefresh.setOnRefreshListener(() -> this.fetchTrains());

    }

    private void initAds() {

        AdView adView = this.findViewById(R.id.adView2);

        // With ads off the view is set to GONE, so it takes no layout space.
        if (Main.isDisplayAd.get()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } else {

            adView.setVisibility(View.GONE);

        }

    }

    /**
     * Without extras stationId becomes null; with extras but no matching key, getString also
     * yields null. Either way loadOrPrompt shows the error dialog.
     */
    public final void readIntentExtras() {

        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {

            this.stationId = extras.getString(LongText.format(-23251809541190L));
            this.destinationName = extras.getString(LongText.format(-23264694443078L));

            Log.d(logTag, LongText.format(-23286169279558L) + this.stationId);

        } else {

            this.stationId = null;

        }

    }

    public final void loadSavedTrains() {

        try {
            // Only the listed exceptions are caught; on any of them the static list is left
            // unchanged.
            savedTrains = ObjectStore.loadList(this.getApplicationInfo().dataDir, LongText.format(-23118665555014L));
        } catch (IOException | ClassNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    public final void loadOrPrompt() {

        if (this.stationId != null) {
            fetchTrains();
        } else {
            showLoadError();
        }

    }

    /**
     * The only button closes the activity, since the screen has nothing to show.
     */
    public final void showLoadError() {

        new MaterialStyledDialog.Builder(this).setIcon(R.drawable.train).withIconAnimation(false).withDialogAnimation(false)
                .setTitle(getString(R.string.warning))
                .setDescription(getString(R.string.cantGetInformationAboutStation)).setHeaderColor(R.color.colorPrimary).setScrollable(false)
                .setPositive(LongText.format(-23926119406662L), (dialog, which) -> finish()).show();

    }

    /**
     * Static accessor so the comparator can read the mode of the given activity.
     */
    public static boolean isDeparture(Station station) {

        return station.departureMode;

    }

    /**
     * Keeps a train whose time is no more than five minutes in the past. Example: at 14:10 the
     * cutoff is 14:05, so a 14:06 train is kept and a 14:04 train is dropped.
     */
    public final boolean isUpcoming(ConnectionInfo t) {

        Locale locale = Locale.GERMANY;

        Calendar now = Calendar.getInstance(locale);
        now.add(Calendar.MINUTE, -5);

        Calendar departureDate = Calendar.getInstance(locale);

        String time = this.departureMode ? t.departureTime : t.arrivalTime;
        // The time is split on one separator: part 0 is the hour and part 1 the minute; a time
        // without the separator throws here.
        int departureHour = Integer.parseInt(time.split(LongText.format(-23908939537478L))[0]);
        int departureMinute = Integer.parseInt(time.split(LongText.format(-23917529472070L))[1]);

        // Late in the evening, early-hour times belong to the next day.
        if (now.get(Calendar.HOUR_OF_DAY) >= 23 && departureHour < 23)
            departureDate.add(Calendar.DATE, 1);

        departureDate.set(Calendar.HOUR_OF_DAY, departureHour);
        departureDate.set(Calendar.MINUTE, departureMinute);
        departureDate.set(Calendar.SECOND, 0);

        return !departureDate.before(now);

    }

    /**
     * Returns null when Main.isPreviousEnable is false or when loading fails; fetchTrains treats
     * null as a load error. Unless the preference asks for old trains, only isUpcoming entries are
     * kept.
     */
    public final ArrayList<ConnectionInfo> loadLocalTravels() {

        Log.d(logTag, LongText.format(-23552457251910L) + Main.isPreviousEnable + LongText.format(-23694191172678L) + Build.VERSION.SDK_INT);

        if (Main.isPreviousEnable) {

            try {

                boolean showOldTrains = PreferenceHelper.getBoolean(this, LongText.format(-23732845878342L), false);
                ArrayList<ConnectionInfo> allSuggestions = this.travelRepository.loadTravels(getApplicationContext(), this.destinationName);

                if (!showOldTrains) {

                    allSuggestions = allSuggestions.stream()
                            .filter(t -> this.isUpcoming(t))
                            .collect(Collectors.toCollection(ArrayList::new));

                }

                return allSuggestions;

            } catch (Exception e) {

                Log.e(logTag, LongText.format(-23827335158854L), e);

            }

        }

        return null;

    }

    /**
     * The placeholder list has one entry per train, so it is the same length as this.trains.
     * Requires trains to be non-null.
     */
    public final void setupAdapter() {

        ArrayList<String> fakeList = new ArrayList<String>();

        for (int a = 0; a < this.trains.size(); a++)
            fakeList.add(LongText.format(-23384953527366L));

        DepartureAdapter adapter = new DepartureAdapter((Activity) this.context, fakeList, this.trains, this.destinationName, this.stationId,
                this.departureMode, this.timetableSource.delayResolver());
        this.travelList.setAdapter(adapter);

    }

    public final void sortTrains(List<ConnectionInfo> trains) {

        // A list of one has no order to find.
        if (trains != null && trains.size() > 1) {
            TrainTimeComparator comparator = new TrainTimeComparator();
            // Wraparound is used only when the list holds both a time at or after 2300 and one
            // below 100. Example: 2350, 10 and 1200 sort as 1200, 2350, then 10 treated as 2410.
            comparator.acrossMidnight = trains.stream().anyMatch(t -> comparator.timeOf(t) >= 2300)
                    && trains.stream().anyMatch(t -> comparator.timeOf(t) < 100);
            Collections.sort(trains, comparator);
        }

    }

    /**
     * All three runOnUiThread posts run in order on the UI thread: first the progress dialog and
     * title, then the result, then the refresh indicator is cleared.
     */
    public final void fetchTrains() {

        Thread loadThread = new Thread(() -> {

            this.runOnUiThread(() -> {

                if (!this.swipeRefresh.isRefreshing())
                    ProgressHelper.showProgress(this.context, getString(R.string.getInformationAboutRoute));

                String prefix = this.getString(this.departureMode ? R.string.departures : R.string.arrivals);
                String newText = prefix + LongText.format(-25442242862150L);
                this.titleText.setText(newText + this.destinationName);

            });

            // Read on the worker thread, so a change while a fetch is in flight affects only the
            // next fetch.
            boolean showOldTrains = PreferenceHelper.getBoolean(this, LongText.format(-24639083977798L), false);
            int maxRequests = 3;
            // Each fetch fills its own list; only the UI thread hands it to this.trains.
            List<ConnectionInfo> trains = null;

            // Retry while the source returns nothing; stop on success or on an error.
            for (int attempt = 1; attempt <= maxRequests; attempt++) {

                try {

                    // The third argument is the inverse of departureMode, so the source is told
                    // when arrivals are wanted.
                    trains = this.timetableSource.fetchStations(this.stationId, showOldTrains, !this.departureMode);

                    // A null or empty result triggers another attempt, up to three in all. An
                    // exception ends the loop at once and leaves no list, never the one of the
                    // previous refresh.
                    if (trains != null && !trains.isEmpty()) {
                        Log.d(this.logTag, LongText.format(-24733573258310L) + trains.size() + LongText.format(-24806587702342L) + attempt);
                        break;
                    }

                    Log.d(this.logTag, LongText.format(-24896782015558L) +
                            attempt + LongText.format(-25055695805510L) + maxRequests);

                } catch (Exception e) {

                    e.printStackTrace();
                    break;

                }

            }

            // The fallback is used only when the default branch chose the fallback source and the
            // loop left no trains.
            if (this.useFallback)
                if (trains == null || trains.isEmpty()) {
                    Log.d(this.getClass().getSimpleName(), LongText.format(-25064285740102L));
                    trains = this.loadLocalTravels();
                }

            // Sorting happens before the list is published, so the UI thread never sees it
            // half-ordered.
            this.sortTrains(trains);
            // A separate final copy, because the lambda cannot capture trains while it is still
            // being reassigned.
            List<ConnectionInfo> loaded = trains;

            this.runOnUiThread(() -> {

                this.trains = loaded;

                // An empty list opens a dialog that closes the screen, but the code below still
                // runs and builds an empty adapter beneath it.
                if (this.trains != null && this.trains.isEmpty()) {

                    ProgressHelper.dismissProgress();

                    new MaterialStyledDialog.Builder(this.context).setIcon(R.drawable.train)
                            .withIconAnimation(false).withDialogAnimation(false).setTitle(this.getString(R.string.warning))
                            .setDescription(this.context.getString(R.string.noTrainsWithDelay)).setHeaderColor(R.color.colorPrimary)
                            .setCancelable(false).setScrollable(false)
                            .setPositive(LongText.format(-25309098875974L),
                                    (dialog, which) -> {

                                        dialog.dismiss();
                                        this.finish();

                                    })
                            .show();

                }

                if (this.trains != null) {

                    Log.d(this.logTag, LongText.format(-25321983777862L) + this.trains.size());

                    this.setupAdapter();
                    this.scheduleHints();

                } else {
                    // Null here means both the fetch and any fallback produced nothing.
                    this.showLoadError();
                }

            });

            this.runOnUiThread(() -> {

                // When a swipe started this fetch, no progress dialog was shown, so only the swipe
                // spinner is stopped.
                if (!this.swipeRefresh.isRefreshing())
                    ProgressHelper.dismissProgress();

                this.swipeRefresh.setRefreshing(false);

            });

        });

        loadThread.start();

    }

    /**
     * The Handler is created on the UI thread, since scheduleHints is called from runOnUiThread,
     * so the runnable runs there two seconds later.
     */
    public final void scheduleHints() {

        Handler handler = new Handler();

        Runnable r = () -> {

            try {
                boolean advertsBeenRemoved = PreferenceHelper.getBoolean(this.context, LongText.format(-23939004308550L), false);
                // The stored counter minus one; it is only read here. Example: stored 7 gives 6; 6
                // % 5 is 1, so the banner is shown.
                int counter = PreferenceHelper.getInt(this.context, LongText.format(-24029198621766L), 0) - 1;

                // A counter of 0 passes the modulo test, so then the banner shows only when
                // Main.isDisplayAdByBilling is false.
                if ((!Main.isDisplayAdByBilling.get() && counter == 0) || (counter % 5 != 0)) {

                    new MessageBanner(
                            (Activity) this.context,
                            R.mipmap.ic_launcher_n,
                            LongText.format(-24085033196614L),
                            8, 17
                            );

                }

                // Example: stored 13 gives counter 12, which is over 10 and a multiple of 3, so
                // with billing ads on and no removal recorded, a flag is stored and a review is
                // requested.
                if (Main.isDisplayAdByBilling.get() && counter > 10 && counter % 3 == 0 && !advertsBeenRemoved) {

                    PreferenceHelper.putBoolean(this.context, LongText.format(-24119392934982L), true);
                    ReviewHelper.INSTANCE.requestReview(this);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        };

        handler.postDelayed(r, 2000);

    }

    public final void setItemClickAnimation() {

        // The tap only plays a fade from 30% to full opacity over 500 ms on the row; it opens
        // nothing else.
        this.travelList.setOnItemClickListener((parent, v, position, id) -> {

            Animation anim = new AlphaAnimation(0.3f, 1.0f);
            anim.setDuration(500);
            v.startAnimation(anim);

        });

    }

}
