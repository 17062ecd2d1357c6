/*
 * Fetches a URL as a GET request with Jsoup, sending the user agent and referrer held in its
 * public fields. After logging any exception it returns null.
 */
package app.util;

import android.util.Log;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class WebClient {

    public String userAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.130 Safari/537.36";
    public String referrer ="";

    public Connection.Response load(String url) {

        try {
            // timeout(0) sets no time limit.
            return Jsoup.connect(url).userAgent(userAgent).ignoreContentType(true).timeout(0).referrer(referrer).method(Connection.Method.GET).execute();
        } catch (Exception e) {
            Log.d(getClass().getName(), "web.load()", e);
        }
        return null;
    }
}
