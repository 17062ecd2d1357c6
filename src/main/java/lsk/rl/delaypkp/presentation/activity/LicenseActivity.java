/*
 * Shows a page in a WebView: after the shared app init and dark-mode setup it inflates the license
 * layout and loads the URL that LongText.format returns for a fixed key.
 */
package lsk.rl.delaypkp.presentation.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.init.AppInitializer;
import app.strings.LongText;
import app.util.DarkMode;

import lsk.rl.delaypkp.R;

public class LicenseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.init(this);
        DarkMode.applyDarkMode(this);

        //select resource for view
        setContentView(R.layout.activity_license);

        WebView webview = findViewById(R.id.web);

        webview.loadUrl(LongText.format(-18626129763398L));
    }
}
