/*
 * Shows the alarm records that ObjectStore keeps under the app's data directory, or an empty
 * layout when there are none, and lets the user add or delete them. onResume reloads the list each
 * time the screen comes to the foreground, including right after onCreate, so the first load
 * happens there. A long press removes the record at that position from a freshly loaded list,
 * writes the shortened list back and reloads the view. The add button starts AlarmDaysActivity
 * with this screen's extras.
 */
package lsk.rl.delaypkp.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.adapter.TravelAdapter;
import app.init.AppInitializer;
import app.strings.LongText;
import app.util.DarkMode;
import app.util.ObjectStore;

import java.io.IOException;
import java.util.ArrayList;

import lsk.rl.delaypkp.R;

public class AlarmDaysListActivity extends AppCompatActivity {

    public LinearLayout emptyLayout;
    public ListView alarmListView;
    public FloatingActionButton addAlarmButton;

    // init
    private void initViews(){
        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        emptyLayout = findViewById(R.id.layoutEmpty);
        alarmListView = findViewById(R.id.listAlarm);
        addAlarmButton = findViewById(R.id.floatingAddAlarm);
    }

    /**
     * Open alarm add
     */
    private void openAddAlarm(){
        Intent i = new Intent(AlarmDaysListActivity.this, AlarmDaysActivity.class);
        // Whatever extras started this screen are passed on, for example the key and code that the
        // days screen adds after a save.
        i.putExtras(getIntent().getExtras());
        startActivity(i);
    }

    /*
    Load all alarms and update the ListView
     */
    public final void loadAlarms() {
        try {
            ArrayList<Object> loaded = ObjectStore.loadList(getApplicationInfo().dataDir, LongText.format(-18462921006150L));

            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < loaded.size(); i++) {
                // Every row gets the same label text; one entry per record keeps names the same
                // length as loaded, index for index.
                names.add(LongText.format(-18514460613702L));
            }

            TravelAdapter adapter = new TravelAdapter(this, names, loaded);
            alarmListView.setAdapter(adapter);

            // The list shows when records exist, the empty layout when none are left.
            if (loaded.size() > 0) {
                // show list
                alarmListView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                alarmListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assign listeners on views
     */
    public final void setupListeners(){
        addAlarmButton.setOnClickListener(v -> {
            openAddAlarm();
        });

        alarmListView.setOnItemLongClickListener((parent, view, position, id) -> {
            try {
                ArrayList<Object> loaded = ObjectStore.loadList(getApplicationContext().getApplicationInfo().dataDir, LongText.format(-18523050548294L));

                //remove deleted object by index
                loaded.remove(position);

                //overwrite
                ObjectStore.saveList(getApplicationContext().getApplicationInfo().dataDir,LongText.format(-18574590155846L),loaded,false);

                //update the layout - re-load
                loadAlarms();
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.alarm_canceled), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // Returning true consumes the long press even when deletion failed, so no regular item
            // click follows it.
            return true;
        });
    }

    //generate the view
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.init(this);
        DarkMode.applyDarkMode(this);

        //select resource for view
        setContentView(R.layout.activity_alarm_list);

        //run other methods
        initViews();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadAlarms();
    }
}
