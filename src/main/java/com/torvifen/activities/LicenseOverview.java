/*
 * Shows the app name and a fixed version label, then loads the bundled licence HTML from the app's
 * assets into a zoomable WebView.
 */
package com.torvifen.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.lorentz.pumpscanner.R;

public class LicenseOverview extends AppCompatActivity {

    private static final String TAG = "LicenseOverview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_overview_layout);

        TextView subtitleTitleTv = findViewById(R.id.title_tv);
        subtitleTitleTv.setText(R.string.flavored_app_name);

        TextView titleBugTv = findViewById(R.id.title_add_tv);
        titleBugTv.setText("3.65");

        TextView subTitleTv = findViewById(R.id.subtitle_tv);
        subTitleTv.requestFocus();

        final WebView webView = findViewById(R.id.license_overview_wv);
        // Overview mode with a wide viewport fits the page width to the screen on first load;
        // pinch zoom works while the on-screen zoom buttons stay hidden.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl("file:///" + "android_asset" + "/" + "eula_apps_general_2022_03.html");

    }
}
