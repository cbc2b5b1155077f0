/*
 * Reaches LeasingModeConfig in two ways: through the Dashboard, NewDashboard and its enter-code
 * button, or through the PSK2A settings screen's leasing checkbox. The tests feed the code field
 * one character at a time. The typing tests look at the grouped text, the field error and whether
 * the send button is enabled. The last test cancels the code entry and checks that the settings
 * screen restarts itself.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LeasingModeConfig, the leasing code entry, opened from the NewDashboard's "enter code" and from
 * the installation settings of the PSK2 demo pump. The code is checked as it is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class LeasingModeConfigTest {

    @Before
    public void setUp() throws Exception {
        DemoPumpPath.storeDemoPumps();
    }

    @Test
    public void aCodeIsGroupedAsTypedAndOnlyAFullOneCanBeSent() {
        LeasingModeConfig leasing = fromNewDashboard("PS2 Demo");
        EditText code = leasing.findViewById(R.id.leasingCodeEt);
        Button send = leasing.findViewById(R.id.leasing_send_code_btn);

        // Input is lowercased and a hyphen goes in after each four code characters, so six
        // characters give "ab12-cd"; a partial code keeps send disabled.
        type(code, "AB12CD");
        assertEquals("ab12-cd", code.getText().toString());
        assertFalse(send.isEnabled());

        // Typing goes on in the same field: twelve characters in three groups of four make a full
        // code, with no error and send enabled.
        type(code, "34ef56");
        assertEquals("ab12-cd34-ef56", code.getText().toString());
        assertNull(code.getError());
        assertTrue(send.isEnabled());
    }

    @Test
    public void aCharacterOutsideTheCodeIsRefused() {
        LeasingModeConfig leasing = fromNewDashboard("PS2 Demo");
        EditText code = leasing.findViewById(R.id.leasingCodeEt);

        // The "?" sets the invalid-input error on the field, and send stays disabled.
        type(code, "ab1?");
        assertEquals(leasing.getString(R.string.leasing_invalid_code_input), code.getError().toString());
        assertFalse(leasing.findViewById(R.id.leasing_send_code_btn).isEnabled());
    }

    @Test
    public void theInstallationSettingsOpenAgainAfterTheCodeEntry() {
        // a partner's licence shows the profile row (the demo default, a customer's, hides it)
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
                .putInt(Global.USER_ROLE, Global.userrole.PARTNERNORMAL.ordinal());
        // The role is stored before any screen is built, so it is in place when they read it.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, DemoPumpPath.dashboardIntent("PSK2 SmartSolution Demo")).setup().get();
        PumpInstallationSettingsPSK2A settings = DemoPumpPath.screen(PumpInstallationSettingsPSK2A.class,
                DemoPumpPath.tap(dashboard, R.id.dashboard_system_layout));

        settings.findViewById(R.id.leasingModeCheckbox).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        LeasingModeConfig leasing = DemoPumpPath.screen(LeasingModeConfig.class, started);
        // Coming from the settings screen, the extra must be present and false, since the default
        // true would fail the check.
        assertFalse(leasing.getIntent().getBooleanExtra("leasingCodeDashboard", true));
        leasing.findViewById(R.id.leasing_cancel_button).performClick();
        // The cancel result is handed back by hand, as Robolectric does not pass results between
        // the activities it builds.
        shadowOf(settings).receiveResult(started.intent, shadowOf(leasing).getResultCode(), shadowOf(leasing).getResultIntent());

        // The screen finishes and starts PumpInstallationSettingsPSK2A again, so it reopens after
        // the code entry.
        assertTrue(settings.isFinishing());
        assertEquals(PumpInstallationSettingsPSK2A.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static LeasingModeConfig fromNewDashboard(String pumpName) {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, DemoPumpPath.dashboardIntent(pumpName)).setup().get();
        // The Dashboard only records the NewDashboard intent; the activity is built from it by
        // hand.
        dashboard.findViewById(R.id.dashboard_new_dash_layout).performClick();
        Intent newDashboardIntent = shadowOf(dashboard).getNextStartedActivity();
        NewDashboard newDashboard = Robolectric.buildActivity(NewDashboard.class, newDashboardIntent).setup().get();
        newDashboard.findViewById(R.id.enter_code_button).performClick();
        return DemoPumpPath.screen(LeasingModeConfig.class, shadowOf(newDashboard).getNextStartedActivityForResult());
    }

    /** Types the characters one by one, as the keyboard hands them to the field */
    private static void type(EditText field, String characters) {
        for (char c : characters.toCharArray()) {
            // Appending to the field's Editable one char at a time notifies its text watchers once
            // per character, as keyboard typing does, which the grouping and the error check rely
            // on.
            field.getText().append(c);
        }
    }
}
