/*
 * Opens the pump licence list from the Settings screen and checks its two entry points: showing
 * the local white list, which reads only the database, and updating it, which asks the licence
 * server. setUp prepares everything the list needs before Settings is built: the local server URL
 * as a system property, the keys from FirstStartKeys, a licence ID encrypted with KeyStoreHelper,
 * the database opened through Global.getDb, and one white-list row for KNOWN_PUMP. The tests then
 * poll the main looper until the list's work has posted its result, and compare screen text,
 * toasts, the server's request lines and the stored rows.
 */
package com.torvifen.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.network.api.ApiClient;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.KeyStoreHelper;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.host.LicenceServerStandIn;
import com.torvifen.pump.db.Database;

import de.lorentz.pumpscanner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PumpLicenseListTest
{
    /**
     * The only device ID put into the white list; both tests expect it back, on screen or in the
     * table.
     */
    private static final int KNOWN_PUMP = 12345678;

    private LicenceServerStandIn licenceServer;
    private SharedPreferencesHelper prefs;
    private Settings settings;

    @Before
    public void setUp() throws Exception
    {
        licenceServer = new LicenceServerStandIn().start();
        System.setProperty(ApiClient.LICENSING_URL_PROPERTY, licenceServer.url());
        // Called before the licence ID is encrypted below and before any activity is built.
        FirstStartKeys.store();
        Context app = RuntimeEnvironment.getApplication();
        prefs = SharedPreferencesHelper.getInstance(app);
        // The licence ID is kept encrypted in preferences; its plain value shows up in the update
        // request path checked later.
        prefs.putString("settings_license_id", new KeyStoreHelper(app).encrypt("1234567890"));
        // Opens the database first, so that Database.getDatabase() returns it for the insert below
        // and for storedPumps.
        Global.getDb(app);
        ContentValues row = new ContentValues();
        row.put(Database.WhiteList.DEVICE_ID, KNOWN_PUMP);
        Database.getDatabase().insert(Database.WhiteList.TABLE_NAME, null, row);
        // Settings gets the extra the menu passes; the tests click its buttons and build whatever
        // activity it starts.
        settings = Robolectric.buildActivity(Settings.class,
                new Intent(app, Settings.class).putExtra("settingsUseUsUnits", false)).setup().get();
    }

    @After
    public void tearDown()
    {
        System.clearProperty(ApiClient.LICENSING_URL_PROPERTY);
        licenceServer.stop();
    }

    @Test
    public void showsThePumpsOfTheLocalWhiteList() throws Exception
    {
        settings.findViewById(R.id.show_pumps_btn).performClick();
        PumpLicenseList list = open(shadowOf(settings).getNextStartedActivity());
        // The list is filled after the activity is set up, so the test waits until the current
        // pump text is no longer empty.
        idleUntil(() -> !text(list, R.id.current_pump_list).isEmpty());

        assertEquals(String.valueOf(KNOWN_PUMP), text(list, R.id.current_pump_list));
        // "-" stands on the screen when there are no new pumps.
        assertEquals("-", text(list, R.id.new_pump_list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.whitelist_sv).getVisibility());
        // Showing the list sends nothing to the licence server.
        assertEquals(Collections.emptyList(), licenceServer.requests());
    }

    @Test
    public void refusedUpdateIsShownAndKeepsTheList() throws Exception
    {
        settings.findViewById(R.id.update_license_list_btn).performClick();
        PumpLicenseList list = open(shadowOf(settings).getNextStartedActivity());
        // The end of the update shows up only as a toast, so that is what the test waits for.
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        // One POST goes to a path built from the plain licence ID; the refusal becomes the
        // settings_hint44 toast, and the table still holds only KNOWN_PUMP.
        assertEquals(Collections.singletonList("POST /psc/checkvalidity/whitelist/1234567890.inq"),
                licenceServer.requests());
        assertEquals(list.getString(R.string.settings_hint44), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(KNOWN_PUMP), storedPumps());
    }

    private static PumpLicenseList open(Intent intent)
    {
        return Robolectric.buildActivity(PumpLicenseList.class, intent).setup().get();
    }

    /** The list's tasks run in the background and post their results to the main thread. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        // Up to 250 rounds of 20 ms (about 5 s); sleeping first gives the other thread time, then
        // idling runs what it posted. On timeout it returns quietly and the caller's asserts fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(PumpLicenseList list, int id)
    {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    private static List<Integer> storedPumps()
    {
        // Reads the DEVICE_ID column of every white-list row in the order the query returns them;
        // try-with-resources closes the cursor.
        SQLiteDatabase db = Database.getDatabase();
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = db.query(Database.WhiteList.TABLE_NAME, new String[]{Database.WhiteList.DEVICE_ID},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) ids.add(cursor.getInt(0));
        }
        return ids;
    }
}
