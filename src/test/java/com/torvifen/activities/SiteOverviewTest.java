/*
 * Walks a site upload from editing a system slot in SiteOverview to what the servers receive,
 * using one local server for the licence check and one that takes both the site data and its
 * photos. Their URLs go into three system properties before any activity is built and are cleared
 * after each test. editSlot1 fills slot 1 through SystemDetails with a name and a gallery photo
 * and returns the stored photo path; send opens the slot's menu, confirms its dialogs and waits
 * for the toast. The tests then compare what the upload server recorded with the toast and with
 * the PumpSystems table, read through a Database instance.
 */
package com.torvifen.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.torvifen.base.network.api.ApiClient;
import com.torvifen.base.network.upstream.DoUploadPhotoManager;
import com.torvifen.base.network.upstream.PumpManager;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.host.LicenceServerStandIn;
import com.torvifen.host.UploadServerStandIn;
import com.torvifen.pump.db.Database;

import de.lorentz.pumpscanner.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteOverviewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LicenceServerStandIn licenceServer;
    /**
     * Records site bodies (sites()), photo bytes by file name (photos()) and request lines;
     * answerWith sets the status it replies with.
     */
    private UploadServerStandIn server;
    /**
     * Used here only to read PumpSystems rows after an edit or a send.
     */
    private Database db;

    @Before
    public void setUp() throws Exception {
        licenceServer = new LicenceServerStandIn().start();
        System.setProperty(ApiClient.LICENSING_URL_PROPERTY, licenceServer.url());
        server = new UploadServerStandIn().start();
        System.setProperty(PumpManager.SERVER_URL_PROPERTY, server.url());
        // Data and photos share one URL, so one server records both.
        System.setProperty(DoUploadPhotoManager.PARTNERNET_URL_PROPERTY, server.url());
        db = new Database(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiClient.LICENSING_URL_PROPERTY);
        System.clearProperty(PumpManager.SERVER_URL_PROPERTY);
        System.clearProperty(DoUploadPhotoManager.PARTNERNET_URL_PROPERTY);
        licenceServer.stop();
        server.stop();
    }

    /** A partner opens Sites from the menu, edits slot 1 with a photo and sends it; the slot is then cleared. */
    @Test
    public void partnerSendsAnEditedSystemWithItsPhoto() throws Exception {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        prefs.putInt("settings_eula_version", 1);
        prefs.putInt("settings_introduction_version", 1);
        prefs.putLong("settings_date_last_used", System.currentTimeMillis());
        // A partner role is set before the menu is built, which makes the sites item visible.
        prefs.putInt("userRole", Global.userrole.PARTNERNORMAL.ordinal());
        NewEntryView menu = Robolectric.buildActivity(NewEntryView.class).setup().get();
        // the licence check's refusal dialog comes first
        for (int i = 0; i < 100 && licenceServer.requests().isEmpty(); i++) Thread.sleep(20);
        // 25 rounds of idling with 20 ms pauses let the posted licence answer be handled before
        // the sites item is clicked.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View sites = menu.findViewById(R.id.new_entry_view_sites_ll);
        assertEquals(View.VISIBLE, sites.getVisibility());
        sites.performClick();
        SiteOverview site = Robolectric.buildActivity(SiteOverview.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        String photo = editSlot1(site);

        send(site);

        // Exactly one site body arrives; its JSON holds the name and the same photo path editSlot1
        // returned.
        assertEquals(1, server.sites().size());
        JSONObject sent = new JSONObject(server.sites().get(0));
        assertEquals("Well north", sent.getString("systemName"));
        assertEquals(photo, sent.getString("systemPic1Pic"));
        // The server keys photos by the file name cut from the path, and the bytes are the three
        // registered in editSlot1.
        String fileName = DoUploadPhotoManager.subStringFileName(photo);
        assertEquals(Set.of(fileName), server.photos().keySet());
        assertArrayEquals(new byte[]{1, 2, 3}, server.photos().get(fileName));
        // The photo request's query names the file and gives its index and the total file count.
        assertTrue(server.requests().contains("POST /psc/systemtransfer.photos?fileName=" + fileName + "&index=2&totalFiles=2"));
        assertEquals(app.getString(R.string.siteinfo_hint13), ShadowToast.getTextOfLatestToast());
        // After the success toast siteinfo_hint13, slot 1's system_name is empty.
        assertEquals("", db.queryText("PumpSystems", "system_name", "system_id", "'1'"));
    }

    /** A refused site POST sends no photo and keeps the system on the device. */
    @Test
    public void refusedSiteSendsNoPhotoAndKeepsTheSystem() throws Exception {
        // Opened directly, without the start screen or a user role.
        SiteOverview site = Robolectric.buildActivity(SiteOverview.class).setup().get();
        editSlot1(site);
        // The 500 status is set after editing and before sending, so only the send meets it.
        server.answerWith(500);

        send(site);

        // Only the data POST is made; no photo request follows it.
        assertEquals(List.of("POST /psc/systemtransfer.data"), server.requests());
        assertEquals(app.getString(R.string.siteinfo_hint14), ShadowToast.getTextOfLatestToast());
        // The siteinfo_hint14 toast shows, and slot 1 keeps its name on the device.
        assertEquals("Well north", db.queryText("PumpSystems", "system_name", "system_id", "'1'"));
    }

    /** As SystemDetailsTest: slot 1 as a surface pump named "Well north", with photo 1 picked; returns its path. */
    private String editSlot1(SiteOverview site) throws Exception {
        // The permission and a stream registered for the content URI let SystemDetails read the
        // picked photo as the bytes 1, 2, 3.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        site.findViewById(R.id.site_overview_system1_container_ll).performClick();
        ListView pumpTypes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The slot click opens a list of pump types; clicking position 1 makes SiteOverview start
        // SystemDetails for a result.
        pumpTypes.performItemClick(pumpTypes.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(site).getNextStartedActivityForResult();

        SystemDetails details = Robolectric.buildActivity(SystemDetails.class, started.intent).setup().get();
        ((EditText) details.findViewById(R.id.name_value)).setText("Well north");
        details.findViewById(R.id.pic1_button).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(details).getNextStartedActivityForResult();
        // The gallery's answer is delivered by hand, carrying the picked URI.
        shadowOf(details).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        details.findViewById(R.id.save_button).performClick();
        // SystemDetails' result goes back to SiteOverview, which stores slot 1; the photo path is
        // then read from the system_content JSON of row '1'.
        shadowOf(site).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        return new JSONObject(db.queryText("PumpSystems", "system_content", "system_id", "'1'")).getString("systemPic1Pic");
    }

    /** Slot 1's menu: send, confirm, and confirm the size shown on mobile data; then waits for the answer. */
    private void send(SiteOverview site) throws Exception {
        site.findViewById(R.id.site_overview_menu_1_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView actions = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // the licence check's answer may show its own dialog meanwhile
            if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
                actions = ((AlertDialog) dialog).getListView();
            }
        }
        // Position 0 of the menu is the send action.
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        // Exactly two confirmations follow, each taken as the latest dialog at the time.
        for (int ok = 0; ok < 2; ok++) {
            // dialog buttons act through the main looper
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits up to 100 rounds of 20 ms (about 2 s) for any toast, which marks the end of the
        // send.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
