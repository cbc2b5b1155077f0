/*
 * Shows two lists of pump device IDs: those already stored in the local whitelist table, and those
 * newly added by a server download. A search box filters both lists by prefix. On every onStart,
 * PreloadPumpListTask reads the stored table into oldWhiteListArray in the background. If the
 * "update_pump_list" preference was true at onCreate, it then chains UpdateWhiteListTask;
 * otherwise it shows the stored list directly. UpdateWhiteListTask downloads and decrypts the
 * list, replaces the table through updateWhiteList, and splits the IDs into known and new by
 * comparing against oldWhiteListArray, so the preload must finish first.
 */
package com.torvifen.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.torvifen.base.network.api.ApiClient;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.KeyStoreHelper;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;

import de.lorentz.pumpscanner.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class PumpLicenseList extends AppCompatActivity {

    private static final String TAG = PumpLicenseList.class.getSimpleName();

    private final View.OnClickListener backOnClickListener = v -> finish();

    private SearchView whitelistSv;

    private TextView newPumpListTextView;
    private TextView currentPumpListTextView;

    /**
     * newWhitePumpList holds the in-range IDs from the last download, and oldWhiteListArray holds
     * those read from the table. Both are filled on background threads and read on the main thread
     * once the tasks post their results.
     */
    private ArrayList<Integer> newWhitePumpList = new ArrayList<>();
    private ArrayList<Integer> oldWhiteListArray = new ArrayList<>();

    private SQLiteDatabase db = null;
    /**
     * Set by updateWhiteList when the database is unavailable or a write fails, and checked in
     * onPostExecute to show a toast.
     */
    private boolean isDiskIOError = false;
    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pump_license_list);

        TextView versionTv = findViewById(R.id.title_add_tv);
        versionTv.setText("3.65");

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        whitelistSv = findViewById(R.id.whitelist_sv);

        newPumpListTextView = findViewById(R.id.new_pump_list);
        currentPumpListTextView = findViewById(R.id.current_pump_list);


        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Read only once per onCreate; each later onStart reuses this cached value.
        updateLicenseList = sharedPreferencesHelper.getBoolean("update_pump_list", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs whenever the screen becomes visible again, so the lists are reloaded after
        // returning from another screen.
        new PreloadPumpListTask().execute();
    }

    private boolean updateLicenseList;
    /**
     * These two strings mirror exactly what the two text views show, including the "-"
     * placeholder, so the search filter and the close button can work from the full lists.
     */
    String currentPumpListString = "";
    String newPumpListString = "";

    private class PreloadPumpListTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = BaseUtils.buildSpinnerProgressDialog(PumpLicenseList.this, PumpLicenseList.this.getString(R.string.loading_pump_license_list), true);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // In update mode this dialog stays hidden, because UpdateWhiteListTask shows its own.
            if(!updateLicenseList)
                dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BaseUtils.letTheThreadSleep(600);
            readCurrentWhiteList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (updateLicenseList) {
                // Started only after readCurrentWhiteList has completed, so the new/known split
                // compares against a full oldWhiteListArray. THREAD_POOL_EXECUTOR runs it outside
                // the default serial executor.
                new UpdateWhiteListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                String pumpListString = TextUtils.join("\n", oldWhiteListArray);
                // An empty table joins to "", which is replaced by "-". The new list is always "-"
                // here because nothing was downloaded.
                pumpListString = pumpListString.equals("") ? "-" : pumpListString;
                newPumpListTextView.setText("-");
                currentPumpListTextView.setText(pumpListString);
                currentPumpListString = pumpListString;
                initSearchView();
            }
            // Dismissed in both branches, including update mode, where it was never shown.
            BaseUtils.dismissProgressDialogWithDelay(PumpLicenseList.this, dialog, 200);
        }

    }

    /**
     * Rebuilds oldWhiteListArray from scratch on each call, so repeated onStart calls don't
     * duplicate IDs. A null database makes query throw NullPointerException, which is only logged
     * and leaves the list empty.
     */
    private void readCurrentWhiteList() {
        oldWhiteListArray = new ArrayList<>();
        try {
            db = Database.getDatabase();
            Cursor cursor = db.query(Database.WhiteList.TABLE_NAME, new String[]{
                    "deviceId"
            }, null, null, null, null, null);


            // The first row is handled before the loop because moveToNext advances past it. A
            // table with no rows skips both the add and the sort.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                int deviceID = cursor.getInt(0);
                // Uses the same exclusive bounds as updateWhiteList, so 12120000 itself is left
                // out while 12120001 is kept.
                if ((deviceID > 12120000 && deviceID < 99999999) ||
                        (deviceID > 1012120000 && deviceID < 2099999999)) {
                    oldWhiteListArray.add(deviceID);
                }
                while (cursor.moveToNext()) {
                    deviceID = cursor.getInt(0);
                    if ((deviceID > 12120000 && deviceID < 99999999) ||
                            (deviceID > 1012120000 && deviceID < 2099999999)) {
                        oldWhiteListArray.add(deviceID);
                    }
                }
                Collections.sort(oldWhiteListArray);
            }
            cursor.close();

        } catch (NullPointerException npe) {
            Log.e(TAG, "Exception: " + npe.getMessage(), npe);
        }
    }

    private void initSearchView() {
        Log.i(TAG, "initSearchView: ");
        // Each list string is empty or "-" when it has no IDs, and "-" becomes "" after replace,
        // so the search view stays hidden when neither list has any.
        if (newPumpListString.replace("-", "").isEmpty() &&
                currentPumpListString.replace("-", "").isEmpty()) {
            Log.i(TAG, "initSearchView: no pump serials, don't show and init the searchView");
            return;
        }

        whitelistSv.setVisibility(View.VISIBLE);
        whitelistSv.requestFocus();


        // Tapping the collapsed search view expands it after a 200 ms delay.
        whitelistSv.setOnClickListener(v -> v.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        whitelistSv.setIconified(false);
                    }
                },
                200
        ));
        // The close button clears and collapses the search, then restores both full lists under a
        // spinner.
        whitelistSv.findViewById(androidx.appcompat.R.id.search_close_btn).setOnClickListener(v -> {
            final ProgressDialog dialog = BaseUtils.buildSpinnerProgressDialog(PumpLicenseList.this, PumpLicenseList.this.getString(R.string.loading_pump_license_list), true);
            dialog.show();

            whitelistSv.setQuery("", false);
            whitelistSv.setIconified(true);
            currentPumpListTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Filtered text is never longer than the full list, so the spinner is
                    // dismissed only once the restored full text has landed in the view.
                    if (currentPumpListTextView.getText().toString().length() < currentPumpListString.length())
                        return;
                    BaseUtils.dismissProgressDialogWithDelay(PumpLicenseList.this, dialog, 200);
                    whitelistSv.requestFocus();
                }
            });
            // The restore runs 300 ms later and triggers the TextWatcher above.
            new Handler().postDelayed(() -> {
                newPumpListTextView.setText(newPumpListString);
                currentPumpListTextView.setText(currentPumpListString);
            }, 300);
        });

        whitelistSv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filter the lists once at least three characters are typed
                if (query.length() >= 3) {
                    filterWhitelist(query);
                    return true;
                }
                // With fewer than three characters nothing is filtered, so the last filtered text
                // stays on screen.
                return false;
            }
        });
    }

    private void filterWhitelist(String filteredList) {
        setFilteredWhitelistString(filteredList, currentPumpListString, currentPumpListTextView);
        setFilteredWhitelistString(filteredList, newPumpListString, newPumpListTextView);
    }

    /**
     * Keeps only the lines that start with the query, each followed by "\n". For example, the list
     * "12345678\n12399999" filtered by "1234" leaves "12345678\n". An empty source string leaves
     * the view unchanged.
     */
    private void setFilteredWhitelistString(String filteredList, String pumpListString, TextView affectedListView) {
        if (pumpListString.length() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String oldPumpList_splt : pumpListString.split("\n")) {
                if (oldPumpList_splt.startsWith(filteredList)) {
                    stringBuilder.append(oldPumpList_splt).append("\n");
                }
            }
            affectedListView.setText(stringBuilder.toString());
        }
    }


    /**
     * This method requests the new pump list from the server
     * At this moment the list is encrypted
     *
     * @return The encrypted list as String
     */
    private String requestWhiteList() {
        // Runs on the background thread. It returns an empty string on a non-2xx status or an
        // IOException, and doInBackground reports that as "error".
        StringBuilder response = new StringBuilder();

        String licenseId = sharedPreferencesHelper.getString("settings_license_id");
        KeyStoreHelper keyStoreHelper = new KeyStoreHelper(getApplicationContext());
        licenseId = keyStoreHelper.decrypt(licenseId);

        try {
            URL obj;
            // A decrypted ID that equals this fixed value, or is empty, puts the fixed value in
            // the path; any other ID goes into the path as is.
            if ("9999999999".equals(licenseId) || licenseId.isEmpty()) {
                obj = new URL(ApiClient.getBaseUrl() + "psc/checkvalidity/whitelist/9999999999" + ".inq");
            } else {
                obj = new URL(ApiClient.getBaseUrl() + "psc/checkvalidity/whitelist/" + licenseId + ".inq");
            }

            HttpURLConnection connection = (HttpURLConnection) obj.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept", "application/xml");
            connection.setRequestProperty("Content-Type", "application/xml");

            if (connection.getResponseCode() >= 200 && connection.getResponseCode() <= 299) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                // Reads byte by byte through the buffered stream. ByteArrayOutputStream.toString
                // decodes the bytes with the platform default charset.
                int i = in.read();
                while (i != -1) {
                    content.write((byte) i);
                    i = in.read();
                }
                response.append(content.toString());
            } else {
                Log.d(TAG, "requestWhiteList: " + connection.getResponseCode());

            }
        } catch (IOException ioe) {
            Log.e(TAG, "requestWhiteList: IOException >> ", ioe);
        }
        return response.toString();
    }

    private class UpdateWhiteListTask extends AsyncTask<Void, Void, String> {
        ProgressDialog progressDialog = BaseUtils.buildSpinnerProgressDialog(PumpLicenseList.this, PumpLicenseList.this.getString(R.string.settings_hint32), true);

        String oldPumpList = "";
        String newPumpList = "";


        protected void onPreExecute() {
            BaseUtils.showProgressDialog(PumpLicenseList.this, progressDialog);
        }

        protected String doInBackground(Void... params) {
            String encrypted_whitelist = requestWhiteList();

            // Reset on every run so an earlier failure doesn't leave the toast flag set.
            isDiskIOError = false;
            String decrypted_whitelist = "";

            if (TextUtils.isEmpty(encrypted_whitelist)) {
                return "error";
            }

            try {
                decrypted_whitelist = SecurityUtils.whiteListAESDecryption(getApplicationContext(), encrypted_whitelist);
            } catch (Exception ex) {
                Log.e(TAG, "White list cannot be decrypted: ", ex);
            }

            // decrypted_whitelist starts as "" and stays "" if decryption throws, so a failed
            // decryption ends in the equals("") branch below. The null branch is reached only when
            // the decryption call itself returns null.
            if (decrypted_whitelist != null) {
                try {
                    if (decrypted_whitelist.equals("")) {
                        return "error"; //there is no white list
                    } else if (decrypted_whitelist.contains("ERROR")) {
                        return "error";
                    } else {
                        // When the activity is finishing, the table is left unchanged and both
                        // lists stay empty.
                        if (!isFinishing()) {
                            updateWhiteList(decrypted_whitelist);

                            StringBuilder oldPumpListBuilder = new StringBuilder();
                            StringBuilder newPumpListBuilder = new StringBuilder();

                            // Downloaded IDs already present before the update go to the current
                            // list, and the others go to the new list. For example, old [A, B] and
                            // downloaded [B, C] give current "B\n" and new "C\n", while A no
                            // longer appears at all.
                            for (int newPumpID : newWhitePumpList) {
                                if (oldWhiteListArray.contains(newPumpID)) {
                                    oldPumpListBuilder.append(newPumpID).append("\n");
                                } else {
                                    newPumpListBuilder.append(newPumpID).append("\n");
                                }
                            }
                            oldPumpList = oldPumpListBuilder.toString();
                            newPumpList = newPumpListBuilder.toString();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception here sets isDiskIOError but still returns "success", so
                    // whatever was built is shown along with a database-error toast.
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                    isDiskIOError = true;
                }
            } else {
                return "error";
            }
            return "success";
        }

        protected void onPostExecute(String result) {
            if (result.contains("success")) {
                // Empty results become "-" so the views and mirror strings match the preload
                // format that initSearchView checks.
                newPumpList = newPumpList.equals("") ? "-" : newPumpList;
                oldPumpList = oldPumpList.equals("") ? "-" : oldPumpList;
                newPumpListTextView.setText(newPumpList);
                newPumpListString = newPumpList;
                currentPumpListTextView.setText(oldPumpList);
                currentPumpListString = oldPumpList;
                BaseUtils.dismissProgressDialog(PumpLicenseList.this, progressDialog);
                initSearchView();
                if (isDiskIOError) {
                    BaseUtils.showToast(PumpLicenseList.this, getString(R.string.error_accessing_the_database), Toast.LENGTH_LONG);
                }
            } else {
                // Both "error" outcomes, no response or an unusable decryption, end here with the
                // same toast.
                BaseUtils.showToast(PumpLicenseList.this, getString(R.string.settings_hint44), Toast.LENGTH_LONG);
            }
            BaseUtils.dismissProgressDialog(PumpLicenseList.this, progressDialog);
        }
    }

    /**
     * Splits the decrypted text on ";". Each entry is a hex string of at least 34 characters. Its
     * first ten characters form the deviceId as five two-digit hex pairs weighted by powers of
     * 100, and the next twelve pairs become rightByte1 to rightByte12. Existing rows are deleted
     * before the inserts begin.
     */
    private void updateWhiteList(String whitelist_deviceID) {

        ContentValues values = new ContentValues();

        String[] whitelist_deviceIDSplit = TextUtils.split(whitelist_deviceID, ";");

        int deviceID;
        try {
            // If the first element is empty, the table and newWhitePumpList are left as they were.
            if (!whitelist_deviceIDSplit[0].equals("")) { //no empty white list
                newWhitePumpList = new ArrayList<>();
                db = Database.getDatabase();
                if (db == null) {
                    isDiskIOError = true;
                    return;
                }
                db.delete(Database.WhiteList.TABLE_NAME, null, null);

                db.beginTransaction();
                for (String s : whitelist_deviceIDSplit) {
                    try {
                        // Example: "0C0D0E0F10" gives 12×100000000 + 13×1000000 + 14×10000 +
                        // 15×100 + 16 = 1213141516, which falls in the upper range and is listed.
                        deviceID = Integer.parseInt(s.substring(0, 2), 16) * 100000000 +
                                Integer.parseInt(s.substring(2, 4), 16) * 1000000 +
                                Integer.parseInt(s.substring(4, 6), 16) * 10000 +
                                Integer.parseInt(s.substring(6, 8), 16) * 100 +
                                Integer.parseInt(s.substring(8, 10), 16);
                    } catch (Exception e) {
                        Log.e(TAG, "error on parsing deviceId >> ", e);
                        // Processing stops at the first unparsable ID; entries before it have
                        // already been inserted.
                        break;
                    }
                    if ((deviceID > 12120000 && deviceID < 99999999) ||
                            (deviceID > 1012120000 && deviceID < 2099999999)) {
                        newWhitePumpList.add(deviceID);
                    }
                    // Every parsed entry is inserted, even one outside the display ranges. The
                    // same ContentValues is reused, and each put overwrites the previous entry's
                    // keys.
                    values.put("deviceId", deviceID);
                    values.put("rightByte1", Integer.parseInt(s.substring(10, 12), 16));
                    values.put("rightByte2", Integer.parseInt(s.substring(12, 14), 16));
                    values.put("rightByte3", Integer.parseInt(s.substring(14, 16), 16));
                    values.put("rightByte4", Integer.parseInt(s.substring(16, 18), 16));
                    values.put("rightByte5", Integer.parseInt(s.substring(18, 20), 16));
                    values.put("rightByte6", Integer.parseInt(s.substring(20, 22), 16));
                    values.put("rightByte7", Integer.parseInt(s.substring(22, 24), 16));
                    values.put("rightByte8", Integer.parseInt(s.substring(24, 26), 16));
                    values.put("rightByte9", Integer.parseInt(s.substring(26, 28), 16));
                    values.put("rightByte10", Integer.parseInt(s.substring(28, 30), 16));
                    values.put("rightByte11", Integer.parseInt(s.substring(30, 32), 16));
                    values.put("rightByte12", Integer.parseInt(s.substring(32, 34), 16));

                    db.insert(Database.WhiteList.TABLE_NAME, null, values);
                }
                // Sorted so that both lists built from it appear in ascending order.
                Collections.sort(newWhitePumpList);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (ArrayIndexOutOfBoundsException | StringIndexOutOfBoundsException e) {
            // An entry shorter than 34 characters lands here and is only logged; isDiskIOError
            // stays false.
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        } catch (SQLiteDiskIOException disk_io_exept) {
            Log.e(TAG, "Exception: " + disk_io_exept.getMessage(), disk_io_exept);
            isDiskIOError = true;
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

}
