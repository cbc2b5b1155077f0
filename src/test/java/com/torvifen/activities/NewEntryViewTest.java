/*
 * Drives the start screen NewEntryView under Robolectric against a local licence server and checks
 * which screen it opens and how it moves the stored licence time status. The server's URL reaches
 * ApiClient through a system property, so the server is started and the property set before any
 * activity is built, and both are undone after each test. Each test seeds SharedPreferences keys
 * (EULA and introduction versions, last-used and last-confirmed dates, time status) before
 * building the activity, then reads the same keys back. Dialog checks search the view tree of
 * every shown dialog for a string, because the licence answer is posted to the main looper and may
 * arrive after other dialogs.
 */
package com.torvifen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvifen.base.network.api.ApiClient;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.host.LicenceServerStandIn;

import de.lorentz.pumpscanner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NewEntryViewTest
{
    /**
     * Started fresh for each test; its requests() list holds the request lines it received, which
     * the refusal test reads.
     */
    private LicenceServerStandIn licenceServer;
    private SharedPreferencesHelper prefs;

    @Before
    public void startLicenceServer() throws Exception
    {
        licenceServer = new LicenceServerStandIn().start();
        System.setProperty(ApiClient.LICENSING_URL_PROPERTY, licenceServer.url());
        // Tests write keys through this helper before building an activity, so that the activity's
        // onCreate already sees them.
        prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopLicenceServer()
    {
        System.clearProperty(ApiClient.LICENSING_URL_PROPERTY);
        licenceServer.stop();
    }

    @Test
    public void freshInstallShowsTheEulaFirstThenTheMenu()
    {
        NewEntryView entry = Robolectric.buildActivity(NewEntryView.class).setup().get();
        // With no EULA version stored, setup() runs the full lifecycle and the start screen at
        // once starts Eula instead of showing its menu.
        Intent eulaIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(Eula.class.getName(), eulaIntent.getComponent().getClassName());

        Eula eula = Robolectric.buildActivity(Eula.class, eulaIntent).setup().get();
        ((CheckBox) eula.findViewById(R.id.eula_cb)).setChecked(true);
        eula.findViewById(R.id.eula_accept_btn).performClick();
        assertEquals(1, prefs.getInt("settings_eula_version", -1));
        assertEquals(Introduction.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());

        // A start screen built after acceptance starts no other activity and shows the pumps item
        // with the xml_hint66 label.
        NewEntryView menu = Robolectric.buildActivity(NewEntryView.class).setup().get();
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        View pumps = menu.findViewById(R.id.new_entry_view_pumps_ll);
        assertEquals(View.VISIBLE, pumps.getVisibility());
        assertEquals(menu.getString(R.string.xml_hint66),
                ((TextView) pumps.findViewById(R.id.new_entry_view_menu_item_label_tv)).getText().toString());
    }

    @Test
    public void refusedLicenceKeepsTheReserveTimeAndShowsTheRefusal() throws Exception
    {
        // Marking both EULA and introduction as seen at version 1 lets the start screen go
        // straight to the licence check.
        prefs.putInt("settings_eula_version", 1);
        prefs.putInt("settings_introduction_version", 1);
        NewEntryView entry = Robolectric.buildActivity(NewEntryView.class).setup().get();
        // The request is made off the test thread, so this polls up to 100 times at 20 ms (about 2
        // s) until the server has logged one.
        for (int i = 0; i < 100 && licenceServer.requests().isEmpty(); i++) Thread.sleep(20);
        assertTrue(licenceServer.requests().get(0).startsWith("GET /psc/checkvalidity/"));
        // The answer is posted to the main looper, so the looper is run repeatedly before anything
        // is asserted.
        waitForMainThread(entry);

        // The status is stored as the ordinal of Global.timeStatus; after the refusal it is
        // TIME_RESERVE and a dialog shows the settings_hint21 text.
        assertEquals(Global.timeStatus.TIME_RESERVE.ordinal(), prefs.getInt("settingsTimeStatus", -1));
        assertNotNull(findDialogWith(entry.getString(R.string.settings_hint21)));
    }

    @Test
    public void reserveTimeRunsOutEightDaysAfterTheLastConfirmationOffline()
    {
        prefs.putInt("settings_eula_version", 1);
        prefs.putInt("settings_introduction_version", 1);
        Context app = RuntimeEnvironment.getApplication();
        // Removing the active network leaves the start screen offline, so the outcome comes from
        // the stored dates alone.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long now = System.currentTimeMillis();
        prefs.putLong("settings_date_last_used", now);
        prefs.putInt("settingsTimeStatus", Global.timeStatus.TIME_RESERVE.ordinal());

        // within 1 + 60 + 7 days of the last confirmation the reserve time goes on
        prefs.putLong("settings_date_last_ok", now - TimeUnit.DAYS.toMillis(67));
        // 67 days back lies inside the 1 + 60 + 7 = 68 days, so the status stays TIME_RESERVE.
        Robolectric.buildActivity(NewEntryView.class).setup();
        assertEquals(Global.timeStatus.TIME_RESERVE.ordinal(), prefs.getInt("settingsTimeStatus", -1));

        // past it, the time is over
        prefs.putLong("settings_date_last_ok", now - TimeUnit.DAYS.toMillis(69));
        // 69 days back is past those 68 days, so the status turns to TIME_OVER and a dialog with
        // the start_servercomm_text12 text appears.
        NewEntryView over = Robolectric.buildActivity(NewEntryView.class).setup().get();
        assertEquals(Global.timeStatus.TIME_OVER.ordinal(), prefs.getInt("settingsTimeStatus", -1));
        assertNotNull(findDialogWith(over.getString(R.string.start_servercomm_text12)));
    }

    @Test
    public void validTimeDropsToReserveAfterSixtyOneDays()
    {
        prefs.putInt("settings_eula_version", 1);
        prefs.putInt("settings_introduction_version", 1);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long now = System.currentTimeMillis();
        prefs.putLong("settings_date_last_used", now);
        prefs.putInt("settingsTimeStatus", Global.timeStatus.TIME_VALID.ordinal());
        // 62 days since the last confirmation is past the 61 days after which a TIME_VALID status
        // drops to TIME_RESERVE.
        prefs.putLong("settings_date_last_ok", now - TimeUnit.DAYS.toMillis(62));

        Robolectric.buildActivity(NewEntryView.class).setup();

        assertEquals(Global.timeStatus.TIME_RESERVE.ordinal(), prefs.getInt("settingsTimeStatus", -1));
        // last_ok moves to 60 days back, so the reserve time has its full 8 days
        long lastOk = prefs.getLong("settings_date_last_ok", 0);
        // One minute of slack, because now was read before the activity took its own current time.
        assertTrue(Math.abs(now - TimeUnit.DAYS.toMillis(60) - lastOk) < TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * Runs the main looper 50 times with 20 ms pauses (about 1 s), so results posted from other
     * threads are handled before the caller asserts.
     */
    private static void waitForMainThread(NewEntryView entry) throws InterruptedException
    {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first dialog that is still showing and holds the text anywhere in its window,
     * else null, so assertNotNull fails when no such dialog is up.
     */
    private static android.app.Dialog findDialogWith(String text)
    {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) return dialog;
        }
        return null;
    }

    /**
     * Depth-first walk: a TextView matches when its text contains the string (a substring, not
     * equality), a ViewGroup when any child matches.
     */
    private static boolean contains(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
