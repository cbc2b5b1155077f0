/*
 * Maps a hardware variant string to three things: a firmware version string, the raw resource id
 * of a firmware file, and the raw resource id of a changelog. All three lookups share the case
 * keys "0", "1", "3", "4" and "255". They keep no state and can be called in any order. Unknown
 * keys fall back to the same choices as variant "0". Callers of the firmware lookup must check for
 * NO_FIRMWARE_RESOURCE_ID.
 */
package com.torvifen.base.utils;

import android.util.Log;

import androidx.annotation.RawRes;

import de.lorentz.pumpscanner.R;

/**
 * This util class gets the firmware for the pump by the hardware variant, that is read out from the pump.
 */
public class FirmwareUtils {

    private static final String TAG = FirmwareUtils.class.getSimpleName();

    /**
     * Returned instead of a raw resource id for variants "1" and "4". Compare against it before
     * opening the resource.
     */
    public static final int NO_FIRMWARE_RESOURCE_ID = -1;

    /**
     * Private, so the class is used only through its static methods. The constructor body only
     * logs an error.
     */
    private FirmwareUtils() {
        Log.e(TAG, "FirmwareUtils: Utility class, should not be instantiated");
    }

    /**
     * Variants "1" and "4" give "1.76". Variants "0", "3", "255", null and any other string give
     * "1.80". Example: "2" reaches the default branch, logs a warning and returns "1.80".
     */
    public static String getSoftwareStringForHardwareVariant(final String hardwareVariantVersion) {
        Log.i(TAG, "getSoftwareStringForHardwareVariant: hardwareVariantVersion: " + hardwareVariantVersion);
        if (hardwareVariantVersion != null) {

            switch (hardwareVariantVersion) {
                case "0":
                    Log.i(TAG, "getSoftwareStringForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_0: 1.80");
                    return "1.80";
                case "1":
                    Log.i(TAG, "getSoftwareStringForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_1: 1.76");
                    return "1.76";
                case "3":
                    Log.i(TAG, "getSoftwareStringForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_3: 1.80");
                    return "1.80";
                case "4":
                    Log.i(TAG, "getSoftwareStringForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_4: 1.76");
                    return "1.76";
                // Variant "255" gets the same answer as variant "0" in all three lookups.
                case "255":
                    Log.i(TAG, "getSoftwareStringForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_255: 1.80");
                    return "1.80";
                default:
                    Log.w(TAG, "getSoftwareStringForHardwareVariant: hardwareVariantVersion: default: 1.80");
                    // default: use this firmware
                    return "1.80";
            }
        } else {
            Log.w(TAG, "getSoftwareStringForHardwareVariant: hardwareVariant is null: default: 1.80");
            return "1.80";
        }
    }

    /**
     * Unlike the other two lookups, this one has no null check, so a null argument makes the
     * String switch throw NullPointerException. Variants "0", "255" and unknown values share
     * e_ps2_fw_m1280_wt11u_1_80. Only variant "3" gets e_ps2_fw_m2560_wt11u_1_80.
     */
    public static int getFirmwareResourceIdForHardwareVariant(final String hardwareVariantVersion) {
        Log.i(TAG, "getFirmwareResourceIdForHardwareVariant: hardwareVariantVersion: " + hardwareVariantVersion);
        switch (hardwareVariantVersion) {
            case "0":
                Log.i(TAG, "getFirmwareResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_0 -> test_only_e_ps2_fw_m1280_wt11u_1_80");
                return R.raw.e_ps2_fw_m1280_wt11u_1_80;
            case "1":
                Log.e(TAG, "getFirmwareResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_1 -> NO_FIRMWARE_RESOURCE_ID");
                // this version is for ATMEGA 1280 BT121 BT122 and has no firmware available
                return FirmwareUtils.NO_FIRMWARE_RESOURCE_ID;
            case "3":
                Log.i(TAG, "getFirmwareResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_3 -> e_ps2_fw_m2560_wt11u_1_78");
                return R.raw.e_ps2_fw_m2560_wt11u_1_80;
            case "4":
                Log.e(TAG, "getFirmwareResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_4 -> NO_FIRMWARE_RESOURCE_IDNO_FIRMWARE_RESOURCE_ID");
                // this version is for ATMEGA 2560 BT121 BT122 and has no firmware available
                return FirmwareUtils.NO_FIRMWARE_RESOURCE_ID;
            case "255":
                Log.i(TAG, "getFirmwareResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_255 -> test_only_e_ps2_fw_m1280_wt11u_1_80");
                return R.raw.e_ps2_fw_m1280_wt11u_1_80;
            default:
                // if no hardware variant is available the default firmware can be used
                Log.w(TAG, "getFirmwareResourceIdForHardwareVariant: no hardwareVariantVersion: default is used -> test_only_e_ps2_fw_m1280_wt11u_1_80");
                return R.raw.e_ps2_fw_m1280_wt11u_1_80;
        }
    }

    @RawRes
    public static int getFirmwareChangelogResourceIdForHardwareVariant(final String hardwareVariantVersion) {
        Log.i(TAG, "getFirmwareChangelogResourceIdForHardwareVariant: hardwareVariantVersion: " + hardwareVariantVersion);
        if (hardwareVariantVersion != null) {

            switch (hardwareVariantVersion) {
                case "0":
                    Log.i(TAG, "getFirmwareChangelogResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_0");
                    return R.raw.v2_ps2_changelog_0_atmega1280_wt11u;
                case "1":
                    Log.i(TAG, "getFirmwareChangelogResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_1");
                    return R.raw.v2_ps2_changelog_1_atmega1280_bt121_bt122;
                case "3":
                    Log.i(TAG, "getFirmwareChangelogResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_3");
                    return R.raw.v2_ps2_changelog_3_atmega2560_wt11u;
                case "4":
                    Log.i(TAG, "getFirmwareChangelogResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_4");
                    return R.raw.v2_ps2_changelog_4_atmega2560_bt121_bt122;
                case "255":
                    Log.i(TAG, "getFirmwareChangelogResourceIdForHardwareVariant for V2_PS2_HARDWARE_VARIANT_VERSION_255");
                    return R.raw.v2_ps2_changelog_0_atmega1280_wt11u;
                default:
                    Log.w(TAG, "getFirmwareChangelogResourceIdForHardwareVariant: no hardwareVariantVersion: default is used");
                    // if no hardware variant is available the default changelog can be used
                    return R.raw.v2_ps2_changelog_0_atmega1280_wt11u;
            }
        } else {
            Log.w(TAG, "getFirmwareChangelogResourceIdForHardwareVariant: hardwareVariant is null: default");
            return R.raw.v2_ps2_changelog_0_atmega1280_wt11u;
        }
    }

}
