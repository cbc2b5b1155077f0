package com.torvifen.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.lorentz.pumpscanner.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * Provides functions to check and request a permission. To do that you have two options.
 * <p>
 * <pre>{@code
 * PermissionHelper.checkPermission(
 *          activity,
 *          PermissionHelper.PERMISSION_LOCATION,
 *          TAG,
 *          new PermissionHelper.PermissionGrantedListener() {
 *
 *         @Override
 *         public void onPermissionGranted() {
 *             // do something
 *         }
 *     });
 * }</pre>
 * With this option a standard dialog will show if permission is needed and permission has not been asked before.
 *<p>
 * Or you can use the {@link PermissionListener}
 *<pre>{@code
 * PermissionHelper.checkPermission(
 *          activity,
 *          PermissionHelper.PERMISSION_LOCATION,
 *          TAG,
 *          new PermissionHelper.PermissionListener() {
 *
 *         @Override
 *         public void onPermissionGranted() {
 *             // do something
 *         }
 *
 *         @Override
 *         public void onNeedPermission() {
 *             // do something e.g. showDialog
 *         }
 *
 *         @Override
 *         public void onPermissionPreviouslyDenied() {
 *              // do something
 *         }
 *
 *         @Override
 *         public void onPermissionDisabled() {
 *              // do something (onPermission not enabled yet)
 *         }
 *     });
 * }</pre>
 * After this call it's possible to start the system asking activity with {@link PermissionHelper#showDialogRequestPermission}.
 * <p>
 * Use the annotation {@link Permission} for required permissions, request codes are managed internally in the helper.
 */
public class PermissionHelper {

    /**
     * Log tag derived from the class name; not used by the methods below.
     */
    private static final String TAG = PermissionHelper.class.getSimpleName();

    /**
     * Tag marking a location permission request that is made for Bluetooth scanning
     */
    public static final String PERMISSION_TAG_LOCATION_FOR_BLUETOOTH = "PERMISSION_TAG_LOCATION_FOR_BLUETOOTH";

    /**
     * Each permission string pairs with the request code on the next line. The codes must stay
     * distinct and non-negative so a result in onRequestPermissionsResult can be matched to its
     * request. They reach requestPermissions only through permissionHashMap.
     */
    public static final String PERMISSION_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final int REQUEST_CODE_LOCATION = 2;

    public static final String PERMISSION_BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";
    public static final int REQUEST_CODE_BLUETOOTH_SCAN = 21;

    public static final String PERMISSION_BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
    public static final int REQUEST_CODE_BLUETOOTH_CONNECT = 22;

    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    public static final int REQUEST_CODE_CAMERA = 3;

    public static final String PERMISSION_READ_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 5;

    public static final String PERMISSION_READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    public static final int REQUEST_CODE_READ_MEDIA_IMAGES = 6;

    public static final String PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    public static final int REQUEST_CODE_POST_NOTIFICATIONS = 7;

    /**
     * Preferences key for the "location is off" dialog. It shares the "settings" file with the
     * per-permission flags, which are keyed by the permission string itself.
     */
    private static final String SHOW_SYSTEM_LOCATION_DIALOG = "show_system_location_dialog";

    /**
     * Collection of all permissions needed by the APP.
     */
    @StringDef({
            // Source-retention StringDef: lint checks call sites, but any string still passes at
            // runtime.
            PERMISSION_LOCATION,
            PERMISSION_BLUETOOTH_SCAN,
            PERMISSION_BLUETOOTH_CONNECT,
            PERMISSION_CAMERA,
            PERMISSION_READ_STORAGE,
            PERMISSION_READ_MEDIA_IMAGES,
            PERMISSION_POST_NOTIFICATIONS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Permission {
    }

    /**
     * Checks for all Bluetooth related permission for Android Versions starting from Android 12 (API - 31).
     *
     * @param context          context
     * @param withNotification whether the notification permission is checked as well (API 33 and above)
     * @return true if all permission for android 12 and above are granted;
     * false otherwise
     */
    public static boolean hasBluetoothPermissionsForAndroid12AndAbove(Context context, Boolean withNotification) {
        // The SDK check runs first, so withNotification is only unboxed on API 33 and above. Below
        // that, a null argument is never read and the notification permission counts as not
        // needed.
        boolean isNotificationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && withNotification
                ? PermissionHelper.needsPermission(context, PermissionHelper.PERMISSION_POST_NOTIFICATIONS)
                : false;

        // All three runtime permissions must be granted, plus notifications when checked above. A
        // single missing one makes the result false.
        return !PermissionHelper.needsPermission(context, PermissionHelper.PERMISSION_BLUETOOTH_SCAN) &&
                !PermissionHelper.needsPermission(context, PermissionHelper.PERMISSION_BLUETOOTH_CONNECT) &&
                !PermissionHelper.needsPermission(context, PermissionHelper.PERMISSION_LOCATION) &&
                !isNotificationPermission;
    }


    /**
     * Class for handling request permission results in {@link android.app.Fragment}/{@link android.app.Activity}
     */
    public interface PermissionGrantedListener {
        void onPermissionGranted();
    }

    /**
     * Class for handling request permission results in {@link android.app.Fragment}/{@link android.app.Activity}
     */
    public interface PermissionListener extends PermissionGrantedListener {
        void onNeedPermission();

        void onPermissionPreviouslyDenied();

        void onPermissionDisabled();
    }

    /**
     * Check a specific permission.
     *
     * @param activity          the activity which will be notified with onRequestPermissionsResult()
     * @param permission        Needed permission
     * @param tag               tag for Location Permission requests in dialogs
     * @param permissionListener Listener for handling the permission request result
     */
    public static void checkPermission(
            @NonNull final Activity activity,
            @Permission final String permission,
            final String tag,
            @NonNull final PermissionGrantedListener permissionListener) {
        // The order of the branches matters. shouldShowRequestPermissionRationale is true only
        // after an earlier denial that may still be asked again, so it is tested before the stored
        // flag.
        if (needsPermission(activity, permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                if (permissionListener instanceof PermissionListener) {
                    ((PermissionListener) permissionListener).onPermissionPreviouslyDenied();
                } else {
                    showDialogRequestPermissionAgain(activity, permission, tag);
                }
            } else if (isAskedForPermissionBefore(activity, permission)) {
                if (permissionListener instanceof PermissionListener) {
                    ((PermissionListener) permissionListener).onPermissionDisabled();
                } else {
                    showDialogPermissionDenied(activity, permission, tag);
                }

            } else {
                // First time asking
                saveAskedForPermissionFirstTime(activity, permission);

                if (permissionListener instanceof PermissionListener) {
                    ((PermissionListener) permissionListener).onNeedPermission();
                } else {
                    showDialogRequestPermission(activity, permission, tag);
                }

            }
        } else {
            // Granted permissions skip all dialogs and the stored flag, and invoke the callback
            // synchronously.
            permissionListener.onPermissionGranted();
        }

    }

    /**
     * Requesting a <code>permission</code>
     *
     * @param activity   the activity which will be notified with onRequestPermissionsResult().
     * @param permission asked permission
     */
    private static void requestPermission(
            @NonNull final Activity activity,
            @Permission final String permission) {
        // The request code comes from permissionHashMap. A permission missing from the map yields
        // null, which fails when unboxed to int.
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                getPermissionRequestCodeByPermission(permission));
    }

    /**
     * Requesting a array of <code>permissions</code>
     *
     * @param activity    the activity which will be notified with onRequestPermissionsResult().
     * @param permissions asked permissions
     */
    public static void requestPermissions(
            @NonNull final Activity activity,
            @Permission final String[] permissions) {
        // The whole array is requested under the first permission's request code, so the result
        // arrives under that single code. An empty array throws ArrayIndexOutOfBoundsException.
        ActivityCompat.requestPermissions(activity,
                permissions,
                getPermissionRequestCodeByPermission(permissions[0]));
    }

    /**
     * Determine whether <em>your app</em> needs to acquire a <code>permission</code>.
     *
     * @param context    used to access the app's resources.
     * @param permission asked permission
     * @return the permission status.
     */
    public static boolean needsPermission(
            @NonNull final Context context,
            @Permission final String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Saving in sharedPreferences that user asked for permission first time.
     *
     * @param permission asked permission
     */
    private static void saveAskedForPermissionFirstTime(@NonNull final Context context, final String permission) {
        // The application context is passed because the helper singleton keeps the context of its
        // first caller.
        SharedPreferencesHelper.getInstance(context.getApplicationContext()).putBoolean(permission, true);
    }

    /**
     * Returns true if app asked for permission before; false otherwise
     *
     * @param context The context.
     * @param permission asked permission
     */
    private static boolean isAskedForPermissionBefore(@NonNull final Context context, final String permission) {
        return SharedPreferencesHelper.getInstance(context.getApplicationContext()).getBoolean(permission, false);
    }

    /**
     * Show standard dialog app asks to grant a <code>permission</code>
     *
     * @param activity       activity of dialog
     * @param permission     asked permission
     * @param locationTagKey tag for Location Permission
     */
    public static void showDialogRequestPermission(@NonNull final Activity activity,
                                                   @Permission final String permission,
                                                   final String locationTagKey) {

        // The dialog only explains the request. The system prompt starts from the positive action
        // via requestPermission.
        DialogHelper.showDialog(activity,
                getTitleByPermission(activity, permission, locationTagKey),
                getMessageByPermission(activity, permission, locationTagKey),
                false,
                false,
                () -> { requestPermission(activity, permission); });
    }

    /**
     * Show standard dialog app asks to grant a <code>permission</code> again
     *
     * @param activity       activity of dialog
     * @param permission     asked permission
     * @param locationTagKey tag for Location Permission
     */
    public static void showDialogRequestPermissionAgain(@NonNull final Activity activity,
                                                        @Permission final String permission,
                                                        final String locationTagKey) {
        DialogHelper.showDialog(activity,
                getTitleByPermission(activity, permission, locationTagKey),
                getMessageByPermission(activity, permission, locationTagKey),
                false,
                false,
                () -> requestPermission(activity, permission));
    }

    /**
     * Show standard dialog that a <code>permission</code> was denied, leading to the app settings
     *
     * @param activity       activity of dialog
     * @param permission     asked permission
     * @param locationTagKey tag for Location Permission
     */
    public static void showDialogPermissionDenied(@NonNull final Activity activity,
                                                  @Permission final String permission,
                                                  final String locationTagKey) {
        // Unlike the request dialogs, this one leads to the app settings screen, because the
        // system prompt can no longer be shown.
        DialogHelper.showDialog(activity,
                getTitleByPermission(activity, permission, locationTagKey),
                getMessageDeniedByPermission(activity, permission, locationTagKey),
                true,
                false,
                () -> openAppDetailsActivity(activity));
    }

    /**
     * Show standard dialog app asks to grant a collection of <code>permissions</code>
     *
     * @param activity       activity of dialog
     * @param permissions    asked permissions
     * @param locationTagKey tag for Location Permission
     */
    public static void showDialogRequestPermissions(@NonNull final Activity activity,
                                                    @Permission final String[] permissions,
                                                    final String locationTagKey) {
        // Title and message are taken from the first permission only, so the array should be
        // ordered with the permission whose text fits best.
        DialogHelper.showDialog(activity,
                getTitleByPermission(activity, permissions[0], locationTagKey),
                getMessageByPermission(activity, permissions[0], locationTagKey),
                false,
                false,
                () -> requestPermissions(activity, permissions));
    }

    /**
     * Show standard dialog app asks to grant a collection of <code>permissions</code> again
     *
     * @param activity       activity of dialog
     * @param permissions    asked permissions
     * @param locationTagKey tag for Location Permission
     */
    public static void showDialogRequestPermissionsAgain(@NonNull final Activity activity,
                                                         @Permission final String[] permissions,
                                                         final String locationTagKey) {
        DialogHelper.showDialog(activity,
                getTitleByPermission(activity, permissions[0], locationTagKey),
                getMessageByPermission(activity, permissions[0], locationTagKey),
                false,
                false,
                () -> requestPermissions(activity, permissions));
    }


    /**
     * Only storage, location and camera have their own title. Bluetooth scan/connect, media images
     * and notifications fall to the default title. The Bluetooth tag only changes the text for
     * location.
     */
    private static String getTitleByPermission(@NonNull final Activity activity,
                                               @Permission final String permission,
                                               final String locationTagKey) {
        switch (permission) {
            case PERMISSION_READ_STORAGE:
                return activity.getString(R.string.permission_read_external_storage_title);
            case PERMISSION_LOCATION:
                if (PERMISSION_TAG_LOCATION_FOR_BLUETOOTH.equals(locationTagKey)) {
                    return activity.getString(R.string.permission_bluetooth_title);
                } else {
                    return activity.getString(R.string.permission_location_title);
                }
            case PERMISSION_CAMERA:
                return activity.getString(R.string.permission_camera_title);
            default:
                return activity.getString(R.string.permission_default_title);
        }
    }

    /**
     * Same branches as getTitleByPermission. A tag other than
     * PERMISSION_TAG_LOCATION_FOR_BLUETOOTH, including null, gives the plain location text.
     */
    private static String getMessageByPermission(@NonNull final Activity activity,
                                                 @Permission final String permission,
                                                 final String locationTagKey) {
        switch (permission) {
            case PERMISSION_READ_STORAGE:
                return activity.getString(R.string.permission_read_external_storage_msg_base);
            case PERMISSION_LOCATION:
                if (PERMISSION_TAG_LOCATION_FOR_BLUETOOTH.equals(locationTagKey)) {
                    return activity.getString(R.string.permission_bluetooth_msg);
                } else {
                    return activity.getString(R.string.permission_location_msg_base);
                }
            case PERMISSION_CAMERA:
                return activity.getString(R.string.permission_camera_msg_base);
            default:
                return activity.getString(R.string.permission_default_msg);
        }
    }

    private static String getMessageDeniedByPermission(@NonNull final Activity activity,
                                                       @Permission final String permission,
                                                       final String locationTagKey) {

        String messageToUser;
        switch (permission) {
            case PERMISSION_READ_STORAGE:
                messageToUser = activity.getString(R.string.permission_read_external_storage_msg_base);
                break;
            case PERMISSION_LOCATION:
                if (PERMISSION_TAG_LOCATION_FOR_BLUETOOTH.equals(locationTagKey)) {
                    messageToUser = activity.getString(R.string.permission_bluetooth_msg);
                } else {
                    messageToUser = activity.getString(R.string.permission_location_msg_base);
                }
                break;
            case PERMISSION_CAMERA:
                messageToUser = activity.getString(R.string.permission_camera_msg_base);
                break;
            default:
                messageToUser = activity.getString(R.string.permission_default_msg);
                break;
        }
        String messageOfSettings = activity.getString(R.string.permission_default_msg_system_settings);
        // The last character of the base message is replaced by a space before the settings text
        // is appended. For example, "Allow camera." + "Open settings." gives "Allow camera Open
        // settings.". An empty base message is left unchanged.
        return messageToUser.replaceAll(".$", " ") + messageOfSettings;
    }

    /**
     * Maps permission strings to request codes. It is filled once in the static block below and
     * read only through getPermissionRequestCodeByPermission.
     */
    private static HashMap<String, Integer> permissionHashMap = new HashMap<>();
    static {

        permissionHashMap.put(PERMISSION_LOCATION, REQUEST_CODE_LOCATION);
        permissionHashMap.put(PERMISSION_BLUETOOTH_SCAN, REQUEST_CODE_BLUETOOTH_SCAN);
        permissionHashMap.put(PERMISSION_BLUETOOTH_CONNECT, REQUEST_CODE_BLUETOOTH_CONNECT);
        permissionHashMap.put(PERMISSION_CAMERA, REQUEST_CODE_CAMERA);
        permissionHashMap.put(PERMISSION_READ_STORAGE, REQUEST_CODE_READ_EXTERNAL_STORAGE);
        permissionHashMap.put(PERMISSION_READ_MEDIA_IMAGES, REQUEST_CODE_READ_MEDIA_IMAGES);
        permissionHashMap.put(PERMISSION_POST_NOTIFICATIONS, REQUEST_CODE_POST_NOTIFICATIONS);

    }


    /**
     * Returns null for any permission not put into the map.
     */
    private static Integer getPermissionRequestCodeByPermission(final String permission) {
        Integer result = permissionHashMap.get(permission);
        return result;
    }

    /**
     * Open Settings to manage app permissions.
     *
     * @param activity current activity
     */
    public static void openAppDetailsActivity(@NonNull Activity activity) {
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI opens the details page of this app rather than the general app list.
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }

    /**
     * Shows a dialog offering to open the location settings if it has not been dismissed before.
     *
     * @param context current context
     */
    public static void showSystemLocationNotActivatedDialog(@NonNull final Context context) {

        // Only a tap on Cancel sets the flag. After the settings button, the dialog appears again
        // on the next call.
        if (isSystemLocationDialogShown(context)) {
            return;
        }

        // Not cancelable, so back or an outside tap cannot dismiss it without storing a choice.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.show_system_location_dialog_title))
                .setMessage(context.getString(R.string.show_system_location_dialog_content_message))
                .setPositiveButton(
                        context.getString(R.string.show_system_location_dialog_positive_btn_label),
                        (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                        })
                .setNegativeButton(
                        android.R.string.cancel,
                        (dialog, which) -> {
                            dialog.dismiss();
                            saveSystemLocationDialogShown(context, true);
                        })
                .show();

        // getButton returns the button only after show(), so the colour is set here rather than on
        // the builder.
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.lorentz_red));
    }

    /**
     * Check if location service is deactivated.
     *
     * @param context current context
     * @return {@code true} if location is disabled
     */
    public static boolean isSystemLocationDeactivated(@NonNull final Context context) {
        // Returns true only when both the network and the GPS providers are disabled.
        final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Save that location dialog was shown.
     *
     * @param context current context
     * @param show    show parameter of {@link AlertDialog}
     */
    public static void saveSystemLocationDialogShown(
            final @NonNull Context context,
            final boolean show) {
        SharedPreferencesHelper.getInstance(context.getApplicationContext()).putBoolean(
                SHOW_SYSTEM_LOCATION_DIALOG,
                show);
    }


    /**
     * Show if location dialog was already shown {@link AlertDialog}
     *
     * @param context current context
     * @return show parameter of {@link AlertDialog} for location
     */
    private static boolean isSystemLocationDialogShown(final @NonNull Context context) {
        return SharedPreferencesHelper.getInstance(context.getApplicationContext())
                .getBoolean(SHOW_SYSTEM_LOCATION_DIALOG, false);
    }

}
