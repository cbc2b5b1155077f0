package com.torvifen.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.torvifen.pump.db.PumpDatabase;

import java.util.Locale;

/**
 * Static helpers whose first parameter is the object they work on.
 */
public class Extensions {

    private Extensions() {}

    /**
     * True when there is an active network that is connected, as SiteOverview checks it. No
     * connection is attempted, so a network without a route to a server still counts.
     */
    @SuppressWarnings("deprecation")
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * From API 33 (TIRAMISU) the flags are passed as PackageInfoFlags; below that the int overload
     * is used.
     *
     * @throws PackageManager.NameNotFoundException if the package is not installed
     */
    @SuppressWarnings("deprecation")
    public static PackageInfo getPackageInfoCompat(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
        }
        return packageManager.getPackageInfo(packageName, flags);
    }

    /**
     * The special PS2-4000 Energy profile: a controller whose name contains "PS2-4000", with
     * "energy" (any case) in the controller, pump type or pump name. A null profile is false, so
     * callers may pass a profile that has not been found.
     */
    public static boolean isPsTwo4000Energy(PumpDatabase pumpDatabase) {
        if (pumpDatabase == null || pumpDatabase.getPumpController() == null
                || !pumpDatabase.getPumpController().contains("PS2-4000")) {
            return false;
        }
        return containsEnergy(pumpDatabase.getPumpController())
                || containsEnergy(pumpDatabase.getPumpType())
                || containsEnergy(pumpDatabase.getPump());
    }

    private static boolean containsEnergy(String text) {
        // Locale.US keeps lower-casing independent of the device locale.
        return text != null && text.toLowerCase(Locale.US).contains("energy");
    }
}
