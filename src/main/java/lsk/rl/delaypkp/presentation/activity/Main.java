/*
 * Main screen of a station lookup app: the user types a station name or taps a recent one, a
 * background thread asks the timetable source chosen by selectedSource for matching stations, and
 * the result either opens the Station screen directly or shows a picker dialog. Each opened
 * station moves to the front of a recent-search list of at most numberOfQuickStation names, which
 * is mirrored into numbered preference slots and read back on start. Billing callbacks and Remote
 * Config write static flags that configAds reads to show or hide the banner. Snackbars are
 * deferred to the ad impression callback whenever an ad is loading.
 */
package lsk.rl.delaypkp.presentation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.init.AppInitializer;

import model.SourceType;
import app.model.StationInfo;

import app.adapter.StringListAdapter;
import app.scrape.SearchScraper;
import app.source.TimetableSource;
import app.source.regio.RegioGuideApi;
import app.source.rozklad.TimetableScraper;
import app.timetable.CzTabuleApi;
import app.strings.LongText;
import app.util.AppVersion;
import app.util.DarkMode;
import app.util.DialogHelper;
import app.util.GaEventLogger;
import app.util.ListViewHelper;
import app.util.PreferenceHelper;
import app.util.ProgressHelper;
import app.util.SnackbarPresenter;
import app.util.TextNormalizer;

import app.dialog.StartupDialog;

import lsk.rl.delaypkp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Views are looked up in onCreate, so every method that touches a view field relies on onCreate
 * having run first.
 */
public class Main extends AppCompatActivity {

    public static String CLASS_TAG = LongText.format(-23019881307206L);

    public Context context = this;
    public Activity activity = this;

    public String TAG = LongText.format(-19077101329478L);
    public EditText edtStation;
    public Button btnSearch;
    public ListView lvStations;
    public TextView txtCheckedTrainList;
    public RelativeLayout layoutWaitingView;
    public TextInputLayout textInputLayout;

    /**
     * Static and atomic because billing callbacks update it off the UI thread. It starts true, and
     * restoreSubscription can only turn it from true to false.
     */
    public static AtomicBoolean isDisplayAd = new AtomicBoolean(true);
    /**
     * Can only go from false to true, set by restoreSubscription when a purchase query returns an
     * empty list.
     */
    public static AtomicBoolean isDisplayAdByBilling = new AtomicBoolean(false);
    /**
     * Both static flags are overwritten from Remote Config when the fetch in configureFirebase
     * completes.
     */
    public static boolean isPreviousEnable = true;
    public static boolean isBannerEnable = false;
    /**
     * Set true by configAds while an ad load is requested, so onResume leaves the snackbars to
     * AdImpressionListener; onResume resets it afterwards.
     */
    public boolean isAdmobWork = false;

    public List<StationInfo> listOfStations;
    public ListView lvTrains;
    public StringListAdapter adapterCheckedRoutes;
    public TextView txtLastCheckedTrain;
    /**
     * Recent station names, newest first, capped at numberOfQuickStation entries.
     */
    public ArrayList<String> arrayListRecentStationSearch = new ArrayList<>();
    /**
     * Both the cap on the recent list and the number of preference slots written and read,
     * numbered 1 to 15.
     */
    public int numberOfQuickStation = 15;

    public TextView txtLastSearch;
    public FloatingActionButton floatingSettings;
    public ImageView imgCustomer;

    public LinearLayout layoutMain;
    public AdView adView;
    public MaterialStyledDialog dialogWhichStation;
    public FirebaseAnalytics mFirebaseAnalytics;
    public FirebaseRemoteConfig remoteConfig;

    public BillingClient billingClient;

    public Snackbar localSnackbar;
    /**
     * Chooses which TimetableSource downloadDetailsStationInfo builds.
     */
    public SourceType selectedSource = SourceType.CZ_TABULE;

    /**
     * The order matters: views must be found before listeners, the adapter or ads touch them, and
     * configureFirebase must set mFirebaseAnalytics before addStationToQuickList logs events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.init(this);

        // Runs before setContentView, so the layout is inflated afterwards.
        DarkMode.applyDarkMode(this);

        setContentView(R.layout.activity_main);

        increaseLoadMainCounter();
        AppVersion.deleteStationFile(context);
        AppVersion.storeVersionCode(Main.this);

        disableKeyboardAutoShow();

        findViewsByIDs();
        addActionToViews();

        configurePurchase();
        configureFirebase();

        addToListQuickSearchStation();

        showInformationDialogOneTime();
        showInformationDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * configAds runs first because it sets isAdmobWork, which decides whether the snackbars are
     * shown here or on the ad impression.
     */
    @Override
    public void onResume() {
        super.onResume();
        configAds();

        // When ads are hidden there is no impression callback, so the snackbars are shown
        // directly.
        if (!isAdmobWork) {
            showSnackMessageCheckedTrain();
            showSnackMessageRemoveAd();
        }
        // Reset so the next resume evaluates the flag fresh after configAds.
        isAdmobWork = false;
    }

    /**
     * The purchase update listener only logs. Pending purchases are enabled for one-time products
     * and prepaid plans, then the connection is started, which leads to restoreSubscription when
     * setup succeeds.
     */
    public final void configurePurchase() {
        billingClient = BillingClient.newBuilder(this).setListener((billingResult, list) ->
                Log.d(TAG, LongText.format(-22319801637958L)))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build()).build();

        startServiceConnection();
    }

    public final void configureFirebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //remote config
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config will not fetch from the server more often than once every 300 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(300)
                .build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_default);

        // The listener runs whether or not the fetch succeeded, so on failure the flags come from
        // the defaults resource or from previously activated values.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                boolean result = task.getResult();
                Log.d(TAG + LongText.format(-22654809087046L), LongText.format(-22697758760006L) + result);
            } else {
                Log.d(TAG + LongText.format(-22800837975110L), LongText.format(-22843787648070L));
            }
            isBannerEnable = remoteConfig.getBoolean(LongText.format(-22899622222918L));
            isPreviousEnable = remoteConfig.getBoolean(LongText.format(-22938276928582L));
        });
    }

    public final void disableKeyboardAutoShow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void findViewsByIDs() {
        layoutMain = findViewById(R.id.linearLayout);
        layoutWaitingView = findViewById(R.id.layoutWait);
        textInputLayout = findViewById(R.id.textInputLayout);
        edtStation = findViewById(R.id.edtStation);
        btnSearch = findViewById(R.id.btnSearch);
        lvTrains = findViewById(R.id.lvQuick);

        txtLastCheckedTrain = findViewById(R.id.txtLast);
        txtCheckedTrainList = findViewById(R.id.txtCheckedTrainList);
        txtLastSearch = findViewById(R.id.txtLastSearchList);

        floatingSettings = findViewById(R.id.floatingSettings);
        imgCustomer = findViewById(R.id.imgCustomer);

        adView = findViewById(R.id.adView);
    }

    private void addActionToViews() {
        // A tapped recent station is moved to the front, persisted and searched again.
        lvTrains.setOnItemClickListener((adapterView, view, i, l) -> {

            // move the picked item to the top and save the list
            String pickDestinationStation = arrayListRecentStationSearch.get(i);
            // Removing before inserting at index 0 keeps the list at the same size, so the cap is
            // never exceeded here.
            arrayListRecentStationSearch.remove(i);
            arrayListRecentStationSearch.add(0, pickDestinationStation);

            saveToSettingsFormList();
            adapterCheckedRoutes.notifyDataSetChanged();

            downloadDetailsStationInfo(pickDestinationStation, true);
        });

        // A long press deletes the entry and returns true to consume the event, so no click
        // follows.
        lvTrains.setOnItemLongClickListener((parent, view, position, id) -> {
            removeStationAtPosition(position);
            Toast.makeText(Main.this, R.string.deletedFromQuickList, Toast.LENGTH_SHORT).show();
            return true;
        });

        btnSearch.setOnClickListener((View view) -> {
            startRetrieveStations();
        });

        edtStation.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startRetrieveStations();
                return true;
            }
            return false;
        });

        floatingSettings.setOnClickListener(view ->
                startActivity(new Intent(context, SettingsActivity.class)));
    }

    public final void showInformationDialog() {
        StartupDialog dialog = new StartupDialog(this);
        dialog.show();
    }

    /**
     * Reads the last checked train from preferences. Each string falls back to a default from
     * LongText.format, and the notify flag falls back to false. If that data is present, it shows
     * a snackbar whose action opens TravelDetails with the same values in its extras bundle.
     */
    public final void showSnackMessageCheckedTrain() {

        String selectedStationID = PreferenceHelper.getStringOrDefault(context, LongText.format(-19150115773510L), LongText.format(-19227425184838L));
        String selectedTrainNumber = PreferenceHelper.getStringOrDefault(context, LongText.format(-19231720152134L), LongText.format(-19326209432646L));
        String selectedTraveDate = PreferenceHelper.getStringOrDefault(context, LongText.format(-19330504399942L), LongText.format(-19429288647750L));
        String selectedDepartureTime = PreferenceHelper.getStringOrDefault(context, LongText.format(-19433583615046L), LongText.format(-19523777928262L));
        String selectedDestinationStationID = PreferenceHelper.getStringOrDefault(context, LongText.format(-19528072895558L), LongText.format(-19613972241478L));
        String selectedArrivalTime = PreferenceHelper.getStringOrDefault(context, LongText.format(-19618267208774L), LongText.format(-19721346423878L));
        String selectedDepartureStationName = PreferenceHelper.getStringOrDefault(context, LongText.format(-19725641391174L), LongText.format(-19815835704390L));
        String selectedDestinationStationName = PreferenceHelper.getStringOrDefault(context, LongText.format(-19820130671686L), LongText.format(-19914619952198L));
        boolean pickIsNotifyChecked = PreferenceHelper.getBoolean(context, LongText.format(-19918914919494L), false);

        Log.d(LongText.format(-20000519298118L), LongText.format(-20039174003782L) + selectedStationID + LongText.format(-20185202891846L) + selectedTrainNumber + LongText.format(-20236742499398L));

        // With no station ID or train number there is nothing to open, so localSnackbar is cleared
        // to null and no snackbar is shown.
        if (selectedStationID.isEmpty() || selectedTrainNumber.isEmpty()) {
            localSnackbar = null;
            return;
        }


        localSnackbar = new SnackbarPresenter(findViewById(R.id.containerMain), () -> {
            Intent intent = new Intent(context, TravelDetails.class);

            Bundle bundle = new Bundle();
            bundle.putString(LongText.format(-22371341245510L), selectedStationID);
            bundle.putString(LongText.format(-22384226147398L), selectedTrainNumber);
            bundle.putString(LongText.format(-22435765754950L), selectedDestinationStationID);
            bundle.putString(LongText.format(-22457240591430L), selectedDepartureTime);
            bundle.putString(LongText.format(-22483010395206L), selectedTraveDate);
            bundle.putString(LongText.format(-22517370133574L), selectedArrivalTime);
            bundle.putString(LongText.format(-22556024839238L), selectedDepartureStationName);
            bundle.putString(LongText.format(-22581794643014L), selectedDestinationStationName);
            bundle.putBoolean(LongText.format(-22611859414086L), pickIsNotifyChecked);

            intent.putExtras(bundle);

            startActivity(intent);
            return null;
        }).showSnackbar(getString(R.string.train_number_about) + selectedTrainNumber, getString(R.string.enter_go));

        // When the banner is displayed, the snackbar is anchored to it so it appears above the ad
        // instead of over it.
        if (isDisplayAd.get())
            localSnackbar.setAnchorView(adView);

        localSnackbar.show();
    }

    /**
     * Offers the PayActivity screen only when the stored int equals exactly 4 and ads are still
     * displayed, so it appears on that one value and not on later ones.
     */
    public final void showSnackMessageRemoveAd() {
        if (PreferenceHelper.getInt(context, LongText.format(-19132935904326L), 0) == 4 &&
                isDisplayAd.get()) {
            new SnackbarPresenter(findViewById(R.id.adView), () -> {
                Intent intent = new Intent(this, PayActivity.class);
                startActivity(intent);
                return null;
            }).showSnackbar(getString(R.string.if_want_remove_ads), getString(R.string.remove_ads));
        }
    }

    /**
     * Shows the information dialog only while the stored count reads 0, then writes 1 so later
     * launches skip it.
     */
    public final void showInformationDialogOneTime() {
        int dialogShowTimes = PreferenceHelper.getInt(context, LongText.format(-20245332433990L), 0);
        if (dialogShowTimes == 0) {
            new MaterialStyledDialog.Builder(context)
                    .setIcon(R.drawable.train)
                    .withIconAnimation(false)
                    .withDialogAnimation(false)
                    .setTitle(getString(R.string.information))
                    .setDescription(getString(R.string.startInformation))
                    .setHeaderColor(R.color.colorPrimary)
                    .setScrollable(false)
                    .setPositive(LongText.format(-20326936812614L), (dialog, which) -> dialog.dismiss())
                    .show();
            PreferenceHelper.putInt(context, LongText.format(-20339821714502L), 1);
        }
    }

    /**
     * On an OK setup result, existing purchases are queried. A disconnect is only logged and no
     * reconnection is attempted here.
     */
    public final void startServiceConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                int responseCode = result.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.v(LongText.format(-18952547277894L), LongText.format(-18995496950854L));
                    restoreSubscription();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.v(LongText.format(-18789338520646L), LongText.format(-18832288193606L));
            }
        });
    }

    /**
     * Logs the pick, inserts it at the front unless a case-insensitive match already exists, and
     * trims to the cap. For example, 15 entries plus a new name gives 16, and the last one is
     * dropped to return to 15. An existing name keeps its current position.
     */
    public final void addStationToQuickList(String pickedStationName) {
        GaEventLogger.logEvent(mFirebaseAnalytics, LongText.format(-20829447986246L), pickedStationName);

        boolean isContains = containsQuickItem(pickedStationName);
        if (!isContains) {
            arrayListRecentStationSearch.add(0, pickedStationName);
            if (arrayListRecentStationSearch.size() > numberOfQuickStation)
                arrayListRecentStationSearch.remove(arrayListRecentStationSearch.size() - 1);
        }
        // Writes slots 1 to size. saveToSettingsFormList then rewrites them and also nulls the
        // unused slots.
        for (int i = 1; i <= numberOfQuickStation; i++) {
            if (arrayListRecentStationSearch.size() >= i)
                PreferenceHelper.putString(context, LongText.format(-20855217790022L) + i, arrayListRecentStationSearch.get(i - 1));
        }
        saveToSettingsFormList();
        adapterCheckedRoutes.notifyDataSetChanged();

        // Resizes the list view to fit its items after the data changed.
        ListViewHelper.setHeightToContent(lvTrains);
    }

    /**
     * Reads the stored launch count, adds one and writes it back under a key from LongText.format.
     */
    public final void increaseLoadMainCounter() {
        int launchCountValue = PreferenceHelper.getInt(context, LongText.format(-19098576165958L), 0);
        PreferenceHelper.putInt(context, LongText.format(-19115756035142L), ++launchCountValue);
    }

    public final void startRetrieveStations() {
        // Searches only when the raw, untrimmed text has at least 3 characters; shorter input only
        // shows a toast.
        if (edtStation.getText().toString().length() >= 3) {
            downloadDetailsStationInfo(edtStation.getText().toString(), false);
        } else {
            Toast.makeText(context, R.string.type_minimum_3_letters, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty recent list hides the list view and shows the placeholder text and image instead.
     */
    public final void showTrainsSeek() {
        if (arrayListRecentStationSearch.size() > 0) {
            lvTrains.setVisibility(View.VISIBLE);
            txtLastSearch.setVisibility(View.GONE);
            imgCustomer.setVisibility(View.GONE);
        } else {
            lvTrains.setVisibility(View.GONE);
            txtLastSearch.setVisibility(View.VISIBLE);
            imgCustomer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The position comes from the long-click callback. After removal, the slots are rewritten so
     * the freed trailing slot is set to null.
     */
    public final void removeStationAtPosition(int stationPositionToDelete) {
        arrayListRecentStationSearch.remove(stationPositionToDelete);
        saveToSettingsFormList();
        adapterCheckedRoutes.notifyDataSetChanged();
        ListViewHelper.setHeightToContent(lvTrains);
    }

    /**
     * Switches the banner on or off from isDisplayAd and moves the settings button to match. Any
     * exception thrown while doing so is printed and swallowed.
     */
    public final void configAds() {
        try {
            if (isDisplayAd.get()) {
                Log.d(TAG, LongText.format(-20421426093126L));
                // Read by onResume right after this call to defer the snackbars to
                // AdImpressionListener.
                isAdmobWork = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdImpressionListener(this));

                RelativeLayout.LayoutParams layoutParamsFloating = (RelativeLayout.LayoutParams) floatingSettings.getLayoutParams();
                // With a banner present, the button is no longer pinned to the bottom edge of the
                // parent.
                layoutParamsFloating.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                floatingSettings.setLayoutParams(layoutParamsFloating);
            } else {
                Log.d(TAG, LongText.format(-20533095242822L));
                isAdmobWork = false;
                adView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParamsFloating = (RelativeLayout.LayoutParams) floatingSettings.getLayoutParams();
                // With no banner, the button is pinned back to the bottom edge of the parent.
                layoutParamsFloating.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                floatingSettings.setLayoutParams(layoutParamsFloating);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the adapter to arrayListRecentStationSearch before readFromSettings fills that
     * list, then resizes the list view.
     */
    public final void addToListQuickSearchStation() {
        adapterCheckedRoutes = new StringListAdapter(activity, arrayListRecentStationSearch, false);
        lvTrains.setAdapter(adapterCheckedRoutes);

        readFromSettings();

        ListViewHelper.setHeightToContent(lvTrains);
    }

    /**
     * Comparison ignores case, so "Abc" and "abc" count as the same station.
     */
    public final boolean containsQuickItem(String pickedStationName) {
        for (String station : arrayListRecentStationSearch) {
            if (station.toLowerCase().equals(pickedStationName.toLowerCase()))
                return true;
        }
        return false;
    }

    /**
     * Builds the picker view first, then skips the dialog when there is one result or when a name
     * equals the search text exactly and case-sensitively. In either case that station is opened
     * directly.
     */
    public final void showDialogWithMoreStationToPick(String textEnteredByUser) {
        boolean isDarkMode = PreferenceHelper.getBoolean(context, LongText.format(-21490872949830L), false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LongText.format(-21533822622790L));
        View dialogView = inflater.inflate(R.layout.dialog_list_view, null);
        lvStations = dialogView.findViewById(R.id.lvStation);

        // Names are taken in the same order as listOfStations, so a row position maps straight
        // back to its StationInfo.
        List<String> stationNames = listOfStations.stream().map(sn -> sn.name).collect(Collectors.toList());

        lvStations.setOnItemClickListener((adapterView, view, position, id) -> {
            dialogWhichStation.dismiss();
            openStationWithNumberID(listOfStations.get(position));
        });

        StringListAdapter arrayAdapter = new StringListAdapter(this, stationNames, true);
        lvStations.setAdapter(arrayAdapter);
        setDynamicHeight(lvStations);

        // A single match opens at once, so no dialog is built.
        if (listOfStations.size() == 1) {
            openStationWithNumberID(listOfStations.get(0));
            return;
        }

        // The search text here is the normalized, trimmed string passed from
        // downloadDetailsStationInfo.
        Optional<StationInfo> optionalInfo = listOfStations.stream().filter(si -> si.name.equals(textEnteredByUser)).findFirst();

        if (optionalInfo.isPresent()) {
            openStationWithNumberID(optionalInfo.get());
            return;
        }

        // Stored in a field so the row click listener can dismiss it. The header color follows the
        // dark-mode preference.
        dialogWhichStation = new MaterialStyledDialog.Builder(this)
                .setIcon(R.drawable.train)
                .withIconAnimation(false)
                .withDialogAnimation(true)
                .setHeaderColor(isDarkMode ? R.color.black : R.color.orange)
                .setScrollable(false)
                .setCustomView(dialogView, 0, 0, 0, 0)
                .show();
    }

    /**
     * Passes the station's id and name to the Station screen and records the name in the recent
     * list before starting it.
     */
    public final void openStationWithNumberID(StationInfo selectedStationInfo) {
        Intent intent = new Intent(context, Station.class);

        String selectedStationID = selectedStationInfo.id;
        String selectedStationName = selectedStationInfo.name;

        Log.d(TAG, LongText.format(-21602542099526L) + selectedStationID + LongText.format(-21714211249222L) + selectedStationName);

        Bundle bundle = new Bundle();
        bundle.putString(LongText.format(-21761455889478L), selectedStationID);
        bundle.putString(LongText.format(-21774340791366L), selectedStationName);
        intent.putExtras(bundle);

        addStationToQuickList(selectedStationName);
        startActivity(intent);
    }

    /**
     * Writes entry i-1 to slot i and null to every slot past the list size. For example, with 3
     * entries, slots 1 to 3 are filled and slots 4 to 15 are cleared. It then refreshes the
     * visibility of the list.
     */
    public final void saveToSettingsFormList() {
        for (int i = 1; i <= numberOfQuickStation; i++) {
            if (arrayListRecentStationSearch.size() >= i)
                PreferenceHelper.putString(context, LongText.format(-20902462430278L) + i, arrayListRecentStationSearch.get(i - 1));
            else PreferenceHelper.putString(context, LongText.format(-20949707070534L) + i, null);
        }
        showTrainsSeek();
    }

    /**
     * Appends stored names in slot order and skips empty (null) slots, so gaps close up. It is
     * only called once from onCreate, and calling it again would duplicate entries.
     */
    public final void readFromSettings() {
        for (int i = 1; i <= numberOfQuickStation; i++) {
            String pickedStationName = PreferenceHelper.getString(context, LongText.format(-20996951710790L) + i);
            if (pickedStationName != null)
                arrayListRecentStationSearch.add(pickedStationName);
        }
        showTrainsSeek();
    }

    /**
     * Returns true only when a ConnectivityManager exists, an active network is reported and that
     * network is connected.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(LongText.format(-21435038374982L));

        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
            return true;
        return false;
    }

    /**
     * Runs the lookup on a new thread and shows progress on the UI thread. When stations are
     * found, it hands them to the picker on the UI thread.
     */
    public final void downloadDetailsStationInfo(String textEnteredByUser, boolean isSavedStation) {
        new Thread(() -> {
            // Cleared first so a failed lookup leaves null and the UI step below opens nothing.
            listOfStations = null;
            String pickedStationName = TextNormalizer.normalize(textEnteredByUser).trim();
            Log.d(TAG, LongText.format(-21795815627846L) + pickedStationName);
            runOnUiThread(() -> ProgressHelper.showProgress(context, getString(R.string.getInformationAboutRoute)));

            try {
                // timetable service of the selected country
                TimetableSource service;
                // Every SourceType not listed, including any added later, falls back to
                // TimetableScraper.
                switch (selectedSource) {
                    case DE_REGIO_GUIDE:
                        service = new RegioGuideApi();
                        break;
                    case CZ_TABULE:
                        service = new CzTabuleApi();
                        break;
                    case PL_BILKOM:
                        service = new SearchScraper();
                        break;
                    default:
                        service = new TimetableScraper();
                        break;
                }
                listOfStations = service.findStations(pickedStationName);

                // An empty result warns that the station was not found. A non-empty result with no
                // connection still continues to the picker after the warning.
                if (listOfStations.size() == 0) {
                    DialogHelper.showMessage(activity, getString(R.string.warning), getString(R.string.stationNotFound));
                } else if (!isInternetAvailable()) {
                    DialogHelper.showMessage(activity, getString(R.string.warning), getString(R.string.check_internet));
                }
            } catch (Exception e) {
                DialogHelper.showMessage(activity, getString(R.string.warning), getString(R.string.check_internet));
                e.printStackTrace();
            }

            // Progress is dismissed whether or not the lookup succeeded.
            runOnUiThread(() -> {
                ProgressHelper.dismissProgress();
                if (listOfStations != null && listOfStations.size() > 0) {
                    Log.d(TAG, LongText.format(-21911779744838L) + listOfStations.size());
                    showDialogWithMoreStationToPick(pickedStationName);
                }
            });
        }).start();
    }

    /**
     * Queries two product types and handles both results the same way. Each callback can only
     * switch ads off, so a purchase found by either query hides the banner, and the later callback
     * cannot turn it back on.
     */
    public final void restoreSubscription() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(LongText.format(-20782203345990L)).build(),
                (responseCode, purchases) -> {
                    Log.d(TAG, LongText.format(-22186657651782L) + responseCode + LongText.format(-22306916736070L) + purchases);
                    // compareAndSet(true, empty) changes the flag only while it is still true. A
                    // non-empty list makes it false; an empty one keeps it true.
                    isDisplayAd.compareAndSet(true, purchases.isEmpty());
                    isDisplayAdByBilling.compareAndSet(false, purchases.isEmpty());
                    // Callbacks may arrive off the UI thread, so the view changes in configAds are
                    // posted to it.
                    runOnUiThread(() -> configAds());
                });
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(LongText.format(-20807973149766L)).build(),
                (responseCode, purchases) -> {
                    Log.d(TAG, LongText.format(-22057808632902L) + responseCode + LongText.format(-22173772749894L) + purchases);
                    isDisplayAd.compareAndSet(true, purchases.isEmpty());
                    isDisplayAdByBilling.compareAndSet(false, purchases.isEmpty());
                    runOnUiThread(() -> configAds());
                });
    }

    /**
     * Sizes a ListView to the full height of its rows so it does not scroll on its own.
     */
    public void setDynamicHeight(ListView mListView) {
        // Posted so the measure runs after layout, when getMeasuredWidth returns the real width
        // that rows are measured against.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                Adapter mListAdapter = mListView.getAdapter();
                if (mListAdapter == null) {
                    return;
                }
                int height = mListView.getPaddingTop() + mListView.getPaddingBottom();
                int desiredWidth = mListView.getMeasuredWidth();
                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    View listItem = mListAdapter.getView(i, null, mListView);
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = mListView.getLayoutParams();
                // Adds one divider between each pair of rows. For example, 3 rows of 100 px with
                // 10 px top and bottom padding and 2 px dividers give 20 + 300 + 2 × 2 = 324 px.
                params.height = height + (mListView.getDividerHeight() * (mListAdapter.getCount() - 1));
                mListView.setLayoutParams(params);
                mListView.requestLayout();
            }
        });
    }
}
