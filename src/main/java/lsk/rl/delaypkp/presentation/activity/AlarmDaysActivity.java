/*
 * Lets the user pick weekdays for an alarm whose details arrive as extras of the launching intent,
 * and shows a running count of the chosen days. Saving builds an AlarmRecord from those extras and
 * the seven toggle states and hands it to ObjectStore. It then writes the record's key, code and a
 * flag back into this intent's extras, opens AlarmDaysListActivity with them and finishes. The
 * toggle listeners and the save check share selectedDays.
 */
package lsk.rl.delaypkp.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.init.AppInitializer;
import app.model.AlarmRecord;
import app.strings.LongText;
import app.util.DarkMode;
import app.util.ObjectStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import lsk.rl.delaypkp.R;

public class AlarmDaysActivity extends AppCompatActivity {

    /**
     * Starts at 5 and changes only by one per toggle click; it is never recomputed from the
     * toggles' isChecked states.
     */
    public int selectedDays = 5;
    public ToggleButton mondayToggle, tuesdayToggle, wednesdayToggle, thursdayToggle, fridayToggle, saturdayToggle, sundayToggle;
    public TextView cityText, brandText, timeText, counterText;
    public Button saveButton;

    public final void initViews(){

        cityText = findViewById(R.id.txtCityDeparture);
        brandText = findViewById(R.id.txtBrand);
        timeText = findViewById(R.id.txtTime);

        saveButton = findViewById(R.id.btnSave);

        counterText = findViewById(R.id.txtCounter);

        mondayToggle = findViewById(R.id.tM);
        tuesdayToggle = findViewById(R.id.tT);
        wednesdayToggle = findViewById(R.id.tW);
        thursdayToggle = findViewById(R.id.tTh);
        fridayToggle = findViewById(R.id.tF);
        saturdayToggle = findViewById(R.id.tSat);
        sundayToggle = findViewById(R.id.tSan);

    }

    public final void showDetails(){

        Bundle bundle = getIntent().getExtras();

        bundle.putInt(LongText.format(-18089258851398L), 0);

        brandText.setText(bundle.getString(LongText.format(-18123618589766L)));
        cityText.setText(bundle.getString(LongText.format(-18149388393542L)));
        timeText.setText(bundle.getString(LongText.format(-18170863230022L)));

        counterText.setText(String.format(Locale.GERMANY, LongText.format(-18205222968390L), selectedDays));
    }

    /*
    Save an alarm and return created object
     */
    public AlarmRecord createAlarm() {
        // On an IOException or ClassNotFoundException the trace is printed and control falls
        // through to return null, which the save listener shows as an error toast.
        try {
            ArrayList<Object> input = new ArrayList<>();

            // The record is built from the same intent extras that launched this screen, with the
            // days picked on the toggles, Monday to Sunday.
            ToggleButton[] toggleButtons = dayToggles();
            boolean[] days = new boolean[toggleButtons.length];
            // For example, with only Monday and Friday checked, days becomes {true, false, false,
            // false, true, false, false}.
            for (int d = 0; d < days.length; d++) days[d] = toggleButtons[d].isChecked();
            AlarmRecord particularAlarm = new AlarmRecord(getIntent().getExtras(), days);
            input.add(particularAlarm);

            // The list passed holds only the new record, with true as the last argument; the list
            // screen's delete path passes false when it rewrites the whole list.
            ObjectStore.saveList(getApplicationInfo().dataDir, LongText.format(-18222402837574L), input, true);

            return particularAlarm;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /** The day toggles, Monday to Sunday. */
    private ToggleButton[] dayToggles() {
        // createAlarm maps this array order onto the days array, so reordering it changes which
        // weekday each stored flag means.
        return new ToggleButton[]{
                mondayToggle, tuesdayToggle, wednesdayToggle, thursdayToggle,
                fridayToggle, saturdayToggle, sundayToggle
        };
    }

    public final void setupListeners(){

        // Each listener below captures its own toggle.
        ToggleButton[] toggleButtons = dayToggles();

        for (ToggleButton toggleBtn:
                toggleButtons) {
            // A ToggleButton flips before its click listener runs, so isChecked is already the new
            // state: clearing one checked day takes the count from 5 to 4.
            toggleBtn.setOnClickListener(v -> {
                if (toggleBtn.isChecked()){
                    selectedDays++;
                } else {
                    selectedDays--;
                }

                counterText.setText(String.format(Locale.GERMANY, LongText.format(-18445741136966L), selectedDays));
            });
        }

        saveButton.setOnClickListener(v->{
            if (selectedDays > 0){
                AlarmRecord newAlarm = createAlarm();
                String key = newAlarm != null ? newAlarm.getKey() : null;
                if (key != null) {
                    // Key, code and a true flag are added here so that openAlarmList, which copies
                    // this intent's extras, passes them on to the list screen.
                    Bundle bundle = getIntent().getExtras();
                    bundle.putString(LongText.format(-18273942445126L), key);
                    bundle.putInt(LongText.format(-18312597150790L), newAlarm.getCode());

                    bundle.putBoolean(LongText.format(-18381316627526L), true);
                    // The extras are a copy, so they go back into the intent for the list screen.
                    getIntent().putExtras(bundle);

                    Toast.makeText(getApplicationContext(), getString(R.string.alarm_started), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }

                // Success and failure both open the list and finish this screen; with a count of
                // zero the button does nothing and the screen stays open.
                openAlarmList();
                finish();
            }
        });
    }

    public final void openAlarmList(){
        Intent i = new Intent(AlarmDaysActivity.this, AlarmDaysListActivity.class);
        // The list screen's add button hands these extras on to a new days screen.
        i.putExtras(getIntent());
        startActivity(i);
    }

    //generate the view
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.init(this);
        DarkMode.applyDarkMode(this);

        //select resource for view
        setContentView(R.layout.activity_alarm_days);

        //run other methods
        initViews();
        // initViews must run first, because setupListeners and showDetails dereference the view
        // fields it assigns.
        setupListeners();
        showDetails();
    }
}
