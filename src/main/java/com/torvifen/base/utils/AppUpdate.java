package com.torvifen.base.utils;

import android.app.Activity;
import android.util.Log;

import de.lorentz.pumpscanner.R;

/**
 * Singleton class to show AppUpdate related dialogs.
 */
public class AppUpdate {

    private static final String TAG = "AppUpdate";
    private static AppUpdate instance;

    private AppUpdate() {

    }

    /**
     * Created lazily without locking, so this is only safe from a single thread such as the UI
     * thread.
     */
    public static AppUpdate getInstance() {
        if (instance == null) {
            instance = new AppUpdate();
        }
        return instance;
    }

    /**
     * Show update dialog
     *
     * @param context {@link Activity}
     */
    public void showUpdateDialog(Activity context) {

        String title = context.getString(R.string.settings_check);
        String message = context.getString(R.string.start_servercomm_text7);
        String positiveButton = context.getString(R.string.download_from_google_play_store);
        String negativeButton = context.getString(R.string.button_cancel);

        // Check play store is available on phone
        boolean isPlayStoreInstalled = BaseUtils.isPlayStoreInstalled(context);
        Log.i(TAG, "showUpdateDialog: isPlayStoreInstalled: " + isPlayStoreInstalled);
        // Without the Play Store, only an OK dialog is shown. Its negative label is empty and its
        // action does nothing.
        if (isPlayStoreInstalled) {
            // Show update and redirect button
            DialogHelper.showDialog(context, title, message, positiveButton, negativeButton,
                    true, false,
                    // Open play store to redirect
                    () -> BaseUtils.startGooglePlayStoreIntent(context));

        } else {
            // Show no play store on phone error message
            DialogHelper.showDialog(context, title, context.getString(R.string.no_play_store_message),
                    context.getString(R.string.button_ok), "", false,
                    false, () -> {});
        }
    }
}
