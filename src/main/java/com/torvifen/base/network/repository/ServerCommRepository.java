/*
 * Turns a licence check into stored app settings. setLicenceSubmitData gathers the request fields,
 * and the raw server reply is then passed to separateAnswers, which splits it on semicolons into
 * responseArray. The analyze and change methods each read fixed positions of that array and write
 * flags, role, user and company values into shared preferences through one helper. getServerTime
 * has to run before analyzeUpdateHint, because the latter saves the date that getServerTime placed
 * in absMilliSecondsNow. One lazily created instance keeps the parsed reply between these calls.
 */
package com.torvifen.base.network.repository;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.torvifen.application.LorentzApplication;
import com.torvifen.base.network.model.LicenceKeyModel;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;

import de.lorentz.pumpscanner.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ServerCommRepository {

    private static final String TAG = "ServerCommRepository";
    /**
     * Built when the instance is created, from the context LorentzApplication stores in onCreate,
     * so getInstance must not be called before that.
     */
    private SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(LorentzApplication.getAppContext());
    private static ServerCommRepository instance;
    /**
     * Last reply split by separateAnswers; until then it holds 20 null slots, which analyzeOK
     * turns into false.
     */
    private String[] responseArray = new String[20];
    /**
     * Server date in epoch milliseconds, set by getServerTime and read by analyzeUpdateHint; it
     * stays 0 until a date has parsed.
     */
    private long absMilliSecondsNow;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static ServerCommRepository getInstance() {
        if (instance == null) {
            instance = new ServerCommRepository();
        }
        return instance;
    }

    /**
     * Combines the given user ID with the device language, the numeric SDK level, the stored build
     * ID and a fixed version string into one request model.
     */
    public LicenceKeyModel setLicenceSubmitData(String userID, Resources resources) {
        String systemLanguage = resources.getConfiguration().locale.getLanguage();
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        // Falls back to a fixed default when no build ID has been stored yet.
        String uniqueBuildId = sharedPreferencesHelper.getString("SETTINGS_UNIQUE_BUILD_ID", "000000000");
        String versionName = "3.65";

        return new LicenceKeyModel(userID, versionName, systemLanguage, androidVersion, uniqueBuildId);
    }

    /**
     * Replaces responseArray with the reply split on semicolons. String.split drops trailing empty
     * fields, so "OK;x;;" gives two entries, and reading a higher index then throws. A null reply
     * is logged and leaves the previous array in place.
     */
    public void separateAnswers(String reqNotTrimmed) {
        try {
            String[] answers = reqNotTrimmed.split(";");
            responseArray = answers;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * True only when field 0 equals OK in any letter case; an array that was never filled gives
     * false through the caught NullPointerException.
     */
    public boolean analyzeOK() {
        boolean Result = false;
        try {
            if (responseArray[0].equalsIgnoreCase("OK")) Result = true;
        } catch (java.lang.NullPointerException e) {
            // do nothing, result should be false
        }
        return Result;
    }

    public Long getServerTime() {
        try {
            // Field 3 holds the server date as yyyy-MM-dd and is parsed to midnight in the
            // device's default time zone.
            String serverDate = responseArray[3];
            // format of receive: yyyy-MM-dd
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            Date dateDebug = sdf.parse(serverDate);

            absMilliSecondsNow = Objects.requireNonNull(dateDebug).getTime();
            // Saved as the last-used date before it is returned.
            sharedPreferencesHelper.putLong("settings_date_last_used", absMilliSecondsNow);

        } catch (ParseException e) {
            // Only a ParseException is handled here: it is logged and the previous value, 0 if
            // none, is returned. Other exceptions reach the caller.
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        return absMilliSecondsNow;
    }

    /**
     * Field 2 equal to update_necessary in any case sets the reserve time status and returns true.
     * Any other value records absMilliSecondsNow as the last OK date and sets the valid status,
     * returning false. No exception is caught here.
     */
    public boolean analyzeUpdateHint() {
        boolean result = false;
        if (responseArray[2].equalsIgnoreCase("update_necessary")) {
            result = true;
            sharedPreferencesHelper.putInt("settingsTimeStatus", Global.timeStatus.TIME_RESERVE.ordinal());
            return result;
        } else {
            // store the date of last successful server call in shared memory
            sharedPreferencesHelper.putLong("settings_date_last_ok", absMilliSecondsNow);
            sharedPreferencesHelper.putInt("settingsTimeStatus", Global.timeStatus.TIME_VALID.ordinal());
        }
        return result;
    }

    /**
     * Field 4 is the current user name, where a single dash means none and is stored as an empty
     * string; a missing field is only logged.
     */
    public void changeActualUser() {
        try {
            if (responseArray[4].equals("-")) {
                sharedPreferencesHelper.putString("settings_act_user", "");
            } else {
                sharedPreferencesHelper.putString("settings_act_user", responseArray[4]);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Stores ID as the licence ID whatever the reply contains, and resets the demo-pumps
     * first-usage flag to false.
     */
    public void changeActualUserId(String ID) {
        try {
            sharedPreferencesHelper.putString("settings_license_id", ID);
            // sample settings set to false, if another user logs in
            sharedPreferencesHelper.putBoolean("settings_demo_pumps_first_usage", false);

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Field 5 is the company name with the same dash-means-empty rule; the value is stored and
     * nothing is returned.
     */
    public void getCompanyName() {
        try {
            if (responseArray[5].equals("-")) {
                sharedPreferencesHelper.putString("settings_company_name", "");
            } else {
                sharedPreferencesHelper.putString("settings_company_name", responseArray[5]);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Field 7 is a flag string read character by character: position 0 maps to RIGHT1, position 1
     * to OIL_AND_GAS and so on, up to position 9 for PROTOTYPES. Each right is stored true only
     * for the character 1. For example, 1010000000 grants RIGHT1 and HR_SHORT and clears the other
     * eight.
     */
    public void analyzePumpRights() {
        try {
            // read bit 1 and set shared preferences
            if (responseArray[7].substring(0, 1).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.RIGHT1.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.RIGHT1.ordinal()], false);

            // read bit 2 and set shared preferences
            if (responseArray[7].substring(1, 2).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.OIL_AND_GAS.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.OIL_AND_GAS.ordinal()], false);

            // read bit 3 and set shared preferences
            if (responseArray[7].substring(2, 3).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.HR_SHORT.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.HR_SHORT.ordinal()], false);

            // read bit 4 and set shared preferences
            if (responseArray[7].substring(3, 4).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.CSF_AND_CFG.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.CSF_AND_CFG.ordinal()], false);

            // read bit 5 and set shared preferences
            if (responseArray[7].substring(4, 5).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.THIRD_PARTY_PUMP.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.THIRD_PARTY_PUMP.ordinal()], false);

            // read bit 6 and set shared preferences
            if (responseArray[7].substring(5, 6).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.LEACH.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.LEACH.ordinal()], false);

            // read bit 7 and set shared preferences
            if (responseArray[7].substring(6, 7).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.PSK2.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.PSK2.ordinal()], false);

            // read bit 8 and set shared preferences
            if (responseArray[7].substring(7, 8).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.RIGHT8.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.RIGHT8.ordinal()], false);

            // read bit 9 and set shared preferences
            if (responseArray[7].substring(8, 9).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.SMART_PSU.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.SMART_PSU.ordinal()], false);

            // read bit 10 and set shared preferences
            if (responseArray[7].substring(9, 10).equalsIgnoreCase("1"))
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.PROTOTYPES.ordinal()], true);
            else
                sharedPreferencesHelper.putBoolean(Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.PROTOTYPES.ordinal()], false);

        } catch (Exception e) {
            // A flag string shorter than ten characters throws at the first missing position, so
            // earlier rights are already written and later ones keep their old values.
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Maps the role code in field 10 to a userrole ordinal, treating any unknown code as
     * CUSTOMERNORMAL. Nothing is caught, so a reply that lacks field 11 or 12 throws after the
     * role is already stored.
     */
    public void changeUserRole() {
        // LNORM, LTECH, PNORM, PTECH, CNORM, CTECH
        String roleRequ = responseArray[10];
        if (roleRequ.equalsIgnoreCase("LNORM"))
            sharedPreferencesHelper.putInt("userRole", Global.userrole.LORENTZNORMAL.ordinal());
        else if (roleRequ.equalsIgnoreCase("LTECH"))
            sharedPreferencesHelper.putInt("userRole", Global.userrole.LORENTZTECH.ordinal());
        else if (roleRequ.equalsIgnoreCase("PNORM"))
            sharedPreferencesHelper.putInt("userRole", Global.userrole.PARTNERNORMAL.ordinal());
        else if (roleRequ.equalsIgnoreCase("PTECH"))
            sharedPreferencesHelper.putInt("userRole", Global.userrole.PARTNERTECH.ordinal());
        else if (roleRequ.equalsIgnoreCase("CNORM"))
            sharedPreferencesHelper.putInt("userRole", Global.userrole.CUSTOMERNORMAL.ordinal());
        else if (roleRequ.equalsIgnoreCase("CTECH"))
            sharedPreferencesHelper.putInt("userRole", Global.userrole.CUSTOMERTECH.ordinal());
        else
            sharedPreferencesHelper.putInt("userRole", Global.userrole.CUSTOMERNORMAL.ordinal());

        // get user status from server, when status is "1" check also, if field 12 is OK
        // if this is also true, then set the superuser rights
        if ((responseArray[11].equals("1")) && (responseArray[12].equals("OK"))) {
            // Reached only when field 11 is exactly 1 and field 12 is exactly OK; unlike
            // analyzeOK, this test is case-sensitive.
            sharedPreferencesHelper.putBoolean("superUser", true);
        } else {
            sharedPreferencesHelper.putBoolean("superUser", false);
        }
    }

    /**
     * Returns a string resource ID for the error text in field 1, but only when field 0 is
     * non-empty.
     */
    public int analyzeServerErrors() {
        try {
            if (!responseArray[0].equals("")) {
                String errorText = responseArray[1];

                if ((errorText.equalsIgnoreCase("no_license_key"))) {
                    return R.string.settings_hint19;
                } else if ((errorText.equalsIgnoreCase("no_version_number"))) {
                    return R.string.settings_hint20;
                } else if ((errorText.equalsIgnoreCase("invalid_license_key"))) {
                    // Invalid key, closed account and both not-yet-activated texts all share
                    // settings_hint21.
                    return R.string.settings_hint21;
                } else if ((errorText.equalsIgnoreCase("user_account_has_been_closed"))) {
                    return R.string.settings_hint21;
                } else if ((errorText.equalsIgnoreCase("user_account_has_not_yet_been_activated"))) {
                    return R.string.settings_hint21;
                } else if ((errorText.equalsIgnoreCase("PumpScanner_has_not_yet_been_activated"))) {
                    return R.string.settings_hint21;
                }
            }
        } catch (Exception ignored) {

        }
        // Unknown error text, an empty field 0 or any exception while reading the fields all end
        // here.
        return R.string.settings_hint52;
    }
}
