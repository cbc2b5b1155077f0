package com.torvifen.activities;
import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolInputStreamV2;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Bluetooth extends Service {

    private static final String TAG;

    private static int deviceClass;
    private ProtocolInputStreamV2 protocolInputStreamV2;
    private ProtocolOutputStreamV2 protocolOutputStreamV2;

    private DeviceSettings deviceSettings;
    private Handler mHandler;
    private Bundle extras;
    private SharedPreferencesHelper sharedPreferencesHelper;

    // Parses incoming device messages, handles the password check and reports settings,
    // running time and communication values
    private class DataThread extends Thread {
        Looper mLooper;
        SaveHandler mySaveHandler;
        private Double[] flowCoefficients;

        private Boolean dataRequested;
        HandlerThread saveThread;

        private void requestSettings() {

            Log.i(TAG, "requestSettings: ");
            // REQUEST SETTINGS FOR DEVICE
            try {
                protocolOutputStreamV2 = ProtocolOutputStreamV2.getInstance();
                // Only device classes 3 and 4 get a settings request. Other classes send nothing.
                switch (deviceSettings.getDeviceClass()) {
                    case 3:
                        protocolOutputStreamV2.sendShortMessageBluetooth(26);
                        break;
                    case 4:
                        protocolOutputStreamV2.sendShortMessageBluetooth(69);
                        break;
                    default:
                        break;
                }
                Log.i(TAG, "Request for settings message is sent");
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            new ProtocolInputStreamV2(extras);
        }

        private double flowCalcManually (double vi, double astd, double b, double eps){

            double flowMatrix;
            double flowMatrix2;
            double CORR = 1;
            double ETA_L = 1;

            // HR, AHR, AHRE, HRE, SHRE and BOOST pumps use exponential fits with an optional parabolic correction
            PumpDatabase ips = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            if (ips != null) {
                if ((ips.getPumpType().equals("HR") ||
                        ips.getPumpType().equals("AHR") ||
                        ips.getPumpType().equals("AHRE") ||
                        ips.getPumpType().equals("HRE") ||
                        ips.getPumpType().equals("SHRE") ||
                        ips.getPumpType().equals("BOOST"))) {
                    // The exponential fit is negated, so the ETA_L^2 term of these pump types
                    // subtracts from the flow.
                    flowMatrix = -flowCoefficients[Global.coefficients.A_NQ.ordinal()] * Math.pow(flowCoefficients[Global.coefficients.A_MQ.ordinal()], vi);
                    flowMatrix2 = flowCoefficients[Global.coefficients.B_NQ.ordinal()] * Math.pow(flowCoefficients[Global.coefficients.B_MQ.ordinal()], vi);


                    // CORR stays 1 unless CORR_FACTOR is non-zero. The parabola is then 1 + A*vi^2
                    // + B*vi + C.
                    if (flowCoefficients[Global.coefficients.CORR_FACTOR.ordinal()] != 0) {
                        CORR = flowCoefficients[Global.coefficients.PARABOL_A.ordinal()] * Math.pow(vi, 2) + 1
                                + flowCoefficients[Global.coefficients.PARABOL_B.ordinal()] * vi
                                + flowCoefficients[Global.coefficients.PARABOL_C.ordinal()];
                    }

                } else {
                    flowMatrix = (flowCoefficients[Global.coefficients.A_MQ.ordinal()] * vi) + flowCoefficients[Global.coefficients.A_NQ.ordinal()];
                    flowMatrix2 = (flowCoefficients[Global.coefficients.B_MQ.ordinal()] * vi) + flowCoefficients[Global.coefficients.B_NQ.ordinal()];
                }
            } else {
                flowMatrix = 0;
                flowMatrix2 = 0;
            }
            // Effective lift factor: b scaled by astd and reduced by eps percent. For example, b =
            // 2, astd = 0.5 and eps = 10 give 2 * 0.5 * 0.9 = 0.9.
            ETA_L = b * astd * (1- (eps/100));
            // The quadratic terms plus the linear C term, minus the decaying D term, are scaled by
            // CORR. Negative results are clamped to 0. With no pump profile only the C and D terms
            // remain.
            return Math.max(((flowMatrix * Math.pow(ETA_L,2)) + (flowMatrix2 * ETA_L) +  (flowCoefficients[Global.coefficients.C_MQ.ordinal()] * vi + flowCoefficients[Global.coefficients.C_NQ.ordinal()]) - (flowCoefficients[Global.coefficients.D_NQ.ordinal()] * Math.pow(flowCoefficients[Global.coefficients.D_MQ.ordinal()],vi) * Math.exp(-flowCoefficients[Global.coefficients.CORR_FACTOR.ordinal()]*ETA_L))) * CORR, 0);
        }


        private void getDMInstallationSettings(byte[] byteData) {
            //When the device is a DM
            protocolInputStreamV2 = ProtocolInputStreamV2.getInstance();
            protocolInputStreamV2.setDMInstallationSettings(byteData);

            // This local bundle hides the field extras. The SETTINGS message below carries the
            // protocol stream's bundle.
            Bundle extras = protocolInputStreamV2.getExtras();
            getParams();

            // Versions are compared as decimals, not as dotted parts. "4.2" parses to 4.2, which
            // is below 4.3 and above 4.16, so it gets PASSWORD_NOT_READY. A non-numeric version
            // throws NumberFormatException, which is not caught here.
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.3) {       //version check : handling if Password is available / available and not activated

                // This branch passes the raw packet, not the bundle, so the receiver can run the
                // password step itself.
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_DIALOG.ordinal(), -1, byteData).sendToTarget();

            } else if (checkPasswordDialog()) {
                if( Double.parseDouble(deviceSettings.getDMSoftwareVersion())  > 4.16){
                    mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_NOT_READY.ordinal(), -1, extras.getBoolean("time_corrupt")).sendToTarget();
                }else{
                    mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_DEACTIVE.ordinal(), -1, null).sendToTarget();
                }
            } else {
                mHandler.obtainMessage(Global.messageCode.SETTINGS.ordinal(), -1, -1, extras).sendToTarget();


                // Process Data for saving if pump is known
                if (deviceSettings.getPumpNo() != 0 && (!extras.getBoolean("synchronizeTime")) && !dataRequested) {
                    saveThread = new HandlerThread("mySaveThread");
                    // The thread must be started before getLooper(). On a thread that is not
                    // alive, it returns null.
                    saveThread.start();

                    mLooper = saveThread.getLooper();
                    mySaveHandler = new SaveHandler(mLooper);

                    // build a timestamp for everything at the moment of the request
                    buildTimestamp();
                    try {
                        protocolOutputStreamV2.sendShortMessageBluetooth(23);

                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                    dataRequested = true;
                }
            }
        }

        private void getPS2InstallationSettings(byte[] byteData) {
            //When the device is an PS2
            protocolInputStreamV2 = ProtocolInputStreamV2.getInstance();
            protocolInputStreamV2.setPS2InstallationSettings(byteData);

            Bundle extras = protocolInputStreamV2.getExtras();
            getParams();

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.41) {
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_DIALOG.ordinal(), -1, byteData).sendToTarget();

            } else if (checkPasswordDialog()) {
                // Unlike the DM path, older PS2 versions have no PASSWORD_DEACTIVE case.
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_NOT_READY.ordinal(), -1, extras.getBoolean("time_corrupt")).sendToTarget();
            } else {

                mHandler.obtainMessage(Global.messageCode.SETTINGS.ordinal(), -1, -1, extras).sendToTarget();

                // Process Data for saving if pump is known
                if (deviceSettings.getPumpNo() != 0 && !extras.getBoolean("synchronizeTime") && !dataRequested) {
                    saveThread = new HandlerThread("mySaveThread");
                    saveThread.start();

                    mLooper = saveThread.getLooper();
                    mySaveHandler = new SaveHandler(mLooper);

                    // build a timestamp for everything at the moment of the request
                    buildTimestamp();
                    try {
                        protocolOutputStreamV2.sendShortMessageBluetooth(73);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                    dataRequested = true;
                }
            }
        }

        private void getRunningTimeData(byte[] bData){

            // Bytes 5..8 and 9..12 are little-endian IEEE floats.
            byte[] error = {bData[5], bData[6], bData[7], bData[8]};
            extras.putFloat("actualPidError", ByteBuffer.wrap(error).order(ByteOrder.LITTLE_ENDIAN).getFloat());
            byte[] errorSum = {bData[9], bData[10], bData[11], bData[12]};
            extras.putFloat("actualPidErrorSum", ByteBuffer.wrap(errorSum).order(ByteOrder.LITTLE_ENDIAN).getFloat());
            // This byte is signed, so the output ranges from -12.8 to 12.7. For example, raw -5
            // gives -0.5. The packet needs at least 14 bytes.
            extras.putDouble("actualPidOutput", bData[13] / 10d);
            mHandler.obtainMessage(Global.messageCode.RUNNING_TIME_MESSAGE.ordinal(), -1, -1, extras).sendToTarget();
        }
        private void getFeedback(byte[] byteData) {
            //Pkg Feedback
            if (byteData[0] == 6 && (byteData[2] == 2 || byteData[2] == 71)) {
                Log.i(TAG, "Ping device successfully");
                // Key bytes 5..8 are stored before the settings request is sent.
                byte[] key = {byteData[5], byteData[6], byteData[7], byteData[8]};
                deviceSettings.setKeyId(key);
                requestSettings();                                                          // Request system setting now

            } else if (byteData[0] == 6 && byteData[2] == 5) {
                Log.i(TAG, "Received program DM V2 feedback");
                mHandler.obtainMessage(Global.messageCode.PUMP_STOP_READY.ordinal(), -1, -1, extras).sendToTarget();

            } else if (byteData[0] == 6 && byteData[2] == 9) {
                Log.i(TAG, "Received program PS2 feedback");
                mHandler.obtainMessage(Global.messageCode.PUMP_STOP_READY.ordinal(), -1, -1, extras).sendToTarget();
            }
        }

        private void getPWInformation(byte[] byteData) {

            // True on three paths: no password with no dialog, a matching password, or an active
            // password with no dialog.
            boolean pressCancel = false;                                                  // true when the connection may go on to the settings

            // byte 1 tells whether the password is activated on the device
            if (byteData[1] == 0x00) {
                deviceSettings.setPasswordActiveFlag(false);
                if (checkPasswordDialog()) {
                    mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_DEACTIVE.ordinal(), -1, null).sendToTarget();
                } else {
                    pressCancel = true;
                }

            } else {
                deviceSettings.setPasswordActiveFlag(true);

                if(checkPasswordDialog()){
                    //password compare
                    String cancelledPasswordText = sharedPreferencesHelper.getString("settings_pump_pw", "");
                    // The stored password is padded with zero bytes to the 31-byte field.
                    // Characters past 31 are dropped, and each char keeps only its low 8 bits.
                    byte[] password = new byte[31];
                    //fill byte array password with information
                    for (int i = 0; i < 31; i++) {
                        if(i<cancelledPasswordText.length()){
                            password[i] = (byte)cancelledPasswordText.charAt(i);
                        }else {
                            password[i] = 0x00;
                        }
                    }

                    //compare password with information from pump
                    boolean requestDataCorrect = true;
                    // Compares against byteData[2..32], so the packet must hold at least 33 bytes.
                    // Stops at the first differing byte.
                    for (int i = 0; i < 31; i++) {
                        //compare every single element
                        if (!(password[i] == byteData[2 + i])) {         //compare password input with password from pump
                            requestDataCorrect = false;
                            break;
                        }
                    }
                    //if all elements equal true is correct password
                    if (requestDataCorrect) {
                        mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_CORRECT.ordinal(), -1, null).sendToTarget();
                        pressCancel = true;
                    } else {
                        mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.REFUSED.ordinal(), -1, null).sendToTarget();
                    }

                } else {
                    mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_CORRECT.ordinal(), -1, null).sendToTarget();
                    pressCancel = true;
                }

            }

            if (pressCancel) {
                // sucessful connection : show information build up the settings menu
                mHandler.obtainMessage(Global.messageCode.SETTINGS.ordinal(), -1, -1, extras).sendToTarget();

                // check if pump is known (Pump No !=0 )
                if (deviceSettings.getPumpNo() != 0 && !extras.getBoolean("synchronizeTime") && !dataRequested) {
                    // Save Data if pump is known
                    saveThread = new HandlerThread("mySaveThread");
                    saveThread.start();
                    mLooper = saveThread.getLooper();
                    mySaveHandler = new SaveHandler(mLooper);                  // Instanz Handler  (mit Looper Parameter)

                    // build a timestamp for everything at the moment of the request
                    buildTimestamp();


                    //// SEND NECESSARY INFORMATION to DEVICE////
                    if (deviceSettings.getDeviceClass() == 3) {                              // request variables for DM
                        try {
                            protocolOutputStreamV2.sendShortMessageBluetooth(23);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                        }
                    } else if (deviceSettings.getDeviceClass() == 4) {                      // request variable for PS2
                        try {
                            protocolOutputStreamV2.sendShortMessageBluetooth(73);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                        }
                    }
                    // This is set even when the device class is neither 3 nor 4 and no request was
                    // sent.
                    dataRequested = true;

                }
            }
        }

        private void getCommActual(byte[] byteData) {

            int batteryPercent;

            // Protocol versions 0 and 1 use the older layout, which reads up to byteData[19].
            // Later versions use another layout and read up to byteData[13].
            if(deviceSettings.getProtocolVersion()==0 || deviceSettings.getProtocolVersion() == 1) {
                // Raw bytes are read unsigned (0..255) and scaled. For example, 235 becomes 23.5
                // V.
                extras.putDouble("commActualOpenCircuitVoltage", SecurityUtils.handleUnsigned(byteData[0]).intValue() / 10d);
                extras.putDouble("commActualInputVoltage", SecurityUtils.handleUnsigned(byteData[1]).intValue() / 10d);
                // Current is in hundredths, so raw 150 gives 1.50.
                extras.putDouble("commActualShortCircuitCurrent", SecurityUtils.handleUnsigned(byteData[2]).intValue() / 100d);
                extras.putInt("commActualBatteryStatus", SecurityUtils.handleUnsigned(byteData[3]));
                // Temperature is stored with a +40 offset, which covers -40 to 215.
                extras.putInt("commActualDeviceTemperature", SecurityUtils.handleUnsigned(byteData[4]).intValue() - 40);
                extras.putDouble("commActualDischargeVoltage", SecurityUtils.handleUnsigned(byteData[5]).intValue() / 10d);
                extras.putDouble("commActualChargeVoltage", SecurityUtils.handleUnsigned(byteData[6]).intValue() / 10d);
                // Irradiation is in steps of 10, so raw 100 gives 1000.
                extras.putInt("commActualIrradiation", SecurityUtils.handleUnsigned(byteData[7]).intValue() * 10);
                extras.putDouble("commActualSampleCounter1", SecurityUtils.handleUnsigned(byteData[10]).intValue());
                extras.putDouble("commActualSampleCounter2", SecurityUtils.handleUnsigned(byteData[11]).intValue());

                extras.putInt("commAcutualRSSIBT1", SecurityUtils.handleUnsigned(byteData[12]));
                extras.putInt("commAcutualRSSIBT2", SecurityUtils.handleUnsigned(byteData[13]));
                extras.putInt("commAcutualRSSIBT3", SecurityUtils.handleUnsigned(byteData[14]));
                extras.putInt("commAcutualRSSIBT4", SecurityUtils.handleUnsigned(byteData[15]));
                extras.putInt("commAcutualRSSIBT5", SecurityUtils.handleUnsigned(byteData[16]));
                extras.putInt("commAcutualRSSIBT6", SecurityUtils.handleUnsigned(byteData[17]));
                extras.putInt("commAcutualRSSIBT7", SecurityUtils.handleUnsigned(byteData[18]));
                extras.putInt("commAcutualRSSIBT8", SecurityUtils.handleUnsigned(byteData[19]));
            } else {
                extras.putDouble("commActualOpenCircuitVoltage", SecurityUtils.handleUnsigned(byteData[5]).intValue() / 10d);
                extras.putDouble("commActualInputVoltage", SecurityUtils.handleUnsigned(byteData[6]).intValue() / 10d);
                extras.putDouble("commActualShortCircuitCurrent", SecurityUtils.handleUnsigned(byteData[9]).intValue() / 100d);
                extras.putInt("commActualDeviceTemperature", SecurityUtils.handleUnsigned(byteData[11]).intValue() - 40);

                // Calculate battery charge status
                if (SecurityUtils.handleUnsigned(byteData[7]).intValue() < 118) {
                    batteryPercent = 0;
                } else {
                    batteryPercent = (SecurityUtils.handleUnsigned(byteData[7]).intValue() - 118) * 10;
                    if (batteryPercent >= 100) {
                        batteryPercent = 100;
                    }
                }
                extras.putInt("commActualBatteryStatus", batteryPercent);
                extras.putDouble("commActualDischargeVoltage", SecurityUtils.handleUnsigned(byteData[7]).intValue());
                extras.putDouble("commActualChargeVoltage", SecurityUtils.handleUnsigned(byteData[8]).intValue() / 10d);
                extras.putInt("commActualIrradiation", SecurityUtils.handleUnsigned(byteData[10]).intValue() * 10);
                extras.putDouble("commActualSampleCounter1", SecurityUtils.handleUnsigned(byteData[13]).intValue());
                extras.putDouble("commActualSampleCounter2", SecurityUtils.handleUnsigned(byteData[12]).intValue());
            }


            // One bundle is reused for every update, so keys from earlier packets stay in it until
            // they are overwritten.
            mHandler.obtainMessage(Global.messageCode.COMM_ACTUAL.ordinal(), -1, -1, extras).sendToTarget();
        }
    }
}
