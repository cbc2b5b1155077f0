/*
 * Robolectric tests for SystemDetails, the editor for one pump-system slot. One test starts at
 * SiteOverview, chooses a pump type for empty slot 1, saves a name and feeds the result back so
 * the overview shows it. The other picks a gallery photo and checks that it is copied to the cache
 * directory. Both read the saved PumpSystems row through the Database handle opened in setUp.
 */
package com.torvifen.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.Database;

import de.lorentz.pumpscanner.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemDetailsTest {

    private Database db;

    @Before
    public void setUp() {
        // Database keeps one static handle: a new instance reopens it for this test's application.
        db = new Database(RuntimeEnvironment.getApplication());
    }

    /**
     * The id is passed as an already-quoted SQL literal, '1', and queryText returns the named
     * column of that row.
     */
    private String row(String column) {
        return db.queryText("PumpSystems", column, "system_id", "'1'");
    }

    /** SiteOverview opens an empty slot 1 as a surface pump; the saved name comes back to its slot. */
    @Test
    public void editedSystemIsStoredAndShownInSiteOverview() throws Exception {
        Activity site = Robolectric.buildActivity(SiteOverview.class).setup().get();
        site.findViewById(R.id.site_overview_system1_container_ll).performClick();
        ListView pumpTypes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the pump-type dialog is the choice saved as surface.
        pumpTypes.performItemClick(pumpTypes.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(site).getNextStartedActivityForResult();
        // SiteOverview waits for a SYSTEM_DETAIL result, which is how the saved name gets back to
        // its slot.
        assertEquals(Global.connectionCode.SYSTEM_DETAIL.ordinal(), started.requestCode);

        SystemDetails details = Robolectric.buildActivity(SystemDetails.class, started.intent).setup().get();
        ((EditText) details.findViewById(R.id.name_value)).setText("Well north");
        details.findViewById(R.id.save_button).performClick();

        // Saving finishes the editor.
        assertTrue(details.isFinishing());
        assertEquals("Well north", row("system_name"));
        JSONObject content = new JSONObject(row("system_content"));
        assertEquals("surface", content.getString("systemPumpType"));
        // Pictures that were never chosen are stored as empty strings in the JSON content.
        assertEquals("", content.getString("systemPic10Pic"));
        // Feeds the editor's result back to SiteOverview, as the framework would after the editor
        // closes.
        shadowOf(site).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals("Well north", ((TextView) site.findViewById(R.id.site_overview_system1_title_tv)).getText().toString());
    }

    /** A photo picked for slot 2 is copied into the cache dir and named by systemPic2Pic. */
    @Test
    public void pickedPhotoIsCopiedToCacheAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so the picture button goes straight to the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content URI resolves to three bytes, so the copy's length can be checked exactly.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Opens the editor directly for slot 1 with pump type pool, without going through
        // SiteOverview.
        Intent intent = new Intent(app, SystemDetails.class).putExtra("system_id", "1").putExtra("systemPumpType", "pool");

        SystemDetails details = Robolectric.buildActivity(SystemDetails.class, intent).setup().get();
        details.findViewById(R.id.pic2_button).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(details).getNextStartedActivityForResult();
        // Returns the picked URI as the gallery's result; the editor copies it before saving.
        shadowOf(details).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        details.findViewById(R.id.save_button).performClick();

        JSONObject content = new JSONObject(row("system_content"));
        File copy = new File(content.getString("systemPic2Pic"));
        assertEquals(app.getCacheDir(), copy.getParentFile());
        // The copy holds exactly the three registered bytes, and slot 1's picture stays empty.
        assertEquals(3, copy.length());
        assertEquals("", content.getString("systemPic1Pic"));
    }
}
