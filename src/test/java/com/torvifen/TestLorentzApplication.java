package com.torvifen;

import com.google.firebase.FirebaseApp;
import com.torvifen.application.LorentzApplication;
import com.torvifen.host.AndroidKeyStoreStandIn;

import java.lang.reflect.Field;

/**
 * The host's part of the start under Robolectric: a device registers the AndroidKeyStore provider and
 * runs FirebaseInitProvider before the Application; Robolectric does neither, so this does both.
 * Robolectric also runs every test in the same process, where a device starts a new one: the app's
 * process-wide singletons are cleared first, so each test starts as a fresh process would.
 */
public class TestLorentzApplication extends LorentzApplication
{
    private static final String[][] SINGLETONS = {
            {"com.torvifen.base.utils.SharedPreferencesHelper", "instance"},
            {"com.torvifen.base.utils.Global", "db"},
            {"com.torvifen.base.network.repository.ServerCommRepository", "instance"},
            {"com.torvifen.pump.db.PumpDatabases", "INSTANCE"},
            {"com.torvifen.pump.db.CurrencyDatabases", "INSTANCE"},
            {"com.torvifen.base.utils.SecurityUtils", "firmwareKey"},
            {"com.torvifen.base.utils.SecurityUtils", "firmwareIv"},
            {"com.torvifen.base.utils.SecurityUtils", "messageKey"},
            {"com.torvifen.base.utils.SecurityUtils", "messageIv"},
    };

    @Override
    public void onCreate()
    {
        clearSingletons();
        AndroidKeyStoreStandIn.install();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }

    private static void clearSingletons()
    {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
