/*
 * Shows the privacy policy page in a web view when the device reports an internet connection, with
 * a progress bar until the page finishes loading. Offline, it hides the web view and shows a hint
 * dialog instead. An underlined license link opens the license overview screen once it becomes
 * visible in either case.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Extensions;

import de.lorentz.pumpscanner.R;

public class PrivacyPolicy extends AppCompatActivity {

    private static final String TAG = "PrivacyPolicy";
    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses a LicenseOverview already at the top of the task, so
     * repeated taps don't stack several copies.
     */
    private final View.OnClickListener onClickListener = v -> {
        Intent intent = new Intent(PrivacyPolicy.this, LicenseOverview.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_layout);

        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(R.string.flavored_app_name);

        TextView titleAddTv = findViewById(R.id.title_add_tv);
        titleAddTv.setText("3.65");

        final TextView licenseTextView = findViewById(R.id.license_tv);
        licenseTextView.setOnClickListener(onClickListener);
        // OR-ing adds the underline while keeping whatever paint flags the view already had, so
        // the text reads as a link.
        licenseTextView.setPaintFlags(licenseTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        final ProgressBar privacyPolicyPb = findViewById(R.id.privacy_policy_pb);

        final WebView privacyPolicyWv = findViewById(R.id.privacy_policy_wv);
        BaseUtils.setWebViewFlags(privacyPolicyWv);
        // Passing true clears disk-cached files too, so each visit fetches the page again rather
        // than showing a stored copy.
        privacyPolicyWv.clearCache(true);

        if (Extensions.isInternetConnected(PrivacyPolicy.this)) {
            privacyPolicyPb.setVisibility(View.VISIBLE);
            privacyPolicyWv.loadUrl(this.getString(R.string.about_privacy_policy_link));
            // When the page has loaded, the spinner is hidden and the license link is revealed.
            privacyPolicyWv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    privacyPolicyPb.setVisibility(View.GONE);
                    licenseTextView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Offline branch: nothing is loaded, so the web view and spinner are hidden and the
            // license link is shown at once, next to a hint dialog built from two string
            // resources.
            privacyPolicyWv.setVisibility(View.GONE);
            privacyPolicyPb.setVisibility(View.GONE);
            licenseTextView.setVisibility(View.VISIBLE);
            DialogHelper.showDialog(this, getString(R.string.settings_hint1), getString(R.string.settings_hint2), false, true, null);
        }
    }
}
