/*
 * Each test starts from a Dashboard built for the PS2 demo pump once DemoPumpPath has stored the
 * demo pumps, then opens a tool screen by tapping a Dashboard row or by building an activity from
 * the intent the previous screen started. DebugView and the password screens are checked through
 * their views, their dialogs and the shared DeviceSettings singleton, while DashboardConfig writes
 * its choices straight into SharedPreferences, which the test reads after each click. Dialog
 * buttons and some clicks post work to the main looper, so the helpers idle it after each tap or
 * confirmation.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pump tools behind the Dashboard of the PS2 demo pump: the error list (DebugView), the
 * dashboard configuration of the NewDashboard, and the password screens behind the key icon.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpToolsTest {

    /**
     * The preferences the configuration screen writes and the password screens read their group
     * from.
     */
    private SharedPreferencesHelper preferences;
    private Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        DemoPumpPath.storeDemoPumps();
        preferences = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        dashboard = Robolectric.buildActivity(Dashboard.class, DemoPumpPath.dashboardIntent("PS2 Demo")).setup().get();
    }

    @Test
    public void errorListIsResetFromTheHiddenDebugRow() {
        // The debug row is gone from the Dashboard's view, yet tapping its layout still opens
        // DebugView.
        assertEquals(View.GONE, dashboard.findViewById(R.id.role_dash_debug_view).getVisibility());
        ShadowActivity.IntentForResult started = DemoPumpPath.tap(dashboard, R.id.dashboard_debug_view_layout);
        DebugView debugView = DemoPumpPath.screen(DebugView.class, started);
        assertEquals(View.VISIBLE, debugView.findViewById(R.id.extra_error_layout10).getVisibility());

        // A request comes first, then the reset, whose AlertDialog is confirmed; idling lets the
        // reset reach the view, after which error 40 shows "-".
        debugView.findViewById(R.id.RequestButton).performClick();
        debugView.findViewById(R.id.ResetButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-", text(debugView, R.id.error40_value));

        debugView.findViewById(R.id.cancel_button).performClick();
        // Cancel closes the error list.
        assertTrue(debugView.isFinishing());
    }

    @Test
    public void installerPresetIsStoredAtOnce() {
        NewDashboard newDashboard = newDashboard();
        // the pump measures the air pressure: the barometric switch shows
        DeviceSettings.getInstance().setAtmosphericPossibleFlag(true);
        // The config button opens DashboardConfig for a result; its started intent is kept for
        // reopening and for returning.
        newDashboard.findViewById(R.id.dash_config).performClick();
        ShadowActivity.IntentForResult started = shadowOf(newDashboard).getNextStartedActivityForResult();
        DashboardConfig config = DemoPumpPath.screen(DashboardConfig.class, started);

        // The installer preset is stored as soon as it is clicked, with no save: group 1, motor
        // speed on, flow off. Each getter's default is the opposite of the expected value, so a
        // missing key fails.
        config.findViewById(R.id.installer_default).performClick();
        assertEquals(1, preferences.getInt("dash_user_group", 99));
        assertTrue(preferences.getBoolean("motor_speed_switch", false));
        assertFalse(preferences.getBoolean("flow_switch", true));

        // Custom is group 2; each switch click writes its new state at once, and both switches end
        // off.
        config.findViewById(R.id.custom_dashboard).performClick();
        config.findViewById(R.id.motorSpeedSwitch).performClick();
        config.findViewById(R.id.baroSwitch).performClick();
        assertEquals(2, preferences.getInt("dash_user_group", 99));
        assertFalse(preferences.getBoolean("motor_speed_switch", true));
        assertFalse(preferences.getBoolean("barometric_switch", true));
        // opened again, the custom choice stays
        DashboardConfig again = Robolectric.buildActivity(DashboardConfig.class, started.intent).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.baroSwitch)).isChecked());
        assertFalse(preferences.getBoolean("barometric_switch", true));

        // Back sets the DASH_CONFIG ordinal as result; handing it to NewDashboard makes it finish
        // and start a fresh NewDashboard.
        config.onBackPressed();
        assertEquals(Global.connectionCode.DASH_CONFIG.ordinal(), shadowOf(config).getResultCode());
        shadowOf(newDashboard).receiveResult(started.intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        assertTrue(newDashboard.isFinishing());
        assertEquals(NewDashboard.class.getName(), shadowOf(newDashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordProtectionIsSwitchedOffAndAPasswordIsSetForTheDemoPump() {
        // The password button is enabled for the demo pump.
        assertTrue(dashboard.findViewById(R.id.password_config_button).isEnabled());
        // logged in with the admin password: every row is offered
        preferences.putInt("settings_pump_pw_type", Global.password_group.ADMIN.ordinal());
        PasswordConfig config = DemoPumpPath.screen(PasswordConfig.class, DemoPumpPath.tap(dashboard, R.id.password_config_button));
        SwitchCompat protection = config.findViewById(R.id.password_switch);
        // Protection starts on; each tap asks for confirmation, the first turning it off, which
        // also makes the user password row unclickable, the second turning it on again.
        assertTrue(protection.isChecked());

        tap(protection);
        confirm();
        assertFalse(DeviceSettings.getInstance().isPasswordActiveFlag());
        assertFalse(config.findViewById(R.id.user_password_ll).isClickable());

        tap(protection);
        confirm();
        assertTrue(DeviceSettings.getInstance().isPasswordActiveFlag());

        // With protection on, the user password row opens PasswordEdit; two equal entries let save
        // finish the screen.
        config.findViewById(R.id.user_password_ll).performClick();
        Intent editIntent = shadowOf(config).getNextStartedActivity();
        PasswordEdit edit = Robolectric.buildActivity(PasswordEdit.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.new_password_et)).setText("Well7");
        ((EditText) edit.findViewById(R.id.confirm_password_et)).setText("Well7");
        edit.findViewById(R.id.save_button).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void passwordsThatDifferAreRefused() {
        // PasswordEdit is built straight from the Dashboard's extras with the guest edit group,
        // without going through PasswordConfig.
        preferences.putInt("settings_pump_pw_edit_type", Global.password_group.GUEST.ordinal());
        Intent editIntent = new Intent(dashboard, PasswordEdit.class).putExtras(dashboard.getIntent());
        PasswordEdit edit = Robolectric.buildActivity(PasswordEdit.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.new_password_et)).setText("Well7");
        ((EditText) edit.findViewById(R.id.confirm_password_et)).setText("Well8");
        edit.findViewById(R.id.save_button).performClick();

        // Differing entries keep the screen open and show the password_hint9 text in the dialog's
        // standard message view.
        assertFalse(edit.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(edit.getString(R.string.password_hint9), message.getText().toString());
    }

    private NewDashboard newDashboard() {
        // The new-dashboard row starts NewDashboard with a plain start, so the intent is taken
        // with getNextStartedActivity.
        dashboard.findViewById(R.id.dashboard_new_dash_layout).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(NewDashboard.class, intent).setup().get();
    }

    /** A finger's tap: the view is pressed while its click runs */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        // Idling lets the confirmation dialog the switch opens be shown before confirm looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the open dialog's OK */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's work runs through the main looper, so it is idled before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
