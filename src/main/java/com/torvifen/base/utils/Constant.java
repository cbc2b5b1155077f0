/*
 * Shared constants: partner portal URLs, color strings, firmware type names, the Play Store
 * package and link, notification channel settings, a fixed one-decimal number format, file paths
 * and license resources. It also holds a check that matches three controller type codes.
 */
package com.torvifen.base.utils;

import de.lorentz.pumpscanner.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class Constant {
    public static final String PARTNERNET_URL = "https://partnerportal.example/";
    public static final String PARTNERNET_SITE_PHOTO_UPLOAD_URL = "psc/systemtransfer.photos";

    public static final String COLOR_LORENTZ_BLUE = "#0087CD";
    public static final String COLOR_LORENTZ_GREY = "#808080";
    /**
     * Eight hex digits follow the #AARRGGBB form, so this value carries an alpha byte of 0x33,
     * about 20 percent opacity.
     */
    public static final String COLOR_BUTTON_DISABLED = "#33999999";


    public static final String FIRMWARE_UPDATE_TYPE_COMMUNICATOR = "Communicator";
    public static final String FIRMWARE_UPDATE_TYPE_DEMO_COMM = "DemoComm";
    public static final String FIRMWARE_TYPE_DATA_PS2 = "PS2";
    public static final String FIRMWARE_TYPE_DATA_PSK2 = "PSK2";
    public static final String FIRMWARE_TYPE_DATA_PSK2A = "PSK2A";
    public static final String FIRMWARE_TYPE_DATA_MODULE = "DataModule";
    public static final String FIRMWARE_TYPE_DATA_MODULE_V2 = "DataModuleV2";
    public static final String FIRMWARE_TYPE_DEMO_PUMP = "Demopump";
    public static final String FIRMWARE_TYPE_CUSTOM = "custom";
    public static final String FIRMWARE_NONE = "NONE";

    public static final String DEFAULT_UNIQUE_BUILD_ID = "000000000";

    // Google Play Store
    public static final String GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending";
    /**
     * Opened by BaseUtils.startGooglePlayStoreIntent; it needs an installed app that handles the
     * market scheme.
     */
    public static final String GOOGLE_PLAY_MARKET_LINK = "market://details?id=de.lorentz.pumpscanner";

    public static final Locale LOCALE_US = Locale.US;
    public static final String PS_TEST_FLAVOR = "pumpscanner_test";

    public static final int NOTIFICATION_ID = 1;
    public static final String NOTIFICATION_CHANNEL_ID = "PumpScanner Notification Channel ID";
    public static final String NOTIFICATION_CHANNEL_NAME = "PumpScanner Notification Channel";

    /**
     * US symbols keep the decimal separator a dot in any device locale, so 3.14159 formats as
     * "3.1". This single instance is shared, and DecimalFormat is not synchronized.
     */
    public static final DecimalFormat ONE_DECIMAL = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

    public static final String INTERNAL_ZIP_STORAGE_FOLDER = "/zip/";
    public static final String FILE_PROVIDER = ".com.torvifen.provider";


    public static final String LICENSES_HTML_PATH = "file:///android_asset/eula_apps_general_2022_03.html";
    public static final int LICENSES_TEXT_RESOURCE_ID = R.raw.eula_app_general_2022_03_01;


    /**
     * True only for the codes 7, 9 and 10; for example, 8 returns false.
     */
    public static boolean isHighPowerControllerType(int controllerTypes) {
        final int PS100K2 = 7;
        final int PS60K2 = 9;
        final int PS70K2 = 10;
        return PS100K2 == controllerTypes || PS60K2 == controllerTypes || PS70K2 == controllerTypes;
    }

}
