/*
 * Keeps device settings in process-wide static state: a protocol version, a key id byte array and
 * an Android Bundle of named values. Every accessor is an instance method, yet each one reads or
 * writes the static fields, so the eager singleton from getInstance and every object built with
 * either constructor see the same data. The Bundle constructor has to run before most accessors
 * are used, because the singleton is built with the empty constructor, which leaves the bundle
 * null. Each setter puts one typed entry under a fixed string key, and its getter reads that key
 * back, returning a default when the key is absent. A few accessors check for a null bundle first:
 * some end the process, and the password pair return false or skip the write.
 */
package com.torvifen.pump.messages;

import android.os.Bundle;
import android.util.Log;

/**
 * Each value type goes through the matching Bundle put and get pair (int, double, float, boolean,
 * String). Reading a key as a different type from the one it was written with gives that getter's
 * default, so a setter and its getter must agree on both key and type.
 */
public class DeviceSettings {
    /**
     * getSimpleName gives the bare class name, which the logging setters use as their tag.
     */
    private final static String TAG = DeviceSettings.class.getSimpleName();

    /**
     * Volatile, so a write made through any instance on one thread is seen by reads on other
     * threads. It lives outside the bundle, so swapping bundles through the Bundle constructor
     * leaves it unchanged.
     */
    private static volatile int protocolVersion;
    /**
     * Shared by all instances and kept outside the bundle, so it also survives a bundle swap. It
     * stays null until setKeyId runs.
     */
    private static byte[] keyId;
    /**
     * Backing store for nearly every setting. It is null until the Bundle constructor runs. A
     * later call of that constructor installs a new bundle for every instance, and values put into
     * the old bundle are no longer read.
     */
    private static Bundle extras;
    /**
     * Built eagerly with the no-argument constructor during class initialisation, so creating it
     * never sets the bundle.
     */
    private static final DeviceSettings INSTANCE = new DeviceSettings();

    /**
     * Writes the static field, so this constructor initialises the bundle for all instances,
     * INSTANCE included. Passing null puts the class back in the state where unguarded accessors
     * throw NullPointerException.
     */
    public DeviceSettings(Bundle extrasBundle) {
        extras = extrasBundle;
    }

    /**
     * Returns the live bundle rather than a copy, so entries put into it are read back by the
     * getters here. It returns null before the Bundle constructor has run.
     */
    public Bundle getDeviceSettingBundle() {
        return extras;
    }

    /**
     * Leaves all static state untouched. Objects made this way read whatever bundle the most
     * recent Bundle constructor call installed.
     */
    public DeviceSettings() {

    }

    /**
     * Returns the same object on every call. Its bundle accessors work only after some code has
     * called the Bundle constructor, because building INSTANCE does not set the bundle.
     */
    public static DeviceSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0 until setProtocolVersion is called, since that is the default value of an unset
     * static int.
     */
    public int getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Writes the static field through an instance method, so a value set on one instance is
     * returned by getProtocolVersion on every other instance.
     */
    public void setProtocolVersion(int protocolVersion) {
        DeviceSettings.protocolVersion = protocolVersion;
    }

    /**
     * Returns the exact array object that was stored, or null if setKeyId has never run.
     */
    public byte[] getkeyId() {
        return keyId;
    }

    /**
     * Stores the caller's array reference itself, so later changes the caller makes to that array
     * show up through getkeyId.
     */
    public void setKeyId(byte[] keyId) {
        DeviceSettings.keyId = keyId;
    }

    /**
     * No method in this class writes BTMacAddress, so the value must come in with the
     * constructor's bundle or be put there through getDeviceSettingBundle. getString returns null
     * when the key is absent. This getter, like every accessor without a null check, requires a
     * non-null bundle; otherwise the call throws NullPointerException.
     */
    public String getBluetoothMacAddress() {
        return extras.getString("BTMacAddress");
    }

    /**
     * getInt without a default returns 0 for an absent key, so a stored id of 0 looks the same as
     * an id that was never set.
     */
    public int getPumpId() {
        return extras.getInt("pumpId");
    }

    public void setPumpId(int pumpId) {
        extras.putInt("pumpId", pumpId);
    }

    /**
     * If the bundle is null, closeApp ends the process before any read. Otherwise it returns
     * deviceClass, which is 0 when absent.
     */
    public int getDeviceClass() {
        if (extras == null) {
            closeApp();
        }
        return extras.getInt("deviceClass");
    }

    public void setDeviceClass(int deviceClass) {
        extras.putInt("deviceClass", deviceClass);
    }

    /**
     * Uses the same null guard as getDeviceClass. It returns null when pumpName has never been
     * put.
     */
    public String getPumpName() {
        if (extras == null) {
            closeApp();
        }
        return extras.getString("pumpName");
    }

    /**
     * Guards the write with closeApp when the bundle is null; most setters further down have no
     * such check.
     */
    public void setPumpName(String pumpName) {
        if (extras == null) {
            closeApp();
        }
        extras.putString("pumpName", pumpName);
    }

    /**
     * Guarded the same way. It returns 0 when pumpNo is absent.
     */
    public int getPumpNo() {
        if (extras == null) {
            closeApp();
        }
        return extras.getInt("pumpNo");
    }

    /**
     * pumpNo is a different key from pumpId, so the two values are stored and read independently
     * of each other.
     */
    public void setPumpNo(int pumpNo) {
        if (extras == null) {
            closeApp();
        }
        extras.putInt("pumpNo", pumpNo);
    }

    /**
     * Passes the app's own pid to killProcess, ending the current process. The guarded accessors
     * call it instead of touching a null bundle.
     */
    private void closeApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Writes the key DMHardwareVersion. Bundle keys are case-sensitive, so anything reading it
     * through getDeviceSettingBundle must use this exact spelling.
     */
    public void setDMHardwareVersion(String dmVersion) {
        extras.putString("DMHardwareVersion", dmVersion);
    }

    /**
     * Reads the key written by setDMSoftwareVersion and returns null if it was never set.
     */
    public String getDMSoftwareVersion() {
        return extras.getString("DMSoftwareVersion");
    }

    public void setDMSoftwareVersion(String dmVersion) {
        extras.putString("DMSoftwareVersion", dmVersion);
    }

    public String getPumpHardwareVersion() {
        return extras.getString("pumpHardwareVersion");
    }

    /**
     * Logs the incoming value before storing it, so each hardware version received appears in the
     * log even if it is overwritten later.
     */
    public void setPumpHardwareVersion(String pumpVersion) {
        Log.i(TAG, "setPumpHardwareVersion: pumpHardwareVersion: " + pumpVersion);
        extras.putString("pumpHardwareVersion", pumpVersion);
    }

    public String getPumpSoftwareVersion() {
        return extras.getString("pumpSoftwareVersion");
    }

    public void setPumpSoftwareVersion(String pumpVersion) {
        extras.putString("pumpSoftwareVersion", pumpVersion);
    }

    /**
     * The two smartPSU version setters store strings under their own keys, separate from the pump
     * and DM version keys.
     */
    public void setSmartPSUHardwareVersion(String smartPSUVersion) {
        extras.putString("smartPSUHardwareVersion", smartPSUVersion);
    }

    public void setSmartPSUSoftwareVersion(String smartPSUVersion) {
        extras.putString("smartPSUSoftwareVersion", smartPSUVersion);
    }

    /**
     * Uses no explicit default, so an absent key reads as 0.
     */
    public int getSampleRateValue() {
        return extras.getInt("sampleRateValue");
    }

    public void setSampleRateValue(int sampleRateValue) {
        extras.putInt("sampleRateValue", sampleRateValue);
    }

    public int getCableLengthValue() {
        return extras.getInt("cableLengthValue");
    }

    public void setCableLengthValue(int cableLengthValue) {
        extras.putInt("cableLengthValue", cableLengthValue);
    }

    public int getCableSizeValue() {
        return extras.getInt("cableSizeValue");
    }

    public void setCableSizeValue(int cableSizeValue) {
        extras.putInt("cableSizeValue", cableSizeValue);
    }

    /**
     * getBoolean without a default returns false for an absent key, which matches the explicit
     * false defaults used by the later flags.
     */
    public boolean isSpeedLimitFlag() {
        return extras.getBoolean("speedLimitFlag");
    }

    public void setSpeedLimitFlag(boolean speedLimitFlag) {
        extras.putBoolean("speedLimitFlag", speedLimitFlag);
    }

    public boolean isPumpOffFlag() {
        return extras.getBoolean("pumpOffFlag");
    }

    public void setPumpOffFlag(boolean PumpOff) {
        extras.putBoolean("pumpOffFlag", PumpOff);
    }

    public boolean isBatteryModeFlag() {
        return extras.getBoolean("batteryModeFlag", false);
    }

    public void setBatteryModeFlag(boolean batteryModeFlag) {
        extras.putBoolean("batteryModeFlag", batteryModeFlag);
    }

    public boolean isTankFullDelayFlag() {
        return extras.getBoolean("tankFullDelayFlag", false);
    }

    public void setTankFullDelayFlag(boolean tankFullDelayFlag) {
        extras.putBoolean("tankFullDelayFlag", tankFullDelayFlag);
    }

    public boolean isCountdownTimerFlag() {
        return extras.getBoolean("countdownTimerFlag", false);
    }

    public void setCountdownTimerFlag(boolean timerFlag) {
        extras.putBoolean("countdownTimerFlag", timerFlag);
    }

    public boolean isClockTimerFlag() {
        return extras.getBoolean("clockTimerFlag", false);
    }

    public void setClockTimerFlag(boolean clockTimerFlag) {
        extras.putBoolean("clockTimerFlag", clockTimerFlag);
    }

    /**
     * Returns 0 when unset. The off value below is stored under its own key, so the two timer
     * values can be set independently.
     */
    public int getTimerOnValue() {
        return extras.getInt("timerOnValue");
    }

    public void setTimerOnValue(int timerOnValue) {
        extras.putInt("timerOnValue", timerOnValue);
    }

    public int getTimerOffValue() {
        return extras.getInt("timerOffValue");
    }

    public void setTimerOffValue(int timerOffValue) {
        extras.putInt("timerOffValue", timerOffValue);
    }

    /**
     * The explicit default of 0 matches what getInt would return without one.
     */
    public int getSunswitchSettings() {
        return extras.getInt("sunswitchSettings", 0);
    }

    public void setSunswitchSettings(int sunswitchSettings) {
        extras.putInt("sunswitchSettings", sunswitchSettings);
    }

    public int getSunswitchLimitValue1() {
        return extras.getInt("sunswitchLimitValue1");
    }

    public void setSunswitchLimitValue1(int limitValue1) {
        extras.putInt("sunswitchLimitValue1", limitValue1);
    }

    public int getSunswitchLimitValue2() {
        return extras.getInt("sunswitchLimitValue2");
    }

    public void setSunswitchLimitValue2(int limitValue2) {
        extras.putInt("sunswitchLimitValue2", limitValue2);
    }

    public boolean isSmartPSUPermanentlyOnFlag() {
        return extras.getBoolean("smartPSUPermanentlyOnFlag", false);
    }

    public void setSmartPSUPermanentlyOnFlag(boolean smartPSUPermanentlyOnFlag) {
        extras.putBoolean("smartPSUPermanentlyOnFlag", smartPSUPermanentlyOnFlag);
    }

    public boolean isSmartPSUSunControlFlag() {
        return extras.getBoolean("smartPSUSunControlFlag", false);
    }

    public void setSmartPSUSunControlFlag(boolean sunControlFlag) {
        extras.putBoolean("smartPSUSunControlFlag", sunControlFlag);
    }

    public boolean isSmartPSUTimerControlFlag() {
        return extras.getBoolean("smartPSUTimerControlFlag", false);
    }

    public void setSmartPSUTimerControlFlag(boolean timerControlFlag) {
        extras.putBoolean("smartPSUTimerControlFlag", timerControlFlag);
    }

    public boolean isSmartPSUAmountFlag() {
        return extras.getBoolean("smartPSUAmountFlag", false);
    }

    public void setSmartPSUAmountFlag(boolean smartPSUAmountFlag) {
        extras.putBoolean("smartPSUAmountFlag", smartPSUAmountFlag);
    }

    /**
     * Returns 0 when unset. The stop value below is a separate key.
     */
    public int getSmartPSURunningValue() {
        return extras.getInt("smartPSURunningValue");
    }

    public void setSmartPSURunningValue(int smartPSURunningValue) {
        extras.putInt("smartPSURunningValue", smartPSURunningValue);
    }

    public int getSmartPSUStopValue() {
        return extras.getInt("smartPSUStopValue");
    }

    public void setSmartPSUStopValue(int smartPSUStopValue) {
        extras.putInt("smartPSUStopValue", smartPSUStopValue);
    }

    /**
     * The key is smartPSUSmartstartFlag, which does not follow the method name.
     * setPSUSmartStartControlFlag writes the same key, so if the key changes, both methods must
     * change together.
     */
    public boolean isPSUSmartStartControlFlag() {
        return extras.getBoolean("smartPSUSmartstartFlag", false);
    }

    public void setPSUSmartStartControlFlag(boolean smartPSUSmartstartFlag) {
        extras.putBoolean("smartPSUSmartstartFlag", smartPSUSmartstartFlag);
    }

    public int getPSUSmartStartValue() {
        return extras.getInt("smartPSUSmartstartValue", 0);
    }

    public void setPSUSmartStartValue(int smartPSUSmartStartValue) {
        extras.putInt("smartPSUSmartstartValue", smartPSUSmartStartValue);
    }

    /**
     * Reads smartPSUSpeedLimitFlag, which is a different key from the speedLimitFlag read by
     * isSpeedLimitFlag, so the two flags never affect each other.
     */
    public boolean isPSUSpeedControlFlag() {
        return extras.getBoolean("smartPSUSpeedLimitFlag", false);
    }

    public void setPSUSpeedControlFlag(boolean smartPSUSpeedLimitFlag) {
        extras.putBoolean("smartPSUSpeedLimitFlag", smartPSUSpeedLimitFlag);
    }

    /**
     * The int literal 0 widens to 0.0, so an unset value reads as 0.0.
     */
    public double getPSUSpeedControlValue() {
        return extras.getDouble("smartPSUSpeedLimitValue", 0);
    }

    public void setPSUSpeedControlValue(double smartPSUSpeedLimitValue) {
        extras.putDouble("smartPSUSpeedLimitValue", smartPSUSpeedLimitValue);
    }

    public boolean isFlowMeterFlag() {
        return extras.getBoolean("flowMeterFlag", false);
    }

    public void setFlowMeterFlag(boolean flowMeterFlag) {
        extras.putBoolean("flowMeterFlag", flowMeterFlag);
    }

    public boolean isFlowMeterSwapUnitFlag() {
        return extras.getBoolean("flowMeterSwapUnitFlag", false);
    }

    public void setFlowMeterSwapUnitFlag(boolean flowMeterSwapUnitFlag) {
        extras.putBoolean("flowMeterSwapUnitFlag", flowMeterSwapUnitFlag);
    }

    /**
     * Stored as a double; it returns 0.0 when no range has been set.
     */
    public double getFlowMeterRange() {
        return extras.getDouble("flowMeterRange", 0.0);
    }

    public void setFlowMeterRange(double smartPSURange) {
        extras.putDouble("flowMeterRange", smartPSURange);
    }

    public int getControllerType() {
        return extras.getInt("controllerType", 0);
    }

    public void setControllerType(int controllerType) {
        extras.putInt("controllerType", controllerType);
    }

    public int getMotorCharacteristicType() {
        return extras.getInt("motorCharacteristicType", 0);
    }

    public void setMotorCharacteristicType(int motorCharacteristicType) {
        extras.putInt("motorCharacteristicType", motorCharacteristicType);
    }

    /**
     * Stored apart from speedLimitFlag, so setting the value does not turn that flag on.
     */
    public double getSpeedLimitValue() {
        return extras.getDouble("speedLimitValue", 0.0);
    }

    public void setSpeedLimitValue(double speedLimitValue) {
        extras.putDouble("speedLimitValue", speedLimitValue);
    }

    public boolean isPressureSensorFlag() {
        return extras.getBoolean("pressureSensorFlag", false);
    }

    public void setPressureSensorFlag(boolean pressureSensorFlag) {
        extras.putBoolean("pressureSensorFlag", pressureSensorFlag);
    }

    public boolean isPressureTDHOverrideFlag() {
        return extras.getBoolean("pressureTDHOverrideFlag", false);
    }

    public void setPressureTDHOverrideFlag(boolean pressureTDHOverrideFlag) {
        extras.putBoolean("pressureTDHOverrideFlag", pressureTDHOverrideFlag);
    }

    public boolean isPressureWLMFlag() {
        return extras.getBoolean("pressureWLMFlag", false);
    }

    public void setPressureWLMFlag(boolean pressureWLMFlag) {
        extras.putBoolean("pressureWLMFlag", pressureWLMFlag);
    }

    /**
     * Reads pressureInputControlFlag, a key without the 1 that the method name carries. The second
     * input uses pressureInputControl2Flag.
     */
    public boolean isPressureInputControl1Flag() {
        return extras.getBoolean("pressureInputControlFlag", false);
    }

    public void setPressureInputControl1Flag(boolean pressureInputControlFlag) {
        extras.putBoolean("pressureInputControlFlag", pressureInputControlFlag);
    }

    /**
     * Defaults to true, unlike the input-control flag. On a bundle holding neither key,
     * isPressureSwitchControl1Flag returns true while isPressureInputControl1Flag returns false.
     */
    public boolean isPressureSwitchControl1Flag() {
        return extras.getBoolean("pressureSwitchControlFlag", true);
    }

    public void setPressureSwitchControl1Flag(boolean pressureSwitchControlFlag) {
        extras.putBoolean("pressureSwitchControlFlag", pressureSwitchControlFlag);
    }

    /**
     * The key carries no 1 suffix. It returns 0 when absent.
     */
    public int getPressureControl1Source() {
        return extras.getInt("pressureControlSource", 0);
    }

    public void setPressureControl1Source(int pressureControlSource) {
        extras.putInt("pressureControlSource", pressureControlSource);
    }

    /**
     * Value1 and Value2 use separate keys and each returns 0.0 until set.
     */
    public double getPressureInputControl1Value1() {
        return extras.getDouble("pressureInputControlValue1", 0.0);
    }

    public void setPressureInputControl1Value1(double pressureInputControlValue1) {
        extras.putDouble("pressureInputControlValue1", pressureInputControlValue1);
    }

    public double getPressureInputControl1Value2() {
        return extras.getDouble("pressureInputControlValue2", 0.0);
    }

    public void setPressureInputControl1Value2(double pressureInputControlValue2) {
        extras.putDouble("pressureInputControlValue2", pressureInputControlValue2);
    }

    /**
     * Returns 0.0 when unset. The offset and factor for the same input sit under their own keys.
     */
    public double getDMAnalogInput1Range() {
        return extras.getDouble("DMAnalogInput1Range", 0.0);
    }

    public void setDMAnalogInput1Range(double dmAnalogInput1Range) {
        extras.putDouble("DMAnalogInput1Range", dmAnalogInput1Range);
    }

    public double getDMAnalogInput1Offset() {
        return extras.getDouble("DMAnalogInput1Offset", 0.0);
    }

    public void setDMAnalogInput1Offset(double dmAnalogInput1Offset) {
        extras.putDouble("DMAnalogInput1Offset", dmAnalogInput1Offset);
    }

    /**
     * The second sensor's keys add a trailing 2 (pressureSensorFlag2), while the second
     * control-input keys put the 2 in the middle. Each getter and setter pair here uses its own
     * key consistently.
     */
    public boolean isPressureSensor2Flag() {
        return extras.getBoolean("pressureSensorFlag2", false);
    }

    public void setPressureSensor2Flag(boolean pressureSensorFlag2) {
        extras.putBoolean("pressureSensorFlag2", pressureSensorFlag2);
    }

    public boolean isPressureTDHOverrideFlag2() {
        return extras.getBoolean("pressureTDHOverrideFlag2", false);
    }

    public void setPressureTDHOverrideFlag2(boolean pressureTDHOverrideFlag2) {
        extras.putBoolean("pressureTDHOverrideFlag2", pressureTDHOverrideFlag2);
    }

    public boolean isPressureWLMFlag2() {
        return extras.getBoolean("pressureWLMFlag2", false);
    }

    public void setPressureWLMFlag2(boolean pressureWLMFlag2) {
        extras.putBoolean("pressureWLMFlag2", pressureWLMFlag2);
    }

    public double getDMAnalogInput2Range() {
        return extras.getDouble("DMAnalogInput2Range", 0.0);
    }

    public void setDMAnalogInput2Range(double dmAnalogInput2Range) {
        extras.putDouble("DMAnalogInput2Range", dmAnalogInput2Range);
    }

    public double getDMAnalogInput2Offset() {
        return extras.getDouble("DMAnalogInput2Offset", 0.0);
    }

    public void setDMAnalogInput2Offset(double dmAnalogInput2Offset) {
        extras.putDouble("DMAnalogInput2Offset", dmAnalogInput2Offset);
    }

    /**
     * Returns 0.0 until setTDHValue stores a value.
     */
    public double getTDHValue() {
        return extras.getDouble("TDHValue", 0.0);
    }

    public void setTDHValue(double TDHValue) {
        extras.putDouble("TDHValue", TDHValue);
    }

    /**
     * Reads the key constantSetting, which is shorter than the method name.
     */
    public int getConstantValueSetting() {
        return extras.getInt("constantSetting", 0);
    }

    public void setConstantValueSetting(int constantValueSetting) {
        extras.putInt("constantSetting", constantValueSetting);
    }

    /**
     * Reads the plain key setPointValue and returns 0.0 when absent.
     */
    public double getConstantSetPointValue() {
        return extras.getDouble("setPointValue", 0.0);
    }

    public void setConstantSetPointValue(double setPointValue) {
        extras.putDouble("setPointValue", setPointValue);
    }

    /**
     * Reads the key stopValue, while the matching maximum uses constantMaxStopValue.
     */
    public double getConstantMinStopValue() {
        return extras.getDouble("stopValue", 0.0);
    }

    public void setConstantMinStopValue(double minStopValue) {
        extras.putDouble("stopValue", minStopValue);
    }

    /**
     * Stored as a float, unlike the double-valued settings. A value written under pidKpValue with
     * putDouble would read back here as the 0.0f default.
     */
    public float getPidKpValue() {
        return extras.getFloat("pidKpValue", 0.0f);
    }

    public void setPidKpValue(float pidKpValue) {
        extras.putFloat("pidKpValue", pidKpValue);
    }

    public float getPidKiValue() {
        return extras.getFloat("pidKiValue", 0.0f);
    }

    public void setPidKiValue(float pidKiValue) {
        extras.putFloat("pidKiValue", pidKiValue);
    }

    /**
     * Reads the key amountSetting and returns 0 when absent.
     */
    public int getAmountControlSetting() {
        return extras.getInt("amountSetting", 0);
    }

    public void setAmountControlSetting(int amountControlSetting) {
        extras.putInt("amountSetting", amountControlSetting);
    }

    public double getAmountValue() {
        return extras.getDouble("amountValue", 0.0);
    }

    public void setAmountValue(double amountValue) {
        extras.putDouble("amountValue", amountValue);
    }

    /**
     * Reads the key minSpeedCheck, with no Flag suffix.
     */
    public boolean isMinSpeedCheckFlag() {
        return extras.getBoolean("minSpeedCheck", false);
    }

    public void setMinSpeedCheckFlag(boolean minSpeedCheckFlag) {
        extras.putBoolean("minSpeedCheck", minSpeedCheckFlag);
    }

    public boolean isCurrentLimitFlag() {
        return extras.getBoolean("currentLimit", false);
    }

    public void setCurrentLimitFlag(boolean currentLimitFlag) {
        extras.putBoolean("currentLimit", currentLimitFlag);
    }

    public boolean isBatteryModeHighRunFlag() {
        return extras.getBoolean("batteryModeHighRun", false);
    }

    public void setBatteryModeHighRunFlag(boolean batteryModeHighRunFlag) {
        extras.putBoolean("batteryModeHighRun", batteryModeHighRunFlag);
    }

    public boolean isStopFalseFlowPreventionFlag() {
        return extras.getBoolean("stopFalseFlowPrevention", false);
    }

    public void setStopFalseFlowPreventionFlag(boolean stopFalseFlowPreventionFlag) {
        extras.putBoolean("stopFalseFlowPrevention", stopFalseFlowPreventionFlag);
    }

    public boolean isCreditModeFlag() {
        return extras.getBoolean("creditMode", false);
    }

    public void setCreditModeFlag(boolean creditMode) {
        extras.putBoolean("creditMode", creditMode);
    }

    /**
     * The limit value is kept apart from the currentLimit flag and returns 0.0 when unset.
     */
    public double getCurrentLimitValue() {
        return extras.getDouble("currentLimitValue", 0.0);
    }

    public void setCurrentLimitValue(double currentLimitValue) {
        extras.putDouble("currentLimitValue", currentLimitValue);
    }

    public double getMinSpeedValue() {
        return extras.getDouble("minSpeedValue", 0.0);
    }

    public void setMinSpeedValue(double minSpeedValue) {
        extras.putDouble("minSpeedValue", minSpeedValue);
    }

    /**
     * Stored as a double under minSpeedWaitingTime and returns 0.0 when absent.
     */
    public double getMinSpeedWaitingTime() {
        return extras.getDouble("minSpeedWaitingTime", 0.0);
    }

    public void setMinSpeedWaitingTime(double minSpeedWaitingTime) {
        extras.putDouble("minSpeedWaitingTime", minSpeedWaitingTime);
    }

    public boolean isPowerLimitFlag() {
        return extras.getBoolean("powerLimit", false);
    }

    public void setPowerLimitFlag(boolean powerLimit) {
        extras.putBoolean("powerLimit", powerLimit);
    }

    public double getPowerLimitValue() {
        return extras.getDouble("powerLimitValue", 0.0);
    }

    public void setPowerLimitValue(double powerLimitValue) {
        extras.putDouble("powerLimitValue", powerLimitValue);
    }

    /**
     * Each source selector returns 0 when unset, so 0 is the value a fresh bundle reports.
     */
    public int getConstantValueSource() {
        return extras.getInt("constantValueSource", 0);
    }

    public void setConstantValueSource(int constantValueSource) {
        extras.putInt("constantValueSource", constantValueSource);
    }

    public int getDailyAmountSource() {
        return extras.getInt("dailyAmountSource", 0);
    }

    public void setDailyAmountSource(int dailyAmountSource) {
        extras.putInt("dailyAmountSource", dailyAmountSource);
    }

    public int getCreditModeSource() {
        return extras.getInt("creditModeSource", 0);
    }

    public void setCreditModeSource(int creditModeSource) {
        extras.putInt("creditModeSource", creditModeSource);
    }

    public int getBinaryOutputSettings() {
        return extras.getInt("binaryOutputSettings", 0);
    }

    public void setBinaryOutputSettings(int binaryOutputSettings) {
        extras.putInt("binaryOutputSettings", binaryOutputSettings);
    }

    public int getAmountResetTime() {
        return extras.getInt("amountResetTime", 0);
    }

    public void setAmountResetTime(int amountResetTime) {
        extras.putInt("amountResetTime", amountResetTime);
    }

    public int getSunSensorModifierValue() {
        return extras.getInt("sunsensorModifierValue", 0);
    }

    public void setSunSensorModifierValue(int sunsensorModifierValue) {
        extras.putInt("sunsensorModifierValue", sunsensorModifierValue);
    }

    /**
     * Reads the key sunsensorSerialNo and returns 0 when absent.
     */
    public int getSunSensorSerialId() {
        return extras.getInt("sunsensorSerialNo", 0);
    }

    public void setSunSensorSerialId(int sunsensorSerialNo) {
        extras.putInt("sunsensorSerialNo", sunsensorSerialNo);
    }

    public boolean isAtmosphericPossibleFlag() {
        return extras.getBoolean("atmosphericPossible", false);
    }

    public void setAtmosphericPossibleFlag(boolean atmosphericPossibleFlag) {
        extras.putBoolean("atmosphericPossible", atmosphericPossibleFlag);
    }

    /**
     * The two atmospheric input flags use separate keys and each defaults to false.
     */
    public boolean isAtmosphericInput1Flag() {
        return extras.getBoolean("atmosphericInput1", false);
    }

    public void setAtmosphericInput1Flag(boolean atmosphericInput1Flag) {
        extras.putBoolean("atmosphericInput1", atmosphericInput1Flag);
    }

    public boolean isAtmosphericInput2Flag() {
        return extras.getBoolean("atmosphericInput2", false);
    }

    public void setAtmosphericInput2Flag(boolean atmosphericInput2Flag) {
        extras.putBoolean("atmosphericInput2", atmosphericInput2Flag);
    }

    public boolean isActivateUartFlag() {
        return extras.getBoolean("activateUart", false);
    }

    public void setActivateUartFlag(boolean activateUartFlag) {
        extras.putBoolean("activateUart", activateUartFlag);
    }

    /**
     * Defaults to 1000 when unset; the int literal widens to 1000.0. After
     * setDMAnalogInput1Factor(250.0), it returns 250.0.
     */
    public double getDMAnalogInput1Factor() {
        return extras.getDouble("DMAnalogInput1Factor", 1000);
    }

    public void setDMAnalogInput1Factor(double dmAnalogInput1Factor) {
        extras.putDouble("DMAnalogInput1Factor", dmAnalogInput1Factor);
    }

    /**
     * Has the same default of 1000 as input 1 and uses a separate key.
     */
    public double getDMAnalogInput2Factor() {
        return extras.getDouble("DMAnalogInput2Factor", 1000);
    }

    public void setDMAnalogInput2Factor(double dmAnalogInput2Factor) {
        extras.putDouble("DMAnalogInput2Factor", dmAnalogInput2Factor);
    }

    /**
     * The key pressureControlDelay carries no 1. The second control uses pressureControl2Delay.
     */
    public int getPressureControl1Delay() {
        return extras.getInt("pressureControlDelay", 0);
    }

    public void setPressureControl1Delay(int pressureControlDelay) {
        extras.putInt("pressureControlDelay", pressureControlDelay);
    }

    public double getConstantMaxStopValue() {
        return extras.getDouble("constantMaxStopValue", 0);
    }

    public void setConstantMaxStopValue(double constantMaxStopValue) {
        extras.putDouble("constantMaxStopValue", constantMaxStopValue);
    }

    public int getConstantMinAcceptTime() {
        return extras.getInt("constantMinAcceptTime", 0);
    }

    public void setConstantMinAcceptTime(int constantMinAcceptTime) {
        extras.putInt("constantMinAcceptTime", constantMinAcceptTime);
    }

    public int getConstantMaxAcceptTime() {
        return extras.getInt("constantMaxAcceptTime", 0);
    }

    public void setConstantMaxAcceptTime(int constantMaxAcceptTime) {
        extras.putInt("constantMaxAcceptTime", constantMaxAcceptTime);
    }

    public int getConstantEvoSettings() {
        return extras.getInt("constantEvoSettings", 0);
    }

    public void setConstantEvoSettings(int constantEvoSettings) {
        extras.putInt("constantEvoSettings", constantEvoSettings);
    }

    public int getConstantMinRestartSettings() {
        return extras.getInt("constantMinRestartSettings", 0);
    }

    public void setConstantMinRestartSettings(int constantMinRestartSettings) {
        extras.putInt("constantMinRestartSettings", constantMinRestartSettings);
    }

    public int getConstantMaxRestartSettings() {
        return extras.getInt("constantMaxRestartSettings", 0);
    }

    public void setConstantMaxRestartSettings(int constantMaxRestartSettings) {
        extras.putInt("constantMaxRestartSettings", constantMaxRestartSettings);
    }

    /**
     * An unset value returns 1, not 0. After setConstantMinRestartValue(0), it returns 0, because
     * the default applies only when the key is absent.
     */
    public int getConstantMinRestartValue() {
        return extras.getInt("constantMinRestartValue", 1);
    }

    public void setConstantMinRestartValue(int constantMinRestartValue) {
        extras.putInt("constantMinRestartValue", constantMinRestartValue);
    }

    /**
     * Same default of 1 as the minimum restart value.
     */
    public int getConstantMaxRestartValue() {
        return extras.getInt("constantMaxRestartValue", 1);
    }

    public void setConstantMaxRestartValue(int constantMaxRestartValue) {
        extras.putInt("constantMaxRestartValue", constantMaxRestartValue);
    }

    public boolean isPressureInputControl2Flag() {
        return extras.getBoolean("pressureInputControl2Flag", false);
    }

    public void setPressureInputControl2Flag(boolean pressureInputControl2Flag) {
        extras.putBoolean("pressureInputControl2Flag", pressureInputControl2Flag);
    }

    /**
     * Defaults to true, like isPressureSwitchControl1Flag.
     */
    public boolean isPressureSwitchControl2Flag() {
        return extras.getBoolean("pressureSwitchControl2Flag", true);
    }

    public void setPressureSwitchControl2Flag(boolean pressureSwitchControl2Flag) {
        extras.putBoolean("pressureSwitchControl2Flag", pressureSwitchControl2Flag);
    }

    public double getPressureInputControl2Value1() {
        return extras.getDouble("pressureInputControl2Value1", 0.0);
    }

    public void setPressureInputControl2Value1(double pressureInputControl2Value1) {
        extras.putDouble("pressureInputControl2Value1", pressureInputControl2Value1);
    }

    public double getPressureInputControl2Value2() {
        return extras.getDouble("pressureInputControl2Value2", 0.0);
    }

    public void setPressureInputControl2Value2(double pressureInputControl2Value2) {
        extras.putDouble("pressureInputControl2Value2", pressureInputControl2Value2);
    }

    /**
     * Returns 0 when unset and is independent of pressureControlDelay.
     */
    public int getPressureControl2Delay() {
        return extras.getInt("pressureControl2Delay", 0);
    }

    public void setPressureControl2Delay(int pressureControlDelay) {
        extras.putInt("pressureControl2Delay", pressureControlDelay);
    }

    /**
     * Unlike most flags, it checks the bundle for null and returns false in that case instead of
     * throwing or ending the process.
     */
    public boolean isPasswordActiveFlag() {
        if (extras != null) {
            return extras.getBoolean("passwordActive", false);
        } else return false;
    }

    /**
     * Skips the write when the bundle is null, so the value is dropped rather than stored.
     */
    public void setPasswordActiveFlag(boolean passwordActive) {
        if (extras != null) {
            extras.putBoolean("passwordActive", passwordActive);
        }
    }

    public boolean isWeakGridModeFlag() {
        return extras.getBoolean("weakGridMode", false);
    }

    public void setWeakGridModeFlag(boolean weakGridModeFlag) {
        extras.putBoolean("weakGridMode", weakGridModeFlag);
    }

    public boolean isSpeedPoti1Flag() {
        return extras.getBoolean("speedPoti1Flag", false);
    }

    public void setSpeedPoti1Flag(boolean speedPoti1Flag) {
        extras.putBoolean("speedPoti1Flag", speedPoti1Flag);
    }

    public boolean isSpeedPoti2Flag() {
        return extras.getBoolean("speedPoti2Flag", false);
    }

    public void setSpeedPoti2Flag(boolean speedPoti2Flag) {
        extras.putBoolean("speedPoti2Flag", speedPoti2Flag);
    }

    public boolean isSurfacePumpFlag() {
        return extras.getBoolean("surfacePumpFlag", false);
    }

    public void setSurfacePumpFlag(boolean surfacePumpFlag) {
        extras.putBoolean("surfacePumpFlag", surfacePumpFlag);
    }

    /**
     * Reads the key leasingModeFlag and defaults to false.
     */
    public boolean isLeasingModeEnabled() {
        return extras.getBoolean("leasingModeFlag", false);
    }

    public void setLeasingModeEnabled(boolean value) {
        extras.putBoolean("leasingModeFlag", value);
    }

    /**
     * Returns 0 when unset and is stored apart from the enabled flag.
     */
    public int getLeasingModeValue() {
        return extras.getInt("leasingModeValue", 0);
    }

    public void setLeasingModeValue(int leasingModeValue) {
        extras.putInt("leasingModeValue", leasingModeValue);
    }

    public boolean isCurrentSwitchOffActive() {
        return extras.getBoolean("currentSwitchOffActive", false);
    }

    public void setCurrentSwitchOffActive(boolean currentSwitchOffActive) {
        extras.putBoolean("currentSwitchOffActive", currentSwitchOffActive);
    }

    /**
     * Defaults to false and has its own key, separate from currentSwitchOffActive.
     */
    public boolean isCurrentSwitchOffResetTrigger() {
        return extras.getBoolean("currentSwitchOffResetTrigger", false);
    }

    public void setCurrentSwitchOffResetTrigger(boolean currentSwitchOffResetTrigger) {
        extras.putBoolean("currentSwitchOffResetTrigger", currentSwitchOffResetTrigger);
    }

    public double getCurrentSwitchOffValue() {
        return extras.getDouble("currentSwitchOffValue", 0.0);
    }

    public void setCurrentSwitchOffValue(double currentSwitchOffValue) {
        extras.putDouble("currentSwitchOffValue", currentSwitchOffValue);
    }

    /**
     * Logs each read without the value, then returns false if the key is absent.
     */
    public boolean isReleaseCurrentSwitchOffLockFlag() {
        Log.i(TAG, "isReleaseCurrentSwitchOffLockFlag: ");
        return extras.getBoolean("releaseCurrentSwitchOffLockFlag", false);
    }

    /**
     * Logs the value before writing it.
     */
    public void setReleaseCurrentSwitchOffLockFlag(boolean releaseCurrentSwitchOffLock) {
        Log.i(TAG, "setReleaseCurrentSwitchOffLockFlag: " + releaseCurrentSwitchOffLock);
        extras.putBoolean("releaseCurrentSwitchOffLockFlag", releaseCurrentSwitchOffLock);
    }

    public boolean isAnalog1MaErrorActiveFlag() {
        return extras.getBoolean("analog1mAErrorActiveFlag", false);
    }

    /**
     * Logs the value before storing it. The input 2 setter below does the same under its own key.
     */
    public void setAnalog1MaErrorActiveFlag(boolean analog1mAErrorActiveFlag) {
        Log.i(TAG, "setAnalog1MaErrorActiveFlag: analog1mAErrorActiveFlag: " + analog1mAErrorActiveFlag);
        extras.putBoolean("analog1mAErrorActiveFlag", analog1mAErrorActiveFlag);
    }

    public boolean isAnalog2MaErrorActiveFlag() {
        return extras.getBoolean("analog2mAErrorActiveFlag", false);
    }

    public void setAnalog2MaErrorActiveFlag(boolean analog2mAErrorActiveFlag) {
        Log.i(TAG, "setAnalog2MaErrorActiveFlag: analog2mAErrorActiveFlag: " + analog2mAErrorActiveFlag);
        extras.putBoolean("analog2mAErrorActiveFlag", analog2mAErrorActiveFlag);
    }

    /**
     * Returns 0 when unset.
     */
    public int getCurrentSwitchOffToleranceTime() {
        return extras.getInt("currentSwitchOffToleranceTime", 0);
    }

    public void setCurrentSwitchOffToleranceTime(int currentSwitchOffToleranceTime) {
        extras.putInt("currentSwitchOffToleranceTime", currentSwitchOffToleranceTime);
    }

    /**
     * The two temperature sensor flags use separate keys and each defaults to false.
     */
    public boolean isTempSensor1Flag() {
        return extras.getBoolean("tempSensor1Flag", false);
    }

    public void setTempSensor1Flag(boolean tempSensor1Flag) {
        extras.putBoolean("tempSensor1Flag", tempSensor1Flag);
    }

    public boolean isTempSensor2Flag() {
        return extras.getBoolean("tempSensor2Flag", false);
    }

    public void setTempSensor2Flag(boolean tempSensor2Flag) {
        extras.putBoolean("tempSensor2Flag", tempSensor2Flag);
    }

    /**
     * getDouble without a default returns 0.0 when the counter has never been set.
     */
    public double getInternalAppVersionCounter() {
        return extras.getDouble("internalAppVersionCounter");
    }

    public void setInternalAppVersionCounter(double versionCounter) {
        extras.putDouble("internalAppVersionCounter", versionCounter);
    }

    /**
     * Sensor 1 keys carry no number (absolutePressureSensorFlag), while sensor 2 keys end in 2.
     */
    public boolean isAbsolutePressureSensor1Flag() {
        return extras.getBoolean("absolutePressureSensorFlag", false);
    }

    public void setAbsolutePressureSensor1Flag(boolean absolutePressure1Flag) {
        extras.putBoolean("absolutePressureSensorFlag", absolutePressure1Flag);
    }

    public boolean isAbsoluteLevelSensor1Flag() {
        return extras.getBoolean("absoluteLevelSensorFlag", false);
    }

    public void setAbsoluteLevelSensor1Flag(boolean absoluteLevel1Flag) {
        extras.putBoolean("absoluteLevelSensorFlag", absoluteLevel1Flag);
    }

    public boolean isAbsolutePressureSensor2Flag() {
        return extras.getBoolean("absolutePressureSensorFlag2", false);
    }

    public void setAbsolutePressureSensor2Flag(boolean absolutePressure2Flag) {
        extras.putBoolean("absolutePressureSensorFlag2", absolutePressure2Flag);
    }

    public boolean isAbsoluteLevelSensor2Flag() {
        return extras.getBoolean("absoluteLevelSensorFlag2", false);
    }

    public void setAbsoluteLevelSensor2Flag(boolean absoluteLevel2Flag) {
        extras.putBoolean("absoluteLevelSensorFlag2", absoluteLevel2Flag);
    }

    /**
     * RangeMin is a separate key from DMAnalogInput1Range. Both default to 0.0, so they read the
     * same on a bundle holding neither key.
     */
    public double getDMAnalogInput1RangeMin() {
        return extras.getDouble("DMAnalogInput1RangeMin", 0.0);
    }

    public void setDMAnalogInput1RangeMin(double dmAnalogInput1RangeMin) {
        extras.putDouble("DMAnalogInput1RangeMin", dmAnalogInput1RangeMin);
    }

    /**
     * Uses the same 0.0 default as the input 1 minimum and is stored under the input 2 key.
     */
    public double getDMAnalogInput2RangeMin() {
        return extras.getDouble("DMAnalogInput2RangeMin", 0.0);
    }

    public void setDMAnalogInput2RangeMin(double dmAnalogInput2RangeMin) {
        extras.putDouble("DMAnalogInput2RangeMin", dmAnalogInput2RangeMin);
    }
}
