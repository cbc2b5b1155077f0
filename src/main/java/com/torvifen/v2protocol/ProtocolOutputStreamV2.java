/*
 * Frames outgoing messages for a device connected through the Bluetooth service, and builds the
 * two 164-byte installation-settings payloads that can be sent to it. Every send path ends in
 * sendMessage, which puts a 7-byte header in front of the payload and passes the whole frame to
 * the static Bluetooth service. sendSettingsMessage chooses one of two layouts by message id and
 * fills it from the DeviceSettings singleton. It then runs the payload through SecurityUtils
 * encryption and CRC appending before sending it. requestStoredData sends four timestamp values
 * that refreshStoredDataDate stored earlier in the shared extras Bundle. The service and the
 * Bundle are both static, so the two-argument constructor must run before the singleton from
 * getInstance can send anything.
 */
package com.torvifen.v2protocol;

import android.os.Bundle;
import android.util.Log;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Numeric values that span several bytes in the settings payloads are written low byte first
 * (value % 256, then value / 256). The frame header, by contrast, writes the message id and
 * payload length high byte first.
 */
public class ProtocolOutputStreamV2 {
    private static final String TAG = ProtocolOutputStreamV2.class.getSimpleName();
    /**
     * Shared by every instance, including INSTANCE. sendMessage calls send on it without a null
     * check, so the two-argument constructor must set it first.
     */
    private static Bluetooth mService;
    /**
     * Built by the private constructor, so it carries no state of its own and works only through
     * the static mService and extras.
     */
    private static final ProtocolOutputStreamV2 INSTANCE = new ProtocolOutputStreamV2();
    /**
     * Holds the keys timeStamp0 to timeStamp3 and synchronizeTime. refreshStoredDataDate writes
     * the four timestamps and requestStoredData reads them, while both settings builders read
     * synchronizeTime.
     */
    private static Bundle extras;
    /**
     * Increased once per frame in sendMessage; being a byte, it wraps from 127 to -128.
     */
    private static byte sequenceNumber = 0;
    /**
     * Pads a number to eight digits so the flow meter range can be cut into four two-digit groups;
     * for example, 1234 becomes 00001234.
     */
    private final DecimalFormat sequenceFormat = new DecimalFormat("00000000");


    private ProtocolOutputStreamV2() {
    }

    public ProtocolOutputStreamV2(Bluetooth mService, Bundle extras) {
        ProtocolOutputStreamV2.mService = mService;
        // Overwrites the static service and Bundle for every instance, the singleton included, so
        // whichever constructor call runs last decides where frames go.
        ProtocolOutputStreamV2.extras = extras;
    }

    /**
     * Get The Singleton Instance
     * @return returns the singleton instance
     */
    public static ProtocolOutputStreamV2 getInstance()
    {
        return INSTANCE;
    }

    /**
     * Sends a frame with no payload: the length bytes are 0, 0 and the frame is just the 7 header
     * bytes.
     */
    public void sendShortMessageBluetooth(int mId) {
        sendMessage(mId, null);
    }

    public void sendLongMessageBluetooth(int mId, byte[] payload) {
        // A null payload is treated the same as an empty one by sendMessage.
        sendMessage(mId, payload);
    }

    /**
     * Send Settings Message
     * @param mId The MessageId
     */
    public void sendSettingsMessage(int mId) {
        // Ids other than 40 and 65 match no case, so nothing is built or sent.
        switch (mId)
        {
            case 40:
                try {
                    // The payload is built, then encrypted, then given its CRC. requireNonNull
                    // turns a null encryption result into an exception, which the catch below
                    // logs, so no frame goes out.
                    sendLongMessageBluetooth(mId, SecurityUtils.appendCRC16(Objects.requireNonNull(SecurityUtils.messageAESEncryption(getDMInstallationSettings()))));
                } catch (Exception e) {
                    // Any failure while building, encrypting or sending is only logged, so the
                    // caller gets no signal that nothing was sent.
                    Log.e(TAG,"Exception: "+e.getMessage(),e);
                }
                break;
            case 65:
                try {
                    Log.i(TAG, "sendSettingsMessage: MSG_PS2_SETTINGS");
                    // Same pipeline as case 40, but using the PS2 layout, whose field offsets
                    // differ from the DM layout.
                    sendLongMessageBluetooth(mId, SecurityUtils.appendCRC16(Objects.requireNonNull(SecurityUtils.messageAESEncryption(getPS2InstallationSettingsForSending()))));
                } catch (Exception e) {
                    Log.e(TAG,"Exception: "+e.getMessage(),e);
                }
                break;
        }
    }

    /**
     * Send the given message via Bluetooth
     * @param mId The MessageId
     * @param data The data for the message
     */
    private void sendMessage(int mId, byte[] data) {
        // A null payload gives length 0, which leaves the frame as just the header.
        int dataLength = data != null ? data.length : 0;
        // The header takes 7 bytes, so a 5-byte payload makes a 12-byte frame.
        byte[] mBytes = new byte[dataLength + 7];
        mBytes[0] = 0x01;
        // The message id is written high byte first, so 35 gives 0x00, 0x23. Ids above 65535 lose
        // their upper bits in these casts.
        mBytes[1] = (byte)(mId / 256);
        mBytes[2] = (byte)(mId % 256);
        mBytes[3] = 0x0D;
        mBytes[4] = 0x0A;
        // The payload length is also written high byte first, so a 300-byte payload gives 1, 44.
        mBytes[5] = (byte)(dataLength / 256);
        mBytes[6] = (byte)(dataLength % 256);

        if (data != null)
            try {
                // The payload starts right after the header at index 7; the array was sized above
                // to hold it exactly.
                System.arraycopy(data, 0, mBytes, 7, dataLength);
            } catch (Exception e) {
                Log.e(TAG,"Exception: "+e.getMessage(),e);
            }

        // The counter changes on every frame, whatever the message id.
        sequenceNumber++;

        // The whole frame, header included, goes to the service in one call. If mService was never
        // set this throws NullPointerException, which only the settings and stored-data paths
        // catch.
        mService.send(mBytes);
    }

    /**
     * Send the request for stored data to the device
     */
    public void requestStoredData() {
        // Send Request for Stored Data
        try {
            // The payload is a leading 0x02 followed by the four stored timestamps, each cut to
            // its low 8 bits. Bundle.getInt returns 0 for a missing key, so timestamps that were
            // never stored go out as zeros. A null extras throws here, and the exception is
            // logged.
            sendLongMessageBluetooth(35, new byte[] {0x02, (byte)extras.getInt("timeStamp0"), (byte)extras.getInt("timeStamp1"), (byte)extras.getInt("timeStamp2"), (byte)extras.getInt("timeStamp3")});
        } catch (Exception e) {
            Log.e(TAG,"Exception: "+e.getMessage(),e);
        }
    }

    /**
     * Get DM Installation Settings
     * @return returns an installation settings byte array for the Messages
     */
    private byte[] getDMInstallationSettings() {
        // Offsets that are not assigned below, such as 4 to 17 and 162 to 163, stay zero from
        // array creation.
        byte[] output = new byte[164];
        DeviceSettings deviceSettings = DeviceSettings.getInstance();
        // getkeyId must return at least four bytes; these are copied to offsets 0 to 3.
        output[0] = deviceSettings.getkeyId()[0];
        output[1] = deviceSettings.getkeyId()[1];
        output[2] = deviceSettings.getkeyId()[2];
        output[3] = deviceSettings.getkeyId()[3];

        String pumpName = deviceSettings.getPumpName();

        // The name fills offsets 18 to 47, one byte per char (its low 8 bits). It is cut after 30
        // chars and zero-padded, so "AB" gives 65, 66 and then 28 zeros. A null name throws
        // NullPointerException.
        for (int i = 18; i < 48; i++) {
            if (pumpName.length() > (i - 18)) {
                output[i] = (byte) pumpName.charAt(i - 18);
            } else {
                output[i] = (byte) 0x00;
            }
        }

        // Written low byte first, so pump number 300 gives 44 and then 1.
        output[48] = (byte)(deviceSettings.getPumpNo() % 256);
        output[49] = (byte)(deviceSettings.getPumpNo() / 256);
        // The controller and motor characteristic types keep only their low 8 bits.
        output[50] = (byte) deviceSettings.getControllerType();
        output[51] = (byte) deviceSettings.getMotorCharacteristicType();
        // TDH and cable length take two bytes each, low byte first.
        output[52] = (byte)(deviceSettings.getTDHValue() % 256);
        output[53] = (byte)(deviceSettings.getTDHValue() / 256);
        output[54] = (byte)(deviceSettings.getCableLengthValue() % 256);
        output[55] = (byte)(deviceSettings.getCableLengthValue() / 256);
        // The cable size is mapped to a code through the fixed table below rather than being sent
        // directly.
        int cableSizeValue = deviceSettings.getCableSizeValue();
        Log.i(TAG, "getDMInstallationSettings: cableSizeValue >> "+cableSizeValue);
        switch (cableSizeValue)
        {
            case 250:	output[56] = 7;
                break;
            case 160:	output[56] = 6;
                break;
            case 100:	output[56] = 5;
                break;
            case 80:	output[56] = 4;
                break;
            case 60:	output[56] = 3;
                break;
            case 53:	output[56] = 10;
                break;
            case 40:	output[56] = 2;
                break;
            case 33:	output[56] = 9;
                break;
            case 25:	output[56] = 1;
                break;
            case 21:	output[56] = 8;
                break;
            case 336:	output[56] = 15;
                break;
            case 212:	output[56] = 14;
                break;
            case 168:	output[56] = 13;
                break;
            case 133:	output[56] = 12;
                break;
            case 84:	output[56] = 11;
                break;
            case 424:	output[56] = 16;
                break;
            case 534:	output[56] = 17;
                break;
            case 674:	output[56] = 18;
                break;
            case 850:	output[56] = 19;
                break;
            case 1072:	output[56] = 20;
                break;
            case 1270:	output[56] = 21;
                break;
            case 1520:	output[56] = 22;
                break;
            case 1770:	output[56] = 23;
                break;
            case 2030:	output[56] = 24;
                break;
            case 2530:	output[56] = 25;
                break;
            case 350:	output[56] = 26;
                break;
            case 500:	output[56] = 27;
                break;
            case 750:	output[56] = 28;
                break;
            case 950:	output[56] = 29;
                break;
            case 1200:	output[56] = 30;
                break;
            case 1500:	output[56] = 31;
                break;
            case 1850:	output[56] = 32;
                break;
            case 2400:	output[56] = 33;
                break;
            // Any size that is not listed, including 0, sends code 0.
            default:	output[56] = 0;
                break;
        }
        // The sample rate keeps only its low 8 bits.
        output[57] = (byte) deviceSettings.getSampleRateValue();

        // Flow meter mode is 0 when off, 1 when on, and 2 when on with swapped units.
        if (deviceSettings.isFlowMeterFlag()){
            if (deviceSettings.isFlowMeterSwapUnitFlag())
                output[68] = 2;
            else
                output[68] = 1;
        } else
            output[68] = 0;

        // The range is zero-padded to eight digits and sent as four two-digit numbers, so 1234
        // gives 0, 0, 12, 34. Each group is at most 99, so it fits a byte.
        String serialNumber = sequenceFormat.format(deviceSettings.getFlowMeterRange());
        output[69] = Byte.parseByte(serialNumber.substring(0, 2));
        output[70] = Byte.parseByte(serialNumber.substring(2, 4));
        output[71] = Byte.parseByte(serialNumber.substring(4, 6));
        output[72] = Byte.parseByte(serialNumber.substring(6, 8));

        // Eight flags are packed into one byte, bit 7 first. For example, with only credit mode
        // and tank full delay set the byte is binary 00000011, which is 3. Bit 7 is set whenever
        // the amount reset time is above zero.
        output[73] = (byte)(
                ((deviceSettings.getAmountResetTime() > 0) ? 1 : 0) << 7
                        | (deviceSettings.isAtmosphericInput2Flag() ? 1 : 0) << 6
                        | (deviceSettings.isAtmosphericInput1Flag() ? 1 : 0) << 5
                        | (deviceSettings.isAtmosphericPossibleFlag() ? 1 : 0) << 4
                        | (deviceSettings.isPowerLimitFlag() ? 1 : 0) << 3
                        | (deviceSettings.isStopFalseFlowPreventionFlag() ? 1 : 0) << 2
                        | (deviceSettings.isCreditModeFlag() ? 1 : 0) << 1
                        | (deviceSettings.isTankFullDelayFlag() ? 1 : 0));
        // The clock bytes are written only when synchronizeTime is true; otherwise offsets 74 to
        // 79 stay zero. A null extras throws here, and sendSettingsMessage logs it.
        if (extras.getBoolean("synchronizeTime")) {
            Calendar calendar = Calendar.getInstance();
            // The order is second, minute, hour, day, month, year. The day is shifted to start at
            // 0, and Calendar.MONTH already starts at 0 for January.
            output[74] = (byte) calendar.get(Calendar.SECOND);
            output[75] = (byte) calendar.get(Calendar.MINUTE);
            output[76] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            output[77] = (byte) (calendar.get(Calendar.DAY_OF_MONTH) - 1);
            output[78] = (byte) calendar.get(Calendar.MONTH);
            // The year is sent as an offset from 2000, and any result below 1 is raised to 1.
            int year = calendar.get(Calendar.YEAR) - 2000;
            if (year < 1)
                year = 1;
            output[79] = (byte) (year);
        }

        // Speed limit takes priority over pump off: the byte is 1 when the speed limit flag is
        // set, otherwise 2 for pump off, otherwise 0.
        if (deviceSettings.isSpeedLimitFlag()){
            output[80] = 1;
        } else if (deviceSettings.isPumpOffFlag()){
            output[80] = 2;
        } else {
            output[80] = 0;
        }

        // Scaled by 100, truncated, then written low byte first: 12.5 becomes 1250, which gives
        // 226, 4.
        output[81] = (byte)((int)(deviceSettings.getSpeedLimitValue() * 100) % 256);
        output[82] = (byte)((int)(deviceSettings.getSpeedLimitValue() * 100) / 256);

        // Countdown and clock timer share the same four time bytes and differ only in the mode
        // byte (1 or 2). Each value is split by 60, so 135 gives 2 and 15. When neither flag is
        // set, all five bytes are zeroed.
        if (deviceSettings.isCountdownTimerFlag()){
            output[83] = 1;
            output[84] = (byte)(deviceSettings.getTimerOnValue() / 60);
            output[85] = (byte)(deviceSettings.getTimerOnValue() % 60);
            output[86] = (byte)(deviceSettings.getTimerOffValue() / 60);
            output[87] = (byte)(deviceSettings.getTimerOffValue() % 60);
        } else if (deviceSettings.isClockTimerFlag()){
            output[83] = 2;
            output[84] = (byte)(deviceSettings.getTimerOnValue() / 60);
            output[85] = (byte)(deviceSettings.getTimerOnValue() % 60);
            output[86] = (byte)(deviceSettings.getTimerOffValue() / 60);
            output[87] = (byte)(deviceSettings.getTimerOffValue() % 60);
        } else {
            output[83] = 0;
            output[84] = 0;
            output[85] = 0;
            output[86] = 0;
            output[87] = 0;
        }

        // The byte is 0 when pressure control 1 is off, 1 when it is on, and 2 when it is on in
        // switch mode.
        if (deviceSettings.isPressureInputControl1Flag()){
            if (deviceSettings.isPressureSwitchControl1Flag())
                output[88] = 2;
            else
                output[88] = 1;
        } else
            output[88] = 0;

        // The control source decides, further down, which input blocks may supply the control 1
        // setpoint and minimum.
        output[89] = (byte) deviceSettings.getPressureControl1Source();
        // The control 1 setpoint and minimum are gathered across the input 1 and input 2 blocks
        // and written to offsets 90 to 93 only at the end.
        int pressureInputControl1Value1 = 0;
        int pressureInputControl1Value2 = 0;

        // The input 1 type chooses the code at 58 and the scale. Code 3 uses ×10 for the setpoints
        // and the range, and the other codes use ×100. For example, a range of 10.0 at ×100
        // becomes 1000, giving 232, 3 at offsets 59 and 60.
        if ((deviceSettings.isPressureTDHOverrideFlag()))
        {
            output[58] = 2;
            pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
            pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            output[60] = (byte)((int)(deviceSettings.getDMAnalogInput1Range() * 100) / 256);
            output[59] = (byte)((int)(deviceSettings.getDMAnalogInput1Range() * 100) % 256);
        }
        else if (deviceSettings.isPressureWLMFlag())
        {
            output[58] = 3;
            // This is the ×10 branch: a setpoint of 4.5 gives 45, where the ×100 branches would
            // give 450.
            pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 10);
            pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 10);
            output[60] = (byte)((int)(deviceSettings.getDMAnalogInput1Range() * 10) / 256);
            output[59] = (byte)((int)(deviceSettings.getDMAnalogInput1Range() * 10) % 256);
        }
        else if (deviceSettings.isPressureSensorFlag())
        {
            output[58] = 1;
            pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
            pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            output[60] = (byte)((int)(deviceSettings.getDMAnalogInput1Range() * 100) / 256);
            output[59] = (byte)((int)(deviceSettings.getDMAnalogInput1Range() * 100) % 256);
        }
        else
        {
            // With no input 1 type flag set, code 0 is sent but the values still use ×100.
            output[58] = 0;
            pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
            pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            output[60] = (byte)((int)(deviceSettings.getDMAnalogInput1Range() * 100) / 256);
            output[59] = (byte)((int)(deviceSettings.getDMAnalogInput1Range() * 100) % 256);
        }

        // The control 1 values set above are kept only for sources that use input 1, meaning
        // INPUT_1 or any of the three combined sources. For any other source they are cleared
        // here, and the input 2 block may set them again.
        if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_1.ordinal()
                && deviceSettings.getPressureControl1Source() !=  Global.source.INPUT_1_MINUS_2.ordinal()
                && deviceSettings.getPressureControl1Source() !=  Global.source.INPUT_2_MINUS_1.ordinal()
                && deviceSettings.getPressureControl1Source() !=  Global.source.INPUT_1_PLUS_2.ordinal())
        {
            pressureInputControl1Value1 = 0;
            pressureInputControl1Value2 = 0;
        }

        // The offset is biased by 1000 before splitting, so an offset of -25 is sent as 975, which
        // gives 207, 3. Offsets down to -1000 stay non-negative.
        output[61] = (byte)(int)((1000 + deviceSettings.getDMAnalogInput1Offset()) % 256);	//Analog Input 1 Offset
        output[62] = (byte)(int)((1000 + deviceSettings.getDMAnalogInput1Offset()) / 256);

        // Control 2 mode is 0 when off, 1 when on, and 2 when on in switch mode, and it is written
        // at 156.
        if (deviceSettings.isPressureInputControl2Flag()){
            if (deviceSettings.isPressureSwitchControl2Flag())
                output[156] = 2;
            else
                output[156] = 1;
        } else
            output[156] = 0;
        int pressureInputControl2Value1 = 0;
        int pressureInputControl2Value2 = 0;

        // The input 2 type sets the code at 63 and the scale for the control 2 values and range 2.
        // For sources that use input 2, including the combined ones, the control 1 values are
        // recomputed in these branches. So for a combined source, the input 2 type decides their
        // final scale.
        if (deviceSettings.isPressureTDHOverrideFlag2())
        {
            output[63] = 2;
            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                // Recomputed with this branch's ×100 scale. This replaces the combined-source
                // values from the input 1 block, or restores them after the clear above when the
                // source is INPUT_2.
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 100);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 100);
            output[65] = (byte)((int)(deviceSettings.getDMAnalogInput2Range() * 100) / 256);
            output[64] = (byte)((int)(deviceSettings.getDMAnalogInput2Range() * 100) % 256);
        }
        else if (deviceSettings.isPressureWLMFlag2())
        {
            output[63] = 3;
            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                // This branch uses ×10, so for INPUT_2 and the combined sources the control 1
                // setpoint and minimum end up at ×10 even if input 1 used ×100.
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 10);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 10);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 10);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 10);
            output[65] = (byte)((int)(deviceSettings.getDMAnalogInput2Range() * 10) / 256);
            output[64] = (byte)((int)(deviceSettings.getDMAnalogInput2Range() * 10) % 256);
        }
        else if (deviceSettings.isPressureSensor2Flag())
        {
            output[63] = 1;
            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 100);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 100);
            output[65] = (byte)((int)(deviceSettings.getDMAnalogInput2Range() * 100) / 256);
            output[64] = (byte)((int)(deviceSettings.getDMAnalogInput2Range() * 100) % 256);
        }
        else
        {
            // With no input 2 type flag set, code 0 is sent with ×100 scaling. The control 2
            // values are computed in every branch, whatever the source.
            output[63] = 0;
            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 100);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 100);
            output[65] = (byte)((int)(deviceSettings.getDMAnalogInput2Range() * 100) / 256);
            output[64] = (byte)((int)(deviceSettings.getDMAnalogInput2Range() * 100) % 256);
        }

        // Uses the same bias of 1000 as input 1, with the high byte at 67 and the low byte at 66.
        output[67] = (byte)(int)((1000 + deviceSettings.getDMAnalogInput2Offset()) / 256);	//Analog Input 2 Offset
        output[66] = (byte)(int)((1000 + deviceSettings.getDMAnalogInput2Offset()) % 256);

        // All four setpoint values are written with the low byte at the lower offset, so 350 gives
        // 94 at 90 and 1 at 91.
        output[91] = (byte)((pressureInputControl1Value1) / 256);	//Pressure Setpoint
        output[90] = (byte)((pressureInputControl1Value1) % 256);

        output[93] = (byte)((pressureInputControl1Value2) / 256);	//Pressure Minimum
        output[92] = (byte)((pressureInputControl1Value2) % 256);

        // The control 2 values sit well apart from control 1, at offsets 157 to 160.
        output[158] = (byte)((pressureInputControl2Value1) / 256);	//Pressure Setpoint 2
        output[157] = (byte)((pressureInputControl2Value1) % 256);

        output[160] = (byte)((pressureInputControl2Value2) / 256);	//Pressure Minimum 2
        output[159] = (byte)((pressureInputControl2Value2) % 256);

        output[94] = (byte) deviceSettings.getSunswitchSettings();
        // The sunswitch limits are divided by 10 and truncated into one byte each, so 450 gives
        // 45.
        output[95] = (byte)(deviceSettings.getSunswitchLimitValue1() / 10);
        output[96] = (byte)(deviceSettings.getSunswitchLimitValue2() / 10);

        // Four Smart PSU flags go in bits 3 to 0; the upper four bits stay zero.
        output[97] = (byte)(
                (deviceSettings.isSmartPSUAmountFlag() ? 1 : 0) << 3
                        | (deviceSettings.isSmartPSUSunControlFlag() ? 1 : 0) << 2
                        | (deviceSettings.isSmartPSUTimerControlFlag() ? 1 : 0) << 1
                        | (deviceSettings.isSmartPSUPermanentlyOnFlag() ? 1 : 0));

        // The running and stop values are each split by 60 into two bytes, for example 135 gives 2
        // and 15.
        output[98] = (byte)(deviceSettings.getSmartPSURunningValue() / 60);
        output[99] = (byte)(deviceSettings.getSmartPSURunningValue() % 60);
        output[100] = (byte)(deviceSettings.getSmartPSUStopValue() / 60);
        output[101] = (byte)(deviceSettings.getSmartPSUStopValue() % 60);

        if (deviceSettings.isPSUSmartStartControlFlag())
            output[102] = (byte) 1;
        else
            output[102] = (byte) 0;

        // The smart start value is written low byte first across two bytes.
        output[103] = (byte)(deviceSettings.getPSUSmartStartValue() % 256);
        output[104] = (byte)(deviceSettings.getPSUSmartStartValue() / 256);

        if (deviceSettings.isPSUSpeedControlFlag())
            output[105] = (byte) 1;
        else
            output[105] = (byte) 0;

        // The PSU speed control value is scaled by 100 and written low byte first.
        output[106] = (byte)((int)(deviceSettings.getPSUSpeedControlValue() * 100) % 256);
        output[107] = (byte)((int)(deviceSettings.getPSUSpeedControlValue() * 100) / 256);

        // The constant value setting also chooses the precision factor used below.
        output[108] = (byte) deviceSettings.getConstantValueSetting();
        output[109] = (byte) deviceSettings.getConstantValueSource();

        // Setpoint, min stop and max stop use ×100 for constant value settings 3, 4 and 6 and ×10
        // otherwise, so 2.5 gives 250 or 25. The switch needs no break because all three cases
        // fall into its last statement.
        int precisionFactor = 10;
        switch (deviceSettings.getConstantValueSetting())
        {
            case 3:
            case 4:
            case 6: precisionFactor = 100;
        }

        output[110] = (byte)((int)(deviceSettings.getConstantSetPointValue() * precisionFactor) % 256);
        output[111] = (byte)((int)(deviceSettings.getConstantSetPointValue() * precisionFactor) / 256);

        output[112] = (byte)((int)(deviceSettings.getConstantMinStopValue() * precisionFactor) % 256);
        output[113] = (byte)((int)(deviceSettings.getConstantMinStopValue() * precisionFactor) / 256);

        // Max stop goes to 118 and 119, after the four Kp bytes at 114 to 117.
        output[118] = (byte)((int)(deviceSettings.getConstantMaxStopValue() * precisionFactor) % 256);
        output[119] = (byte)((int)(deviceSettings.getConstantMaxStopValue() * precisionFactor) / 256);

        // The accept times are single bytes, keeping only their low 8 bits.
        output[120] = (byte) deviceSettings.getConstantMinAcceptTime();
        output[121] = (byte) deviceSettings.getConstantMaxAcceptTime();

        // Kp is sent as its raw IEEE 754 float bits, low byte first. For example, 1.0f has the
        // bits 0x3F800000, which gives 0x00, 0x00, 0x80, 0x3F.
        int pidKpValue = Float.floatToIntBits(deviceSettings.getPidKpValue());
        output[114] = (byte)(pidKpValue & 0xFF);
        output[115] = (byte)((pidKpValue >> 8) & 0xFF);
        output[116] = (byte)((pidKpValue >> 16) & 0xFF);
        output[117] = (byte)((pidKpValue >> 24) & 0xFF);

        // The amount control setting byte comes directly before the four amount bytes.
        output[122] = (byte) deviceSettings.getAmountControlSetting();
        // The amount is truncated to int and written as four bytes, low byte first; each cast
        // keeps only the low 8 bits of the shifted value.
        int tempAmountValue = (int)deviceSettings.getAmountValue();
        output[123] = (byte)tempAmountValue;
        output[124] = (byte)(tempAmountValue >> 8);
        output[125] = (byte)(tempAmountValue >> 16);
        output[126] = (byte)(tempAmountValue >> 24);
        // Min speed is scaled by 100 and written low byte first.
        output[127] = (byte)(((int)(deviceSettings.getMinSpeedValue() * 100)) % 256);
        output[128] = (byte)(((int)(deviceSettings.getMinSpeedValue() * 100)) / 256);

        // The waiting time is truncated to int and then to one byte.
        output[129] = (byte) (int) deviceSettings.getMinSpeedWaitingTime();
        // The power limit is scaled by 10, so 150.5 becomes 1505, which gives 225, 5.
        output[130] = (byte)((int)(deviceSettings.getPowerLimitValue() * 10) % 256);
        output[131] = (byte)((int)(deviceSettings.getPowerLimitValue() * 10) / 256);

        // Both bytes get the fixed value 6, whatever the settings hold.
        output[133] = 6;
        output[132] = 6;

        output[134] = (byte) deviceSettings.getBinaryOutputSettings();
        // The reset time is split by 60 into two bytes; any value above zero also sets bit 7 of
        // byte 73.
        output[135] = (byte)(deviceSettings.getAmountResetTime() / 60);
        output[136] = (byte)(deviceSettings.getAmountResetTime() % 60);
        output[137] = (byte) deviceSettings.getSunSensorModifierValue();

        // Only an id with exactly eight decimal digits is sent, as four two-digit numbers, so
        // 12345678 gives 12, 34, 56, 78. Any other length leaves offsets 138 to 141 at zero.
        String sunsensorSerialNumber = String.valueOf(deviceSettings.getSunSensorSerialId());
        if (sunsensorSerialNumber.length() == 8)
        {
            output[138] = (byte) Integer.parseInt(sunsensorSerialNumber.substring(0, 2));
            output[139] = (byte) Integer.parseInt(sunsensorSerialNumber.substring(2, 4));
            output[140] = (byte) Integer.parseInt(sunsensorSerialNumber.substring(4, 6));
            output[141] = (byte) Integer.parseInt(sunsensorSerialNumber.substring(6, 8));
        }

        boolean isCSPump = false;
        // The pump profile is looked up by pump number; with no profile, the pump is not counted
        // as type "CS". For one specific controller combined with type "Custom", the surface pump
        // flag decides instead of the type.
        PumpDatabase pump = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pump != null) {
            isCSPump = pump.getPumpType().equals("CS");
            if (pump.getPumpController().equals("PSk2-100") && pump.getPumpType().equals("Custom")) {
                isCSPump = deviceSettings.isSurfacePumpFlag();
            }
        }
        // Bit 2 marks a "CS" pump, bit 1 min speed check and bit 0 weak grid mode; the upper bits
        // stay zero.
        output[142] = (byte)((isCSPump ? 1 : 0) << 2
                | (deviceSettings.isMinSpeedCheckFlag() ? 1 : 0) << 1
                | (deviceSettings.isWeakGridModeFlag() ? 1 : 0));

        // A factor above 1.0 is sent as 100000 / factor, rounded, keeping the low 8 bits, so 800
        // gives 125. A factor of 1.0 or less sends 100.
        if (deviceSettings.getDMAnalogInput1Factor() > 1.0){
            output[143] = (byte)(int) Math.round(1000.0 / deviceSettings.getDMAnalogInput1Factor() * 100.0);
        } else
            output[143] = 100;

        if (deviceSettings.getDMAnalogInput2Factor() > 1.0){
            output[144] = (byte)(int) Math.round(1000.0 / deviceSettings.getDMAnalogInput2Factor() * 100.0);
        } else
            output[144] = 100;

        // The delays and the constant restart settings go out as single bytes, keeping only their
        // low 8 bits.
        output[150] = (byte) deviceSettings.getPressureControl1Delay();

        output[151] = (byte)(deviceSettings.getConstantEvoSettings());
        output[152] = (byte)(deviceSettings.getConstantMinRestartSettings());
        output[153] = (byte)(deviceSettings.getConstantMaxRestartSettings());
        output[154] = (byte)(deviceSettings.getConstantMinRestartValue());
        output[155] = (byte)(deviceSettings.getConstantMaxRestartValue());

        // The control 2 delay sits at 161, just after the control 2 setpoints at 157 to 160.
        output[161] = (byte) deviceSettings.getPressureControl2Delay();

        // The array is returned unencrypted; sendSettingsMessage adds encryption and the CRC.
        return output;
    }

    /**
     * Get PS2 Installation Settings
     * @return returns an installation settings byte array for PS2 for sending
     */
    private byte[] getPS2InstallationSettingsForSending() {
      // Same 164-byte size as the DM layout, but the offsets are shifted. Unassigned offsets such
      // as 4 to 14, 112 to 114, 149 and 153 to 163 stay zero.
      byte mb[] = new byte[164];
        Log.i(TAG, "getPS2InstallationSettings: set bytes from device settings");
        DeviceSettings deviceSettings = DeviceSettings.getInstance();

        mb[0] = deviceSettings.getkeyId()[0];
        mb[1] = deviceSettings.getkeyId()[1];
        mb[2] = deviceSettings.getkeyId()[2];
        mb[3] = deviceSettings.getkeyId()[3];

        String pumpName = deviceSettings.getPumpName();

        // The name occupies 15 to 44, three bytes earlier than in the DM layout, with the same
        // 30-char cut and zero padding.
        for (int i = 15; i < 45; i++) {
            if (pumpName.length() > (i - 15)) {
                mb[i] = (byte) pumpName.charAt(i - 15);
            } else {
                mb[i] = (byte) 0x00;
            }
        }

        // This layout has no motor characteristic byte, so TDH follows the controller type at 48.
        mb[45] = (byte)(deviceSettings.getPumpNo() % 256);
        mb[46] = (byte)(deviceSettings.getPumpNo() / 256);
        mb[47] = (byte) deviceSettings.getControllerType();
        mb[48] = (byte)(deviceSettings.getTDHValue() % 256);
        mb[49] = (byte)(deviceSettings.getTDHValue() / 256);
        mb[50] = (byte)(deviceSettings.getCableLengthValue() % 256);
        mb[51] = (byte)(deviceSettings.getCableLengthValue() / 256);

        // Uses the same cable size table as the DM layout, written to 52; sizes that are not
        // listed send 0.
        switch (deviceSettings.getCableSizeValue())
        {
            case 250:	mb[52] = 7;
                break;
            case 160:	mb[52] = 6;
                break;
            case 100:	mb[52] = 5;
                break;
            case 80:	mb[52] = 4;
                break;
            case 60:	mb[52] = 3;
                break;
            case 53:	mb[52] = 10;
                break;
            case 40:	mb[52] = 2;
                break;
            case 33:	mb[52] = 9;
                break;
            case 25:	mb[52] = 1;
                break;
            case 21:	mb[52] = 8;
                break;
            case 336:	mb[52] = 15;
                break;
            case 212:	mb[52] = 14;
                break;
            case 168:	mb[52] = 13;
                break;
            case 133:	mb[52] = 12;
                break;
            case 84:	mb[52] = 11;
                break;
            case 424:	mb[52] = 16;
                break;
            case 534:	mb[52] = 17;
                break;
            case 674:	mb[52] = 18;
                break;
            case 850:	mb[52] = 19;
                break;
            case 1072:	mb[52] = 20;
                break;
            case 1270:	mb[52] = 21;
                break;
            case 1520:	mb[52] = 22;
                break;
            case 1770:	mb[52] = 23;
                break;
            case 2030:	mb[52] = 24;
                break;
            case 2530:	mb[52] = 25;
                break;
            case 350:	mb[52] = 26;
                break;
            case 500:	mb[52] = 27;
                break;
            case 750:	mb[52] = 28;
                break;
            case 950:	mb[52] = 29;
                break;
            case 1200:	mb[52] = 30;
                break;
            case 1500:	mb[52] = 31;
                break;
            case 1850:	mb[52] = 32;
                break;
            case 2400:	mb[52] = 33;
                break;
            default:	mb[52] = 0;
                break;
        }
        // Same flow meter mode rule as the DM layout, written at 64.
        mb[53] = (byte) deviceSettings.getSampleRateValue();

        if (deviceSettings.isFlowMeterFlag())
        {
            if (deviceSettings.isFlowMeterSwapUnitFlag())
                mb[64] = 2;
            else
                mb[64] = 1;
        } else
            mb[64] = 0;

        // Same eight-digit split of the flow meter range, at offsets 65 to 68.
        String serialNumber = sequenceFormat.format(deviceSettings.getFlowMeterRange());
        mb[65] = Byte.parseByte(serialNumber.substring(0, 2));
        mb[66] = Byte.parseByte(serialNumber.substring(2, 4));
        mb[67] = Byte.parseByte(serialNumber.substring(4, 6));
        mb[68] = Byte.parseByte(serialNumber.substring(6, 8));

        // Bit 7 is set when the pump number equals either of two fixed values. Bits 6 to 0 carry
        // the flags in the order listed, so this byte holds different flags from byte 73 of the DM
        // layout.
        mb[69] = (byte)(
                (deviceSettings.getPumpNo() == 5019 || deviceSettings.getPumpNo() == 5058 ? 1 : 0) << 7
                        | (deviceSettings.isMinSpeedCheckFlag() ? 1 : 0) << 6
                        | (deviceSettings.isCurrentLimitFlag() ? 1 : 0) << 5
                        | (deviceSettings.isBatteryModeHighRunFlag() ? 1 : 0) << 4
                        | (deviceSettings.isBatteryModeFlag() ? 1 : 0) << 3
                        | (deviceSettings.isStopFalseFlowPreventionFlag() ? 1 : 0) << 2
                        | (deviceSettings.isCreditModeFlag() ? 1 : 0) << 1
                        | (deviceSettings.isTankFullDelayFlag() ? 1 : 0));

        // The clock bytes at 70 to 75 follow the same rules as in the DM layout and stay zero when
        // synchronizeTime is false.
        if (extras.getBoolean("synchronizeTime")) {
            Calendar calendar = Calendar.getInstance();
            mb[70] = (byte)calendar.get(Calendar.SECOND);
            mb[71] = (byte)calendar.get(Calendar.MINUTE);
            mb[72] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
            mb[73] = (byte)(calendar.get(Calendar.DAY_OF_MONTH) - 1);
            mb[74] = (byte)calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR) - 2000;
            if (year < 1)
                year = 1;
            mb[75] = (byte) year;
        }

        // Same speed limit and pump off priority as the DM layout, written at 76.
        if (deviceSettings.isSpeedLimitFlag()){
            mb[76] = 1;
        } else if (deviceSettings.isPumpOffFlag()){
            mb[76] = 2;
        } else {
            mb[76] = 0;
        }

        // The speed limit is sent as its integer part without ×100 scaling, so 12.5 gives 12,
        // which is written as 12, 0.
        mb[77] = (byte)((int)deviceSettings.getSpeedLimitValue() % 256);
        mb[78] = (byte)((int)deviceSettings.getSpeedLimitValue() / 256);

        // Same timer encoding as the DM layout, at offsets 79 to 83.
        if (deviceSettings.isCountdownTimerFlag()){
            mb[79] = 1;
            mb[80] = (byte)(deviceSettings.getTimerOnValue() / 60);
            mb[81] = (byte)(deviceSettings.getTimerOnValue() % 60);
            mb[82] = (byte)(deviceSettings.getTimerOffValue() / 60);
            mb[83] = (byte)(deviceSettings.getTimerOffValue() % 60);
        } else if (deviceSettings.isClockTimerFlag()){
            mb[79] = 2;
            mb[80] = (byte)(deviceSettings.getTimerOnValue() / 60);
            mb[81] = (byte)(deviceSettings.getTimerOnValue() % 60);
            mb[82] = (byte)(deviceSettings.getTimerOffValue() / 60);
            mb[83] = (byte)(deviceSettings.getTimerOffValue() % 60);
        } else {
            mb[79] = 0;
            mb[80] = 0;
            mb[81] = 0;
            mb[82] = 0;
            mb[83] = 0;
        }

        // Same control 1 mode rule as the DM layout, written at 84.
        if (deviceSettings.isPressureInputControl1Flag()){
            if (deviceSettings.isPressureSwitchControl1Flag())
                mb[84] = 2;
            else
                mb[84] = 1;
        } else
            mb[84] = 0;

        mb[85] = (byte) deviceSettings.getPressureControl1Source();
        int pressureInputControl1Value1 = 0;
        int pressureInputControl1Value2 = 0;

        // The type codes at 54 are 2, 3, 1, 6, 7, 4, 5 or 0, following the order in which the
        // flags are checked. Codes 3 and 7 use ×10 throughout, code 5 uses ×10 for range and min
        // range but ×100 for setpoints, and the rest use ×100. Control 1 values are set here only
        // when the source uses input 1.
        if (deviceSettings.isPressureTDHOverrideFlag())
        {
            mb[54] = 2;
            // Here the range is scaled and reduced modulo 256 as a double before the int cast. For
            // non-negative values this gives the same bytes as casting first, so 10.0 gives 1000,
            // which is written as 232, 3.
            mb[55] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 % 256);		//Analog Input 1 Range
            mb[56] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 / 256);

            // The min range bytes 132 and 133 are sent only when the DM software version string
            // parses to a number above 1.7; otherwise they stay zero. A version string that is not
            // a number throws, and sendSettingsMessage logs it and sends nothing.
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[132] = (byte)(int)(deviceSettings.getDMAnalogInput1RangeMin() * 100 % 256);
                mb[133] = (byte)(int)(deviceSettings.getDMAnalogInput1RangeMin() * 100 / 256);
            }

            // The sources that use input 1 are INPUT_1 and the three combined sources; INPUT_2 on
            // its own leaves the control 1 values at zero in this block.
            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
        }
        else if (deviceSettings.isPressureWLMFlag())
        {
            mb[54] = 3;
            mb[55] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 10 % 256);		//Analog Input 1 Range
            mb[56] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 10 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[132] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 10 % 256);
                mb[133] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 10 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 10);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 10);
            }
        }
        else if (deviceSettings.isPressureSensorFlag())
        {
            mb[54] = 1;
            mb[55] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 % 256);		//Analog Input 1 Range
            mb[56] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[132] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 100 % 256);
                mb[133] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 100 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
        }
        else if (deviceSettings.isAbsolutePressureSensor1Flag())
        {
            // An absolute pressure sensor on input 1 gives code 6 with ×100 scaling.
            mb[54] = 6;
            mb[55] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 % 256);		//Analog Input 1 Range
            mb[56] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[132] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 100 % 256);
                mb[133] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 100 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
        }
        else if (deviceSettings.isAbsoluteLevelSensor1Flag()) //Level Sensor
        {
            // A level sensor on input 1 gives code 7 with ×10 scaling for range, min range and
            // setpoints.
            mb[54] = 7;
            mb[55] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 10 % 256);		//Analog Input 1 Range
            mb[56] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 10 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[132] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 10 % 256);
                mb[133] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 10 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 10);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 10);
            }
        }
        else if (deviceSettings.isSpeedPoti1Flag())
        {
            // The isSpeedPoti1Flag branch gives code 4 with ×100 scaling.
            mb[54] = 4;
            mb[55] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 % 256);		//Analog Input 1 Range
            mb[56] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[132] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 100 % 256);
                mb[133] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 100 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
        }
        else if (deviceSettings.isTempSensor1Flag())
        {
            // The isTempSensor1Flag branch gives code 5, with ×10 for range and min range but ×100
            // for the control 1 setpoints.
            mb[54] = 5;
            mb[55] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 10 % 256);		//Analog Input 1 Range
            mb[56] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 10 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[132] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 10 % 256);
                mb[133] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 10 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
        }
        else
        {
            // With no input 1 type flag set, code 0 is sent with ×100 scaling.
            mb[54] = 0;
            mb[55] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 % 256);		//Analog Input 1 Range
            mb[56] = (byte)(int)(deviceSettings.getDMAnalogInput1Range() * 100 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[132] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 100 % 256);    //Min Range
                mb[133] = (byte) (int) (deviceSettings.getDMAnalogInput1RangeMin() * 100 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()){
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
        }

        // Uses the same bias of 1000 as the DM layout, with the low byte at 57 and the high byte
        // at 58.
        mb[57] = (byte)(int)((1000 + deviceSettings.getDMAnalogInput1Offset()) % 256);	//Analog Input 1 Offset
        mb[58] = (byte)(int)((1000 + deviceSettings.getDMAnalogInput1Offset()) / 256);

        // In this layout the control 2 mode goes to 143.
        if (deviceSettings.isPressureInputControl2Flag()){
            if (deviceSettings.isPressureSwitchControl2Flag()) {
                mb[143] = 2;
            }else {
                mb[143] = 1;
            }
        } else {
            mb[143] = 0;
        }
        int pressureInputControl2Value1 = 0;
        int pressureInputControl2Value2 = 0;

        // The type codes at 59 follow the same mapping as input 1. For sources that use input 2,
        // the control 1 values are recomputed with input 2's scale, replacing what the input 1
        // block set for the combined sources. Control 2 values are computed in every branch.
        if (deviceSettings.isPressureTDHOverrideFlag2())
        {
            mb[59] = 2;
            mb[60] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 % 256);		//Analog Input 2 Range
            mb[61] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[134] = (byte)(int)(deviceSettings.getDMAnalogInput2RangeMin() * 100 % 256);
                mb[135] = (byte)(int)(deviceSettings.getDMAnalogInput2RangeMin() * 100 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 100);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 100);
        }
        else if (deviceSettings.isPressureWLMFlag2())
        {
            mb[59] = 3;
            mb[60] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 10 % 256);		//Analog Input 2 Range
            mb[61] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 10 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[134] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 10 % 256);
                mb[135] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 10 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 10);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 10);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 10);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 10);
        }
        else if (deviceSettings.isPressureSensor2Flag())
        {
            mb[59] = 1;
            mb[60] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 % 256);		//Analog Input 2 Range
            mb[61] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[134] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 100 % 256);
                mb[135] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 100 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 100);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 100);
        }
        else if (deviceSettings.isAbsolutePressureSensor2Flag())
        {
            mb[59] = 6;
            mb[60] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 % 256);		//Analog Input 2 Range
            mb[61] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[134] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 100 % 256);
                mb[135] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 100 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 100);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 100);
        }
        else if (deviceSettings.isAbsoluteLevelSensor2Flag()) //Level Sensor
        {
            mb[59] = 7;
            mb[60] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 10 % 256);		//Analog Input 2 Range
            mb[61] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 10 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[134] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 10 % 256);
                mb[135] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 10 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 10);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 10);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 10);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 10);
        }
        else if (deviceSettings.isSpeedPoti2Flag())
        {
            mb[59] = 4;
            mb[60] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 % 256);		//Analog Input 2 Range
            mb[61] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[134] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 100 % 256);
                mb[135] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 100 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 100);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 100);
        }
        else if (deviceSettings.isTempSensor2Flag())
        {
            // The isTempSensor2Flag branch gives code 5, with ×10 for range and min range but ×100
            // for both control 1 and control 2 setpoints.
            mb[59] = 5;
            mb[60] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 10 % 256);		//Analog Input 2 Range
            mb[61] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 10 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[134] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 10 % 256);
                mb[135] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 10 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 100);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 100);
        }
        else
        {
            // With no input 2 type flag set, code 0 is sent with ×100 scaling throughout.
            mb[59] = 0;
            mb[60] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 % 256);		//Analog Input 2 Range
            mb[61] = (byte)(int)(deviceSettings.getDMAnalogInput2Range() * 100 / 256);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.7) {
                mb[134] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 100 % 256);
                mb[135] = (byte) (int) (deviceSettings.getDMAnalogInput2RangeMin() * 100 / 256);
            }

            if (deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_MINUS_2.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_2_MINUS_1.ordinal()
                    || deviceSettings.getPressureControl1Source() ==  Global.source.INPUT_1_PLUS_2.ordinal()) {
                pressureInputControl1Value1 = (int)(deviceSettings.getPressureInputControl1Value1() * 100);
                pressureInputControl1Value2 = (int)(deviceSettings.getPressureInputControl1Value2() * 100);
            }
            pressureInputControl2Value1 = (int)(deviceSettings.getPressureInputControl2Value1() * 100);
            pressureInputControl2Value2 = (int)(deviceSettings.getPressureInputControl2Value2() * 100);

        }

        mb[62] = (byte)(int)((1000 + deviceSettings.getDMAnalogInput2Offset()) % 256);	//Analog Input 2 Offset
        mb[63] = (byte)(int)((1000 + deviceSettings.getDMAnalogInput2Offset()) / 256);

        // The setpoints and minimums go low byte first to offsets 86 to 89 and 144 to 147.
        mb[86] = (byte)((pressureInputControl1Value1) % 256);		//Pressure Setpoint
        mb[87] = (byte)((pressureInputControl1Value1) / 256);

        mb[88] = (byte)((pressureInputControl1Value2) % 256);		//Pressure Minimum
        mb[89] = (byte)((pressureInputControl1Value2) / 256);

        mb[144] = (byte)((pressureInputControl2Value1) % 256);		//Pressure Setpoint 2
        mb[145] = (byte)((pressureInputControl2Value1) / 256);

        mb[146] = (byte)((pressureInputControl2Value2) % 256);		//Pressure Minimum 2
        mb[147] = (byte)((pressureInputControl2Value2) / 256);

        mb[90] = (byte) deviceSettings.getSunswitchSettings();
        mb[91] = (byte)(deviceSettings.getSunswitchLimitValue1() / 10);
        mb[92] = (byte)(deviceSettings.getSunswitchLimitValue2() / 10);
        // The constant value setting and source sit at 93 and 94, just before the scaled constant
        // values.
        mb[93] = (byte) deviceSettings.getConstantValueSetting();
        mb[94] = (byte) deviceSettings.getConstantValueSource();


        // Same precision rule as the DM layout: ×100 for settings 3, 4 and 6 and ×10 otherwise.
        int precisionFactor = 10;
        switch (deviceSettings.getConstantValueSetting())
        {
            case 3:
            case 4:
            case 6:
                precisionFactor = 100;
        }

        mb[95] = (byte)((int)(deviceSettings.getConstantSetPointValue() * precisionFactor) % 256);
        mb[96] = (byte)((int)(deviceSettings.getConstantSetPointValue() * precisionFactor) / 256);

        mb[97] = (byte)((int)(deviceSettings.getConstantMinStopValue() * precisionFactor) % 256);
        mb[98] = (byte)((int)(deviceSettings.getConstantMinStopValue() * precisionFactor) / 256);

        mb[103] = (byte)((int)(deviceSettings.getConstantMaxStopValue() * precisionFactor) % 256);
        mb[104] = (byte)((int)(deviceSettings.getConstantMaxStopValue() * precisionFactor) / 256);

        mb[105] = (byte) deviceSettings.getConstantMinAcceptTime();
        mb[106] = (byte) deviceSettings.getConstantMaxAcceptTime();

        // The Kp float bits go to 99 to 102, low byte first, which places max stop at 103 and 104.
        int kpValue = Float.floatToIntBits(deviceSettings.getPidKpValue());
        mb[99] = (byte)(kpValue & 0xFF);
        mb[100] = (byte)((kpValue >> 8) & 0xFF);
        mb[101] = (byte)((kpValue >> 16) & 0xFF);
        mb[102] = (byte)((kpValue >> 24) & 0xFF);

        mb[107] = (byte) deviceSettings.getAmountControlSetting();

        // The amount is written as four bytes at 108 to 111, low byte first.
        int tempAmountValue = (int)deviceSettings.getAmountValue();
        mb[108] = (byte)tempAmountValue;
        mb[109] = (byte)(tempAmountValue >> 8);
        mb[110] = (byte)(tempAmountValue >> 16);
        mb[111] = (byte)(tempAmountValue >> 24);

        // The current limit is scaled by 10 into a single byte, so 8.5 gives 85.
        mb[115] = (byte)(int)(deviceSettings.getCurrentLimitValue() * 10);

        // Min speed is sent as its integer part without scaling, low byte first.
        mb[116] = (byte)(((int)deviceSettings.getMinSpeedValue()) % 256);
        mb[117] = (byte)(((int)deviceSettings.getMinSpeedValue()) / 256);
        mb[118] = (byte) ((int) deviceSettings.getMinSpeedWaitingTime());

        // Both bytes get the fixed value 6, as in the DM layout.
        mb[119] = 6;
        mb[120] = 6;

        mb[121] = (byte) deviceSettings.getBinaryOutputSettings();
        // These are the same four flags as bits 7 to 4 of DM byte 73, but placed at bits 3 to 0
        // with amount reset at bit 0. Bits 7 to 4 carry the current switch-off, leasing and UART
        // flags.
        mb[122] = (byte)(
                (deviceSettings.isCurrentSwitchOffResetTrigger() ? 1 : 0) << 7
                        | (deviceSettings.isCurrentSwitchOffActive() ? 1 : 0) << 6
                        | (deviceSettings.isLeasingModeEnabled() ? 1 : 0) << 5
                        | (deviceSettings.isActivateUartFlag() ? 1 : 0) << 4
                        | (deviceSettings.isAtmosphericInput2Flag() ? 1 : 0) << 3
                        | (deviceSettings.isAtmosphericInput1Flag() ? 1 : 0) << 2
                        | (deviceSettings.isAtmosphericPossibleFlag() ? 1 : 0) << 1
                        | ((deviceSettings.getAmountResetTime() > 0) ? 1 : 0));

        mb[123] = (byte)(deviceSettings.getAmountResetTime() / 60);
        mb[124] = (byte)(deviceSettings.getAmountResetTime() % 60);
        mb[125] = (byte) deviceSettings.getSunSensorModifierValue();

        // Same eight-digit sun sensor id rule as the DM layout, at offsets 126 to 129.
        String sunsensorSerialNumber = String.valueOf(deviceSettings.getSunSensorSerialId());
        if (sunsensorSerialNumber.length() == 8)
        {
            mb[126] = (byte) Integer.parseInt(sunsensorSerialNumber.substring(0, 2));
            mb[127] = (byte) Integer.parseInt(sunsensorSerialNumber.substring(2, 4));
            mb[128] = (byte) Integer.parseInt(sunsensorSerialNumber.substring(4, 6));
            mb[129] = (byte) Integer.parseInt(sunsensorSerialNumber.substring(6, 8));
        }

        // Same factor rule as the DM layout, at offsets 130 and 131.
        if (deviceSettings.getDMAnalogInput1Factor() > 1.0){
            mb[130] = (byte)(int) Math.round(1000.0 / deviceSettings.getDMAnalogInput1Factor() * 100.0);
        } else
            mb[130] = 100;

        if (deviceSettings.getDMAnalogInput2Factor() > 1.0){
            mb[131] = (byte)(int) Math.round(1000.0 / deviceSettings.getDMAnalogInput2Factor() * 100.0);
        } else
            mb[131] = 100;

        // The delay and restart settings move to 137 to 142, and the control 2 delay moves to 148.
        mb[137] = (byte) deviceSettings.getPressureControl1Delay();
        mb[138] = (byte)(deviceSettings.getConstantEvoSettings());
        mb[139] = (byte)(deviceSettings.getConstantMinRestartSettings());
        mb[140] = (byte)(deviceSettings.getConstantMaxRestartSettings());
        mb[141] = (byte)(deviceSettings.getConstantMinRestartValue());
        mb[142] = (byte)(deviceSettings.getConstantMaxRestartValue());

        mb[148] = (byte) deviceSettings.getPressureControl2Delay();
        // The current switch-off value is scaled by 10 into a single byte.
        mb[150] = (byte) (int) (deviceSettings.getCurrentSwitchOffValue() * 10);

        Log.i(TAG, "getPS2InstallationSettings:deviceSettings.isReleaseCurrentSwitchOffLockFlag(): "+deviceSettings.isReleaseCurrentSwitchOffLockFlag());
        Log.i(TAG, "getPS2InstallationSettings:deviceSettings.isAnalog1MaErrorActiveFlag(): "+deviceSettings.isAnalog1MaErrorActiveFlag());
        Log.i(TAG, "getPS2InstallationSettings:deviceSettings.isAnalog2MaErrorActiveFlag()(): "+deviceSettings.isAnalog2MaErrorActiveFlag());

        // Upper bits stay zero
        mb[151] = (byte)(
                (deviceSettings.isAnalog2MaErrorActiveFlag() ? 1 : 0) << 2
                        | (deviceSettings.isAnalog1MaErrorActiveFlag() ? 1 : 0) << 1
                        | (deviceSettings.isReleaseCurrentSwitchOffLockFlag() ? 1 : 0));

        // The tolerance time is a single byte, keeping only its low 8 bits.
        mb[152] = (byte)(deviceSettings.getCurrentSwitchOffToleranceTime());
        // The internal app version counter keeps only its low 8 bits and sits at 136, between the
        // min range bytes and the control 1 delay.
        mb[136] = (byte) ((int) deviceSettings.getInternalAppVersionCounter());

        return mb;
    }

    /**
     * Stores four timestamp values for the next requestStoredData call. It does nothing when
     * extras is null, in which case the later request throws and is only logged.
     */
    public void refreshStoredDataDate(int timeStamp0, int timeStamp1, int timeStamp2, int timeStamp3) {
        if (extras != null) {
            extras.putInt("timeStamp0", timeStamp0);
            extras.putInt("timeStamp1", timeStamp1);
            extras.putInt("timeStamp2", timeStamp2);
            extras.putInt("timeStamp3", timeStamp3);
        }
    }
}
