package com.torvifen.activities;

import static com.torvifen.base.utils.SecurityUtils.handleUnsigned;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class Bluetooth extends Service {
    private static final String TAG;
    private Bundle extras;
    private DeviceSettings deviceSettings;


    private Handler mHandler;

    private class DataThread extends Thread {
        HandlerThread saveThread;
        Looper mLooper;
        SaveHandler mySaveHandler;
        private Boolean dataRequested;

        /**
         * Reads 20 little-endian 16-bit error codes from bytes 0-39, and 20 more from bytes 40-79
         * when the payload has at least 80 bytes; bytes 0x34, 0x12 give 0x1234 = 4660. A payload
         * of 40 to 79 bytes yields only error1 to error20.
         */
        private void getErrorList(byte[] databuffer) {
            if (databuffer == null || databuffer.length < 40) {
                Log.w(TAG, "error list payload too short");
                return;
            }

            extras.putInt("error1", handleUnsigned(databuffer[0]) + handleUnsigned(databuffer[1])*256);
            extras.putInt("error2", handleUnsigned(databuffer[2]) + handleUnsigned(databuffer[3])*256);
            extras.putInt("error3", handleUnsigned(databuffer[4]) + handleUnsigned(databuffer[5])*256);
            extras.putInt("error4", handleUnsigned(databuffer[6]) + handleUnsigned(databuffer[7])*256);
            extras.putInt("error5", handleUnsigned(databuffer[8]) + handleUnsigned(databuffer[9])*256);
            extras.putInt("error6", handleUnsigned(databuffer[10]) + handleUnsigned(databuffer[11])*256);
            extras.putInt("error7", handleUnsigned(databuffer[12]) + handleUnsigned(databuffer[13])*256);
            extras.putInt("error8", handleUnsigned(databuffer[14]) + handleUnsigned(databuffer[15])*256);
            extras.putInt("error9", handleUnsigned(databuffer[16]) + handleUnsigned(databuffer[17])*256);
            extras.putInt("error10", handleUnsigned(databuffer[18]) + handleUnsigned(databuffer[19])*256);
            extras.putInt("error11", handleUnsigned(databuffer[20]) + handleUnsigned(databuffer[21])*256);
            extras.putInt("error12", handleUnsigned(databuffer[22]) + handleUnsigned(databuffer[23])*256);
            extras.putInt("error13", handleUnsigned(databuffer[24]) + handleUnsigned(databuffer[25])*256);
            extras.putInt("error14", handleUnsigned(databuffer[26]) + handleUnsigned(databuffer[27])*256);
            extras.putInt("error15", handleUnsigned(databuffer[28]) + handleUnsigned(databuffer[29])*256);
            extras.putInt("error16", handleUnsigned(databuffer[30]) + handleUnsigned(databuffer[31])*256);
            extras.putInt("error17", handleUnsigned(databuffer[32]) + handleUnsigned(databuffer[33])*256);
            extras.putInt("error18", handleUnsigned(databuffer[34]) + handleUnsigned(databuffer[35])*256);
            extras.putInt("error19", handleUnsigned(databuffer[36]) + handleUnsigned(databuffer[37])*256);
            extras.putInt("error20", handleUnsigned(databuffer[38]) + handleUnsigned(databuffer[39])*256);
            if (databuffer.length >= 80) {
                extras.putInt("error21", handleUnsigned(databuffer[40]) + handleUnsigned(databuffer[41])*256);
                extras.putInt("error22", handleUnsigned(databuffer[42]) + handleUnsigned(databuffer[43])*256);
                extras.putInt("error23", handleUnsigned(databuffer[44]) + handleUnsigned(databuffer[45])*256);
                extras.putInt("error24", handleUnsigned(databuffer[46]) + handleUnsigned(databuffer[47])*256);
                extras.putInt("error25", handleUnsigned(databuffer[48]) + handleUnsigned(databuffer[49])*256);
                extras.putInt("error26", handleUnsigned(databuffer[50]) + handleUnsigned(databuffer[51])*256);
                extras.putInt("error27", handleUnsigned(databuffer[52]) + handleUnsigned(databuffer[53])*256);
                extras.putInt("error28", handleUnsigned(databuffer[54]) + handleUnsigned(databuffer[55])*256);
                extras.putInt("error29", handleUnsigned(databuffer[56]) + handleUnsigned(databuffer[57])*256);
                extras.putInt("error30", handleUnsigned(databuffer[58]) + handleUnsigned(databuffer[59])*256);
                extras.putInt("error31", handleUnsigned(databuffer[60]) + handleUnsigned(databuffer[61])*256);
                extras.putInt("error32", handleUnsigned(databuffer[62]) + handleUnsigned(databuffer[63])*256);
                extras.putInt("error33", handleUnsigned(databuffer[64]) + handleUnsigned(databuffer[65])*256);
                extras.putInt("error34", handleUnsigned(databuffer[66]) + handleUnsigned(databuffer[67])*256);
                extras.putInt("error35", handleUnsigned(databuffer[68]) + handleUnsigned(databuffer[69])*256);
                extras.putInt("error36", handleUnsigned(databuffer[70]) + handleUnsigned(databuffer[71])*256);
                extras.putInt("error37", handleUnsigned(databuffer[72]) + handleUnsigned(databuffer[73])*256);
                extras.putInt("error38", handleUnsigned(databuffer[74]) + handleUnsigned(databuffer[75])*256);
                extras.putInt("error39", handleUnsigned(databuffer[76]) + handleUnsigned(databuffer[77])*256);
                extras.putInt("error40", handleUnsigned(databuffer[78]) + handleUnsigned(databuffer[79])*256);
            }
            mHandler.obtainMessage(Global.messageCode.ERRORLIST.ordinal(), -1, -1, extras).sendToTarget();
        }

        /**
         * Byte 0 is the result code and byte 1 the code content, each posted as an unsigned value
         * 0-255.
         */
        private void getLeasingCodeResult(byte[] databuffer) {
            if (databuffer == null || databuffer.length < 2) {
                Log.w(TAG, "leasing code payload too short");
                return;
            }
            extras.putInt("leasingCodeResultByte", handleUnsigned(databuffer[0]));
            extras.putInt("leasingContentofCodeByte", handleUnsigned(databuffer[1]));
            mHandler.obtainMessage(Global.messageCode.LEASING_CODE_RESULT.ordinal(), -1, -1, extras).sendToTarget();

        }

        private void getSettings(byte[] databuffer) {
            // The highest index read below is 82, so 83 bytes is the minimum; shorter payloads are
            // dropped without touching deviceSettings.
            if (databuffer == null || databuffer.length < 83) {
                Log.w(TAG, "settings payload too short");
                return;
            }
            String pidString;
            pidString = "";
            DecimalFormat format2Digits = new DecimalFormat("00");
            // bits 5-7 of byte 75 hold the upper bits of the pump number
            int pumpNo = (databuffer[75] & 0b00100000) << 3
                    | (databuffer[75] & 0b10000000) << 3
                    | (databuffer[75] & 0b01000000) << 3
                    | handleUnsigned(databuffer[50]);
            // Each mask bit of byte 75 moves up three places (bit 5 to 256, bit 6 to 512, bit 7 to
            // 1024) above byte 50, so the range is 0-2047; byte 75 = 0x20 and byte 50 = 5 give
            // 261.
            deviceSettings.setPumpNo(pumpNo);
            PumpDatabase pumpDatabase = PumpDatabases.getProfile(pumpNo);
            // Each byte is formatted as at least two decimal digits, so bytes 12, 3, 45, 6 give
            // "12034506" and pump id 12034506.
            pidString = format2Digits.format(databuffer[0]) + format2Digits.format(databuffer[1])
                    + format2Digits.format(databuffer[2]) + format2Digits.format(databuffer[3]);
            deviceSettings.setPumpId(Integer.parseInt(pidString));

            // Maps the raw rate code to an index 1-7; any unknown code falls back to 4, the same
            // as code 105.
            switch (handleUnsigned(databuffer[4])) {
                case 1:
                    deviceSettings.setSampleRateValue(1);
                    break;
                case 10:
                    deviceSettings.setSampleRateValue(2);
                    break;
                case 101:
                    deviceSettings.setSampleRateValue(3);
                    break;
                case 105:
                    deviceSettings.setSampleRateValue(4);
                    break;
                case 110:
                    deviceSettings.setSampleRateValue(5);
                    break;
                case 130:
                    deviceSettings.setSampleRateValue(6);
                    break;
                case 160:
                    deviceSettings.setSampleRateValue(7);
                    break;
                default:
                    deviceSettings.setSampleRateValue(4);
            }
            deviceSettings.setSpeedLimitFlag(databuffer[5] != 0);
            double speedLimitValue = handleUnsigned(databuffer[6]);
            // Without a profile the raw byte is stored unscaled.
            if (pumpDatabase != null) {
                if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {  //for PSK2
                    speedLimitValue /= 2;
                } else {
                    if (speedLimitValue < 0) {
                        speedLimitValue += 256.0;
                    }
                    if (speedLimitValue == 253) {
                        speedLimitValue = 255;
                    }
                    double minSpeedValue = pumpDatabase.getMinSetSpeed();
                    double maxSpeedValue = pumpDatabase.getMaxSpeed();
                    // Scales 0-255 onto min..max set speed and truncates, e.g. raw 128 with min
                    // 1000 and max 3000 gives 2003; 253 is read as 255 so it reaches the maximum.
                    speedLimitValue = Math.min((int) (speedLimitValue / 255 * (maxSpeedValue - minSpeedValue) + minSpeedValue), maxSpeedValue);
                    speedLimitValue = Math.max(speedLimitValue, minSpeedValue);
                }
            }

            deviceSettings.setSpeedLimitValue(speedLimitValue);

            deviceSettings.setCountdownTimerFlag(databuffer[7] != 0);
            deviceSettings.setDMSoftwareVersion(handleUnsigned(databuffer[12])
                    + "." + handleUnsigned(databuffer[13]));
            // Byte 14 is the year after 2000, so a clock earlier than 2013 is flagged as corrupt.
            if (handleUnsigned(databuffer[14]) < 13) {
                extras.putBoolean("time_corrupt", true);
            } else {
                extras.putBoolean("time_corrupt", false);
            }

            // A nonzero pump number with no matching profile is reset to 0; pump number 0 without
            // a profile is not flagged.
            if (pumpDatabase == null && pumpNo != 0) {
                deviceSettings.setPumpNo(0);
                extras.putBoolean("pump_settings_corrupt", true);
            } else {
                extras.putBoolean("pump_settings_corrupt", false);
            }

            // GregorianCalendar months are zero-based and byte 15 is passed unchanged, while byte
            // 16 gets +1, so the device sends both month and day zero-based; the phone's default
            // time zone applies.
            Calendar cal = new GregorianCalendar(handleUnsigned(databuffer[14]) + 2000, handleUnsigned(databuffer[15]), handleUnsigned(databuffer[16]) + 1, handleUnsigned(databuffer[17]), handleUnsigned(databuffer[18]), handleUnsigned(databuffer[19]));
            Date date = new Date();
            // Positive when the device clock is ahead of the phone, in whole seconds.
            int diff = (int) TimeUnit.MILLISECONDS.toSeconds(cal.getTime().getTime() - date.getTime());
            extras.putInt("timeDifference", diff);

            pidString = "";
            // Bytes 20-49 hold up to 30 name characters; zero bytes are skipped wherever they
            // occur, and an all-zero field keeps the previous name.
            for (int i = 20; i <= 49; i++) {
                byte pidByte = databuffer[i];
                if (pidByte == 0) {
                    continue;
                }
                pidString += (char) pidByte;
            }

            if (!pidString.equals("")) {
                deviceSettings.setPumpName(pidString);
            }

            // Two base-100 digits: bytes 1 and 25 give 125.
            deviceSettings.setTDHValue(handleUnsigned(databuffer[51]) * 100 + handleUnsigned(databuffer[52]));
            deviceSettings.setCableLengthValue(handleUnsigned(databuffer[53]) * 100 + handleUnsigned(databuffer[54]));
            if (handleUnsigned(databuffer[55]) == 253) {
                deviceSettings.setCableSizeValue(336);
            } else {
                deviceSettings.setCableSizeValue(handleUnsigned(databuffer[55]));
            }
            deviceSettings.setFlowMeterFlag(databuffer[56] != 0);
            // Four base-100 digits, least significant first, each clamped to 0-99: bytes 5, 0, 1,
            // 0 give 10005.
            deviceSettings.setFlowMeterRange(Math.max(Math.min((handleUnsigned(databuffer[57])),99),0) + Math.max(Math.min((handleUnsigned(databuffer[58])),99),0) * 100 + Math.max(Math.min((handleUnsigned(databuffer[59])),99),0) * 10000 + Math.max(Math.min((handleUnsigned(databuffer[60])),99),0) * 1000000);
            // The comparison uses the decimal value of the "major.minor" string built from bytes
            // 12 and 13.
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 1.45) {
                deviceSettings.setPressureSensorFlag(databuffer[61] != 0);
                deviceSettings.setDMAnalogInput1Range(handleUnsigned(databuffer[62]));
            } else {
                // With the top bit set, bit 14 is the pressure sensor flag and the low 14 bits are
                // the range in tenths; bytes 0xC0, 0x64 give 49252, minus 32768 is 16484, so the
                // flag is true and the range is 100 / 10 = 10.
                double analogRangeOld = handleUnsigned(databuffer[61]) * 256 + handleUnsigned(databuffer[62]);

                if (analogRangeOld < 32768) {
                    deviceSettings.setPressureSensorFlag(databuffer[61] != 0);
                    deviceSettings.setDMAnalogInput1Range(handleUnsigned(databuffer[62]));

                } else {
                    analogRangeOld -= 32768;
                    if (analogRangeOld < 16384) {
                        deviceSettings.setDMAnalogInput1Range(analogRangeOld / 10);
                        deviceSettings.setPressureSensorFlag(false);
                    } else {
                        deviceSettings.setDMAnalogInput1Range((analogRangeOld - 16384) / 10);
                        deviceSettings.setPressureSensorFlag(true);
                    }
                }


            }


            deviceSettings.setMotorCharacteristicType(handleUnsigned(databuffer[80]));
            // Big-endian with a bias of 1000: bytes 0x03, 0xE8 give an offset of 0.
            deviceSettings.setDMAnalogInput1Offset(handleUnsigned(databuffer[81]) * 256.0 + handleUnsigned(databuffer[82]) - 1000.0);
            // These defaults remain for firmware below 1.13, which does not send bytes 64-66.
            deviceSettings.setSunswitchLimitValue1(0);
            deviceSettings.setPumpSoftwareVersion("0.00");
            deviceSettings.setPumpOffFlag(false);
            deviceSettings.setPressureTDHOverrideFlag(false);
            deviceSettings.setFlowMeterSwapUnitFlag(false);
            if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) >= 1.13) {
                deviceSettings.setSunswitchLimitValue1(handleUnsigned(databuffer[64]) * 10);
                deviceSettings.setPumpSoftwareVersion(handleUnsigned(databuffer[65]) + "." + handleUnsigned(databuffer[66]));
            }
            byte databyte;
            // Byte 67 holds eight flags, bit 0 first; shifting one place per flag keeps the setter
            // order tied to the bit order, so a new flag must go in at its own bit position.
            databyte = databuffer[67];
            deviceSettings.setPumpOffFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setPressureTDHOverrideFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setFlowMeterSwapUnitFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setPressureWLMFlag((databyte & 0b00000001) != 0);

            databyte >>= 1;
            deviceSettings.setSmartPSUPermanentlyOnFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setSmartPSUSunControlFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setSmartPSUTimerControlFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setPressureInputControl1Flag((databyte & 0b00000001) != 0);
            // Half-unit steps: raw 7 gives 3.5.
            deviceSettings.setPressureInputControl1Value1(handleUnsigned(databuffer[68]) / 2.0);
            deviceSettings.setPressureInputControl1Value2(handleUnsigned(databuffer[69]) / 2.0);
            deviceSettings.setSunswitchLimitValue2(handleUnsigned(databuffer[70]) * 10);
            // First byte times 60 plus second byte: 2 and 30 give 150.
            deviceSettings.setSmartPSURunningValue(handleUnsigned(databuffer[71]) * 60 + handleUnsigned(databuffer[72]));
            deviceSettings.setSmartPSUStopValue(handleUnsigned(databuffer[73]) * 60 + handleUnsigned(databuffer[74]));
            // Bits 0-4 of byte 75 are flags; bits 5-7 were already used for the pump number.
            databyte = databuffer[75];
            deviceSettings.setClockTimerFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            if ((databyte & 0b00000001) != 0) {
                deviceSettings.setSunswitchSettings(1);
            } else {
                deviceSettings.setSunswitchSettings(0);
            }
            databyte >>= 1;
            deviceSettings.setPressureSwitchControl1Flag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setTankFullDelayFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setBatteryModeFlag((databyte & 0b00000001) != 0);

            deviceSettings.setCountdownTimerFlag(databuffer[7] != 0);
            // The clock timer takes precedence over the countdown timer; when neither is set, the
            // timer values keep what they held before.
            if (deviceSettings.isClockTimerFlag()) {
                deviceSettings.setTimerOnValue(handleUnsigned(databuffer[76]) * 60 + handleUnsigned(databuffer[77]));
                deviceSettings.setTimerOffValue(handleUnsigned(databuffer[78]) * 60 + handleUnsigned(databuffer[79]));
            } else if (deviceSettings.isCountdownTimerFlag()) {
                deviceSettings.setTimerOnValue(handleUnsigned(databuffer[8]) * 60 + handleUnsigned(databuffer[9]));
                deviceSettings.setTimerOffValue(handleUnsigned(databuffer[10]) * 60 + handleUnsigned(databuffer[11]));
            }


            getParams();

            // The save thread and handler are created once, before requestData, and only for a
            // known pump that is not synchronizing time; dataRequested stops later settings
            // messages from repeating this.
            if (deviceSettings.getPumpNo() != 0) {
                if (extras.getBoolean("synchronizeTime") == false) {
                    if (dataRequested == false) {
                        saveThread = new HandlerThread("mySaveThread");
                        saveThread.start();
                        mLooper = saveThread.getLooper();
                        mySaveHandler = new SaveHandler(mLooper);
                        requestData();
                        dataRequested = true;

                    }

                }

            }

            // The same extras Bundle is sent every time, so keys written by the other handlers
            // stay in it.
            mHandler.obtainMessage(Global.messageCode.SETTINGS.ordinal(), -1, -1, extras).sendToTarget();
            Log.i(TAG, "receive settings: " + extras.toString());
        }
    }

}
