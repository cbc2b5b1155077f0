/*
 * Shows the licence agreement and stores the user's acceptance in shared preferences before the
 * app goes on. onCreate builds the styled text, hides the accept footer when acceptance is already
 * stored, and lets the checkbox decide which of the accept and decline buttons is enabled.
 * Accepting stores the accepted flag and agreement version, then startIntent opens the
 * introduction once and NewEntryView after that. Declining through the dialog, or pressing back
 * before acceptance is stored, closes every activity of the task.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.SharedPreferencesHelper;

import de.lorentz.pumpscanner.R;

public class Eula extends AppCompatActivity {

    private static final String TAG = "Eula";
    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula);

        TextView contentTv = findViewById(R.id.eula_content_tv);
        // Reads the agreement from a raw resource into one string. The shown text is the title
        // block, then the bold notice, then this agreement text.
        String eulaAppTxt = BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.eula_app_general_2022_03_01));
        String eulaDeclinedTitleStr = getString(R.string.eula_declined_title) + "\n\n" +
                getString(R.string.eula_for_lorentz_ps) + "\n\n";
        String eulaBoldTxtStr = getString(R.string.eula_bold_text) + "\n\n";
        SpannableString spannableString = new SpannableString(eulaDeclinedTitleStr + eulaBoldTxtStr + eulaAppTxt);
        // The bold span covers exactly the notice part. For example, a title block of 30
        // characters and a notice of 20 gives a span from 30 to 50, and the agreement text after
        // it stays plain.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), eulaDeclinedTitleStr.length(), eulaDeclinedTitleStr.length() + eulaBoldTxtStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(spannableString);
        RelativeLayout eulaFooterRl = findViewById(R.id.eula_footer_rl);
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
        // A missing key reads as false, so on first launch the footer with the checkbox and
        // buttons stays visible. onBackPressed reads the same key.
        boolean eulaAccepted = sharedPreferencesHelper.getBoolean("settings_eula_accepted", false);
        if(eulaAccepted){
            eulaFooterRl.setVisibility(View.GONE);
        }

        Button acceptBtn = findViewById(R.id.eula_accept_btn);
        acceptBtn.setOnClickListener(v -> {
            sharedPreferencesHelper.putBoolean("settings_eula_accepted", true);
            sharedPreferencesHelper.putInt("settings_eula_version", 1);
            startIntent();
        });
        // Accept starts disabled, and only ticking the checkbox enables it.
        BaseUtils.disableButton(this, acceptBtn);

        Button declinedBtn = findViewById(R.id.eula_decline_btn);
        declinedBtn.setOnClickListener(v -> showDeclinedDialog());
        BaseUtils.enableButton(this, declinedBtn);

        CheckBox checkBox = findViewById(R.id.eula_cb);
        // Keeps exactly one of the two buttons enabled: checked enables accept and disables
        // decline, and unchecked reverses that.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                BaseUtils.enableButton(this, acceptBtn);
                BaseUtils.disableButton(this, declinedBtn);
            } else {
                BaseUtils.enableButton(this, declinedBtn);
                BaseUtils.disableButton(this, acceptBtn);
            }
        });
    }

    private void startIntent () {
        Intent intent;
        // The default of -1 means the value was never stored, so the first call goes to
        // Introduction. Storing 1 before starting it sends later calls to NewEntryView.
        int introductionVersion = sharedPreferencesHelper.getInt("settings_introduction_version", -1);
        if(introductionVersion < 1) {
            sharedPreferencesHelper.putInt("settings_introduction_version", 1);
            intent = new Intent(this, Introduction.class);
        } else {
            intent = new Intent(this, NewEntryView.class);
        }
        // With NO_HISTORY the target leaves no back-stack entry once the user navigates away.
        // finish() then removes this screen, so back does not return to the agreement.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    private void showDeclinedDialog(){
        DialogHelper.showDialog(this,
                getString(R.string.eula_declined_title),
                getString(R.string.eula_declined_info),
                getString(R.string.back), getString(R.string.quit),
                true, false, new DialogHelper.DialogListenerWithNegative() {
                    // The negative "quit" choice closes every activity of this task with
                    // finishAffinity. The positive "back" choice does nothing here and leaves the
                    // user on the agreement.
                    @Override
                    public void onClickNegative() {
                        // Quit
                        ActivityCompat.finishAffinity(Eula.this);
                    }

                    @Override
                    public void onClickPositive() {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        boolean eulaAccepted = sharedPreferencesHelper.getBoolean("settings_eula_accepted", false);
        // Back only behaves normally once acceptance is stored. Otherwise it closes the whole
        // task, so no screen behind the agreement can be reached without accepting.
        if(eulaAccepted) {
            super.onBackPressed();
        } else {
            ActivityCompat.finishAffinity(this);
        }
    }
}
