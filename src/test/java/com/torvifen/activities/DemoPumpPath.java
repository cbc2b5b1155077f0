package com.torvifen.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.host.PumpStandIn;
import com.torvifen.pump.db.Database;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.lorentz.pumpscanner.R;

import java.time.Duration;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The taps from Start to a Dashboard screen, for the tests of the screens that the Dashboard
 * opens: Start lists the stored pumps, the row opens the Dashboard, a Dashboard row opens the
 * screen, and the screen's result goes back to the Dashboard.
 */
final class DemoPumpPath {

    private DemoPumpPath() {
    }

    /** Keys of the first start, and the demo pumps stored and listed as NewEntryView leaves them */
    static void storeDemoPumps() throws Exception {
        FirstStartKeys.store();
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("showDemoPump", true);
        Global.getDb(RuntimeEnvironment.getApplication()).createDemoPumps();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * The intent with which Start opens the Dashboard of the listed pump of that name, a stored
     * one or one that Start's scan finds
     */
    static Intent dashboardIntent(String pumpName) {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = start.findViewById(R.id.pumpListView);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View item = list.getAdapter().getView(row, null, list);
            if (pumpName.equals(((TextView) item.findViewById(R.id.comm_name)).getText().toString())) {
                list.performItemClick(item, row, row);
                return shadowOf(start).getNextStartedActivityForResult().intent;
            }
        }
        throw new AssertionError(pumpName + " is not listed");
    }

    /** The connectionsV2 row that an earlier connection to the paired pump saved */
    static void storeKnownPump(PumpStandIn pump) {
        ContentValues row = new ContentValues();
        row.put("BTMacAddress", pump.address);
        row.put("pumpName", pump.bluetoothName);
        row.put("pumpNo", pump.pumpNo);
        row.put("deviceClass", pump.family.deviceClass);
        row.put("protocolGeneration", pump.family == PumpStandIn.Family.PS1 ? 1 : 2);
        Global.getDb(RuntimeEnvironment.getApplication()).editConnection(row, pump.address, false);
    }

    /** Taps a Dashboard row and returns the screen it starts for a result */
    static ShadowActivity.IntentForResult tap(Dashboard dashboard, int rowId) {
        dashboard.findViewById(rowId).performClick();
        return shadowOf(dashboard).getNextStartedActivityForResult();
    }

    /** Builds the screen from the intent it was started with */
    static <T extends Activity> T screen(Class<T> screenClass, ShadowActivity.IntentForResult started) {
        assertEquals(screenClass.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screenClass, started.intent).setup().get();
    }

    /** Hands the finished screen's result back to the Dashboard that started it */
    static void returnResult(Dashboard dashboard, ShadowActivity.IntentForResult started, Activity screen) {
        assertTrue(screen.isFinishing());
        ShadowActivity finished = shadowOf(screen);
        shadowOf(dashboard).receiveResult(started.intent, finished.getResultCode(), finished.getResultIntent());
    }

    /** The stored connectionsV2 row of a pump */
    static ContentValues row(String address) {
        ContentValues values = new ContentValues();
        try (Cursor c = Database.getDatabase().query("connectionsV2", null, "BTMacAddress = ?",
                new String[]{address}, null, null, null)) {
            assertTrue(c.moveToFirst());
            DatabaseUtils.cursorRowToContentValues(c, values);
        }
        return values;
    }

    /** Runs the main looper, its clock keeping pace, while the service thread and the stand-in talk, up to 30 s. */
    static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = condition.get();
            if (result != null) return result;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        T result = condition.get();
        assertNotNull("timed out", result);
        return result;
    }
}
