/*
 * Decodes a device's installation-settings reply, passed in as a raw byte array, into the shared
 * DeviceSettings object. There is one decoder per device class: setDMInstallationSettings tags
 * class 3 and setPS2InstallationSettings tags class 4, and each reads its own fixed byte offsets.
 * Both read multi-byte fields low byte first, turn mode bytes into pairs of flags, and scale raw
 * integers by 10, 100 or 0.01 depending on the mode. Several branches depend on the firmware
 * version string that each decoder has just stored. Each decoder also writes three status values
 * into a Bundle kept in a static field: whether the year byte is below 13, whether the pump number
 * is unknown to PumpDatabases, and the device-to-phone clock difference. That Bundle has to be
 * supplied through the public constructor before either decoder runs, and getExtras returns it
 * afterwards.
 */
package com.torvifen.v2protocol;

import android.os.Bundle;
import android.util.Log;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Global.source;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * Both state fields, extras and deviceSettings, are static. Every instance therefore reads and
 * writes the same Bundle and the same DeviceSettings reference, including the singleton returned
 * by getInstance. Only twoDigit belongs to each instance.
 */
public class ProtocolInputStreamV2 {

    /**
     * Output bundle for the status values time_corrupt, pump_settings_corrupt and timeDifference.
     * Both decoders call putBoolean and putInt on it without a null check, so a Bundle must have
     * been stored through the public constructor before either decoder is called.
     */
    private static Bundle extras;

    /**
     * Used only to build INSTANCE. It leaves extras untouched, so the singleton writes into
     * whatever Bundle the most recent public construction stored.
     */
    private ProtocolInputStreamV2() {

    }

    /**
     * Assigns the static field. Constructing any instance with a Bundle therefore redirects the
     * output of every instance, the singleton included, to that Bundle. A later construction
     * replaces it again.
     */
    public ProtocolInputStreamV2(Bundle bundle) {
        extras = bundle;
    }

    /**
     * Returns the single shared instance. Its decoders still need extras to have been set
     * beforehand by constructing an instance with a Bundle.
     */
    public static ProtocolInputStreamV2 getInstance() {
        return INSTANCE;
    }

    /**
     * Declared before twoDigit, but twoDigit is an instance field that Java initialises inside the
     * constructor call. The singleton therefore gets a usable formatter.
     */
    private static final ProtocolInputStreamV2 INSTANCE = new ProtocolInputStreamV2();

    /**
     * Pads each number to at least two digits: 5 becomes "05", 12 stays "12", and 123 stays "123".
     * The two serial-number fields rely on this so that each byte adds a fixed two-digit group to
     * the decimal string.
     */
    private final DecimalFormat twoDigit = new DecimalFormat("00");

    /**
     * Refreshed from DeviceSettings.getInstance() at the start of each decoder, so both decoders
     * write into the object that accessor returns at call time.
     */
    private static DeviceSettings deviceSettings;

    /**
     * Decodes the class-3 reply, which is at least 159 bytes long because the highest index read
     * is 158. Index 0 isn't read. Fields are written in a fixed order that later steps depend on:
     * the software version and the pressure-control source are stored first, because the version
     * checks and the source checks further down read them back from deviceSettings rather than
     * from the buffer.
     */
    public void setDMInstallationSettings(byte[] readBuffer) {
        deviceSettings = DeviceSettings.getInstance();
        // Marks which layout filled the object, so that readers of DeviceSettings can tell which
        // of the two decoders produced the values.
        deviceSettings.setDeviceClass(3);
        // Bytes 1 to 4 are each formatted as a two-digit group and joined as decimal text before
        // parsing. For example, bytes 12, 34, 5 and 6 give "12340506", which is 12340506. A byte
        // above 99 adds a three-digit group, and a string too large for an int makes parseInt
        // throw NumberFormatException.
        int pumpId = Integer.parseInt(twoDigit.format(readBuffer[1]) + twoDigit.format(readBuffer[2]) + twoDigit.format(readBuffer[3]) +
                twoDigit.format(readBuffer[4]));
        deviceSettings.setPumpId(pumpId);
        // Hardware versions are stored as one number, and software versions as "major.minor" built
        // from two bytes. For example, bytes 4 and 30 give "4.30". The DM software string is later
        // parsed with Double.parseDouble for the 4.27 checks, so "4.30" is read as 4.3.
        deviceSettings.setDMHardwareVersion("" + SecurityUtils.handleUnsigned(readBuffer[5]));
        deviceSettings.setDMSoftwareVersion(SecurityUtils.handleUnsigned(readBuffer[6]) + "." + SecurityUtils.handleUnsigned(readBuffer[7]));
        deviceSettings.setPumpHardwareVersion("" + SecurityUtils.handleUnsigned(readBuffer[8]));
        deviceSettings.setPumpSoftwareVersion(SecurityUtils.handleUnsigned(readBuffer[9]) + "." + SecurityUtils.handleUnsigned(readBuffer[10]));
        deviceSettings.setSmartPSUHardwareVersion("" + SecurityUtils.handleUnsigned(readBuffer[11]));
        deviceSettings.setSmartPSUSoftwareVersion(SecurityUtils.handleUnsigned(readBuffer[12]) + "." + SecurityUtils.handleUnsigned(readBuffer[13]));
        String pumpName = "";
        // Bytes 14 to 43 form a 30-byte name field. Every zero byte is skipped rather than ending
        // the string, so bytes 'A', 'B', 0, 'C' give "ABC". If all 30 bytes are zero, setPumpName
        // isn't called and the name already held in DeviceSettings stays.
        for (int i = 14; i < 44; i++) if (readBuffer[i] != 0) pumpName = pumpName + (char) readBuffer[i];
        if (!pumpName.equals("")) deviceSettings.setPumpName(pumpName);
        // Pump number is a 16-bit value with byte 44 as the low part and byte 45 as the high part.
        // For example, with handleUnsigned results of 136 at index 44 and 19 at index 45, the
        // value is 19 * 256 + 136 = 5000.
        int pumpNo = SecurityUtils.handleUnsigned(readBuffer[45]) * 256 + SecurityUtils.handleUnsigned(readBuffer[44]);
        deviceSettings.setPumpNo(pumpNo);
        // Looked up now but used only after the flow-meter block. A null result for a non-zero
        // pump number causes the pump number to be reset and pump_settings_corrupt to be set to
        // true.
        PumpDatabase pumpProfile = PumpDatabases.getProfile(pumpNo);
        deviceSettings.setControllerType(SecurityUtils.handleUnsigned(readBuffer[46]));
        deviceSettings.setMotorCharacteristicType(SecurityUtils.handleUnsigned(readBuffer[47]));
        // TDH and cable length are two-byte values with the low byte first (48/49 and 50/51). They
        // are stored unscaled.
        deviceSettings.setTDHValue(SecurityUtils.handleUnsigned(readBuffer[49]) * 256 + SecurityUtils.handleUnsigned(readBuffer[48]));
        deviceSettings.setCableLengthValue(SecurityUtils.handleUnsigned(readBuffer[51]) * 256 + SecurityUtils.handleUnsigned(readBuffer[50]));
        // Maps the cable-size code in byte 52 to the value stored in DeviceSettings. For example,
        // code 2 stores 40 and code 20 stores 1072. The stored values don't rise in step with the
        // codes: codes 8 to 25 and 26 to 33 restart at lower values. The same table appears in the
        // class-4 decoder.
        switch (SecurityUtils.handleUnsigned(readBuffer[52])) {
            case 2:
                deviceSettings.setCableSizeValue(40);
                break;
            case 3:
                deviceSettings.setCableSizeValue(60);
                break;
            case 4:
                deviceSettings.setCableSizeValue(80);
                break;
            case 5:
                deviceSettings.setCableSizeValue(100);
                break;
            case 6:
                deviceSettings.setCableSizeValue(160);
                break;
            case 7:
                deviceSettings.setCableSizeValue(250);
                break;
            case 8:
                deviceSettings.setCableSizeValue(21);
                break;
            case 9:
                deviceSettings.setCableSizeValue(33);
                break;
            case 10:
                deviceSettings.setCableSizeValue(53);
                break;
            case 11:
                deviceSettings.setCableSizeValue(84);
                break;
            case 12:
                deviceSettings.setCableSizeValue(133);
                break;
            case 13:
                deviceSettings.setCableSizeValue(168);
                break;
            case 14:
                deviceSettings.setCableSizeValue(212);
                break;
            case 15:
                deviceSettings.setCableSizeValue(336);
                break;
            case 16:
                deviceSettings.setCableSizeValue(424);
                break;
            case 17:
                deviceSettings.setCableSizeValue(534);
                break;
            case 18:
                deviceSettings.setCableSizeValue(674);
                break;
            case 19:
                deviceSettings.setCableSizeValue(850);
                break;
            case 20:
                deviceSettings.setCableSizeValue(1072);
                break;
            case 21:
                deviceSettings.setCableSizeValue(1270);
                break;
            case 22:
                deviceSettings.setCableSizeValue(1520);
                break;
            case 23:
                deviceSettings.setCableSizeValue(1770);
                break;
            case 24:
                deviceSettings.setCableSizeValue(2030);
                break;
            case 25:
                deviceSettings.setCableSizeValue(2530);
                break;
            case 26:
                deviceSettings.setCableSizeValue(350);
                break;
            case 27:
                deviceSettings.setCableSizeValue(500);
                break;
            case 28:
                deviceSettings.setCableSizeValue(750);
                break;
            case 29:
                deviceSettings.setCableSizeValue(950);
                break;
            case 30:
                deviceSettings.setCableSizeValue(1200);
                break;
            case 31:
                deviceSettings.setCableSizeValue(1500);
                break;
            case 32:
                deviceSettings.setCableSizeValue(1850);
                break;
            case 33:
                deviceSettings.setCableSizeValue(2400);
                break;
            // Any code outside 2 to 33, including 0, 1 and any unknown value, stores 25.
            default:
                deviceSettings.setCableSizeValue(25);
                break;
        }
        // The sources are stored before the analog-input switches because those switches read
        // getPressureControl1Source() back. If these setters were moved below the switches, the
        // threshold values would be filtered against the source left over from a previous decode.
        deviceSettings.setSampleRateValue(SecurityUtils.handleUnsigned(readBuffer[53]));
        deviceSettings.setPressureControl1Source(SecurityUtils.handleUnsigned(readBuffer[85]));
        deviceSettings.setConstantValueSetting(SecurityUtils.handleUnsigned(readBuffer[104]));
        deviceSettings.setConstantValueSource(SecurityUtils.handleUnsigned(readBuffer[105]));
        deviceSettings.setDailyAmountSource(SecurityUtils.handleUnsigned(readBuffer[128]));
        deviceSettings.setCreditModeSource(SecurityUtils.handleUnsigned(readBuffer[129]));
        // Mode byte 84 gives two flags: 0 clears both, 1 sets only the input-control flag, and 2
        // sets both. Any other value clears both, like 0. The raw mode is kept in a local variable
        // because the version remap below may move it to control 2.
        int pressure1Input1ControlMode = SecurityUtils.handleUnsigned(readBuffer[84]);
        switch (pressure1Input1ControlMode) {
            case 0:
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureSwitchControl1Flag(false);
                break;
            case 1:
                deviceSettings.setPressureInputControl1Flag(true);
                deviceSettings.setPressureSwitchControl1Flag(false);
                break;
            case 2:
                deviceSettings.setPressureInputControl1Flag(true);
                deviceSettings.setPressureSwitchControl1Flag(true);
                break;
            default:
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureSwitchControl1Flag(false);
                break;
        }
        // Threshold values for control 1 are read raw here. They are divided later by 100 or by
        // 10, chosen by the analog-input mode. For example, a raw value of 350 is stored as 3.5 in
        // modes 1 and 2 and as 35.0 in mode 3.
        int pressure1Input1ControlValue1 = SecurityUtils.handleUnsigned(readBuffer[87]) * 256 + SecurityUtils.handleUnsigned(readBuffer[86]);
        int pressure1Input1ControlValue2 = SecurityUtils.handleUnsigned(readBuffer[89]) * 256 + SecurityUtils.handleUnsigned(readBuffer[88]);
        deviceSettings.setPressureControl1Delay(SecurityUtils.handleUnsigned(readBuffer[146]));
        // The offset in bytes 57/58 is stored relative to 1000. A raw value of 1000 gives 0, 1250
        // gives 250 and 0 gives -1000. The range is kept as a double so that the division below
        // keeps fractions.
        int analogInputMode = SecurityUtils.handleUnsigned(readBuffer[54]);
        double analog1Input1Range = SecurityUtils.handleUnsigned(readBuffer[56]) * 256 + SecurityUtils.handleUnsigned(readBuffer[55]);
        deviceSettings.setDMAnalogInput1Offset(SecurityUtils.handleUnsigned(readBuffer[58]) * 256 + SecurityUtils.handleUnsigned(readBuffer[57]) - 1000);
        // Mode byte 54 sets three flags. Mode 1 sets only the sensor flag, mode 2 adds the TDH
        // override, and mode 3 adds the WLM flag instead. Any other mode clears all three. Only
        // mode 3 divides by 10: a raw range of 1000 is stored as 100.0 in mode 3 and as 10.0 in
        // every other branch.
        switch (analogInputMode) {
            case 1:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 100);
                // The control-1 thresholds are written here only when the control-1 source
                // involves input 1: INPUT_1, or one of the three combinations with input 2.
                // Otherwise the values already in DeviceSettings stay unless the input-2 switch
                // writes them.
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                break;
            case 2:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(true);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 100);
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                break;
            // In this branch the control-1 thresholds use the same factor of 10 as the range, so a
            // raw 350 becomes 35.0.
            case 3:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(true);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 10);
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 10.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 10.0);
                }
                break;
            // The default branch scales like mode 1, so the range and thresholds are still stored,
            // divided by 100, even though no sensor flag is set.
            default:
                deviceSettings.setPressureSensorFlag(false);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 100);
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                break;
        }
        // Control-2 settings come from a separate block at bytes 152 to 157. The version remap
        // below may replace the mode and thresholds read here with the control-1 values.
        int pressure2Input2ControlMode = SecurityUtils.handleUnsigned(readBuffer[152]);
        int pressure2Input2ControlValue1 = SecurityUtils.handleUnsigned(readBuffer[154]) * 256 + SecurityUtils.handleUnsigned(readBuffer[153]);
        int pressure2Input2ControlValue2 = SecurityUtils.handleUnsigned(readBuffer[156]) * 256 + SecurityUtils.handleUnsigned(readBuffer[155]);
        deviceSettings.setPressureControl2Delay(SecurityUtils.handleUnsigned(readBuffer[157]));
        // 4.27 Aenderung der Druck-Bits des Input 1 wird auch bei Druck Input2 verwendet !
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27 && deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal()) {
            // Applies when the DM software version parses above 4.27 and control 1 was pointed at
            // INPUT_2. The control-1 mode and raw thresholds are then used for control 2, control
            // 1 is switched off with source NO_SOURCE and both flags false, and the control-1
            // delay replaces the control-2 delay. This has to run before the control-2 switch and
            // the input-2 switch, which consume these locals and the cleared source.
            pressure2Input2ControlMode = pressure1Input1ControlMode;
            pressure2Input2ControlValue1 = pressure1Input1ControlValue1;
            pressure2Input2ControlValue2 = pressure1Input1ControlValue2;
            deviceSettings.setPressureControl1Source(source.NO_SOURCE.ordinal());
            deviceSettings.setPressureInputControl1Flag(false);
            deviceSettings.setPressureSwitchControl1Flag(false);
            deviceSettings.setPressureControl2Delay(deviceSettings.getPressureControl1Delay());
        }
        // Same mapping as control 1: 0 clears both flags, 1 sets the input flag, 2 sets both, and
        // any other value clears both.
        switch (pressure2Input2ControlMode) {
            case 0:
                deviceSettings.setPressureInputControl2Flag(false);
                deviceSettings.setPressureSwitchControl2Flag(false);
                break;
            case 1:
                deviceSettings.setPressureInputControl2Flag(true);
                deviceSettings.setPressureSwitchControl2Flag(false);
                break;
            case 2:
                deviceSettings.setPressureInputControl2Flag(true);
                deviceSettings.setPressureSwitchControl2Flag(true);
                break;
            default:
                deviceSettings.setPressureInputControl2Flag(false);
                deviceSettings.setPressureSwitchControl2Flag(false);
                break;
        }
        // Input 2 uses bytes 59 to 63 with the same layout as input 1: mode, two-byte range, and
        // an offset relative to 1000.
        int analogInput2Mode = SecurityUtils.handleUnsigned(readBuffer[59]);
        double analog2Input2Range = SecurityUtils.handleUnsigned(readBuffer[61]) * 256 + SecurityUtils.handleUnsigned(readBuffer[60]);
        deviceSettings.setDMAnalogInput2Offset(SecurityUtils.handleUnsigned(readBuffer[63]) * 256 + SecurityUtils.handleUnsigned(readBuffer[62]) - 1000);
        // Same mode scheme as input 1, using the second set of flags. The branch runs after the
        // input-1 switch. For the combined sources (1-2, 2-1 and 1+2) it therefore rewrites the
        // control-1 thresholds, and input 2's factor is the one that stays. For example, with
        // input 1 in mode 3 and input 2 in mode 1, a raw 350 ends up as 3.5.
        switch (analogInput2Mode) {
            case 1:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range(analog2Input2Range / 100);
                // Here the control-1 thresholds are rewritten only if the control-1 source
                // involves input 2: INPUT_2 or one of the three combinations. After the remap
                // above, a source of INPUT_2 has already become NO_SOURCE.
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                // Control-2 thresholds are written in every branch of this switch, using the same
                // divisor as the input-2 range.
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 100.0);
                break;
            case 2:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(true);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range(analog2Input2Range / 100);
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 100.0);
                break;
            // Mode 3 divides the range and both sets of thresholds by 10. For example, a raw
            // control-2 value of 120 becomes 12.0.
            case 3:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(true);
                deviceSettings.setDMAnalogInput2Range(analog2Input2Range / 10);
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 10.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 10.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 10.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 10.0);
                break;
            default:
                deviceSettings.setPressureSensor2Flag(false);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setDMAnalogInput2Range(analog2Input2Range / 100);
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 100.0);
                break;
        }
        // Byte 64 gives the two flow-meter flags: 1 turns the meter on, 2 turns it on with the
        // unit swap, and any other value turns both off.
        switch (SecurityUtils.handleUnsigned(readBuffer[64])) {
            case 1:
                deviceSettings.setFlowMeterFlag(true);
                deviceSettings.setFlowMeterSwapUnitFlag(false);
                break;
            case 2:
                deviceSettings.setFlowMeterFlag(true);
                deviceSettings.setFlowMeterSwapUnitFlag(true);
                break;
            default:
                deviceSettings.setFlowMeterFlag(false);
                deviceSettings.setFlowMeterSwapUnitFlag(false);
                break;
        }
        // Bytes 65 to 68 are each clamped to 0–99 and combined as base-100 digits, most
        // significant first. For example, bytes 1, 23, 45 and 67 give 1 * 1000000 + 23 * 10000 +
        // 45 * 100 + 67 = 1234567. A byte of 150 is treated as 99.
        int digit1 = Math.max(Math.min(SecurityUtils.handleUnsigned(readBuffer[65]), 99), 0);
        int digit2 = Math.max(Math.min(SecurityUtils.handleUnsigned(readBuffer[66]), 99), 0);
        int digit3 = Math.max(Math.min(SecurityUtils.handleUnsigned(readBuffer[67]), 99), 0);
        int digit4 = Math.max(Math.min(SecurityUtils.handleUnsigned(readBuffer[68]), 99), 0);
        deviceSettings.setFlowMeterRange(digit1 * 1000000 + digit2 * 10000 + digit3 * 100 + digit4);
        // Byte 69 is a bit field. Bits 0 to 6 map to seven flags in the order written. For
        // example, a value of 10 (bits 1 and 3) sets the credit-mode and power-limit flags and
        // clears the other five.
        deviceSettings.setTankFullDelayFlag((SecurityUtils.handleUnsigned(readBuffer[69]) & 1) != 0);
        deviceSettings.setCreditModeFlag((SecurityUtils.handleUnsigned(readBuffer[69]) & 2) != 0);
        deviceSettings.setStopFalseFlowPreventionFlag((SecurityUtils.handleUnsigned(readBuffer[69]) & 4) != 0);
        deviceSettings.setPowerLimitFlag((SecurityUtils.handleUnsigned(readBuffer[69]) & 8) != 0);
        deviceSettings.setAtmosphericPossibleFlag((SecurityUtils.handleUnsigned(readBuffer[69]) & 16) != 0);
        deviceSettings.setAtmosphericInput1Flag((SecurityUtils.handleUnsigned(readBuffer[69]) & 32) != 0);
        deviceSettings.setAtmosphericInput2Flag((SecurityUtils.handleUnsigned(readBuffer[69]) & 64) != 0);
        // The year byte at index 75 (which, once 2000 is added, becomes the year in the calendar
        // below) is flagged when it is below 13. The calendar and timeDifference are still
        // computed from it.
        extras.putBoolean("time_corrupt", SecurityUtils.handleUnsigned(readBuffer[75]) < 13);
        // An unknown non-zero pump number is replaced with 0 and reported through
        // pump_settings_corrupt. A pump number of 0 that isn't found is not reported. The flag is
        // written on every call, so a stale true from an earlier decode is cleared.
        if (pumpProfile == null && pumpNo != 0) {
            deviceSettings.setPumpNo(0);
            extras.putBoolean("pump_settings_corrupt", true);
        } else extras.putBoolean("pump_settings_corrupt", false);
        // Bytes 70 to 75 hold seconds, minutes, hours, day, month and year. The month byte goes
        // straight into Calendar's zero-based month field, so 0 means January. The day byte is
        // increased by 1, so 0 means the first day. The year has 2000 added. GregorianCalendar is
        // lenient by default, so out-of-range values roll over into the next unit.
        Calendar calendar = new GregorianCalendar(SecurityUtils.handleUnsigned(readBuffer[75]) + 2000, SecurityUtils.handleUnsigned(readBuffer[74]),
                SecurityUtils.handleUnsigned(readBuffer[73]) + 1, SecurityUtils.handleUnsigned(readBuffer[72]), SecurityUtils.handleUnsigned(readBuffer[71]), SecurityUtils.handleUnsigned(readBuffer[70]));
        // Device time minus phone time, in whole seconds truncated toward zero. A device running
        // 90 seconds ahead gives 90, and one running behind gives a negative value.
        extras.putInt("timeDifference", (int) TimeUnit.MILLISECONDS.toSeconds(calendar.getTime().getTime() - new Date().getTime()));
        // Byte 76 gives two flags that are never both true: 1 sets speed limit, 2 sets pump off,
        // and anything else clears both.
        switch (SecurityUtils.handleUnsigned(readBuffer[76])) {
            case 1:
                deviceSettings.setSpeedLimitFlag(true);
                deviceSettings.setPumpOffFlag(false);
                break;
            case 2:
                deviceSettings.setSpeedLimitFlag(false);
                deviceSettings.setPumpOffFlag(true);
                break;
            default:
                deviceSettings.setSpeedLimitFlag(false);
                deviceSettings.setPumpOffFlag(false);
                break;
        }
        // Stored scaled by 0.01, so bytes 77/78 holding 3000 give 30.0. The class-4 decoder stores
        // the same setting unscaled.
        double speedLimitValue = SecurityUtils.handleUnsigned(readBuffer[78]) * 256 + SecurityUtils.handleUnsigned(readBuffer[77]);
        deviceSettings.setSpeedLimitValue(speedLimitValue * 0.01);
        // Byte 79 picks the timer kind: 1 is countdown, 2 is clock, and any other value disables
        // both.
        switch (SecurityUtils.handleUnsigned(readBuffer[79])) {
            case 1:
                deviceSettings.setCountdownTimerFlag(true);
                deviceSettings.setClockTimerFlag(false);
                break;
            case 2:
                deviceSettings.setClockTimerFlag(true);
                deviceSettings.setCountdownTimerFlag(false);
                break;
            default:
                deviceSettings.setCountdownTimerFlag(false);
                deviceSettings.setClockTimerFlag(false);
                break;
        }
        // Each timer value combines two bytes, the first multiplied by 60. For example, bytes 2
        // and 30 give 150.
        deviceSettings.setTimerOnValue(SecurityUtils.handleUnsigned(readBuffer[80]) * 60 + SecurityUtils.handleUnsigned(readBuffer[81]));
        deviceSettings.setTimerOffValue(SecurityUtils.handleUnsigned(readBuffer[82]) * 60 + SecurityUtils.handleUnsigned(readBuffer[83]));
        // The two sunswitch limits are stored as ten times the byte, so 45 gives 450.
        deviceSettings.setSunswitchSettings(SecurityUtils.handleUnsigned(readBuffer[90]));
        deviceSettings.setSunswitchLimitValue1(SecurityUtils.handleUnsigned(readBuffer[91]) * 10);
        deviceSettings.setSunswitchLimitValue2(SecurityUtils.handleUnsigned(readBuffer[92]) * 10);
        // Reads byte 93 without handleUnsigned. Only bits 0 to 3 are tested, and Java's sign
        // extension of a negative byte leaves those bits unchanged. For example, a value of 0x05
        // sets the permanently-on and sun-control flags.
        deviceSettings.setSmartPSUPermanentlyOnFlag((readBuffer[93] & 0x01) != 0);
        deviceSettings.setSmartPSUTimerControlFlag((readBuffer[93] >> 1 & 0x01) != 0);
        deviceSettings.setSmartPSUSunControlFlag((readBuffer[93] >> 2 & 0x01) != 0);
        deviceSettings.setSmartPSUAmountFlag((readBuffer[93] >> 3 & 0x01) != 0);
        // Running and stop values use the same first-byte-times-60 combination as the timer
        // values, from bytes 94/95 and 96/97.
        deviceSettings.setSmartPSURunningValue(SecurityUtils.handleUnsigned(readBuffer[94]) * 60 + SecurityUtils.handleUnsigned(readBuffer[95]));
        deviceSettings.setSmartPSUStopValue(SecurityUtils.handleUnsigned(readBuffer[96]) * 60 + SecurityUtils.handleUnsigned(readBuffer[97]));
        // Smart start is enabled by any non-zero byte 98, while the speed-control flag below is
        // set only by a value of exactly 1. For example, a byte 101 of 2 leaves speed control off.
        deviceSettings.setPSUSmartStartControlFlag(SecurityUtils.handleUnsigned(readBuffer[98]) != 0);
        deviceSettings.setPSUSmartStartValue(SecurityUtils.handleUnsigned(readBuffer[100]) * 256 + SecurityUtils.handleUnsigned(readBuffer[99]));
        deviceSettings.setPSUSpeedControlFlag(SecurityUtils.handleUnsigned(readBuffer[101]) == 1);
        // The two-byte value in bytes 102/103 is scaled by 0.01, so 4500 gives 45.0.
        deviceSettings.setPSUSpeedControlValue((SecurityUtils.handleUnsigned(readBuffer[103]) * 256 + SecurityUtils.handleUnsigned(readBuffer[102])) * 0.01);
        // The raw EVO byte has to be stored before the version migration below, because the
        // migration overwrites it with 0x01 for the two stop variants.
        deviceSettings.setConstantEvoSettings(SecurityUtils.handleUnsigned(readBuffer[147]));
        // For DM software above 4.27, the four older constant modes are mapped to the two EVO_1
        // modes. The stop variants are distinguished by the EVO settings value 0x01. Any other
        // setting is left as read. The migration has to come before the scaling switch, which
        // reads the migrated setting.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                deviceSettings.setConstantEvoSettings(0x01);
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
                deviceSettings.setConstantEvoSettings(0x01);
            }
        }
        // Set point and minimum stop sit next to each other, but maximum stop is at bytes 114/115,
        // after the four PID bytes at 110 to 113.
        double setPointValue = SecurityUtils.handleUnsigned(readBuffer[107]) * 256 + SecurityUtils.handleUnsigned(readBuffer[106]);
        double minStopValue = SecurityUtils.handleUnsigned(readBuffer[109]) * 256 + SecurityUtils.handleUnsigned(readBuffer[108]);
        double maxStopValue = SecurityUtils.handleUnsigned(readBuffer[115]) * 256 + SecurityUtils.handleUnsigned(readBuffer[114]);
        // Settings 1, 2 and 5 divide by 10, and settings 3, 4 and 6 divide by 100. For example, a
        // raw set point of 45 is stored as 4.5 or as 0.45. Any other setting leaves the three
        // stored values from an earlier decode unchanged.
        switch (deviceSettings.getConstantValueSetting()) {
            case 1:
            case 2:
            case 5:
                deviceSettings.setConstantSetPointValue(setPointValue / 10.0);
                deviceSettings.setConstantMinStopValue(minStopValue / 10.0);
                deviceSettings.setConstantMaxStopValue(maxStopValue / 10.0);
                break;
            case 3:
            case 4:
            case 6:
                deviceSettings.setConstantSetPointValue(setPointValue / 100.0);
                deviceSettings.setConstantMinStopValue(minStopValue / 100.0);
                deviceSettings.setConstantMaxStopValue(maxStopValue / 100.0);
                break;
            default:
                break;
        }
        // The accept times are single bytes stored unscaled.
        deviceSettings.setConstantMinAcceptTime(SecurityUtils.handleUnsigned(readBuffer[116]));
        deviceSettings.setConstantMaxAcceptTime(SecurityUtils.handleUnsigned(readBuffer[117]));
        // The Kp value is a 4-byte IEEE float stored least significant byte first at indexes 110
        // to 113. The byte order must stay LITTLE_ENDIAN, because ByteBuffer defaults to
        // big-endian and would scramble the value.
        byte[] pidKpByte = {readBuffer[110], readBuffer[111], readBuffer[112], readBuffer[113]};
        deviceSettings.setPidKpValue(ByteBuffer.wrap(pidKpByte).order(ByteOrder.LITTLE_ENDIAN).getFloat());
        deviceSettings.setAmountControlSetting(SecurityUtils.handleUnsigned(readBuffer[118]));
        // A 32-bit value with byte 119 as the least significant. For example, bytes 16, 39, 0 and
        // 0 give 16 + 39 * 256 = 10000. The multiplication is done in int, so a top byte of 128 or
        // more wraps to a negative amount.
        int amountValue = SecurityUtils.handleUnsigned(readBuffer[119]) + SecurityUtils.handleUnsigned(readBuffer[120]) * 256 + SecurityUtils.handleUnsigned(readBuffer[121]) * 256 * 256
                + SecurityUtils.handleUnsigned(readBuffer[122]) * 256 * 256 * 256;
        deviceSettings.setAmountValue(amountValue);
        // Scaled by 0.01 (raw 1500 gives 15.0). The class-4 decoder stores its minimum speed
        // unscaled.
        double minPumpSpeedValue = SecurityUtils.handleUnsigned(readBuffer[124]) * 256 + SecurityUtils.handleUnsigned(readBuffer[123]);
        deviceSettings.setMinSpeedValue(minPumpSpeedValue * 0.01);
        deviceSettings.setMinSpeedWaitingTime(SecurityUtils.handleUnsigned(readBuffer[125]));
        // The power limit in bytes 126/127 is divided by 10, so 1234 gives 123.4.
        double powerLimitValue = (SecurityUtils.handleUnsigned(readBuffer[127]) * 256 + SecurityUtils.handleUnsigned(readBuffer[126]));
        deviceSettings.setPowerLimitValue(powerLimitValue / 10.0);
        // Binary output settings are stored raw. The reset time uses the first-byte-times-60
        // combination from bytes 131/132.
        deviceSettings.setBinaryOutputSettings(SecurityUtils.handleUnsigned(readBuffer[130]));
        deviceSettings.setAmountResetTime(SecurityUtils.handleUnsigned(readBuffer[131]) * 60 + SecurityUtils.handleUnsigned(readBuffer[132]));
        deviceSettings.setSunSensorModifierValue(SecurityUtils.handleUnsigned(readBuffer[133]));
        // Built the same way as the pump id: four two-digit groups from bytes 134 to 137, parsed
        // as one int. For example, bytes 1, 2, 3 and 4 give 1020304.
        String sunSensorId = twoDigit.format(readBuffer[134]) + twoDigit.format(readBuffer[135]) + twoDigit.format(readBuffer[136]) + twoDigit.format(readBuffer[137]);
        deviceSettings.setSunSensorSerialId(Integer.parseInt(sunSensorId));
        // Byte 138 bits 0 to 3 give weak-grid mode, minimum-speed check, surface pump and leasing
        // mode, in that order.
        deviceSettings.setWeakGridModeFlag((SecurityUtils.handleUnsigned(readBuffer[138]) & 1) != 0);
        deviceSettings.setMinSpeedCheckFlag((SecurityUtils.handleUnsigned(readBuffer[138]) & 2) != 0);
        deviceSettings.setSurfacePumpFlag((SecurityUtils.handleUnsigned(readBuffer[138]) & 4) != 0);
        deviceSettings.setLeasingModeEnabled((SecurityUtils.handleUnsigned(readBuffer[138]) & 8) != 0);
        // The byte is read as hundredths, and the stored factor is 1000 divided by that time
        // constant, rounded. For example, byte 50 gives 0.5 and a factor of 2000, and byte 200
        // gives 2.0 and a factor of 500. A zero byte would mean dividing by zero, so it stores
        // 1000 instead.
        double analog1TimeConstant = SecurityUtils.handleUnsigned(readBuffer[139]) * 0.01;
        if (analog1TimeConstant == 0) deviceSettings.setDMAnalogInput1Factor(1000);
        else deviceSettings.setDMAnalogInput1Factor((int) Math.round(1000.0 / analog1TimeConstant));
        double analog2TimeConstant = SecurityUtils.handleUnsigned(readBuffer[140]) * 0.01;
        if (analog2TimeConstant == 0) deviceSettings.setDMAnalogInput2Factor(1000);
        else deviceSettings.setDMAnalogInput2Factor((int) Math.round(1000.0 / analog2TimeConstant));
        // The four restart bytes (148 to 151) are stored unscaled.
        deviceSettings.setConstantMinRestartSettings(SecurityUtils.handleUnsigned(readBuffer[148]));
        deviceSettings.setConstantMaxRestartSettings(SecurityUtils.handleUnsigned(readBuffer[149]));
        deviceSettings.setConstantMinRestartValue(SecurityUtils.handleUnsigned(readBuffer[150]));
        deviceSettings.setConstantMaxRestartValue(SecurityUtils.handleUnsigned(readBuffer[151]));
        // Leasing value comes from byte 158, the highest index this decoder reads.
        deviceSettings.setLeasingModeValue(SecurityUtils.handleUnsigned(readBuffer[158]));
    }

    /**
     * Decodes the class-4 reply, which is at least 149 bytes long because the highest index read
     * is 148. The fields match the class-3 layout but sit at shifted offsets, and there are extra
     * sensor modes, current-limit fields and a different fallback for an unknown pump number. As
     * in the class-3 decoder, the software version and control-1 source are stored before the code
     * that reads them back.
     */
    public void setPS2InstallationSettings(byte[] readBuffer) {
        Log.i("ProtocolInputStreamV2", "setPS2InstallationSettings: Global.PS2_CLASS");
        deviceSettings = DeviceSettings.getInstance();
        // Class 4 identifies this layout. The values written below follow the offsets of this
        // method, not those of setDMInstallationSettings.
        deviceSettings.setDeviceClass(4);
        // Same four-group decimal encoding as the class-3 pump id. For example, bytes 12, 34, 5
        // and 6 give 12340506.
        int pumpId = Integer.parseInt(twoDigit.format(readBuffer[1]) + twoDigit.format(readBuffer[2]) + twoDigit.format(readBuffer[3]) +
                twoDigit.format(readBuffer[4]));
        deviceSettings.setPumpId(pumpId);
        deviceSettings.setDMHardwareVersion("" + SecurityUtils.handleUnsigned(readBuffer[5]));
        deviceSettings.setDMSoftwareVersion(SecurityUtils.handleUnsigned(readBuffer[6]) + "." + SecurityUtils.handleUnsigned(readBuffer[7]));
        deviceSettings.setPumpHardwareVersion("" + SecurityUtils.handleUnsigned(readBuffer[8]));
        // Logs the byte as Java's signed value, so a byte of 0xC8 prints as -56, while the stored
        // version goes through handleUnsigned.
        Log.i("TAG", "setPS2InstallationSettings: setPumpHardwareVersion: " + readBuffer[8]);
        // Unlike class 3, no smart-PSU versions follow, so the name field starts at index 11
        // instead of 14.
        deviceSettings.setPumpSoftwareVersion(SecurityUtils.handleUnsigned(readBuffer[9]) + "." + SecurityUtils.handleUnsigned(readBuffer[10]));
        String pumpName = "";
        // The name field covers bytes 11 to 40. As in the class-3 decoder, zero bytes are skipped,
        // and an all-zero field keeps the previous name.
        for (int i = 11; i < 41; i++) if (readBuffer[i] != 0) pumpName = pumpName + (char) readBuffer[i];
        if (!pumpName.equals("")) deviceSettings.setPumpName(pumpName);
        // Pump number is a two-byte value with the low byte at 41 and the high byte at 42. The
        // controller type read next is used again later to pick a replacement pump number when the
        // profile lookup fails.
        int pumpNo = SecurityUtils.handleUnsigned(readBuffer[42]) * 256 + SecurityUtils.handleUnsigned(readBuffer[41]);
        deviceSettings.setPumpNo(pumpNo);
        PumpDatabase pumpProfile = PumpDatabases.getProfile(pumpNo);
        deviceSettings.setControllerType(SecurityUtils.handleUnsigned(readBuffer[43]));
        // TDH (44/45) and cable length (46/47) use the low-byte-first pairing, and cable size
        // follows at 48.
        deviceSettings.setTDHValue(SecurityUtils.handleUnsigned(readBuffer[45]) * 256 + SecurityUtils.handleUnsigned(readBuffer[44]));
        deviceSettings.setCableLengthValue(SecurityUtils.handleUnsigned(readBuffer[47]) * 256 + SecurityUtils.handleUnsigned(readBuffer[46]));
        // Same code-to-value table as the class-3 decoder. Codes outside 2 to 33 store 25.
        switch (SecurityUtils.handleUnsigned(readBuffer[48])) {
            case 2:
                deviceSettings.setCableSizeValue(40);
                break;
            case 3:
                deviceSettings.setCableSizeValue(60);
                break;
            case 4:
                deviceSettings.setCableSizeValue(80);
                break;
            case 5:
                deviceSettings.setCableSizeValue(100);
                break;
            case 6:
                deviceSettings.setCableSizeValue(160);
                break;
            case 7:
                deviceSettings.setCableSizeValue(250);
                break;
            case 8:
                deviceSettings.setCableSizeValue(21);
                break;
            case 9:
                deviceSettings.setCableSizeValue(33);
                break;
            case 10:
                deviceSettings.setCableSizeValue(53);
                break;
            case 11:
                deviceSettings.setCableSizeValue(84);
                break;
            case 12:
                deviceSettings.setCableSizeValue(133);
                break;
            case 13:
                deviceSettings.setCableSizeValue(168);
                break;
            case 14:
                deviceSettings.setCableSizeValue(212);
                break;
            case 15:
                deviceSettings.setCableSizeValue(336);
                break;
            case 16:
                deviceSettings.setCableSizeValue(424);
                break;
            case 17:
                deviceSettings.setCableSizeValue(534);
                break;
            case 18:
                deviceSettings.setCableSizeValue(674);
                break;
            case 19:
                deviceSettings.setCableSizeValue(850);
                break;
            case 20:
                deviceSettings.setCableSizeValue(1072);
                break;
            case 21:
                deviceSettings.setCableSizeValue(1270);
                break;
            case 22:
                deviceSettings.setCableSizeValue(1520);
                break;
            case 23:
                deviceSettings.setCableSizeValue(1770);
                break;
            case 24:
                deviceSettings.setCableSizeValue(2030);
                break;
            case 25:
                deviceSettings.setCableSizeValue(2530);
                break;
            case 26:
                deviceSettings.setCableSizeValue(350);
                break;
            case 27:
                deviceSettings.setCableSizeValue(500);
                break;
            case 28:
                deviceSettings.setCableSizeValue(750);
                break;
            case 29:
                deviceSettings.setCableSizeValue(950);
                break;
            case 30:
                deviceSettings.setCableSizeValue(1200);
                break;
            case 31:
                deviceSettings.setCableSizeValue(1500);
                break;
            case 32:
                deviceSettings.setCableSizeValue(1850);
                break;
            case 33:
                deviceSettings.setCableSizeValue(2400);
                break;
            default:
                deviceSettings.setCableSizeValue(25);
                break;
        }
        // The sources are stored before the sensor switches, which read
        // getPressureControl1Source() back.
        deviceSettings.setSampleRateValue(SecurityUtils.handleUnsigned(readBuffer[49]));
        deviceSettings.setPressureControl1Source(SecurityUtils.handleUnsigned(readBuffer[81]));
        deviceSettings.setConstantValueSetting(SecurityUtils.handleUnsigned(readBuffer[89]));
        deviceSettings.setConstantValueSource(SecurityUtils.handleUnsigned(readBuffer[90]));
        deviceSettings.setDailyAmountSource(SecurityUtils.handleUnsigned(readBuffer[115]));
        deviceSettings.setCreditModeSource(SecurityUtils.handleUnsigned(readBuffer[116]));
        // Same three-way mapping as the class-3 control mode, read from byte 80.
        int pressure1Input1ControlMode = SecurityUtils.handleUnsigned(readBuffer[80]);
        switch (pressure1Input1ControlMode) {
            case 0:
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureSwitchControl1Flag(false);
                break;
            case 1:
                deviceSettings.setPressureInputControl1Flag(true);
                deviceSettings.setPressureSwitchControl1Flag(false);
                break;
            case 2:
                deviceSettings.setPressureInputControl1Flag(true);
                deviceSettings.setPressureSwitchControl1Flag(true);
                break;
            default:
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureSwitchControl1Flag(false);
                break;
        }
        // Raw control-1 thresholds from bytes 82 to 85. They are scaled later in the sensor
        // switches.
        int pressure1Input1ControlValue1 = SecurityUtils.handleUnsigned(readBuffer[83]) * 256 + SecurityUtils.handleUnsigned(readBuffer[82]);
        int pressure1Input1ControlValue2 = SecurityUtils.handleUnsigned(readBuffer[85]) * 256 + SecurityUtils.handleUnsigned(readBuffer[84]);
        deviceSettings.setPressureControl1Delay(SecurityUtils.handleUnsigned(readBuffer[133]));
        // Input 1 also has a range minimum in bytes 128/129, scaled like the range. It is stored
        // only when the software version parses above 1.7, so older firmware leaves the previous
        // minimum in place.
        int sensor1Mode = SecurityUtils.handleUnsigned(readBuffer[50]);
        double analog1Input1Range = SecurityUtils.handleUnsigned(readBuffer[52]) * 256 + SecurityUtils.handleUnsigned(readBuffer[51]);
        double analog1Input1Min = SecurityUtils.handleUnsigned(readBuffer[129]) * 256 + SecurityUtils.handleUnsigned(readBuffer[128]);
        deviceSettings.setDMAnalogInput1Offset(SecurityUtils.handleUnsigned(readBuffer[54]) * 256 + SecurityUtils.handleUnsigned(readBuffer[53]) - 1000);
        // Modes 1 to 3 are the pressure modes shared with class 3. Mode 4 sets the speed-pot flag
        // and mode 5 the temperature-sensor flag. Modes 6 and 7 set the absolute pressure or
        // absolute level flags. Cases 1 to 5 don't write the two absolute flags, and cases 1 to 4
        // don't write them either way, so those two flags keep whatever was stored before.
        switch (sensor1Mode) {
            case 1:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setSpeedPoti1Flag(false);
                deviceSettings.setTempSensor1Flag(false);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 100);
                // Version check as a decimal number: "1.8" parses to 1.8 and passes, and "1.7"
                // does not.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput1RangeMin(analog1Input1Min / 100);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                break;
            case 2:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(true);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setSpeedPoti1Flag(false);
                deviceSettings.setTempSensor1Flag(false);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 100);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput1RangeMin(analog1Input1Min / 100);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                break;
            case 3:
                deviceSettings.setPressureSensorFlag(true);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(true);
                deviceSettings.setSpeedPoti1Flag(false);
                deviceSettings.setTempSensor1Flag(false);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 10);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput1RangeMin(analog1Input1Min / 10);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 10.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 10.0);
                }
                break;
            // The speed-pot mode stores the range and thresholds divided by 100.
            case 4:
                deviceSettings.setPressureSensorFlag(false);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setSpeedPoti1Flag(true);
                deviceSettings.setTempSensor1Flag(false);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 100);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput1RangeMin(analog1Input1Min / 100);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                break;
            // Mode 5 divides the range and its minimum by 10, but the control-1 thresholds by 100.
            // For example, a raw range of 800 gives 80.0, while a raw threshold of 800 gives 8.0.
            case 5:
                deviceSettings.setPressureSensorFlag(false);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setSpeedPoti1Flag(false);
                deviceSettings.setTempSensor1Flag(true);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 10);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput1RangeMin(analog1Input1Min / 10);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                break;
            // Modes 6 and 7 take effect only when the software version parses above 1.67. At or
            // below that, the branch writes nothing, and the flags, range and thresholds stay as
            // previously stored.
            case 6:
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.67) {
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(true);
                    deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 100);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                        deviceSettings.setDMAnalogInput1RangeMin(analog1Input1Min / 100);
                    }
                    if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                            deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                        deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                        deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                    }
                }
                break;
            // The absolute level mode divides by 10 and sets the range minimum to 0 without the
            // 1.7 version check that the other cases use.
            case 7:
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.67) {
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(true);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 10);
                    deviceSettings.setDMAnalogInput1RangeMin(0);
                    if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                            deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                        deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 10.0);
                        deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 10.0);
                    }
                }
                break;
            // An unknown mode clears all seven sensor flags but still stores the range, minimum
            // and thresholds divided by 100.
            default:
                deviceSettings.setPressureSensorFlag(false);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setAbsoluteLevelSensor1Flag(false);
                deviceSettings.setAbsolutePressureSensor1Flag(false);
                deviceSettings.setSpeedPoti1Flag(false);
                deviceSettings.setTempSensor1Flag(false);
                deviceSettings.setDMAnalogInput1Range(analog1Input1Range / 100);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput1RangeMin(analog1Input1Min / 100);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                break;
        }
        // Control-2 block at bytes 139 to 144. It can be overridden by the remap below.
        int pressure2Input2ControlMode = SecurityUtils.handleUnsigned(readBuffer[139]);
        int pressure2Input2ControlValue1 = SecurityUtils.handleUnsigned(readBuffer[141]) * 256 + SecurityUtils.handleUnsigned(readBuffer[140]);
        int pressure2Input2ControlValue2 = SecurityUtils.handleUnsigned(readBuffer[143]) * 256 + SecurityUtils.handleUnsigned(readBuffer[142]);
        deviceSettings.setPressureControl2Delay(SecurityUtils.handleUnsigned(readBuffer[144]));
        // 1.38 Aenderung der Druck-Bits des Input 1 wird auch bei Druck Input2 verwendet !
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38 && deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal()) {
            // Same control-1-to-control-2 remap as in the class-3 decoder, but triggered above
            // software version 1.38 instead of 4.27. It clears control 1's source and flags and
            // copies its delay, and it must run before the control-2 and input-2 switches.
            pressure2Input2ControlMode = pressure1Input1ControlMode;
            pressure2Input2ControlValue1 = pressure1Input1ControlValue1;
            pressure2Input2ControlValue2 = pressure1Input1ControlValue2;
            deviceSettings.setPressureControl1Source(source.NO_SOURCE.ordinal());
            deviceSettings.setPressureInputControl1Flag(false);
            deviceSettings.setPressureSwitchControl1Flag(false);
            deviceSettings.setPressureControl2Delay(deviceSettings.getPressureControl1Delay());
        }
        // Control-2 flags from the mode byte, or from the remapped control-1 mode: 1 sets input
        // control, 2 sets both flags, and anything else clears both.
        switch (pressure2Input2ControlMode) {
            case 0:
                deviceSettings.setPressureInputControl2Flag(false);
                deviceSettings.setPressureSwitchControl2Flag(false);
                break;
            case 1:
                deviceSettings.setPressureInputControl2Flag(true);
                deviceSettings.setPressureSwitchControl2Flag(false);
                break;
            case 2:
                deviceSettings.setPressureInputControl2Flag(true);
                deviceSettings.setPressureSwitchControl2Flag(true);
                break;
            default:
                deviceSettings.setPressureInputControl2Flag(false);
                deviceSettings.setPressureSwitchControl2Flag(false);
                break;
        }
        // Input 2 reads its mode from byte 55, its range from 56/57, its minimum from 130/131 and
        // its offset from 58/59. The offset is stored relative to 1000, as for input 1.
        int sensor2Mode = SecurityUtils.handleUnsigned(readBuffer[55]);
        double analog1Input2Range = SecurityUtils.handleUnsigned(readBuffer[57]) * 256 + SecurityUtils.handleUnsigned(readBuffer[56]);
        double analog2Input2Min = SecurityUtils.handleUnsigned(readBuffer[131]) * 256 + SecurityUtils.handleUnsigned(readBuffer[130]);
        deviceSettings.setDMAnalogInput2Offset(SecurityUtils.handleUnsigned(readBuffer[59]) * 256 + SecurityUtils.handleUnsigned(readBuffer[58]) - 1000);
        // Mirrors the input-1 modes using the second set of flags. Unlike input 1, every case here
        // writes all seven flags. Because it runs after the input-1 switch, it sets the final
        // divisor for control-1 thresholds whenever the source combines both inputs. Control-2
        // thresholds are written in every case except 6 and 7 on firmware at or below 1.67.
        switch (sensor2Mode) {
            case 1:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setAbsoluteLevelSensor2Flag(false);
                deviceSettings.setAbsolutePressureSensor2Flag(false);
                deviceSettings.setSpeedPoti2Flag(false);
                deviceSettings.setTempSensor2Flag(false);
                deviceSettings.setDMAnalogInput2Range(analog1Input2Range / 100);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput2RangeMin(analog2Input2Min / 100);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 100.0);
                break;
            case 2:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(true);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setAbsoluteLevelSensor2Flag(false);
                deviceSettings.setAbsolutePressureSensor2Flag(false);
                deviceSettings.setSpeedPoti2Flag(false);
                deviceSettings.setTempSensor2Flag(false);
                deviceSettings.setDMAnalogInput2Range(analog1Input2Range / 100);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput2RangeMin(analog2Input2Min / 100);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 100.0);
                break;
            case 3:
                deviceSettings.setPressureSensor2Flag(true);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(true);
                deviceSettings.setAbsoluteLevelSensor2Flag(false);
                deviceSettings.setAbsolutePressureSensor2Flag(false);
                deviceSettings.setSpeedPoti2Flag(false);
                deviceSettings.setTempSensor2Flag(false);
                deviceSettings.setDMAnalogInput2Range(analog1Input2Range / 10);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput2RangeMin(analog2Input2Min / 10);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 10.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 10.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 10.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 10.0);
                break;
            case 4:
                deviceSettings.setPressureSensor2Flag(false);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setSpeedPoti2Flag(true);
                deviceSettings.setTempSensor2Flag(false);
                deviceSettings.setAbsoluteLevelSensor2Flag(false);
                deviceSettings.setAbsolutePressureSensor2Flag(false);
                deviceSettings.setDMAnalogInput2Range(analog1Input2Range / 100);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput2RangeMin(analog2Input2Min / 100);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 100.0);
                break;
            case 5:
                deviceSettings.setPressureSensor2Flag(false);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setSpeedPoti2Flag(false);
                deviceSettings.setTempSensor2Flag(true);
                deviceSettings.setAbsoluteLevelSensor2Flag(false);
                deviceSettings.setAbsolutePressureSensor2Flag(false);
                deviceSettings.setDMAnalogInput2Range(analog1Input2Range / 10);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput2RangeMin(analog2Input2Min / 10);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 100.0);
                break;
            // Requires software above 1.67. Otherwise nothing for input 2 or control 2 is written,
            // and the earlier values remain.
            case 6:
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.67) {
                    deviceSettings.setPressureSensor2Flag(false);
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(false);
                    deviceSettings.setSpeedPoti2Flag(false);
                    deviceSettings.setTempSensor2Flag(false);
                    deviceSettings.setAbsoluteLevelSensor2Flag(false);
                    deviceSettings.setAbsolutePressureSensor2Flag(true);
                    deviceSettings.setDMAnalogInput2Range(analog1Input2Range / 100);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                        deviceSettings.setDMAnalogInput2RangeMin(analog2Input2Min / 100);
                    }
                    if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                            deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                        deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                        deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                    }
                    deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 100.0);
                }
                break;
            // In this case the range minimum of 0 is stored only when the version also parses
            // above 1.7, unlike input 1's mode 7, which stores it without that check.
            case 7:
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.67) {
                    deviceSettings.setPressureSensor2Flag(false);
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(false);
                    deviceSettings.setSpeedPoti2Flag(false);
                    deviceSettings.setTempSensor2Flag(false);
                    deviceSettings.setAbsoluteLevelSensor2Flag(true);
                    deviceSettings.setAbsolutePressureSensor2Flag(false);
                    deviceSettings.setDMAnalogInput2Range(analog1Input2Range / 10);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                        deviceSettings.setDMAnalogInput2RangeMin(0);
                    }
                    if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                            deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                        deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 10.0);
                        deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 10.0);
                    }
                    deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 10.0);
                    deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 10.0);
                }
                break;
            default:
                deviceSettings.setPressureSensor2Flag(false);
                deviceSettings.setPressureTDHOverrideFlag2(false);
                deviceSettings.setPressureWLMFlag2(false);
                deviceSettings.setAbsoluteLevelSensor2Flag(false);
                deviceSettings.setAbsolutePressureSensor2Flag(false);
                deviceSettings.setSpeedPoti2Flag(false);
                deviceSettings.setTempSensor2Flag(false);
                deviceSettings.setDMAnalogInput2Range(analog1Input2Range / 100);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                    deviceSettings.setDMAnalogInput2RangeMin(analog2Input2Min / 100);
                }
                if (deviceSettings.getPressureControl1Source() == source.INPUT_2.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getPressureControl1Source() == source.INPUT_2_MINUS_1.ordinal() || deviceSettings.getPressureControl1Source() == source.INPUT_1_PLUS_2.ordinal()) {
                    deviceSettings.setPressureInputControl1Value1(pressure1Input1ControlValue1 / 100.0);
                    deviceSettings.setPressureInputControl1Value2(pressure1Input1ControlValue2 / 100.0);
                }
                deviceSettings.setPressureInputControl2Value1(pressure2Input2ControlValue1 / 100.0);
                deviceSettings.setPressureInputControl2Value2(pressure2Input2ControlValue2 / 100.0);
                break;
        }
        // Same flow-meter flag mapping as class 3, read from byte 60.
        switch (SecurityUtils.handleUnsigned(readBuffer[60])) {
            case 1:
                deviceSettings.setFlowMeterFlag(true);
                deviceSettings.setFlowMeterSwapUnitFlag(false);
                break;
            case 2:
                deviceSettings.setFlowMeterFlag(true);
                deviceSettings.setFlowMeterSwapUnitFlag(true);
                break;
            default:
                deviceSettings.setFlowMeterFlag(false);
                deviceSettings.setFlowMeterSwapUnitFlag(false);
                break;
        }
        // Bytes 61 to 64 are clamped to 0–99 and combined as base-100 digits. For example, bytes
        // 0, 0, 12 and 34 give 1234.
        int digit1 = Math.max(Math.min(SecurityUtils.handleUnsigned(readBuffer[61]), 99), 0);
        int digit2 = Math.max(Math.min(SecurityUtils.handleUnsigned(readBuffer[62]), 99), 0);
        int digit3 = Math.max(Math.min(SecurityUtils.handleUnsigned(readBuffer[63]), 99), 0);
        int digit4 = Math.max(Math.min(SecurityUtils.handleUnsigned(readBuffer[64]), 99), 0);
        deviceSettings.setFlowMeterRange(digit1 * 1000000 + digit2 * 10000 + digit3 * 100 + digit4);
        // Byte 65 bits 0 to 6 give seven flags in the order written. For example, a value of 24
        // (bits 3 and 4) sets battery mode and battery high-run.
        deviceSettings.setTankFullDelayFlag((SecurityUtils.handleUnsigned(readBuffer[65]) & 1) != 0);
        deviceSettings.setCreditModeFlag((SecurityUtils.handleUnsigned(readBuffer[65]) & 2) != 0);
        deviceSettings.setStopFalseFlowPreventionFlag((SecurityUtils.handleUnsigned(readBuffer[65]) & 4) != 0);
        deviceSettings.setBatteryModeFlag((SecurityUtils.handleUnsigned(readBuffer[65]) & 8) != 0);
        deviceSettings.setBatteryModeHighRunFlag((SecurityUtils.handleUnsigned(readBuffer[65]) & 16) != 0);
        deviceSettings.setCurrentLimitFlag((SecurityUtils.handleUnsigned(readBuffer[65]) & 32) != 0);
        deviceSettings.setMinSpeedCheckFlag((SecurityUtils.handleUnsigned(readBuffer[65]) & 64) != 0);
        // Year byte 71 below 13 sets time_corrupt, by the same rule as class 3.
        extras.putBoolean("time_corrupt", SecurityUtils.handleUnsigned(readBuffer[71]) < 13);
        // Unlike class 3, an unknown non-zero pump number isn't reset to 0. A fixed pump number is
        // chosen from the controller type in byte 43, so the profile lookup and fallback must stay
        // after the controller type is stored.
        if (pumpProfile == null && pumpNo != 0) {
            // create pump type from controller type
            switch (deviceSettings.getControllerType()) {
                // Controller types 2 to 9 each select their own replacement number, for example 4
                // selects 5019. Any other type selects 5000. Whichever value is set here replaces
                // the unknown number read from bytes 41/42.
                case 2:
                    deviceSettings.setPumpNo(5010);
                    break;
                case 3:
                    deviceSettings.setPumpNo(5015);
                    break;
                case 4:
                    deviceSettings.setPumpNo(5019);
                    break;
                case 5:
                    deviceSettings.setPumpNo(5045);
                    break;
                case 6:
                    deviceSettings.setPumpNo(5058);
                    break;
                case 7:
                    deviceSettings.setPumpNo(5068);
                    break;
                case 8:
                    deviceSettings.setPumpNo(5075);
                    break;
                case 9:
                    deviceSettings.setPumpNo(5091);
                    break;
                default:
                    deviceSettings.setPumpNo(5000);
                    break;
            }
            extras.putBoolean("pump_settings_corrupt", true);
        } else extras.putBoolean("pump_settings_corrupt", false);
        // Same field order and adjustments as class 3, shifted to bytes 66 to 71: seconds,
        // minutes, hours, zero-based day plus 1, zero-based month, and year plus 2000.
        Calendar calendar = new GregorianCalendar(SecurityUtils.handleUnsigned(readBuffer[71]) + 2000, SecurityUtils.handleUnsigned(readBuffer[70]),
                SecurityUtils.handleUnsigned(readBuffer[69]) + 1, SecurityUtils.handleUnsigned(readBuffer[68]), SecurityUtils.handleUnsigned(readBuffer[67]), SecurityUtils.handleUnsigned(readBuffer[66]));
        extras.putInt("timeDifference", (int) TimeUnit.MILLISECONDS.toSeconds(calendar.getTime().getTime() - new Date().getTime()));
        switch (SecurityUtils.handleUnsigned(readBuffer[72])) {
            case 1:
                deviceSettings.setSpeedLimitFlag(true);
                deviceSettings.setPumpOffFlag(false);
                break;
            case 2:
                deviceSettings.setSpeedLimitFlag(false);
                deviceSettings.setPumpOffFlag(true);
                break;
            default:
                deviceSettings.setSpeedLimitFlag(false);
                deviceSettings.setPumpOffFlag(false);
                break;
        }
        // Stored unscaled: bytes 73/74 holding 3000 give 3000, where the class-3 decoder would
        // give 30.0.
        double speedLimitValue = SecurityUtils.handleUnsigned(readBuffer[74]) * 256 + SecurityUtils.handleUnsigned(readBuffer[73]);
        deviceSettings.setSpeedLimitValue(speedLimitValue);
        switch (SecurityUtils.handleUnsigned(readBuffer[75])) {
            case 1:
                deviceSettings.setCountdownTimerFlag(true);
                deviceSettings.setClockTimerFlag(false);
                break;
            case 2:
                deviceSettings.setClockTimerFlag(true);
                deviceSettings.setCountdownTimerFlag(false);
                break;
            default:
                deviceSettings.setCountdownTimerFlag(false);
                deviceSettings.setClockTimerFlag(false);
                break;
        }
        // Timer values from bytes 76 to 79 use the first-byte-times-60 combination. For example,
        // bytes 1 and 15 give 75.
        deviceSettings.setTimerOnValue(SecurityUtils.handleUnsigned(readBuffer[76]) * 60 + SecurityUtils.handleUnsigned(readBuffer[77]));
        deviceSettings.setTimerOffValue(SecurityUtils.handleUnsigned(readBuffer[78]) * 60 + SecurityUtils.handleUnsigned(readBuffer[79]));
        // Sunswitch settings are stored raw and both limits are multiplied by 10. This layout has
        // no smart-PSU block after them.
        deviceSettings.setSunswitchSettings(SecurityUtils.handleUnsigned(readBuffer[86]));
        deviceSettings.setSunswitchLimitValue1(SecurityUtils.handleUnsigned(readBuffer[87]) * 10);
        deviceSettings.setSunswitchLimitValue2(SecurityUtils.handleUnsigned(readBuffer[88]) * 10);
        // Stored before the migration below, which can replace it with 0x01.
        deviceSettings.setConstantEvoSettings(SecurityUtils.handleUnsigned(readBuffer[134]));
        // Same constant-mode migration as class 3, but above software version 1.38. It must come
        // before the scaling switch so that the set-point divisor follows the migrated setting.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                deviceSettings.setConstantEvoSettings(0x01);
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
            } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) {
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
                deviceSettings.setConstantEvoSettings(0x01);
            }
        }
        // Set point (91/92), minimum stop (93/94) and maximum stop (99/100) are read around the
        // four PID bytes at 95 to 98.
        double setPointValue = SecurityUtils.handleUnsigned(readBuffer[92]) * 256 + SecurityUtils.handleUnsigned(readBuffer[91]);
        double minStopValue = SecurityUtils.handleUnsigned(readBuffer[94]) * 256 + SecurityUtils.handleUnsigned(readBuffer[93]);
        double maxStopValue = SecurityUtils.handleUnsigned(readBuffer[100]) * 256 + SecurityUtils.handleUnsigned(readBuffer[99]);
        // Same divisor choice as class 3: settings 1, 2 and 5 divide by 10, settings 3, 4 and 6 by
        // 100, and other settings leave the stored values unchanged.
        switch (deviceSettings.getConstantValueSetting()) {
            case 1:
            case 2:
            case 5:
                deviceSettings.setConstantSetPointValue(setPointValue / 10.0);
                deviceSettings.setConstantMinStopValue(minStopValue / 10.0);
                deviceSettings.setConstantMaxStopValue(maxStopValue / 10.0);
                break;
            case 3:
            case 4:
            case 6:
                deviceSettings.setConstantSetPointValue(setPointValue / 100.0);
                deviceSettings.setConstantMinStopValue(minStopValue / 100.0);
                deviceSettings.setConstantMaxStopValue(maxStopValue / 100.0);
                break;
            default:
                break;
        }
        deviceSettings.setConstantMinAcceptTime(SecurityUtils.handleUnsigned(readBuffer[101]));
        deviceSettings.setConstantMaxAcceptTime(SecurityUtils.handleUnsigned(readBuffer[102]));
        // Little-endian float from bytes 95 to 98. The explicit byte order is required because
        // ByteBuffer reads big-endian by default.
        byte[] pidKpByte = {readBuffer[95], readBuffer[96], readBuffer[97], readBuffer[98]};
        deviceSettings.setPidKpValue(ByteBuffer.wrap(pidKpByte).order(ByteOrder.LITTLE_ENDIAN).getFloat());
        deviceSettings.setAmountControlSetting(SecurityUtils.handleUnsigned(readBuffer[103]));
        // Four bytes, least significant first, at 104 to 107. The sum is built in int, so a top
        // byte of 128 or more wraps negative.
        int amountValue = SecurityUtils.handleUnsigned(readBuffer[104]) + SecurityUtils.handleUnsigned(readBuffer[105]) * 256 + SecurityUtils.handleUnsigned(readBuffer[106]) * 256 * 256
                + SecurityUtils.handleUnsigned(readBuffer[107]) * 256 * 256 * 256;
        deviceSettings.setAmountValue(amountValue);
        // A single byte divided by 10, so 85 gives 8.5.
        double currentLimitValue = SecurityUtils.handleUnsigned(readBuffer[111]);
        deviceSettings.setCurrentLimitValue(currentLimitValue / 10.0);
        // The two-byte minimum speed (112/113) is stored unscaled, unlike the 0.01 scaling in the
        // class-3 decoder.
        double minPumpSpeedValue = SecurityUtils.handleUnsigned(readBuffer[113]) * 256 + SecurityUtils.handleUnsigned(readBuffer[112]);
        deviceSettings.setMinSpeedValue(minPumpSpeedValue);
        deviceSettings.setMinSpeedWaitingTime(SecurityUtils.handleUnsigned(readBuffer[114]));
        deviceSettings.setBinaryOutputSettings(SecurityUtils.handleUnsigned(readBuffer[117]));
        // Byte 118 bits 1 to 7 map to seven flags in the order written. Bit 0 isn't tested here.
        // For example, a value of 0x24 sets atmospheric input 1 and leasing mode.
        deviceSettings.setAtmosphericPossibleFlag((SecurityUtils.handleUnsigned(readBuffer[118]) & 2) != 0);
        deviceSettings.setAtmosphericInput1Flag((SecurityUtils.handleUnsigned(readBuffer[118]) & 4) != 0);
        deviceSettings.setAtmosphericInput2Flag((SecurityUtils.handleUnsigned(readBuffer[118]) & 8) != 0);
        deviceSettings.setActivateUartFlag((SecurityUtils.handleUnsigned(readBuffer[118]) & 16) != 0);
        deviceSettings.setLeasingModeEnabled((SecurityUtils.handleUnsigned(readBuffer[118]) & 32) != 0);
        deviceSettings.setCurrentSwitchOffActive((SecurityUtils.handleUnsigned(readBuffer[118]) & 64) != 0);
        deviceSettings.setCurrentSwitchOffResetTrigger((SecurityUtils.handleUnsigned(readBuffer[118]) & 128) != 0);
        // Reset time from bytes 119/120 uses the first-byte-times-60 combination. The sun-sensor
        // modifier is stored raw.
        deviceSettings.setAmountResetTime(SecurityUtils.handleUnsigned(readBuffer[119]) * 60 + SecurityUtils.handleUnsigned(readBuffer[120]));
        deviceSettings.setSunSensorModifierValue(SecurityUtils.handleUnsigned(readBuffer[121]));
        // The serial id uses four two-digit groups from bytes 122 to 125, like the pump id. An
        // over-long string makes parseInt throw.
        String sunSensorId = twoDigit.format(readBuffer[122]) + twoDigit.format(readBuffer[123]) + twoDigit.format(readBuffer[124]) + twoDigit.format(readBuffer[125]);
        deviceSettings.setSunSensorSerialId(Integer.parseInt(sunSensorId));
        // Bytes 126 and 127 are read as hundredths, and each stores 1000 divided by its time
        // constant, rounded. For example, byte 25 gives 0.25 and a factor of 4000. Zero stores
        // 1000 to avoid dividing by zero.
        double analog1TimeConstant = SecurityUtils.handleUnsigned(readBuffer[126]) * 0.01;
        if (analog1TimeConstant == 0) deviceSettings.setDMAnalogInput1Factor(1000);
        else deviceSettings.setDMAnalogInput1Factor((int) Math.round(1000.0 / analog1TimeConstant));
        double analog2TimeConstant = SecurityUtils.handleUnsigned(readBuffer[127]) * 0.01;
        if (analog2TimeConstant == 0) deviceSettings.setDMAnalogInput2Factor(1000);
        else deviceSettings.setDMAnalogInput2Factor((int) Math.round(1000.0 / analog2TimeConstant));
        // The four restart bytes (135 to 138) are stored unscaled.
        deviceSettings.setConstantMinRestartSettings(SecurityUtils.handleUnsigned(readBuffer[135]));
        deviceSettings.setConstantMaxRestartSettings(SecurityUtils.handleUnsigned(readBuffer[136]));
        deviceSettings.setConstantMinRestartValue(SecurityUtils.handleUnsigned(readBuffer[137]));
        deviceSettings.setConstantMaxRestartValue(SecurityUtils.handleUnsigned(readBuffer[138]));
        // Leasing value is byte 145 unscaled. The current switch-off value is byte 146 divided by
        // 10, so 120 gives 12.0.
        deviceSettings.setLeasingModeValue(SecurityUtils.handleUnsigned(readBuffer[145]));
        deviceSettings.setCurrentSwitchOffValue(SecurityUtils.handleUnsigned(readBuffer[146]) / 10.0);
        // Byte 147 bits 0 to 2 give the lock-release flag and the two analog-input error flags.
        deviceSettings.setReleaseCurrentSwitchOffLockFlag((SecurityUtils.handleUnsigned(readBuffer[147]) & 1) != 0);
        deviceSettings.setAnalog1MaErrorActiveFlag((SecurityUtils.handleUnsigned(readBuffer[147]) & 2) != 0);
        deviceSettings.setAnalog2MaErrorActiveFlag((SecurityUtils.handleUnsigned(readBuffer[147]) & 4) != 0);
        // Tolerance time is byte 148 unscaled, the highest index this decoder reads.
        deviceSettings.setCurrentSwitchOffToleranceTime(SecurityUtils.handleUnsigned(readBuffer[148]));
        // Read from byte 132, which lies between the time-constant bytes and the EVO byte in the
        // buffer but is stored last here.
        deviceSettings.setInternalAppVersionCounter(SecurityUtils.handleUnsigned(readBuffer[132]));
    }

    /**
     * Returns the static Bundle that the decoders filled. It is the one passed to the most recent
     * public construction, or null if none has happened.
     */
    public Bundle getExtras() {
        return extras;
    }

}
