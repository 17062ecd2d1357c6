/*
 * Handles the notification's cancel broadcast: it logs the job name and stops NormalAlarmService,
 * whose onDestroy then cancels the update timer.
 */
package lsk.rl.delaypkp.utils.alarms.normal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NormalAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getName(), "onReceive: NormalAlarmReceiver");

        cancelJob(context, "delayTrains_alarm_10m");

        Intent serviceIntent = new Intent(context, NormalAlarmService.class);
        context.stopService(serviceIntent);
    }

    public void cancelJob(final Context context, final String jobName) {
        Log.d(getClass().getName(), "cancelJob: jobName = " + jobName);
    }
}
