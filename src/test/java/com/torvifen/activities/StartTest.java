/*
 * Robolectric tests for the Start screen's pump list. setUp stores the first-start keys, turns the
 * demo-pump setting on, writes the demo pumps into the database and enables the Bluetooth adapter
 * before each test. The tests then tap list rows and check the Dashboard intent that Start
 * launches for result, check that a Dashboard round trip leaves the demo pump's database row
 * unchanged, and check that Bluetooth discovery broadcasts add rows to the list. Three helpers
 * support them: names reads the rows' names, found simulates a discovered device and demoRow reads
 * one stored demo row.
 */
package com.torvifen.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before the preference and database setup that follows it.
        FirstStartKeys.store();
        // Start reads this flag when it is set up, so the flag must be written before
        // buildActivity; demoPumpsAreListedOnlyWhileShown overwrites it with false.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("showDemoPump", true);
        Global.getDb(RuntimeEnvironment.getApplication()).createDemoPumps();
        // Discovery broadcasts in foundPumpIsListedOnlineAndOpensWithConnect need an adapter that
        // reports itself as enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void demoPumpRowOpensItsDashboardInDemoStatus() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ListView list = start.findViewById(R.id.pumpListView);
        // Finds the row by its shown name rather than a fixed position, so the test does not
        // depend on row order; indexOf returns -1 when the name is missing, which the next
        // assertion rejects.
        int row = names(list).indexOf("PS2 Demo");
        assertTrue(row >= 0);

        // The row view comes from the adapter because the list has no laid-out children to click;
        // position and id are both passed as the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Dashboard.class.getName(), started.intent.getComponent().getClassName());
        // The request code is the enum's ordinal: OPEN for a stored demo pump, while a discovered
        // pump uses CONNECT_BT.
        assertEquals(Global.connectionCode.OPEN.ordinal(), started.requestCode);
        // This row is demo pump 3; its stored settings travel as extras such as pump number 5065
        // and speed limit 2400.0.
        assertEquals(3, started.intent.getIntExtra("pump_is_demo_pump", 0));
        assertEquals("DEMO_PUMP_ADDRESS_3", started.intent.getStringExtra("BTMacAddress"));
        assertEquals("PS2 Demo", started.intent.getStringExtra("pumpName"));
        assertEquals(4, started.intent.getIntExtra("deviceClass", 0));
        assertEquals(5065, started.intent.getIntExtra("pumpNo", 0));
        assertEquals(2400.0, started.intent.getDoubleExtra("speedLimitValue", 0), 0);
        assertTrue(started.intent.getBooleanExtra("pressureSensorFlag2", false));

        // Builds the Dashboard from exactly the intent Start produced, so the test covers the
        // whole hand-over.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, started.intent).setup().get();
        assertEquals("PS2 Demo", ((TextView) dashboard.findViewById(R.id.title_tv)).getText().toString());
        // DEMO: no connect button, the password button of demo pumps 3/4 is usable
        assertFalse(dashboard.findViewById(R.id.connect_button).isEnabled());
        assertTrue(dashboard.findViewById(R.id.password_config_button).isEnabled());
    }

    @Test
    public void dashboardStoresBackTheRowStartRead() {
        // Snapshot of the demo row with address DEMO_PUMP_ADDRESS_4, taken before any screen has
        // read or written it.
        ContentValues before = demoRow();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ListView list = start.findViewById(R.id.pumpListView);
        // The test relies on this row being the demo pump stored as DEMO_PUMP_ADDRESS_4, the row
        // that demoRow reads.
        int row = names(list).indexOf("PSK2 SmartSolution Demo");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;

        // leaving the Dashboard saves DeviceSettings with getStoredContentValues
        Robolectric.buildActivity(Dashboard.class, intent).setup().get().findViewById(R.id.back_button).performClick();

        ContentValues after = demoRow();
        // Each column that held a value before must hold the same value after the save.
        for (String column : before.keySet()) {
            // Columns that were null before are skipped, so a save that fills a null column does
            // not fail the test.
            if (before.get(column) != null) {
                assertEquals(column, before.get(column), after.get(column));
            }
        }
    }

    @Test
    public void demoPumpsAreListedOnlyWhileShown() {
        // Overrides the true value written by setUp before Start is built.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("showDemoPump", false);
        Start start = Robolectric.buildActivity(Start.class).setup().get();

        List<String> names = names(start.findViewById(R.id.pumpListView));
        assertFalse(names.contains("PS2 Demo"));
        assertFalse(names.contains("PSK2 SmartSolution Demo"));
    }

    @Test
    public void foundPumpIsListedOnlineAndOpensWithConnect() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Three discovery broadcasts are sent: a plain name, a name that must not be listed, and a
        // device with no name.
        found(start, "00:11:22:33:44:55", "PS2-1234");
        found(start, "00:11:22:33:44:66", "LORENTZ-2012345678");
        found(start, "00:11:22:33:44:77", null);
        ListView list = start.findViewById(R.id.pumpListView);
        List<String> names = names(list);
        assertFalse(names.contains("LORENTZ-2012345678"));
        // With demo pumps shown, this count covers every row, demo rows included.
        assertEquals(3, names.size());

        int row = names.indexOf("PS2-1234");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Global.connectionCode.CONNECT_BT.ordinal(), started.requestCode);
        // The onlineStatus extra is true and the demo number is 0, because this pump was found by
        // discovery, not stored.
        assertTrue(started.intent.getBooleanExtra("onlineStatus", false));
        assertEquals(0, started.intent.getIntExtra("pump_is_demo_pump", -1));
        assertEquals("00:11:22:33:44:55", started.intent.getStringExtra("BTMacAddress"));
        // Start has filled the shared DeviceSettings singleton with the found pump's name, and
        // pump number 0 because no stored settings exist for it.
        assertEquals("PS2-1234", DeviceSettings.getInstance().getPumpName());
        assertEquals(0, DeviceSettings.getInstance().getPumpNo());
    }

    /**
     * Simulates a Bluetooth discovery hit; a null name leaves the device without a name.
     */
    private static void found(Start start, String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Delivers ACTION_FOUND with the device extra, the same shape a real discovery broadcast
        // has.
        start.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Drains the main looper so the receiver runs and the list updates before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ContentValues demoRow() {
        ContentValues values = new ContentValues();
        try (Cursor c = Database.getDatabase().query("connectionsV2", null, "BTMacAddress = ?",
                new String[]{"DEMO_PUMP_ADDRESS_4"}, null, null, null)) {
            // Fails the test if the demo row is missing instead of returning empty values.
            assertTrue(c.moveToFirst());
            DatabaseUtils.cursorRowToContentValues(c, values);
        }
        // The row id is dropped so that only the stored column values are compared.
        values.remove("_id");
        return values;
    }

    /**
     * Builds each row view through the adapter and reads its comm_name text, so list index i
     * matches adapter position i for performItemClick.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.comm_name)).getText().toString());
        }
        return names;
    }
}
