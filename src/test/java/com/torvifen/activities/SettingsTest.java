/*
 * Builds Settings as the menu does and checks three of its actions: the US-units checkbox, the
 * language spinner and the licence ID submission. The US-units flag and the chosen language are
 * written to SharedPreferences when the control changes, and the tests read them back along with
 * the next started activity and the result Settings sets for its caller. Only the licence
 * submission contacts the licence server, whose URL is set as a system property before Settings is
 * built and cleared after each test.
 */
package com.torvifen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    private LicenceServerStandIn licenceServer;
    private SharedPreferencesHelper prefs;
    private Settings settings;

    @Before
    public void openSettingsFromTheMenu() throws Exception
    {
        licenceServer = new LicenceServerStandIn().start();
        System.setProperty(ApiClient.LICENSING_URL_PROPERTY, licenceServer.url());
        prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        // as NewEntryView starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class)
                .putExtra("settingsUseUsUnits", false);
        settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
    }

    @After
    public void stopLicenceServer()
    {
        System.clearProperty(ApiClient.LICENSING_URL_PROPERTY);
        licenceServer.stop();
    }

    @Test
    public void usUnitsAreStoredAndShownByTheSavingsCalculator()
    {
        // The click stores true at once; the savings calculator opened next reads it.
        settings.findViewById(R.id.us_units_cb).performClick();
        assertTrue(prefs.getBoolean("settingsUseUsUnits", false));

        settings.findViewById(R.id.show_savings_btn).performClick();
        Intent calculatorIntent = shadowOf(settings).getNextStartedActivity();
        SavingsCalculator calculator = Robolectric.buildActivity(SavingsCalculator.class, calculatorIntent).setup().get();
        // The unit label is set after setup, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/USG", ((TextView) calculator.findViewById(R.id.price_unit)).getText().toString());
    }

    @Test
    public void languageChangeIsStoredAndReopensSettings()
    {
        ((Spinner) settings.findViewById(R.id.language_sp)).setSelection(Global.Languages.SPANISH.ordinal());
        // Choosing SPANISH by ordinal fires the spinner listener only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Global.Languages.SPANISH.ordinal(), prefs.getInt("user_language", -1));
        ShadowActivity shadow = shadowOf(settings);
        // Settings stores the ordinal, returns CHANGE_SETTINGS with language_has_changed true, and
        // starts itself again.
        assertEquals(Global.connectionCode.CHANGE_SETTINGS.ordinal(), shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("language_has_changed", false));
        assertEquals(Settings.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licenceIdFailingTheChecksumStaysLocalAndTheServerRefusesTheRest() throws Exception
    {
        EditText licenceId = settings.findViewById(R.id.submit_code_et);
        licenceId.setText("1234567890");
        // The first ID is refused on the device: a settings_hint21 toast and no request to the
        // server.
        settings.findViewById(R.id.Submit_button).performClick();
        assertEquals(settings.getString(R.string.settings_hint21), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), licenceServer.requests());

        licenceId.setText("9999999999");
        // The second ID passes that check and is sent; the loop waits up to 250 rounds of 20 ms
        // (about 5 s) until an AlertDialog is the latest dialog.
        settings.findViewById(R.id.Submit_button).performClick();
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The request path starts with the ID; the refusal shows settings_hint21 in the dialog's
        // message, and the stored licence ID stays empty.
        assertTrue(licenceServer.requests().get(0).startsWith("GET /psc/checkvalidity/9999999999/"));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.settings_hint21),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", prefs.getString("settings_license_id"));
    }
}
