/*
 * Restores the tracked train's details from the start intent or, when the intent carries none,
 * from values saved in preferences. startAlarm then builds the notification's intents, computes
 * the expected time, posts a foreground notification and starts a repeating timer. Each timer tick
 * goes through triggerUpdate to updateStationInfo, which fetches the route on a fresh thread,
 * recomputes the time at the chosen station, passes the new delay to checkDelayChange and
 * refreshes the notification. Fields are written from the main thread, the timer thread and these
 * worker threads alike. The notification's cancel action reaches NormalAlarmReceiver, which stops
 * the service.
 */
package lsk.rl.delaypkp.utils.alarms.normal;

import model.SourceType;
import model.StationInfo2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import lsk.rl.delaypkp.R;
import lsk.rl.delaypkp.presentation.activity.TravelDetails;
import lsk.rl.delaypkp.utils.tracking.TrainTrackingRepository;

import app.util.Feedback;
import app.util.PreferenceHelper;
import app.util.TimeFormat;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that checks every 4 minutes for a change in the delay of a train. If the delay changed, it vibrates
 * and/or plays a ringtone and shows a toast message.
 * Checking stops once the arrival time has passed. The service can be cancelled anytime using cancelIntent from the notification.
 *
 * @see PreferenceHelper
 * @see TimeFormat
 * @see Feedback
 */
public class NormalAlarmService extends Service {

    /**
     * Opens TravelDetails for this train; it is built in startAlarm from the fields loaded in
     * onStartCommand, so it carries the values they held at that moment.
     */
    public PendingIntent contentIntent;

    /**
     * Delay text from the previous check. The empty string marks that no check has run yet, and
     * checkDelayChange treats that as a first run that only records the value.
     */
    public String lastDelay = "";
    /**
     * Minutes before the expected time at which checkArrivalTime considers the alert point
     * reached; read from the pref_alarm_minutes preference, and 10 when unset.
     */
    public int timeBeforeArrivalMin;
    /**
     * Notification body rebuilt by updateNotificationText; showForegroundNotification shows "-"
     * while it is null or empty.
     */
    public String notificationText;
    public String logTag = "INFO-service";

    /**
     * Station name matched against route entries and shown in the notification; when it is null,
     * onStartCommand stops before startAlarm.
     */
    public String city;
    public String arrival;
    public String delay;
    /**
     * Passed to getRoute to fetch this train's route.
     */
    public String id;
    public String trainNumber;
    public String relation;

    public String cityId;
    public String brand;
    /**
     * Name of a SourceType constant that selects the API used to load the route.
     */
    public String source;
    /**
     * When true, the station's departure time and delay are tracked instead of the arrival pair,
     * and the notification labels the time as departure.
     */
    public boolean departure;

    /**
     * Latest route loaded by updateStationInfo; it is replaced as a whole on each successful load.
     */
    public ArrayList<StationInfo2> stations;
    public StationInfo2 destStation;

    /**
     * Runs the periodic updates. startTimer replaces it, and it is cancelled by checkDelayChange
     * once the time has passed and by onDestroy.
     */
    public Timer timer;
    /**
     * 240000 ms is 4 minutes, used both as the first delay and as the period.
     */
    public int updateIntervalMs = 240000;
    /**
     * Expected time at the station including the delay. It is first parsed from the start data and
     * later recomputed from each fetched route.
     */
    public Calendar arrivalTime;

    public PendingIntent cancelIntent;
    /**
     * Created on the first showForegroundNotification call and reused on later calls.
     */
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Set once the alert point has passed; after that, checkArrivalTime returns at once on every
     * call.
     */
    public boolean alarmTriggered = false;
    /**
     * Both vibrate and sound default to true when their preferences are unset.
     */
    public boolean vibrate;
    public boolean sound;

    /**
     * Returns START_STICKY whenever the city is known, so the system may restart the service after
     * killing it; on such a restart the saved preferences take the place of the intent's extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Bundle extras = null;
            // A null intent makes getExtras throw; catching that leaves extras null, so the
            // preferences branch below runs instead.
            try {
                extras = intent.getExtras();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (extras != null) {
                city = extras.getString("city");
                arrival = extras.getString("arrival");
                delay = extras.getString("delay");

                id = extras.getString("id");
                trainNumber = extras.getString("trainNumber");
                relation = extras.getString("relation");

                cityId = extras.getString("city_id");
                brand = extras.getString("brand");
                source = extras.getString("source");
                departure = extras.getBoolean("departure");

                // Saving every value lets a later start without extras rebuild the same state.
                PreferenceHelper.putString(this, "notification_city", city);
                PreferenceHelper.putString(this, "notification_arrival", arrival);
                PreferenceHelper.putString(this, "notification_delay", delay);
                PreferenceHelper.putString(this, "notification_id", id);
                PreferenceHelper.putString(this, "notification_trainNumber", trainNumber);
                PreferenceHelper.putString(this, "notification_relation", relation);
                PreferenceHelper.putString(this, "notification_city_id", cityId);
                PreferenceHelper.putString(this, "notification_brand", brand);
                PreferenceHelper.putString(this, "notification_source", source);
                PreferenceHelper.putBoolean(this, "notification_departure", departure);
            } else {
                Log.d(logTag, "onStartCommand: bundle is null. Maybe service was restart.");
                city = PreferenceHelper.getString(this, "notification_city");
                arrival = PreferenceHelper.getString(this, "notification_arrival");
                delay = PreferenceHelper.getString(this, "notification_delay");
                id = PreferenceHelper.getString(this, "notification_id");
                trainNumber = PreferenceHelper.getString(this, "notification_trainNumber");
                relation = PreferenceHelper.getString(this, "notification_relation");
                cityId = PreferenceHelper.getString(this, "notification_city_id");
                brand = PreferenceHelper.getString(this, "notification_brand");
                source = PreferenceHelper.getString(this, "notification_source");
                departure = PreferenceHelper.getBoolean(this, "notification_departure", false);
                Log.d(logTag, "onStartCommand: information about train loaded by shared preferences.");
            }

            String minutesPref = PreferenceHelper.getStringOrDefault(this, "pref_alarm_minutes", "10");
            // A non-numeric preference throws here; the outer catch logs it and startAlarm still
            // runs.
            timeBeforeArrivalMin = Integer.parseInt(minutesPref);
            Log.d(logTag, "onStartCommand: timeBeforeArrivalMin = " + timeBeforeArrivalMin);
            // Without a city nothing can be tracked, so this returns START_NOT_STICKY before
            // startAlarm, and the system will not restart the service for this start.
            if (city == null) {
                Log.d(logTag, "onStartCommand: data from shared preferences are null");
                return START_NOT_STICKY;
            }

            vibrate = PreferenceHelper.getBoolean(this, "notifications_vibrate", true);
            sound = PreferenceHelper.getBoolean(this, "notifications_sound", true);

            Log.d(logTag, "onStartCommand: city = " + city + ", id = " + id);
            Log.d(logTag, "onStartCommand: sound = " + sound + ", vibrate = " + vibrate);
        } catch (Exception ex) {
            // Any other failure above is only logged; startAlarm below runs regardless.
            ex.printStackTrace();
        }

        startAlarm();

        return START_STICKY;
    }

    /**
     * Order matters here. The pending intents read the fields loaded by onStartCommand,
     * checkArrivalTime needs arrivalTime, and showForegroundNotification needs notificationText
     * and both intents in place before it builds the notification the first time.
     */
    public final void startAlarm() {
        contentIntent = createTravelDetailsIntent();
        cancelIntent = createReceiverIntent();

        arrivalTime = TimeFormat.parseArrivalTime(arrival, delay);
        String timeText = TimeFormat.formatCalendar(arrivalTime);

        checkArrivalTime();
        updateNotificationText(delay, timeText);
        showForegroundNotification();
        startTimer();
    }

    public final void startTimer() {
        // A second start replaces the running timer, so the old one is stopped first.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // The first tick comes one interval after the start, so the first refresh arrives after 4
        // minutes, not at once. The catch keeps an exception from ending the Timer thread, which
        // would stop every later tick.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    triggerUpdate(NormalAlarmService.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, updateIntervalMs, updateIntervalMs);
    }

    /**
     * Computes the alert point as arrivalTime minus timeBeforeArrivalMin and sets alarmTriggered
     * once that point is reached. For example, arrival 14:30 with 10 minutes gives 14:20; at 14:25
     * timeLeft is minus 5 minutes, so the flag is set and later calls return at once. A null
     * arrivalTime does nothing.
     */
    public final void checkArrivalTime() {
        if (arrivalTime != null) {
            if (alarmTriggered) return;

            Calendar rightNow = Calendar.getInstance(Locale.GERMANY);
            Calendar alertTime = Calendar.getInstance(Locale.GERMANY);
            // Copying into a new Calendar keeps arrivalTime itself unchanged by the subtraction
            // below.
            alertTime.setTime(arrivalTime.getTime());
            alertTime.add(Calendar.MINUTE, -timeBeforeArrivalMin);
            long timeLeft = alertTime.getTimeInMillis() - rightNow.getTimeInMillis();

            if (timeLeft > 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("vibrate", vibrate);
                bundle.putBoolean("sound", sound);

                Log.d(logTag, String.format("calcTime10BeforeArrival: time was changed [%s]", alertTime.getTime()));
            } else {
                Log.d(logTag, "calcTime10BeforeArrival: less than " + timeBeforeArrivalMin + " min before arrival");
                alarmTriggered = true;
            }
        }
    }

    /**
     * Compares the newly fetched delay with lastDelay. While the expected time still lies ahead, a
     * change triggers vibration, a ringtone and a toast; once that time has passed, the timer is
     * cancelled so no more updates run. It is called from the worker thread of updateStationInfo.
     */
    public final void checkDelayChange(final String currentDelay) {
        if (lastDelay.equals("")) {
            Log.d(logTag, "checkDelayAndPlayMusic: lastDelay is empty, first run.");

            lastDelay = currentDelay;
            checkArrivalTime();

            return;
        }

        Calendar rightNow = Calendar.getInstance(Locale.GERMANY);
        rightNow.set(Calendar.SECOND, 0);

        // Dots are removed before comparing, so "12." and "12" count as the same delay; a change
        // is acted on only while the current time is before arrivalTime.
        if (rightNow.compareTo(arrivalTime) < 0 && !lastDelay.replace(".", "").equals(currentDelay.replace(".", ""))) {
            Log.d(logTag, String.format("checkDelayAndPlayMusic: delay was changed from = [%s] to = [%s]", lastDelay, currentDelay));

            if (vibrate) Feedback.vibrate(this);
            if (sound) Feedback.playRingtone(this);

            lastDelay = currentDelay;
            // The alert point moves with the new delay, so it is checked again against the updated
            // arrivalTime.
            checkArrivalTime();

            // This code runs on a worker thread without a Looper, so the toast is posted to the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String message = String.format("[%s] %s", getString(R.string.app_name), getString(R.string.delay_changed));
                    Toast.makeText(NormalAlarmService.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (rightNow.compareTo(arrivalTime) > 0) {
            // Reached only when the current time is past arrivalTime. An unchanged delay before
            // that time, or a time equal to it, leaves the timer running.
            Log.d(logTag, "checkDelayAndPlayMusic: train's trip to station is end.");

            timer.cancel();
        }
    }

    /**
     * Each tick starts a new thread, which loads the train's route from its source. If no station
     * matches the city, destStation keeps its earlier value; a failed load keeps the earlier list,
     * and a null list skips the search.
     */
    public final void updateStationInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "run: update information about station - start");

                try {
                    // SourceType.valueOf throws for a null or unknown source name. The copy into a
                    // new ArrayList replaces the shared list only after getRoute has returned.
                    stations = new ArrayList<>(TrainTrackingRepository.INSTANCE.createApi(SourceType.valueOf(source)).getRoute(id));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (stations != null) {
                    for (StationInfo2 stationInfo : stations) {
                        // Only the first station whose name equals city exactly is taken.
                        if (stationInfo.stationName.equals(city)) {
                            destStation = stationInfo;
                            break;
                        }
                    }
                }

                try {
                    if (destStation != null) {
                        String plan = destStation.arrivalTime;
                        String fact = destStation.arrivalDelay;
                        // For departure tracking, the station's departure pair replaces the
                        // arrival pair.
                        if (departure) {
                            plan = destStation.departureTime;
                            fact = destStation.departureDelay;
                        }
                        // arrivalTime is replaced before checkDelayChange runs, so its comparison
                        // and the alert point both use the fresh time.
                        arrivalTime = TimeFormat.calculateArrivalTime(plan, fact, false);

                        String timeText = TimeFormat.formatCalendar(arrivalTime);
                        String delayText = TimeFormat.formatDelay(fact);

                        // checkDelayChange receives the formatted delay, so from the first tick
                        // on, lastDelay holds formatted text.
                        checkDelayChange(delayText);
                        updateNotificationText(delayText, timeText);
                        showForegroundNotification();

                        Log.d(logTag, "run: destStation = " + destStation.toString());
                        Log.d(logTag, "run: message = " + notificationText);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Log.d(logTag, "run: update information about station - finish");
            }
        }).start();
    }

    /**
     * Builds three lines: the destination city, the delay, and the arrival or departure time. The
     * delay argument passes through TimeFormat.formatDelay here, and a NullPointerException leaves
     * notificationText as it was.
     */
    public final void updateNotificationText(String delay, String timeText) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.to)).append(city).append("\n");
            builder.append(getString(R.string.delay_widget)).append(TimeFormat.formatDelay(delay)).append("\n");
            builder.append(departure ? getString(R.string.departure) : getString(R.string.arrival)).append(": ").append(timeText);
            notificationText = builder.toString();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Creates the channel on every call, which the platform treats as an update when it already
     * exists. It builds the notification once and on later calls only swaps the big text, so the
     * title, tap intent and cancel action stay as first set.
     */
    public final void showForegroundNotification() {
        NotificationChannel notificationChannel = new NotificationChannel("delaypkp_1", getString(R.string.alarm), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(getString(R.string.information_about_train));
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (notificationBuilder == null) {
            String message;
            if (notificationText == null || notificationText.isEmpty()) {
                message = "-";
            } else {
                message = notificationText;
            }

            notificationBuilder = new NotificationCompat.Builder(this, "delaypkp_1")
                    .setSmallIcon(R.drawable.train)
                    .setContentTitle(relation)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .setDefaults(7)
                    .addAction(0, getString(R.string.cancel), cancelIntent);
        } else {
            String message;
            if (notificationText == null || notificationText.isEmpty()) {
                message = "-";
            } else {
                message = notificationText;
            }

            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        // Reusing id 1999 replaces the shown notification instead of adding one, and each call
        // keeps the service in the foreground.
        startForeground(1999, notificationBuilder.build());
    }

    /**
     * Packs the train fields under the same extra keys that onStartCommand reads.
     */
    public final PendingIntent createTravelDetailsIntent() {
        Intent notificationIntent = new Intent(this, TravelDetails.class);
        Bundle extras = new Bundle();

        extras.putString("id", id);
        extras.putString("city_id", cityId);
        extras.putString("delay", delay);
        extras.putString("arrival", arrival);
        extras.putString("trainNumber", trainNumber);
        extras.putString("relation", relation);
        extras.putString("brand", brand);
        extras.putString("source", source);
        extras.putBoolean("departure", departure);
        notificationIntent.putExtras(extras);
        notificationIntent.setType("1");

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing pending intent is
        // reused, with its extras replaced by these.
        int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        return PendingIntent.getActivity(this, 0, notificationIntent, flags);
    }

    /**
     * FLAG_CANCEL_CURRENT discards any earlier pending broadcast of this kind, so only the newest
     * one works; firing it runs NormalAlarmReceiver, which stops this service.
     */
    public final PendingIntent createReceiverIntent() {
        Intent cancelIntent = new Intent(this, NormalAlarmReceiver.class);
        return PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public final boolean isBlank(String string) {
        return string == null || string.isEmpty();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Cancelling the timer stops later ticks, but a worker thread already started by
     * updateStationInfo still runs to its end.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy: NormalAlarmService and timer");

        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Entry point for each timer tick; it takes the service instance the task was created in.
     */
    public static void triggerUpdate(NormalAlarmService service) {
        service.updateStationInfo();
    }
}
