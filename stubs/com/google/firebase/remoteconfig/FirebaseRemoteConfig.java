/*
 * getBoolean takes only the text true, in any case, as true, where the real one also accepts
 * values such as 1, yes or on; a defaults file that fails to parse leaves the earlier defaults in
 * place, and parsing runs on the caller's thread.
 */
package com.google.firebase.remoteconfig;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, which Maven Central does not serve: there is no server to
 * fetch from, so every value is the default loaded from the XML resource given to
 * setDefaultsAsync (a {@code <defaultsMap>} of {@code <entry><key/><value/></entry>}). A key with
 * no default reads as false. The resources come from the default FirebaseApp's context.
 */
public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads the defaults file now; the returned task fails if the file can't be read. */
    public Task<Void> setDefaultsAsync(int xmlResourceId) {
        Resources resources = FirebaseApp.getInstance().getApplicationContext().getResources();
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = resources.getXml(xmlResourceId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText().trim();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) {
                        read.put(key, value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        defaults = read;
        return Tasks.forResult(null);
    }

    /** Nothing is fetched, so no new values are activated: the task answers false. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public boolean getBoolean(String key) {
        String value = defaults.get(key);
        return value != null && Boolean.parseBoolean(value);
    }
}
