/*
 * Shows up to five stored pump systems, in fixed slots with ids 1 to 5, and lets the user open,
 * create, send or delete each one. Each slot's name comes from the PumpSystems table: a named slot
 * is shown in black, an unnamed one is greyed out with its container hidden. Click handlers write
 * the chosen slot into a static id that the details, send and result paths then read. Sending
 * parses the slot's stored JSON, gathers up to ten photo paths from it and uploads the JSON and
 * then each photo in a background task. After a successful send the slot is cleared, the same way
 * as a manual delete.
 */
package com.torvifen.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.network.upstream.DoUploadPhotoManager;
import com.torvifen.base.network.upstream.PumpSystemManager;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;

import de.lorentz.pumpscanner.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each slot number maps directly to a system_id row in the database, and the five numbered view
 * fields below belong to those slots in the same order.
 */
public class SiteOverview extends AppCompatActivity {

    private static final String TAG = "SiteOverview";
    /**
     * Taken from Global in onCreate; every name lookup and every clear goes through this instance.
     */
    private Database db = null;

    /**
     * A slot's container is visible only while the slot has a stored name.
     */
    private LinearLayout system1LinearLayout;
    private LinearLayout system2LinearLayout;
    private LinearLayout system3LinearLayout;
    private LinearLayout system4LinearLayout;
    private LinearLayout system5LinearLayout;
    /**
     * A slot's title shows the stored system name in black, or the generic system label in grey
     * when the slot is empty.
     */
    private TextView system1TitleTextView;
    private TextView system2TitleTextView;
    private TextView system3TitleTextView;
    private TextView system4TitleTextView;
    private TextView system5TitleTextView;

    /**
     * Holds the parsed content of the system being sent; SendSystemTask reads it in the
     * background, and deleteSystem replaces it with an empty object.
     */
    private JSONObject siteJsonObject;
    /**
     * Built new on each details click, then may get a pump type extra from the dialog in
     * startDetails before it is launched.
     */
    private Intent siteDetailsIntent;
    /**
     * The raw JSON text read from system_content just before it is parsed into siteJsonObject.
     */
    private String systemContent;
    /**
     * Static, so the chosen slot is shared across instances; set by the click handlers and read by
     * startDetails, showDialogSendSite, setDeleteSystemId, onActivityResult and the send task.
     */
    private static int actualSystemId;
    /**
     * Kept apart from actualSystemId so a delete acts on the slot that was chosen when it started,
     * even if actualSystemId changes later.
     */
    private static int deleteSystemId;
    /**
     * Static store of up to ten photo paths, filled by setImageName; an empty string marks a slot
     * with no photo.
     */
    private static String[] imagePaths = new String[10];
    /**
     * Carries the upload outcome from the JSON step into the photo loop; any result containing
     * "success" counts as success in onPostExecute.
     */
    private String sResult = "error";

    //-----------------------------
    // A C T I V I T Y - S E T U P
    //-----------------------------

    /**
     * called when this activity was started.
     * view is set to layout file for site-overview
     * initialize variables and data-containers
     * <p>
     * database reference to global database
     * the stored systems are loaded
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_overview);

        siteJsonObject = new JSONObject();
        // The application context is passed rather than the activity, so the database reference is
        // not tied to this activity's lifetime.
        this.db = Global.getDb(getApplicationContext());
        final TextView tvTitle = findViewById(R.id.title_add_tv);
        tvTitle.setText("3.65");

        system1LinearLayout = findViewById(R.id.site_overview_system1_ll);
        system2LinearLayout = findViewById(R.id.site_overview_system2_ll);
        system3LinearLayout = findViewById(R.id.site_overview_system3_ll);
        system4LinearLayout = findViewById(R.id.site_overview_system4_ll);
        system5LinearLayout = findViewById(R.id.site_overview_system5_ll);
        system1TitleTextView = findViewById(R.id.site_overview_system1_title_tv);
        system2TitleTextView = findViewById(R.id.site_overview_system2_title_tv);
        system3TitleTextView = findViewById(R.id.site_overview_system3_title_tv);
        system4TitleTextView = findViewById(R.id.site_overview_system4_title_tv);
        system5TitleTextView = findViewById(R.id.site_overview_system5_title_tv);

        // Back - Button
        final Button backButton = findViewById(R.id.site_overview_back_btn);
        backButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, backButton);

        // hide Keyboard at Start to prevent ugly Keyboard on first resume
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs only once here; after that the slots change through onActivityResult and
        // deleteSystem instead of a full reload.
        loadSystems();
    }

    /**
     * the names of the five stored systems are loaded from the database.
     * existing systems are shown in black with their container visible, empty ones greyed out with the container hidden.
     */
    private void loadSystems() {

        // The id is wrapped in single quotes before it is passed, the same way as every system_id
        // lookup in this class.
        String system1 = db.queryText("PumpSystems", "system_name", "system_id", "'" + 1 + "'");
        String system2 = db.queryText("PumpSystems", "system_name", "system_id", "'" + 2 + "'");
        String system3 = db.queryText("PumpSystems", "system_name", "system_id", "'" + 3 + "'");
        String system4 = db.queryText("PumpSystems", "system_name", "system_id", "'" + 4 + "'");
        String system5 = db.queryText("PumpSystems", "system_name", "system_id", "'" + 5 + "'");
        try {

            // An empty name means no system is stored for that id. INVISIBLE is used instead of
            // GONE so the hidden container still takes its space and the other slots do not shift.
            if (!system1.equals("")) {
                system1TitleTextView.setText(system1);
                system1TitleTextView.setTextColor(Color.BLACK);
                system1LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system1TitleTextView.setText(R.string.siteinfo_system);
                system1TitleTextView.setTextColor(Color.GRAY);
                system1LinearLayout.setVisibility(View.INVISIBLE);
            }
            if (!system2.equals("")) {
                system2TitleTextView.setText(system2);
                system2TitleTextView.setTextColor(Color.BLACK);
                system2LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system2TitleTextView.setText(R.string.siteinfo_system);
                system2TitleTextView.setTextColor(Color.GRAY);
                system2LinearLayout.setVisibility(View.INVISIBLE);
            }
            if (!system3.equals("")) {
                system3TitleTextView.setText(system3);
                system3TitleTextView.setTextColor(Color.BLACK);
                system3LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system3TitleTextView.setText(R.string.siteinfo_system);
                system3TitleTextView.setTextColor(Color.GRAY);
                system3LinearLayout.setVisibility(View.INVISIBLE);
            }
            if (!system4.equals("")) {
                system4TitleTextView.setText(system4);
                system4TitleTextView.setTextColor(Color.BLACK);
                system4LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system4TitleTextView.setText(R.string.siteinfo_system);
                system4TitleTextView.setTextColor(Color.GRAY);
                system4LinearLayout.setVisibility(View.INVISIBLE);
            }
            if (!system5.equals("")) {
                system5TitleTextView.setText(system5);
                system5TitleTextView.setTextColor(Color.BLACK);
                system5LinearLayout.setVisibility(View.VISIBLE);
            } else {
                system5TitleTextView.setText(R.string.siteinfo_system);
                system5TitleTextView.setTextColor(Color.GRAY);
                system5LinearLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    //--------------
    // C O N T R O L
    //--------------

    /**
     * when clicked on the moreDots/settingsDots
     * the corresponding systemId to this button is stored and a contextMenu is called
     *
     * @param view the clickView was clicked
     */
    public void expandMenuClick(View view) {

        // A view id that matches none of the five cases leaves actualSystemId at its previous
        // value, and the menu still opens for that older slot.
        switch (view.getId()) {

            case (R.id.site_overview_menu_1_iv):
                actualSystemId = 1;
                break;
            case (R.id.site_overview_menu_2_iv):
                actualSystemId = 2;
                break;
            case (R.id.site_overview_menu_3_iv):
                actualSystemId = 3;
                break;
            case (R.id.site_overview_menu_4_iv):
                actualSystemId = 4;
                break;
            case (R.id.site_overview_menu_5_iv):
                actualSystemId = 5;
                break;
            default:
                // do nothing here
                break;
        }

        // Every option in the menu acts on actualSystemId, so it must be set before this call.
        showContextMenu();

    }

    /**
     * when clicked on a plain site-overview [ LinearLayout - RectangleTV ]
     * the corresponding systemId to this button is stored and a details-Activity is called
     *
     * @param view the clickView was clicked
     */
    public void OnDetailsClick(View view) {

        // The system id extra is passed as a string, for example "3", while actualSystemId keeps
        // the int form for the lookups in this class.
        siteDetailsIntent = new Intent(SiteOverview.this, SystemDetails.class);
        try {

            switch (view.getId()) {

                case (R.id.site_overview_system1_container_ll):

                    actualSystemId = 1;
                    siteDetailsIntent.putExtra("system_id", "1");
                    break;

                case (R.id.site_overview_system2_container_ll):

                    actualSystemId = 2;
                    siteDetailsIntent.putExtra("system_id", "2");
                    break;

                case (R.id.site_overview_system3_container_ll):

                    actualSystemId = 3;
                    siteDetailsIntent.putExtra("system_id", "3");
                    break;

                case (R.id.site_overview_system4_container_ll):

                    actualSystemId = 4;
                    siteDetailsIntent.putExtra("system_id", "4");
                    break;

                case (R.id.site_overview_system5_container_ll):

                    actualSystemId = 5;
                    siteDetailsIntent.putExtra("system_id", "5");
                    break;

                default:
                    // do nothing here
                    break;
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // Called even when no case matched, in which case the intent has no system_id extra and
        // the lookup uses the previous actualSystemId.
        startDetails();
    }

    /**
     * check if actual system is empty or not
     * <p>
     * if system is NOT empty call actual systemDetails Activity (to edit system)
     * in other case a pumpType dialog shows up to select pumpType
     * the choosed pumpType is set inside extras for intent from systemDetails Activity
     */
    private void startDetails() {
        // An empty name marks a new system, which needs a pump type before the details screen
        // opens; a named system opens straight away.
        String system_name = db.queryText("PumpSystems", "system_name", "system_id", "'" + actualSystemId + "'");
        try {

            if (system_name.equals("")) {

                String[] listItems = {getString(R.string.siteinfo_pump_type1), getString(R.string.siteinfo_pump_type2), getString(R.string.siteinfo_pump_type3)};
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.siteinfo_hint28));
                // Item index 0, 1 and 2 map to submersible, surface and pool, in the same order as
                // listItems. If the dialog is closed without a choice, no activity is started.
                dialogBuilder.setItems(listItems, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            siteDetailsIntent.putExtra("systemPumpType", "submersible");
                            // The ordinal of SYSTEM_DETAIL is the request code that
                            // onActivityResult checks for, so both places must use the same enum
                            // value.
                            startActivityForResult(siteDetailsIntent, Global.connectionCode.SYSTEM_DETAIL.ordinal());
                            break;
                        case 1:
                            siteDetailsIntent.putExtra("systemPumpType", "surface");
                            startActivityForResult(siteDetailsIntent, Global.connectionCode.SYSTEM_DETAIL.ordinal());
                            break;
                        case 2:
                            siteDetailsIntent.putExtra("systemPumpType", "pool");
                            startActivityForResult(siteDetailsIntent, Global.connectionCode.SYSTEM_DETAIL.ordinal());
                            break;
                        default:
                            // do nothing here
                            break;
                    }
                });
                final AlertDialog dialog = dialogBuilder.create();
                DialogHelper.showDialogWithCheck(this, dialog);

            } else {
                startActivityForResult(siteDetailsIntent, Global.connectionCode.SYSTEM_DETAIL.ordinal());
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * asks whether the actual system should be sent.
     * on confirmation the network is checked: without wifi or mobile data a hint is shown,
     * on wifi the system is sent directly, on mobile data the upload size is shown first
     */
    private void showDialogSendSite() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

        // Only the title's slot number differs between the cases. For an id outside 1 to 5, the
        // first dialog is shown with no title or message.
        switch (actualSystemId) {
            case 1:
                builder1.setTitle(getString(R.string.siteinfo_send) + " 1");
                builder1.setMessage(getString(R.string.siteinfo_hint7));
                break;
            case 2:
                builder1.setTitle(getString(R.string.siteinfo_send) + " 2");
                builder1.setMessage(getString(R.string.siteinfo_hint7));
                break;
            case 3:
                builder1.setTitle(getString(R.string.siteinfo_send) + " 3");
                builder1.setMessage(getString(R.string.siteinfo_hint7));
                break;
            case 4:
                builder1.setTitle(getString(R.string.siteinfo_send) + " 4");
                builder1.setMessage(getString(R.string.siteinfo_hint7));
                break;
            case 5:
                builder1.setTitle(getString(R.string.siteinfo_send) + " 5");
                builder1.setMessage(getString(R.string.siteinfo_hint7));
                break;
            default:
                // do nothing here
                break;
        }
        builder1.setCancelable(true);
        // The network is checked at the moment the user confirms, not when the dialog opens.
        builder1.setPositiveButton(R.string.button_ok, (dialogInterface, j) -> {
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            // getActiveNetworkInfo gives null when no network is connected, and that case is
            // handled by the no-network hint below.
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
            if (activeNetwork == null) {
                builder2.setTitle(R.string.siteinfo_send);
                builder2.setMessage(R.string.siteinfo_hint9);
                builder2.setPositiveButton(R.string.button_ok, (dialogInterface1, i1) -> {
                    //Do nothing here
                });
                final AlertDialog dialog = builder2.create();
                DialogHelper.showDialogWithCheck(this, dialog);
            } else if ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) || (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)) {

                // The stored JSON is read again on every send attempt, so edits made in the
                // details screen are included.
                systemContent = db.queryText("PumpSystems", "system_content", "system_id", "'" + actualSystemId + "'");
                try {
                    // If the content cannot be parsed, a failure toast is shown and nothing is
                    // sent or sized.
                    siteJsonObject = new JSONObject(systemContent);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException: " + e.getMessage(), e);
                    BaseUtils.showToast(SiteOverview.this, getString(R.string.siteinfo_hint14), Toast.LENGTH_LONG);
                    return;
                }
                // The estimate counts the JSON's characters as bytes and then adds each cached
                // photo's file size. For example, 800 characters plus one 1500-byte photo gives
                // 2300, which is shown as 2.25 KB.
                double nBytes = siteJsonObject.toString().length();
                // This fills the static imagePaths from the parsed JSON, which the size loop here
                // and the send task both read.
                setImageName(siteJsonObject);
                for (int i = 0; i < 10; i++) {
                    String a = imagePaths[i];
                    if (!a.equals("")) {
                        // Each photo is looked for in the cache directory under the name
                        // DoUploadPhotoManager gives it. File.length returns 0 for a file that
                        // does not exist, so a missing photo adds nothing.
                        File file_temp = new File(this.getCacheDir(), DoUploadPhotoManager.subStringFileName(a));
                        nBytes += file_temp.length();
                    }
                }
                // On wifi the upload starts without showing the size; only mobile data asks the
                // user to confirm the size first.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {// wifi is activated
                    new SendSystemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    builder2.setTitle(R.string.siteinfo_send);
                    // Below 1024 the raw double is printed, so 800 shows as "800.0 Bytes". The KB
                    // and MB branches divide by 1024 once or twice and round to two decimals.
                    if (nBytes < 1024) {
                        builder2.setMessage(getString(R.string.siteinfo_hint8) + "\n" + nBytes + " Bytes");
                    } else if (nBytes < 1024 * 1024) {
                        builder2.setMessage(getString(R.string.siteinfo_hint8) + "\n" + new DecimalFormat("##0.00").format(nBytes / 1024) + " KB");
                    } else if (nBytes < 1024 * 1024 * 1024) {
                        builder2.setMessage(getString(R.string.siteinfo_hint8) + "\n" + new DecimalFormat("##0.00").format(nBytes / 1024 / 1024) + " MB");
                    }
                    // Confirming on mobile data starts the same task as the wifi path.
                    builder2.setPositiveButton(R.string.button_ok, (dialogInterface12, i12) -> new SendSystemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                    builder2.setNegativeButton(R.string.button_cancel, (dialogInterface13, i13) -> {
                        //Do nothing here
                    });
                    final AlertDialog dialog = builder2.create();
                    DialogHelper.showDialogWithCheck(this, dialog);
                }
            } else {
                // Any connected network type other than wifi or mobile gets the same hint as
                // having no network.
                builder2.setTitle(R.string.siteinfo_send);
                builder2.setMessage(R.string.siteinfo_hint9);
                builder2.setPositiveButton(R.string.button_ok, (dialogInterface14, i14) -> {
                    //Do nothing here
                });
                final AlertDialog dialog = builder2.create();
                DialogHelper.showDialogWithCheck(this, dialog);
            }

        });
        builder1.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
            // it was cancelled
        });
        final AlertDialog dialog = builder1.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    private void showDeleteDialog() {
        // The slot is copied before the dialog opens, so deleteSystem acts on this slot even if
        // another menu click changes actualSystemId first.
        setDeleteSystemId();
        // deleteSystem is handed to the helper as the callback, so when it runs is decided by
        // DialogHelper.
        DialogHelper.showDialog(this,
                getString(R.string.siteinfo_delete), getString(R.string.siteinfo_hint10),
                true, true, this::deleteSystem);
    }

    private void showHelpDialog() {
        // No callback is passed, so this dialog only shows text.
        DialogHelper.showDialog(this,
                getString(R.string.siteinfo_help_title), getString(R.string.siteinfo_hint26),
                false, true, null);
    }

    /**
     * the variable actualSystem is added onto deleteSystem.
     * the change is later needed to process the correct case (required)
     */
    private void setDeleteSystemId() {

        // With no default case, an id outside 1 to 5 leaves deleteSystemId at its previous value.
        switch (actualSystemId) {
            case 1: {
                deleteSystemId = 1;
                break;
            }
            case 2: {
                deleteSystemId = 2;
                break;
            }
            case 3: {
                deleteSystemId = 3;
                break;
            }
            case 4: {
                deleteSystemId = 4;
                break;
            }
            case 5: {
                deleteSystemId = 5;
                break;
            }
        }
    }

    /**
     * the variable deleteSystem is added onto the corresponding case.
     * the corresponding system is reset, by setting the name greyedOut and setting the containerLayout invisible
     * the siteJsonObject is replaced by an empty jsonObject and the system entry in the database is cleared
     */
    private void deleteSystem() {

        // The in-memory system content is dropped together with the slot, so a later send cannot
        // reuse it.
        siteJsonObject = new JSONObject();
        // Only the views of the chosen slot are reset; with no default case, any other id changes
        // no view but still reaches the database call below.
        switch (deleteSystemId) {
            case 1: {
                system1TitleTextView.setText(R.string.siteinfo_system);
                system1TitleTextView.setTextColor(Color.GRAY);
                system1LinearLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 2: {
                system2TitleTextView.setText(R.string.siteinfo_system);
                system2TitleTextView.setTextColor(Color.GRAY);
                system2LinearLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 3: {
                system3TitleTextView.setText(R.string.siteinfo_system);
                system3TitleTextView.setTextColor(Color.GRAY);
                system3LinearLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 4: {
                system4TitleTextView.setText(R.string.siteinfo_system);
                system4TitleTextView.setTextColor(Color.GRAY);
                system4LinearLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case 5: {
                system5TitleTextView.setText(R.string.siteinfo_system);
                system5TitleTextView.setTextColor(Color.GRAY);
                system5LinearLayout.setVisibility(View.INVISIBLE);
                break;
            }
        }
        // The id is passed as a string, for example "3", together with an empty ContentValues and
        // the true flag.
        db.editPumpSystems(new ContentValues(), "" + deleteSystemId, true);
    }

    /**
     * put the image paths of the jsonFields into the imagePaths array
     *
     * @param object the jsonObject the image paths are read from
     */
    private void setImageName(JSONObject object) {
        // A fresh array is created on each call. Entries are filled in key order, so if a key is
        // missing, that entry and all later ones stay empty.
        imagePaths = new String[10];
        // Filling every entry with an empty string means the later equals checks never meet a null
        // entry, even when a key is missing.
        Arrays.fill(imagePaths, "");
        try {
            imagePaths[0] = object.getString("systemPic1Pic");
            imagePaths[1] = object.getString("systemPic2Pic");
            imagePaths[2] = object.getString("systemPic3Pic");
            imagePaths[3] = object.getString("systemPic4Pic");
            imagePaths[4] = object.getString("systemPic5Pic");
            imagePaths[5] = object.getString("systemPic6Pic");
            imagePaths[6] = object.getString("systemPic7Pic");
            imagePaths[7] = object.getString("systemPic8Pic");
            imagePaths[8] = object.getString("systemPic9Pic");
            imagePaths[9] = object.getString("systemPic10Pic");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage(), e);
        }
    }

    /**
     * count the set photos
     *
     * @return the number of non-empty image paths
     */
    private int checkValidPhoto() {
        // Reads the static imagePaths, so setImageName must run first. For example, two non-empty
        // paths and eight empty ones give 2.
        int j = 0;
        for (int i = 0; i < 10; i++) {
            if (!imagePaths[i].equals("")) {
                j++;
            }
        }
        return j;
    }

    /**
     * This method will be called when the SystemDetails Activity is completed
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode and data are not read; the slot is refreshed from the database whatever way
        // the details screen was closed.
        if (requestCode == Global.connectionCode.SYSTEM_DETAIL.ordinal()) {
            try {
                String siteName = db.queryText("PumpSystems", "system_name", "system_id", "'" + actualSystemId + "'");
                // If the slot still has no name after the details screen closes, it is left greyed
                // out and hidden as before.
                if (!siteName.equals("")) {
                    switch (actualSystemId) {
                        case 1:
                            system1TitleTextView.setText(siteName);
                            system1TitleTextView.setTextColor(Color.BLACK);
                            system1LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            system2TitleTextView.setText(siteName);
                            system2TitleTextView.setTextColor(Color.BLACK);
                            system2LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            system3TitleTextView.setText(siteName);
                            system3TitleTextView.setTextColor(Color.BLACK);
                            system3LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            system4TitleTextView.setText(siteName);
                            system4TitleTextView.setTextColor(Color.BLACK);
                            system4LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            system5TitleTextView.setText(siteName);
                            system5TitleTextView.setTextColor(Color.BLACK);
                            system5LinearLayout.setVisibility(View.VISIBLE);
                            break;
                        default:
                            // do nothing here
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        } else {
            Log.w(TAG, "strange Activity closing reason");
        }
    }

    /**
     * dialog-list shows up: send system, delete system or show help.
     * corresponding methods are started according to Index.
     */
    private void showContextMenu() {
        String[] listItems;
        listItems = new String[3];
        listItems[0] = getString(R.string.siteinfo_hint15);
        listItems[1] = getString(R.string.siteinfo_hint16);
        listItems[2] = getString(R.string.siteinfo_hint17);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.siteinfo_send);
        // Item index 0 sends the system, 1 deletes it and 2 shows help, all for actualSystemId.
        dialogBuilder.setItems(listItems, (dialog, which) -> {
            switch (which) {
                case 0:
                    showDialogSendSite();
                    break;
                case 1:
                    showDeleteDialog();
                    break;
                case 2:
                    showHelpDialog();
                    break;
                default:
                    // do nothing here
                    break;
            }
        });
        final AlertDialog dialog = dialogBuilder.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread. Starting it with THREAD_POOL_EXECUTOR lets it run alongside other tasks
     * instead of waiting in the serial queue.
     */
    private class SendSystemTask extends AsyncTask<Void, Void, String> {

        /**
         * The dialog is built once, when the task object is created on the UI thread, and this
         * task both shows and dismisses it.
         */
        private final ProgressDialog progressDialog = BaseUtils.buildHorizontalProgressDialog(
                SiteOverview.this, getString(R.string.siteinfo_hint12), true, true);

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            // This stops a touch outside the dialog from closing it; closing it any other way
            // makes the photo loop stop with an error.
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The stored language is passed as the country code when the request manager is built.
            final String countryCode = BaseUtils.getLanguageFromSharedPreferences(SharedPreferencesHelper.getInstance(getApplicationContext()));
            PumpSystemManager.Request manager = new PumpSystemManager(countryCode).createPostRequest();

            // The paths are read again from siteJsonObject, so showDialogSendSite must have parsed
            // the content into it before the task is started.
            setImageName(siteJsonObject);
            int totalNumberOfFiles;
            totalNumberOfFiles = checkValidPhoto();
            // One is added for the JSON upload, so the total counts the JSON and every photo.
            ++totalNumberOfFiles;
            int index = 1;

            // The JSON goes first, and the photos are sent only if it succeeds; on failure the
            // method returns the "error" that sResult still holds.
            PumpSystemManager.Response response = manager.send(siteJsonObject);
            if (response.isSuccess()) {
                sResult = "success";
            } else {
                Log.e(TAG, "doInBackground: error on upload json response >> " + response);
                return sResult;
            }

            final int maxProgress = 100;
            // Both operators have the same precedence, so this is (index % total) * (100 / total).
            // With 3 photos the total is 4, giving 1 * 25 = 25; with no photos the total is 1,
            // giving 0 * 100 = 0.
            int progress = index % totalNumberOfFiles * (maxProgress / totalNumberOfFiles);
            progressDialog.setProgress(progress);
            for (int i = 0; i < 10; i++) {
                // Checked before every one of the ten entries, so closing the dialog stops the
                // upload at the next photo.
                if (!progressDialog.isShowing()) {
                    sResult = "error";
                    return sResult;
                }
                String a = imagePaths[i];
                if (!a.equals("")) {
                    // The index is raised before each transfer, so the first photo is number 2 of
                    // the total and the JSON counts as number 1.
                    index++;
                    try {
                        sResult = DoUploadPhotoManager.startTransfer(a, index, totalNumberOfFiles, progressDialog, SiteOverview.this);
                        // The first failed photo ends the task, and its result string is passed on
                        // to onPostExecute.
                        if (!sResult.contains("success")) {
                            return sResult;
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "doInBackground: Image was not uploaded", e);
                        return "error";
                    }
                }
            }
            // Reached only when the JSON and every photo succeeded, or when there were no photos,
            // so this is the last "success" result.
            return sResult;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            super.onProgressUpdate(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, on the UI thread, whether the upload succeeded or
            // failed.
            BaseUtils.dismissProgressDialog(SiteOverview.this, progressDialog);
            if (result.contains("success")) {
                BaseUtils.showToast(SiteOverview.this, getString(R.string.siteinfo_hint13), Toast.LENGTH_LONG);
                // A sent system is removed from its slot. For example, after slot 2 is sent,
                // deleteSystemId becomes 2 and slot 2 is cleared in the view and in the database.
                deleteSystemId = actualSystemId;
                deleteSystem();
            } else {
                BaseUtils.showToast(SiteOverview.this, getString(R.string.siteinfo_hint14), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * The back button and the system back key both go through cancelSystem, so the exit behaviour
     * is kept in one place.
     */
    private View.OnClickListener cancelOnClickListener = view -> cancelSystem();

    @Override
    public void onBackPressed() {
        cancelSystem();
    }

    private void cancelSystem() {
        // Only closes this screen; nothing is saved or cleared on the way out.
        finish();
    }
}
