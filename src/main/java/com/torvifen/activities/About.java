/*
 * Shows an about screen with the app name and version, a validity date computed from a stored
 * timestamp, the stored user identifier and role, a linkified note and a device identifier. All of
 * these are filled once in onCreate from SharedPreferencesHelper and BaseUtils. Four menu rows
 * reuse the same child view ids, so each row's label and button are looked up inside that row's
 * own LinearLayout. Every button shares one click listener, which reads the String tag set on the
 * button and then finishes the screen, shows the change log dialog or starts another activity
 * through startIntent.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.SharedPreferencesHelper;

import de.lorentz.pumpscanner.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class About extends AppCompatActivity {

    private final static String TAG = About.class.getSimpleName();

    /**
     * Each tag is attached with setTag in onCreate and matched by a case in onClickListener, so a
     * new button needs both a constant here and a matching case.
     */
    private final static String BACK_BUTTON_TAG = "BACK_BUTTON_TAG";
    private final static String CHANGE_LOG_BUTTON_TAG = "CHANGE_LOG_BUTTON_TAG";
    private final static String INTRODUCTION_BUTTON_TAG = "INTRODUCTION_BUTTON_TAG";
    private final static String PRIVACY_POLICY_BUTTON_TAG = "PRIVACY_POLICY_BUTTON_TAG";
    private final static String EULA_BUTTON_TAG = "EULA_BUTTON_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        TextView versionValue = findViewById(R.id.about_version_value);
        TextView versionValidValue = findViewById(R.id.about_versionvalid_value);
        TextView IDValue = findViewById(R.id.about_ID_value);
        TextView roleValue = findViewById(R.id.about_role_value);

        String versionNumberMajor = "3";
        String versionNumberMinor = "65";
        String appName = getString(R.string.flavored_app_name);

        // The version is fixed in code as major.minor, so the first line reads as the flavored app
        // name followed by 3.65, with a second line below it.
        versionValue.setText(appName + " " + versionNumberMajor + "." + versionNumberMinor + "\n(Google Play)");

        Calendar cal = new GregorianCalendar();
        long validityDateOffset = 24L * 60L * 60L * 1000L; // one day
        long validityPeriod = 60L * validityDateOffset; // 60 days
        // The shown date is the stored settings_date_last_ok millisecond timestamp plus one day
        // plus 60 days, 61 days in all. When the key is absent, the default 0 gives a date 61 days
        // after the Unix epoch.
        cal.setTimeInMillis(sharedPreferencesHelper.getLong("settings_date_last_ok", 0) + validityDateOffset + validityPeriod);
        // Formats with the medium date style in the device's default locale and time zone, so the
        // same timestamp can print differently on different devices.
        DateFormat dFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String s = dFormat.format(cal.getTime());
        versionValidValue.setText(s);

        // If no user is stored, the empty-string default leaves this field blank.
        IDValue.setText(sharedPreferencesHelper.getString("settings_act_user", ""));

        // What's new log button
        LinearLayout ll = findViewById(R.id.about_change_log_ll);
        // Every row layout holds the same label and button ids, so lookups are scoped to ll; a
        // lookup on the whole activity could not tell the four rows apart.
        TextView changeLog = ll.findViewById(R.id.about_menu_item_label_tv);
        changeLog.setText(R.string.about_change_log_title);
        Button changeLogButton = ll.findViewById(R.id.about_menu_item_label_btn);
        changeLogButton.setText(R.string.about_what_new);
        changeLogButton.setOnClickListener(onClickListener);
        changeLogButton.setTag(CHANGE_LOG_BUTTON_TAG);
        BaseUtils.enableButton(this, changeLogButton);

        ll = findViewById(R.id.about_introduction_ll);
        TextView introduction = ll.findViewById(R.id.about_menu_item_label_tv);
        introduction.setText(R.string.about_introduction);
        Button instructionButton = ll.findViewById(R.id.about_menu_item_label_btn);
        instructionButton.setText(R.string.about_introduction);
        instructionButton.setOnClickListener(onClickListener);
        instructionButton.setTag(INTRODUCTION_BUTTON_TAG);
        BaseUtils.enableButton(this, instructionButton);

        ll = findViewById(R.id.about_privacy_policy_ll);
        TextView privacyPolicy = ll.findViewById(R.id.about_menu_item_label_tv);
        privacyPolicy.setText(R.string.about_privacy_policy);
        Button privacyPolicyButton = ll.findViewById(R.id.about_menu_item_label_btn);
        privacyPolicyButton.setText(R.string.information);
        privacyPolicyButton.setOnClickListener(onClickListener);
        privacyPolicyButton.setTag(PRIVACY_POLICY_BUTTON_TAG);
        BaseUtils.enableButton(this, privacyPolicyButton);

        ll = findViewById(R.id.about_eula_ll);
        TextView eula = ll.findViewById(R.id.about_menu_item_label_tv);
        eula.setText(R.string.about_eula);
        Button eulaButton = ll.findViewById(R.id.about_menu_item_label_btn);
        eulaButton.setText(R.string.information);
        eulaButton.setOnClickListener(onClickListener);
        eulaButton.setTag(EULA_BUTTON_TAG);
        BaseUtils.enableButton(this, eulaButton);

        // Roles 1 to 6 each select their own string. Any other value, including the default 0 when
        // no role is stored, shows a dash.
        switch (sharedPreferencesHelper.getInt("userRole", 0)) {
            case 1:
                roleValue.setText(R.string.about_user_role1);
                break;
            case 2:
                roleValue.setText(R.string.about_user_role2);
                break;
            case 3:
                roleValue.setText(R.string.about_user_role3);
                break;
            case 4:
                roleValue.setText(R.string.about_user_role4);
                break;
            case 5:
                roleValue.setText(R.string.about_user_role5);
                break;
            case 6:
                roleValue.setText(R.string.about_user_role6);
                break;
            default:
                roleValue.setText("-");
                break;
        }

        // This contains the hyperlink info.
        TextView tv = findViewById(R.id.noteview);
        String s3 = getString(R.string.about_link2);
        tv.setText(s3);
        // A failure while adding links is logged and the note stays as plain text, so the screen
        // still opens.
        try {
            Linkify.addLinks(tv, Linkify.WEB_URLS);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: Linkify.addLinks: ", e);
        }

        // back button
        Button but = findViewById(R.id.back_button);
        but.setOnClickListener(onClickListener);
        but.setTag(BACK_BUTTON_TAG);
        BaseUtils.enableButton(this, but);

        // device-identifier textview
        final TextView device_identifier = findViewById(R.id.about_device_identifier);
        String deviceIdentifier = BaseUtils.generateUniqueIDWithBuild();
        device_identifier.setText(deviceIdentifier);
    }

    /**
     * Being a field initializer, this listener already exists when onCreate attaches it to the
     * buttons. The tag is read back as a String, and a tag that matches no case does nothing.
     */
    private final View.OnClickListener onClickListener = v -> {

        String tag = (String) v.getTag();

        switch (tag) {

            case BACK_BUTTON_TAG:
                finish();
                break;

            case CHANGE_LOG_BUTTON_TAG:
                // The change log text is read from the raw resource changelog and shown in a
                // dialog; the two flags and the null argument are passed straight to DialogHelper.
                DialogHelper.showDialog(this, getString(R.string.about_what_new),
                        BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.changelog)), false, true, null);
                break;

            case INTRODUCTION_BUTTON_TAG:
                startIntent(Introduction.class);
                break;

            case PRIVACY_POLICY_BUTTON_TAG:
                startIntent(PrivacyPolicy.class);
                break;

            case EULA_BUTTON_TAG:
                startIntent(Eula.class);
                break;
        }
    };

    private void setUpdatePumpScannerButtonEnabled(Button button) {
        BaseUtils.enableButton(this, button);
    }

    @Override
    public void onBackPressed() {
        // The system back key finishes the activity, the same as the on-screen back button.
        finish();
    }

    /**
     * Starts the given activity class with an explicit intent and no extras; this activity is not
     * finished, so it stays beneath the new one.
     */
    private void startIntent(Class<?> subActivity) {
        Intent intent = new Intent(this, subActivity);
        startActivity(intent);
    }
}
