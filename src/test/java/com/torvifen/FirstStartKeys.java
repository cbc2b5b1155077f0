package com.torvifen;

import android.app.Activity;

import com.torvifen.base.utils.KeyStoreHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The key setup of NewEntryView's first start, for tests that need the ciphers without starting
 * the screen: the six parts come from NewEntryView's private native methods (the native library)
 * and go into KeyStoreHelper, then the init version is saved.
 */
public final class FirstStartKeys {

    private static final String NEW_ENTRY_VIEW = "com.torvifen.activities.NewEntryView";

    private FirstStartKeys() {
    }

    public static void store() throws Exception {
        // Loading the class loads the native library; the activity is only constructed.
        Class<? extends Activity> newEntryViewClass = Class.forName(NEW_ENTRY_VIEW).asSubclass(Activity.class);
        Activity newEntryView = Robolectric.buildActivity(newEntryViewClass).get();
        KeyStoreHelper keyStoreHelper = new KeyStoreHelper(RuntimeEnvironment.getApplication());
        keyStoreHelper.setA(part(newEntryView, "invokeNativeA"));
        keyStoreHelper.setAb(part(newEntryView, "invokeNativeAb"));
        keyStoreHelper.setC(part(newEntryView, "invokeNativeC"));
        keyStoreHelper.setCd(part(newEntryView, "invokeNativeCd"));
        keyStoreHelper.setE(part(newEntryView, "invokeNativeE"));
        keyStoreHelper.setEf(part(newEntryView, "invokeNativeEf"));
        keyStoreHelper.saveInitAbcVersionToSharedPreferences();
    }

    private static byte[] part(Activity newEntryView, String nativeMethod) throws Exception {
        Method method = newEntryView.getClass().getDeclaredMethod(nativeMethod);
        method.setAccessible(true);
        return (byte[]) method.invoke(newEntryView);
    }
}
