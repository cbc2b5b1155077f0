/*
 * Runs the settings screen: unit and demo-pump checkboxes, a language spinner, entry of a
 * ten-character licence id, and buttons that open other screens. A submitted id must pass a local
 * digit checksum. When online it is then sent to the server through ApiService; when offline it is
 * stored locally without contacting the server. Server replies are parsed by the shared
 * ServerCommRepository, and its results decide which dialog follows. isUpdateClicked tells the
 * reply handler which button started the request, and isSecondBackendRequestCount allows at most
 * one follow-up request until the next onStop. The id is kept encrypted with KeyStoreHelper under
 * settings_license_id and decrypted whenever a button needs it.
 */
package com.torvifen.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.network.api.ApiClient;
import com.torvifen.base.network.api.ApiService;
import com.torvifen.base.network.model.LicenceKeyModel;
import com.torvifen.base.network.repository.ServerCommRepository;
import com.torvifen.base.utils.AppUpdate;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Extensions;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.KeyStoreHelper;
import com.torvifen.base.utils.PSTestOnly;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;

import de.lorentz.pumpscanner.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.HttpException;

public class Settings extends AppCompatActivity {

    private static final String TAG = "Settings";
    private EditText submitCodeEditText;
    private Database db = null;
    /**
     * Set to true only by the update button and to false only by the submit button. It must be set
     * before serverCommunicationRequest runs, because onSuccess reads it to choose its dialogs and
     * to decide whether a follow-up request may be sent.
     */
    private boolean isUpdateClicked = false;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Becomes true when onSuccess sends its one follow-up request, so the reply to that request
     * takes the dialog branch instead of starting another request. onStop resets it to false.
     */
    private boolean isSecondBackendRequestCount = false;
    private KeyStoreHelper keyStoreHelper;
    /**
     * Built when the activity object is constructed, before onCreate runs.
     */
    private final ApiService apiService = ApiClient.getClient(Settings.this)
            .create(ApiService.class);
    private ProgressDialog connectToServerProgressDialog;
    private final ServerCommRepository serverCommRepo = ServerCommRepository.getInstance();
    /**
     * Holds each pending server request so onDestroy can clear it. That stops a reply from
     * reaching dialogs of a destroyed activity.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Bundle extras;

    CompoundButton.OnCheckedChangeListener usUnitsOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sharedPreferencesHelper.putBoolean("settingsUseUsUnits", isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener demoPumpOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // When the box is checked, existing demo pumps are deleted and then recreated, so checking
        // it always leaves a fresh set. Unchecking only stores false and leaves any demo pumps in
        // the database.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sharedPreferencesHelper.putBoolean("showDemoPump", isChecked);
            if (isChecked) {
                db.deleteDemoPumps();
                // This reads the value stored two lines above, so when the box is checked this
                // test is always true.
                if (sharedPreferencesHelper.getBoolean("showDemoPump", true)) {
                    db.createDemoPumps();
                }
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is read before any cleanup. Only the first ten characters of this raw value
            // are used later, even though the field itself is rewritten with its ASCII-only form.
            String value = submitCodeEditText.getText().toString();

            try {
                submitCodeEditText.setText(value.replaceAll("[^\\p{ASCII}]", ""));
                if (value.length() <= 0) {
                    submitCodeEditText.setText("");
                }
                // A value of ten or more characters is cut to exactly ten. For example,
                // "123456781599" becomes "1234567815", and the checksum and server call see only
                // that.
                if (value.length() >= 10) {
                    value = value.substring(0, 10);
                    submitCodeEditText.setText(value);
                }
            } catch (Exception exception) {
                // If the cleanup throws, the field shows the ten-nines id. The local value is
                // unchanged, so the checks below still use what was typed.
                submitCodeEditText.setText("9999999999");
                Log.e(TAG, "Exception: " + exception.getMessage(), exception);
            }

            // Values shorter than ten characters get the hint toast without any checksum or
            // network use. The ten-nines id is accepted online even though it fails the checksum.
            if (value.length() >= 10) {
                if (Extensions.isInternetConnected(Settings.this)) {
                    if (hashCheckUserId(value) || value.equalsIgnoreCase("9999999999")) {
                        isUpdateClicked = false;
                        serverCommunicationRequest(value);
                    } else {
                        BaseUtils.showToast(Settings.this, getString(R.string.settings_hint21), Toast.LENGTH_LONG);
                    }
                } else {
                    checkIdWithoutInternet(value);
                }
            } else {
                BaseUtils.showToast(Settings.this, getString(R.string.settings_hint21), Toast.LENGTH_LONG);
            }
        }
    };

    private View.OnClickListener updatePumpscannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marking the request as update-driven makes onSuccess skip the follow-up request and
            // the licence-list dialog, and show the no-update dialog when the server gives no
            // update hint.
            isUpdateClicked = true;
            String userId = keyStoreHelper.decrypt(sharedPreferencesHelper.getString("settings_license_id"));
            if (Extensions.isInternetConnected(Settings.this)) {
                // An empty stored id is sent as the ten-nines id, so the server always receives a
                // ten-character value.
                if (userId.equals("9999999999") || userId.isEmpty()) {
                    serverCommunicationRequest("9999999999");
                } else {
                    serverCommunicationRequest(userId);
                }
            } else {
                if (!userId.equals("9999999999") && !userId.isEmpty()) {
                    checkIdWithoutInternet(userId);
                } else {
                    checkIdWithoutInternet("9999999999");
                }
            }
        }
    };

    private View.OnClickListener updateLicenseListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = keyStoreHelper.decrypt(sharedPreferencesHelper.getString("settings_license_id"));
            // Listing licences needs a real stored id. Empty or ten-nines ids only show the hint
            // toast. Offline, the stored id is rechecked and re-saved by checkIdWithoutInternet,
            // which also shows the offline dialog.
            if (code.equalsIgnoreCase("9999999999") || code.isEmpty()) {
                BaseUtils.showToast(Settings.this, getString(R.string.settings_hint21), Toast.LENGTH_LONG);
            } else if (Extensions.isInternetConnected(Settings.this)) {
                showPumpLicenseList(true);
            } else {
                checkIdWithoutInternet(code);
            }
        }
    };

    private View.OnClickListener returnClickListener = v -> cancelSystem();
    private View.OnClickListener aboutClickListener = v -> startAbout();
    private View.OnClickListener pumpLicenseListClickListener = v -> showPumpLicenseList(false);
    private View.OnClickListener savingsCalculatorListClickListener = v -> showSavingsCalculator();
    private View.OnClickListener removeClickListener = v -> askForRemovePairingsPSTestOnly();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        // The extras are read and changed later by changeLocale and cancelSystem, which put them
        // on the result and restart intents. Those methods call putBoolean on this object
        // directly.
        extras = getIntent().getExtras();
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        db = Global.getDb(getApplicationContext());
        keyStoreHelper = new KeyStoreHelper(getApplicationContext());

        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText(R.string.flavored_app_name);

        TextView title_add_tv = findViewById(R.id.title_add_tv);
        // The version label is set from this literal, not read from the package info.
        String titleVersion = "3.65";
        title_add_tv.setText(titleVersion);

        title_tv = findViewById(R.id.subtitle_tv);
        // Moving focus to the subtitle keeps it off the code field when the screen opens.
        title_tv.requestFocus();

        CheckBox unitsCheckBox = findViewById(R.id.us_units_cb);
        // The listener is attached before setChecked. If the stored state differs from the
        // checkbox's layout state, restoring it runs the listener, which for the demo box rebuilds
        // the demo pumps.
        unitsCheckBox.setOnCheckedChangeListener(usUnitsOnCheckedChangeListener);
        unitsCheckBox.setChecked((sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false)));

        CheckBox demoPumpCheckBox = findViewById(R.id.show_demo_pumps_cb);
        demoPumpCheckBox.setOnCheckedChangeListener(demoPumpOnCheckedChangeListener);
        demoPumpCheckBox.setChecked((sharedPreferencesHelper.getBoolean("showDemoPump", true)));

        Spinner languageSpinner = (Spinner) findViewById(R.id.language_sp);
        List<String> languageList = new ArrayList<>();
        languageList.add(getString(R.string.settings_language_en));
        languageList.add(getString(R.string.settings_language_es));
        languageList.add(getString(R.string.settings_language_fr));

        ArrayAdapter<CharSequence> langAdapter = new ArrayAdapter(Settings.this,
                android.R.layout.simple_spinner_item, languageList);
        langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        languageSpinner.setAdapter(langAdapter);
        // The selection is set before the listener is attached. The listener also compares the
        // position with the stored one, so an initial selection event for the saved language does
        // not trigger a restart.
        languageSpinner.setSelection(sharedPreferencesHelper.getInt("user_language", 0));
        languageSpinner.setOnItemSelectedListener(new LanguageOnItemSelectedListener());

        submitCodeEditText = (EditText) findViewById(R.id.submit_code_et);
        String decryptedValue = keyStoreHelper.decrypt(sharedPreferencesHelper.getString("settings_license_id"));
        // When a real id is stored, the field shows a masked hint instead of the id itself.
        if (decryptedValue.equals("") || decryptedValue.equals("9999999999")) {
            submitCodeEditText.setHint("");
        } else {
            submitCodeEditText.setHint("* * * * * * * * * *");
        }
        Button button = (Button) findViewById(R.id.Submit_button);
        button.setOnClickListener(submitClickListener);
        BaseUtils.enableButton(Settings.this, button);

        //Control updateButton settings_update_container_ll
        LinearLayout updateLL = (LinearLayout) findViewById(R.id.settings_update_container_ll);
        // The update container is always hidden here, while the update button inside it is still
        // wired and made visible.
        updateLL.setVisibility(View.GONE);

        button = (Button) findViewById(R.id.update_pumpscanner_btn);
        button.setOnClickListener(updatePumpscannerClickListener);
        button.setVisibility(View.VISIBLE);
        setUpdatePumpScannerButtonEnabled(button);

        //Control available update TextView pumpscanner_update_tv
        TextView infoTV = (TextView) findViewById(R.id.pumpscanner_update_tv);
        infoTV.setVisibility(View.VISIBLE);

        Button updateListLicenseBtn = (Button) findViewById(R.id.update_license_list_btn);
        updateListLicenseBtn.setOnClickListener(updateLicenseListClickListener);
        BaseUtils.enableButton(Settings.this, updateListLicenseBtn);

        // Control pairing remove-Button
        LinearLayout labelLL = (LinearLayout) findViewById(R.id.delete_pairings_label_line_ll);
        LinearLayout removeLine = (LinearLayout) findViewById(R.id.delete_pairings_value_line_ll);
        ImageView iv = (ImageView) findViewById(R.id.remove_pairing_separator_iv);
        button = (Button) findViewById(R.id.RemoveButton);
        button.setOnClickListener(removeClickListener);
        BaseUtils.enableButton(Settings.this, button);

        button = (Button) findViewById(R.id.back_btn);
        button.setOnClickListener(returnClickListener);
        BaseUtils.enableButton(Settings.this, button);

        button = (Button) findViewById(R.id.about_button);
        button.setOnClickListener(aboutClickListener);
        BaseUtils.enableButton(Settings.this, button);

        button = (Button) findViewById(R.id.show_savings_btn);
        button.setOnClickListener(savingsCalculatorListClickListener);
        BaseUtils.enableButton(Settings.this, button);

        button = (Button) findViewById(R.id.show_pumps_btn);
        button.setOnClickListener(pumpLicenseListClickListener);
        BaseUtils.enableButton(Settings.this, button);

        // check if app update was downloaded and ready to install
        if (sharedPreferencesHelper.getBoolean("settings_download_flag", false)) {
            sharedPreferencesHelper.putBoolean("settings_download_flag", false);
            AppUpdate.getInstance().showUpdateDialog(Settings.this);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The pairing-removal rows are hidden at the end, after their button has been wired.
        labelLL.setVisibility(View.GONE);
        removeLine.setVisibility(View.GONE);
        iv.setVisibility(View.GONE);

    }

    /**
     * Enables the update button through BaseUtils.enableButton, the same call used for the other
     * buttons.
     */
    private void setUpdatePumpScannerButtonEnabled(Button button) {
        BaseUtils.enableButton(Settings.this, button);
    }

    @Override
    protected void onStop() {
        // Resetting here means that after the screen is left, a later successful submit may again
        // send one follow-up request.
        isSecondBackendRequestCount = false;
        super.onStop();
    }

    /**
     * Resends using the id currently stored in preferences. An empty or ten-nines id is sent as
     * the ten-nines id.
     */
    public void connectToServer() {
        String code = keyStoreHelper.decrypt(sharedPreferencesHelper.getString("settings_license_id"));
        if (code.equals("9999999999") || code.isEmpty()) {
            serverCommunicationRequest("9999999999");
        } else {
            serverCommunicationRequest(code);
        }
    }

    public class LanguageOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Android can report the current selection again, for example on layout. Comparing
            // with the stored position avoids restarting the activity in a loop.
            int prevPos = sharedPreferencesHelper.getInt("user_language", 0);
            if (prevPos != position) {
                changeLocale(position);
            }

        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing...
        }
    }

    /**
     * Positions 0, 1 and 2 store the ordinal of the matching Global.Languages value and pick "en",
     * "es" or "fr". Any other position keeps "en" and stores nothing. The resources are then
     * switched, the result is set with language_has_changed true, and the activity finishes and
     * starts a fresh copy of itself with the same extras, so the new language is applied to the
     * layout.
     */
    private void changeLocale(int position) {
        String locale = "en";

        switch (position) {
            case 0:
                sharedPreferencesHelper.putInt("user_language", Global.Languages.ENGLISH.ordinal());
                locale = "en";
                break;
            case 1:
                sharedPreferencesHelper.putInt("user_language", Global.Languages.SPANISH.ordinal());
                locale = "es";
                break;
            case 2:
                sharedPreferencesHelper.putInt("user_language", Global.Languages.FRENCH.ordinal());
                locale = "fr";
                break;
        }

        BaseUtils.updateResources(this, new Locale(locale));

        Intent i = new Intent(Settings.this, Settings.class);
        Intent returnIntent = new Intent();

        extras.putBoolean("language_has_changed", true);
        returnIntent.putExtras(extras);

        // The result must be set before finish so the caller receives language_has_changed. The
        // result code is the ordinal of CHANGE_SETTINGS.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), returnIntent);

        finish();
        i.putExtras(extras);
        startActivity(i);
    }

    /**
     * Closes the screen with the same result code as a language change, but with
     * language_has_changed false. Back press and the return button both end here.
     */
    public void cancelSystem() {
        Intent returnIntent = new Intent();

        extras.putBoolean("language_has_changed", false);
        returnIntent.putExtras(extras);

        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), returnIntent);
        finish();
    }

    private void startAbout() {
        Intent i = new Intent(this, About.class);
        startActivity(i);
    }

    /**
     * Hides the keyboard from the code field first. The boolean is passed to PumpLicenseList
     * through preferences under update_pump_list, not as an intent extra.
     */
    public void showPumpLicenseList(boolean updateList) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(submitCodeEditText.getWindowToken(), 0);
        }
        sharedPreferencesHelper.putBoolean("update_pump_list", updateList);
        Intent i = new Intent(this, PumpLicenseList.class);
        startActivity(i);
    }

    private void showSavingsCalculator() {
        Intent i = new Intent(this, SavingsCalculator.class);
        startActivity(i);
    }

    private void askForRemovePairingsPSTestOnly() {
        PSTestOnly.getInstance().startRemovePairing(this);
    }

    /**
     * The id is valid only if both check digits match. Digit 8 must equal (d1*2 + d4*5 + d5 + d6*9
     * + 3) mod 10, and digit 9 must equal (d0*7 + d1*3 + d3*4 + d7*6 + 8) mod 10, where dN is the
     * character at index N. Digit 2 is never used. For "1234567815": (4+25+6+63+3)=101 gives 1,
     * which matches d8=1; (7+6+16+48+8)=85 gives 5, which matches d9=5. Ids shorter than ten
     * characters, or with non-digits in the checked places, throw and return false.
     */
    private boolean hashCheckUserId(String userId) {
        try {
            int value1 = Integer.parseInt(userId.substring(1, 2)) * 2 + Integer.parseInt(userId.substring(4, 5)) * 5 +
                    Integer.parseInt(userId.substring(5, 6)) + Integer.parseInt(userId.substring(6, 7)) * 9 + 3;
            value1 = value1 % 10;
            int value2 = Integer.parseInt(userId.substring(8, 9));

            if (value1 == value2) {
                int value3 = Integer.parseInt(userId.substring(0, 1)) * 7 + Integer.parseInt(userId.substring(1, 2)) * 3 +
                        Integer.parseInt(userId.substring(3, 4)) * 4 + Integer.parseInt(userId.substring(7, 8)) * 6 + 8;
                value3 = value3 % 10;
                int value4 = Integer.parseInt(userId.substring(9, 10));
                return value3 == value4;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "hashCheckUserId: Exception: ", e);
            return false;
        }
    }

    /**
     * The same offline dialog is always shown, whether or not anything was stored. An id passing
     * the checksum is stored encrypted. The ten-nines id fails the checksum (the first sum ends in
     * 6 but digit 8 is 9), so it reaches the second branch. That branch also stores the normal
     * customer role, a valid time status and the current time in milliseconds as the last OK date.
     * Any other id changes nothing.
     */
    private void checkIdWithoutInternet(String userId) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(Settings.this);
        builder.setTitle(R.string.settings_hint1);
        builder.setMessage(R.string.settings_hint2);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok,
                (dialogInterface, i) -> {

                });
        if (hashCheckUserId(userId)) {
            sharedPreferencesHelper.putString("settings_license_id", keyStoreHelper.encrypt(userId));
        } else if (userId.equalsIgnoreCase("9999999999")) {
            sharedPreferencesHelper.putString("settings_license_id", keyStoreHelper.encrypt(userId));
            sharedPreferencesHelper.putInt("userRole", Global.userrole.CUSTOMERNORMAL.ordinal());
            sharedPreferencesHelper.putInt("settingsTimeStatus", Global.timeStatus.TIME_VALID.ordinal());
            sharedPreferencesHelper.putLong("settings_date_last_ok", Calendar.getInstance().getTime().getTime());
        }
        AlertDialog dialog = builder.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    @Override
    public void onBackPressed() {
        cancelSystem();
    }

    public SharedPreferencesHelper getSharedPreferencesHelper() {
        return sharedPreferencesHelper;
    }

    /**
     * Saves the unique build id to preferences first, so that the request built by connectToServer
     * can include it.
     */
    private void sendUniqueBuildIdToServer(Settings settings) {
        Log.i(TAG, "sendUniqueBuildIdToServer: called");
        BaseUtils.saveUniqueBuildIdToSharedPreferences(settings, settings.getSharedPreferencesHelper());
        settings.connectToServer();
    }

    @Override
    protected void onDestroy() {
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * The request runs on the io scheduler and its reply is handled on the main thread. The
     * progress dialog is shown when the request is subscribed and dismissed in doFinally, whatever
     * the outcome. The disposable is added to mCompositeDisposable so onDestroy can cancel it.
     */
    private void serverCommunicationRequest(String userId) {
        LicenceKeyModel licenceKeyModel = serverCommRepo.setLicenceSubmitData(userId, getResources());
        mCompositeDisposable.add(apiService.submitCodeToServer(licenceKeyModel.getUserId(), licenceKeyModel.getVersionName(), licenceKeyModel.getSystemLanguage(),
                licenceKeyModel.getAndroidVersion(), licenceKeyModel.getUniqueBuildId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    connectToServerProgressDialog = BaseUtils.buildSpinnerProgressDialog(this,
                            getString(R.string.settings_hint34), true);
                    connectToServerProgressDialog.show();
                })
                .doFinally(() -> {
                    BaseUtils.dismissProgressDialog(this, connectToServerProgressDialog);
                })
                .subscribeWith(new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String answer) {
                        BaseUtils.dismissProgressDialog(Settings.this, connectToServerProgressDialog);
                        // separateAnswers must run first, because analyzeOK and the other
                        // repository calls below work on the parsed reply.
                        serverCommRepo.separateAnswers(answer);
                        submitCodeEditText.setText("");
                        // The hint is updated to match the id just sent, masked unless that id was
                        // empty or the ten-nines id.
                        if (userId.equals("") || userId.equals("9999999999")) {
                            submitCodeEditText.setHint("");
                        } else {
                            submitCodeEditText.setHint("* * * * * * * * * *");
                        }

                        final AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
                        if (serverCommRepo.analyzeOK()) {
                            serverCommRepo.getCompanyName();
                            // The id is stored encrypted, in the same form the button handlers
                            // decrypt from settings_license_id.
                            serverCommRepo.changeActualUserId(keyStoreHelper.encrypt(userId));
                            serverCommRepo.changeActualUser();
                            serverCommRepo.changeUserRole();
                            serverCommRepo.analyzePumpRights();
                            serverCommRepo.getServerTime();

                            boolean serverHint = serverCommRepo.analyzeUpdateHint();
                            boolean intRate = BaseUtils.isPossibleSuperUser(sharedPreferencesHelper);

                            // After a submit, not an update, a possible super user triggers one
                            // follow-up request that carries the unique build id. The return skips
                            // all dialogs for this reply. The follow-up's reply then finds the
                            // flag set and shows the dialogs.
                            if (!isUpdateClicked && intRate && !isSecondBackendRequestCount) {
                                isSecondBackendRequestCount = true;
                                sendUniqueBuildIdToServer(Settings.this);
                                return;
                            } else {
                                // With an update hint the update dialog appears whichever button
                                // was used. The no-update message only appears for update-button
                                // requests.
                                if (serverHint) {
                                    AppUpdate.getInstance().showUpdateDialog(Settings.this);
                                }
                                if (isUpdateClicked && !serverHint) {
                                    AlertDialog.Builder builderTemp = new AlertDialog.Builder(Settings.this);
                                    builderTemp.setTitle(R.string.settings_check);
                                    builderTemp.setMessage(R.string.settings_hint14);
                                    builderTemp.setCancelable(false);
                                    builderTemp.setPositiveButton(R.string.button_ok, (dialog, which) -> {

                                    });
                                    AlertDialog dialogTemp = builderTemp.create();
                                    DialogHelper.showDialogWithCheck(Settings.this, dialogTemp);
                                }
                                // After a submit, the OK button opens the licence list with update
                                // set to true. A failure to open it is shown as a toast instead of
                                // leaving the dialog.
                                if (!isUpdateClicked) {
                                    // show info dialog after update license list
                                    builder.setTitle(R.string.settings_hint10);
                                    builder.setMessage(R.string.settings_hint37);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.button_ok,
                                            (dialog, which) -> {
                                                try {
                                                    showPumpLicenseList(true);
                                                } catch (Exception exception) {
                                                    BaseUtils.showToast(Settings.this, getString(R.string.error_hint3), Toast.LENGTH_LONG);
                                                }
                                            });
                                    AlertDialog dialogTemp = builder.create();
                                    DialogHelper.showDialogWithCheck(Settings.this, dialogTemp);
                                }
                            }
                        } else {
                            BaseUtils.dismissProgressDialog(Settings.this, connectToServerProgressDialog);

                            // The error dialog is skipped while the activity is finishing, since
                            // it could not be attached to a closing window.
                            if (!isFinishing()) {
                                builder.setTitle(R.string.settings_hint18);
                                builder.setMessage(serverCommRepo.analyzeServerErrors());
                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

                                });
                                AlertDialog dialog = builder.create();
                                DialogHelper.showDialogWithCheck(Settings.this, dialog);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure shows the same toast. Only IOException and a 404
                        // HttpException are logged. A missing HTTP response makes requireNonNull
                        // throw, and the catch below takes that.
                        BaseUtils.dismissProgressDialog(Settings.this, connectToServerProgressDialog);
                        BaseUtils.showToast(Settings.this, getString(R.string.settings_hint52), Toast.LENGTH_LONG);
                        try {
                            if (e instanceof IOException) {
                                Log.e(TAG, "IOException onError: ", e);
                            } else if (e instanceof HttpException) {
                                if (Objects.requireNonNull(((HttpException) e).response()).code() == 404) {
                                    Log.e(TAG, "HttpException onError: ", e);
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }));
    }

}
