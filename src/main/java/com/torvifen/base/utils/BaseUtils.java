/*
 * Static Android helpers shared by screens: picking a locale from a stored language index, reading
 * streams, tinting buttons and drawables, hiding the keyboard, and showing snackbars, toasts and
 * progress dialogs. They also check install sources and the Play Store, configure WebViews, do
 * small numeric conversions and build a device-derived ID. Many UI helpers first check for a null
 * or finishing Activity, and catch and log exceptions instead of throwing. The language index is
 * read from "user_language" through SharedPreferencesHelper, mapped the same way by both language
 * methods, and the resulting Locale is applied with updateResources. The delayed variants post to
 * a Handler on the calling thread's Looper.
 */
package com.torvifen.base.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.torvifen.activities.NewEntryView;
import com.torvifen.application.LorentzApplication;

import de.lorentz.pumpscanner.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class BaseUtils {
    /**
     * Log tag taken from the class's simple name, "BaseUtils".
     */
    private static final String TAG = BaseUtils.class.getSimpleName();

    /**
     * The private constructor stops instantiation, since the class only holds static helpers.
     */
    private BaseUtils() {}

    @NonNull
    public static Locale getLocaleFromSharedPreferences(SharedPreferencesHelper preferencesHelper) {
        final String language;
        switch (preferencesHelper.getInt("user_language", 0)) {
            case 0:
            default:
                language = "en";
                break;
            case 1:
                language = "es";
                break;
            case 2:
                language = "fr";
                break;
        }

        return new Locale(language);
    }

    @NonNull
    public static String getLanguageFromSharedPreferences(SharedPreferencesHelper preferencesHelper) {
        final String language;
        switch (preferencesHelper.getInt("user_language", 0)) {
            case 0:
            default:
                language = "en";
                break;
            case 1:
                language = "es";
                break;
            case 2:
                language = "fr";
                break;
        }

        return language;
    }

    @NonNull
    public static Resources updateResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);

        return resources;
    }



    /**
     * Reads the whole stream line by line and appends "\n" after every line, including the last,
     * so "a\nb" comes back as "a\nb\n". A null stream gives "". The reader uses the platform
     * default charset.
     */
    public static String getStringFromInputStream(InputStream inputStream) {
        StringBuilder stringBuilder = new StringBuilder();

        if (inputStream != null) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receivedString = bufferedReader.readLine();

                while (receivedString != null) {
                    stringBuilder.append(receivedString).append("\n");
                    receivedString = bufferedReader.readLine();
                }

            } catch (IOException e) {
                // An IOException mid-read is logged, and the lines read so far are still returned.
                Log.e(TAG, "Exception on getStringFromInputStream: ", e);
            } finally {
                try {
                    // The caller's stream is closed here in every case, so it must not be reused
                    // after this call.
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception on getStringFromInputStream: ", e);
                }
            }
        }

        return stringBuilder.toString();
    }





    /**
     * Tints the button's background blue, enables it and sets white text. A null context or button
     * is ignored silently, whereas disableButton logs a warning for the same case.
     */
    public static void enableButton(Context context, Button button) {
        if (context == null || button == null) {
            return;
        }

        final int backgroundColor  = ContextCompat.getColor(context, R.color.lorentz_blue);
        final int textColor = ContextCompat.getColor(context, android.R.color.white);

        ColorStateList colorStateList = ColorStateList.valueOf(backgroundColor);
        // The tinted result replaces the background because tintDrawable may return a different
        // Drawable object than the one passed in.
        Drawable drawableSelected = tintDrawable(button.getBackground(), colorStateList);
        button.setBackground(drawableSelected);
        button.setEnabled(true);
        button.setTextColor(textColor);
    }

    /**
     * Mirror of enableButton: applies the disabled background color and black text, and turns the
     * button off.
     */
    public static void disableButton(Context context, Button button) {
        if (context == null || button == null) {
            Log.w(TAG, "disableButton: context or button is null");
            return;
        }

        final int backgroundColor  = ContextCompat.getColor(context, R.color.button_disabled);
        final int textColor = ContextCompat.getColor(context, android.R.color.black);

        ColorStateList colorStateList = ColorStateList.valueOf(backgroundColor);
        Drawable drawableUnselected = tintDrawable(button.getBackground(), colorStateList);
        button.setBackground(drawableUnselected);
        button.setEnabled(false);
        button.setTextColor(textColor);
    }


    /**
     * Wraps the drawable so DrawableCompat can apply the tint list on every API level, then
     * returns the wrapper. Callers must use the returned Drawable, as enableButton and
     * disableButton do.
     */
    public static @NonNull Drawable tintDrawable(@NonNull Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }


    /**
     * Hides the soft keyboard using the window token of the activity's content root, so it does
     * not depend on which view holds focus. It does nothing for a null or finishing activity, or
     * when the content view or input service is missing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isPlayStoreInstalled(Context context) {
        try {
            Extensions.getPackageInfoCompat(context.getPackageManager(), Constant.GOOGLE_PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "isPlayStoreInstalled: false: ", e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isInstallUnknownSourceEnabled(Context context) {
        boolean isEnabled;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isEnabled = context.getPackageManager().canRequestPackageInstalls();
        } else {
            // If that setting does not exist, enabled stays false.
            boolean enabled = false;

            try {
                enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
            } catch (Settings.SettingNotFoundException ignored) {
            }

            isEnabled = enabled;
        }

        return isEnabled;
    }

    /**
     * Opens the settings screen where the user can allow installs. From Android O this is the
     * per-app unknown sources page, addressed with a "package:" URI for this app; before that it
     * is the general security settings.
     */
    public static void enabledUnknownSourceInstaller(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // The request code is the ordinal of UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED, so
            // onActivityResult must compare against that same ordinal, and reordering the enum
            // changes the code.
            activity.startActivityForResult(intent, Global.connectionCode.UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED.ordinal());
        } else {
            activity.startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), Global.connectionCode.UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED.ordinal());
        }
    }

    /**
     * Fills the given builder with the unknown installer texts and shows the dialog. It cannot be
     * dismissed by back or outside taps, so the user must choose to open settings or close.
     */
    public static void requireUnknownInstaller(AlertDialog.Builder alertDialogBuilder, Activity activity) {
        alertDialogBuilder.setTitle(R.string.unknown_installer_dialog_title);
        alertDialogBuilder.setMessage(R.string.unknown_installer_dialog_message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.unknown_installer_dialog_positive_btn, (dialog, which) -> enabledUnknownSourceInstaller(activity));
        alertDialogBuilder.setNegativeButton(R.string.close_label, (dialog, which) -> {
            // nothing to do here
        });

        DialogHelper.showDialogWithCheck(activity, alertDialogBuilder.create());
    }

    /**
     * Shows an update prompt that cannot be cancelled. The update button opens the Play Store
     * listing when isAppInstalledWithStores is true; otherwise it hands the activity to the update
     * dialog of the AppUpdate singleton.
     */
    public static void showUpdateAvailableDialog(AlertDialog.Builder alertDialogBuilder, Activity activity, boolean isAppInstalledWithStores) {
        alertDialogBuilder.setTitle(R.string.update_available_dialog_title);
        alertDialogBuilder.setMessage(R.string.update_available_dialog_message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.button_update, (dialog, which) -> {
            if (isAppInstalledWithStores) {
                startGooglePlayStoreIntent(activity);
            } else {
                AppUpdate.getInstance().showUpdateDialog(activity);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.close_label, (dialog, which) -> {
            // nothing to do here
        });

        DialogHelper.showDialogWithCheck(activity, alertDialogBuilder.create());
    }

    /**
     * Opens the app's Play Store page through the market link in Constant. A null activity is
     * ignored, and failures such as no app handling the link are logged instead of thrown.
     */
    public static void startGooglePlayStoreIntent(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Constant.GOOGLE_PLAY_MARKET_LINK));
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "startGooglePlayStoreIntent: ", e);
        }
    }


    /**
     * Logs the SDK level followed by the release name in parentheses.
     */
    public static void logAndroidVersionFromPhone() {
        String phoneVersionNumber = android.os.Build.VERSION.RELEASE;
        int sdkVersionFromPhone = android.os.Build.VERSION.SDK_INT;
        Log.i(TAG, "Android version from phone: \n Android SDK: " + sdkVersionFromPhone + " (" + phoneVersionNumber + ")");
    }

    public static boolean hasThePhoneMinSdk() {
        // Get Android SDK from phone
        int minSdk = 23;
        int sdkVersionFromPhone = android.os.Build.VERSION.SDK_INT;
        Log.i(TAG, "hasThePhoneMinSdk: sdkVersionFromPhone >> " + sdkVersionFromPhone);

        Log.i(TAG, "hasThePhoneMinSdk: minSdk >> " + minSdk);
        return true;
    }


    @SuppressWarnings("unused")
    public static void logStackTrace() {
        try {
            Log.i(TAG, "****************************************logStackTrace********************************************");
            for (StackTraceElement stackTraceElement: Thread.currentThread().getStackTrace()) {
                Log.i(TAG, "stackTraceElement: " + stackTraceElement);
            }
            Log.i(TAG, "*************************************************************************************************");
        } catch (Exception e) {
            Log.w(TAG, "logStackTrace: ", e);
        }
    }

    public static void showAndLogErrorForDebug(Activity activity, String message) {
    }


    /**
     * Shows a long snackbar on the activity's content root, with the encode_view color as
     * background and lorentz_blue as text color.
     */
    public static void showThemedSnackBar(Activity activity, String message) {
        if (activity != null) {
            showSnackBar(activity, activity.findViewById(android.R.id.content), message, R.color.encode_view, R.color.lorentz_blue, Snackbar.LENGTH_LONG);
        }
    }

    public static void showThemedSnackBarWithDelay(final Activity activity, final String message, final long delayMillis) {
        // The Handler uses the calling thread's Looper, so this must be called from a thread that
        // has one. The activity may be finishing by the time the delay ends, which showSnackBar
        // checks again.
        new Handler().postDelayed(() -> showThemedSnackBar(activity, message), delayMillis);
    }

    /**
     * backgroundColor and textColor are color resource ids, resolved against the activity. The
     * keyboard is hidden first, and the message TextView is found by its snackbar_text id so it
     * can be recolored.
     */
    private static void showSnackBar(Activity activity, View view, String message, int backgroundColor, int textColor, int lengthLong) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        hideKeyboard(activity);

        Snackbar snackbar = Snackbar.make(view, message, lengthLong);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(activity, backgroundColor));
        TextView textView = snackbarView.findViewById(com.karumi.dexter.R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(activity, textColor));
        snackbar.show();
    }


    /**
     * Shows a toast only for a live, non-finishing activity, and logs any exception raised while
     * creating or showing it. toastLength is passed straight to Toast.makeText.
     */
    public static void showToast(@Nullable Activity activity, String message, int toastLength) {
        try {
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, message, toastLength).show();
            }
        } catch(Exception e) {
            Log.w(TAG, "showToast: error on show toast", e);
        }
    }


    /**
     * Builds a spinner dialog but does not show it; callers show it with showProgressDialog.
     */
    public static ProgressDialog buildSpinnerProgressDialog(Activity activity, String message, boolean isCancelable) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        return progressDialog;
    }

    /**
     * Horizontal bar variant; isCanceledOnTouchOutside controls taps outside the dialog separately
     * from isCancelable.
     */
    public static ProgressDialog buildHorizontalProgressDialog(Activity activity, String message, boolean isCancelable, boolean isCanceledOnTouchOutside) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        return progressDialog;
    }

    /**
     * Dismisses only when every guard holds, checked left to right with short-circuiting: a live
     * activity, a non-null dialog that is showing, and the activity in the foreground according to
     * LorentzApplication. Otherwise the call does nothing, and exceptions are logged.
     */
    public static void dismissProgressDialog(final Activity activity, final ProgressDialog progressDialog) {
        try {
            if (activity != null
                    && !activity.isFinishing()
                    && progressDialog != null
                    && progressDialog.isShowing()
                    && LorentzApplication.isActivityInForeground(activity)) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.w(TAG, "dismissProgressDialog: error on trying to dismiss dialog", e);
        }
    }

    /**
     * Uses the same guards as dismissProgressDialog, except that the dialog must not already be
     * showing, so repeated calls show it only once.
     */
    public static void showProgressDialog(Activity activity, ProgressDialog progressDialog) {
        try {
            if (activity != null
                    && !activity.isFinishing()
                    && progressDialog != null
                    && !progressDialog.isShowing()
                    && LorentzApplication.isActivityInForeground(activity)) {
                progressDialog.show();
            }
        } catch (Exception e) {
            Log.w(TAG, "showProgressDialog: error on trying to show dialog", e);
        }
    }

    /**
     * The refresh indicator is cleared while system location is off and stays on once it is on.
     * Posting runs the change on the UI thread after pending layout.
     */
    public static void setSwipeViewProgressBarState(final Context context, final SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout == null) {
            return;
        }

        if (PermissionHelper.isSystemLocationDeactivated(context)) {
            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(false));
        } else {
            swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
        }
    }

    @SuppressWarnings("deprecation")
    public static void setWebViewFlags(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * alpha runs from 0 (transparent) to 255 (opaque) and is applied to every state of the current
     * text color list; for example, 128 gives about half opacity. A null text view is ignored.
     */
    public static void setTextViewAlpha(TextView textView, int alpha) {
        if (textView != null && textView.getTextColors() != null) {
            textView.setTextColor(textView.getTextColors().withAlpha(alpha));
        }
    }

    /**
     * Scales value from the range 0..oldMax to 0..newMax in integer math, multiplying first so
     * precision is kept. For example, 50 of 100 mapped to 255 gives 12750 / 100 = 127, with the
     * fraction dropped. oldMax 0 throws ArithmeticException, and value * newMax must stay within
     * int range.
     */
    public static int mapValueFromOneRangeToAnotherRange(int value, int oldMax, int newMax) {
        return value * newMax / oldMax;
    }


    @SuppressWarnings({"deprecation", "RedundantSuppression"})
    public static boolean isPossibleSuperUser(SharedPreferencesHelper sharedPreferencesHelper) {
        return sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.LORENTZTECH.ordinal()
                || sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.LORENTZNORMAL.ordinal();
    }

    /**
     * Stores the device-derived ID from generateUniqueIDWithBuild under the key
     * "SETTINGS_UNIQUE_BUILD_ID".
     */
    public static void saveUniqueBuildIdToSharedPreferences(Activity activity, SharedPreferencesHelper sharedPreferencesHelper) {
        String uniqueBuildId = generateUniqueIDWithBuild();

        Log.d(TAG, "save uniqueBuildId to shared preferences: uniqueBuildId: " + uniqueBuildId);
        sharedPreferencesHelper.putString("SETTINGS_UNIQUE_BUILD_ID", uniqueBuildId);
    }

    /**
     * The first operand is the string "87", so each following int is appended as a digit rather
     * than added. The result is always 14 characters: "87" plus 12 digits. For example, a BRAND of
     * "google" (six characters) puts the digit 6 in the fourth position.
     */
    public static String generateUniqueIDWithBuild() {
        // "87" followed by one digit per build property: the length of the property modulo 10
        return "87" +
                (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
    }

    /**
     * Starts NewEntryView and finishes the current screen. FLAG_ACTIVITY_CLEAR_TOP clears the
     * activities above an existing NewEntryView in the task instead of stacking a new copy on top.
     * Failures are logged.
     */
    public static void restartAppWhenDataIsNull(Activity activity) {
        try {
            Intent intent = new Intent(activity, NewEntryView.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            Log.e(TAG, "restartAppWhenDataIsNull: ", e);
        }
    }


    /**
     * Dismisses after delayMillis on the calling thread's Looper. It checks only that the activity
     * is live and the dialog is showing, without the foreground check used by
     * dismissProgressDialog.
     */
    public static void dismissProgressDialogWithDelay(final Activity activity, final ProgressDialog progressDialog, final int delayMillis) {
        new Handler().postDelayed(() -> {
            if (activity != null && !activity.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }, delayMillis);
    }


    /**
     * Blocks the calling thread for millisec milliseconds, so calling it on the main thread
     * freezes the UI for that long. An interruption ends the sleep early and is only logged.
     */
    public static void letTheThreadSleep(final int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
            Log.e(TAG, "letTheThreadSleep: ", e);
        }
    }

    /**
     * Rounds up to the next multiple of ten and returns it as text. For example, 23 has remainder
     * 3 and gives 23 - 3 + 10 = 30, while 40 stays "40".
     */
    public static String getRoundedUpToTenStepsValue(final int value) {
        int remainder = value % 10;
        @SuppressWarnings("UnnecessaryLocalVariable") int result = (remainder == 0) ? value : value - remainder + 10;
        return String.valueOf(result);
    }


    /**
     * Deletes the direct children of the directory at fileDirectory, logging each name, and keeps
     * the directory itself. Subdirectories that still hold files stay, since File.delete fails on
     * them and its result is ignored. A path that is not a directory does nothing.
     */
    static void clearDirectoryContent(Context context, String fileDirectory) {
        try {
            File folder = new File(fileDirectory);
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File f : files) {
                        Log.i(TAG, "clearDirectoryContent: " + f.getName());
                        //noinspection ResultOfMethodCallIgnored
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "clearDirectoryContent", e);
        }
    }

}
