package com.torvifen.activities;

import android.app.Service;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;
import java.util.ArrayList;

public class Bluetooth extends Service {
    private DeviceSettings deviceSettings;

    private class DataThread extends Thread {
        /**
         * These fields persist across calls of getPS2FlashData, so the historic-transfer progress
         * and rate estimates build up over successive frames.
         */
        private int totalHistorical;
        private Boolean dataRequested;
        private Double[] flowCoefficients;
        private ArrayList<byte[]> historicalHourData;
        private byte timeStamp0, timeStamp1, timeStamp2;
        private int dataSetsPerSecond, elapsedSeconds;

        // Decodes a PS2 status frame into PumpData.
        private PumpData getPS2FlashData(byte[] responseBytes) {
            // The frame must hold at least 42 bytes, since indexes up to 41 are read. Multi-byte
            // values are little-endian, with the low byte at the lower index. deviceSettings must
            // be set before this runs.
            int boostInTheBeginning = 0;
            PumpData pumpData = new PumpData();
            int pumpNo = deviceSettings.getPumpNo();
            PumpDatabase currPump = PumpDatabases.getProfile(pumpNo);

            // A profile whose states value is "15" sets boostInTheBeginning, which later forces
            // the flow rate to 0 when there is no flow meter.
            if(pumpNo != 0 && currPump != null) {
                if(currPump.getStates().equalsIgnoreCase("15")) {
                    boostInTheBeginning = 1;
                }
            }

            pumpData.timeStamp0 = responseBytes[0];
            pumpData.timeStamp1 = responseBytes[1];
            pumpData.timeStamp2 = responseBytes[2];
            pumpData.timeStamp3 = responseBytes[3];

            // The substring indexes below need an 8-character bit string with index 0 as the most
            // significant bit; a shorter string would throw. Month and day are stored zero-based,
            // hence the +1.
            String str_timeStamp0 = SecurityUtils.byte2HexString(responseBytes[0]);
            String str_timeStamp1 = SecurityUtils.byte2HexString(responseBytes[1]);
            String str_timeStamp2 = SecurityUtils.byte2HexString(responseBytes[2]);
            String str_timeStamp3 = SecurityUtils.byte2HexString(responseBytes[3]);

            // A non-zero first byte marks a live frame carrying a clock. Zero marks a
            // historic-transfer frame whose bytes 1 to 3 hold a count instead of a time.
            if(pumpData.timeStamp0 != 0) {
                // Year: 6 most significant bits of timeStamp 0:
                pumpData.year = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp0).substring(0,6), 2);
                // Month: 2 least significant bits of timeStamp 0 and the 2 most significant bits of timeStamp1:
                pumpData.month = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp0).substring(6,8)
                        + SecurityUtils.convertHexToBinary(str_timeStamp1).substring(0,2), 2) + 1;
                // Day: bits 2 to 6 of timeStamp1:
                pumpData.day = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp1).substring(2,7), 2) + 1;
                // Hour: 4 most significant bits of timeStamp 2:
                pumpData.hour = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp2).substring(0,4), 2);
                // AM/PM bit: when set, 12 hours are added
                if(Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp1).substring(7,8), 2) == 1) {
                    // The hour field holds 0 to 15, and the low bit of timeStamp1 adds 12.
                    // Example: hour bits 0011 with that bit set give 15.
                    pumpData.hour += 12;
                }
                // Minutes: 4 last bits of timestamp2 and 2 first bits of timestamp3:
                pumpData.minute = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp2).substring(4,8)
                        + SecurityUtils.convertHexToBinary(str_timeStamp3).substring(0,2), 2);
                // Seconds: 6 last bits of timestamp3:
                pumpData.second = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp3).substring(2,8), 2);

                pumpData.historicalProgress = 0;
                pumpData.totalDatasets = 0;
            }
            else {    //timestamp <day,month,year> is <0,0,0> : historic data
                pumpData.year = 0;
                pumpData.month = 0;
                pumpData.day = 0;
                pumpData.hour = 0;
                pumpData.minute = 0;
                pumpData.second = 0;
                if(pumpData.timeStamp1 == 0 && pumpData.timeStamp2 == 0 && pumpData.timeStamp3 == 0) {
                    // Comparing the Boolean with true unboxes it, so dataRequested must not be
                    // null here. All-zero timestamp bytes mean no datasets are left; during a
                    // request this reports completion (1000) against the largest total seen.
                    if(dataRequested == true) {   // historic data with no datasets left
                        pumpData.historicalProgress = 1000;
                        pumpData.totalDatasets = totalHistorical;
                    } else {
                        pumpData.historicalProgress = 0;
                        pumpData.totalDatasets = 0;
                    }
                }
                else {      // historic data
                    // Remaining-dataset count: bytes 1 to 3 form a little-endian 24-bit value,
                    // which is divided by 64 and truncated. The hour records already buffered in
                    // historicalHourData are then added. Example: bytes 1..3 = 0x40, 0x02, 0x00
                    // give 64 + 512 = 576, and 576 / 64 = 9; with 3 buffered records the count is
                    // 12.
                    int currentDatasets = (int)((SecurityUtils.handleUnsigned(responseBytes[1]) + (SecurityUtils.handleUnsigned(responseBytes[2]) * Math.pow(2, 8)) + (SecurityUtils.handleUnsigned(responseBytes[3])  * Math.pow(2, 16))) / 64 ) + historicalHourData.size();
                    if(dataRequested == true) {
                        // totalHistorical only grows, so the largest remaining count seen during a
                        // request becomes the 100% reference for later frames.
                        totalHistorical = Math.max(currentDatasets, totalHistorical);
                        if(pumpData.historicalProgress < 1000) {
                            // elapsedSeconds advances once per historic frame, not by the clock,
                            // and serves as the divisor of the rate below.
                            elapsedSeconds++;
                        }
                    }
                    // Progress is in tenths of a percent, 0 to 1000, and rises as the remaining
                    // count falls. The ratio is clamped to [0, 1], so a count above the total
                    // shows 0. Example: total 200, remaining 50 gives 1000 - 250 = 750. With both
                    // values 0 the ratio is NaN, and casting NaN to int yields 0.
                    pumpData.historicalProgress = (int)(1000 - Math.max(Math.min(currentDatasets/(totalHistorical+0.), 1), 0.) * 1000.);
                    pumpData.currentDatasets = currentDatasets;
                    pumpData.totalDatasets = totalHistorical;
                    // estimate the remaining time from the average transfer rate
                    if(elapsedSeconds > 0) {
                        if(dataSetsPerSecond == 0) {
                            // The first rate estimate is the datasets completed so far divided by
                            // elapsedSeconds, using integer division. Example: total 1000,
                            // remaining 560, elapsedSeconds 2 gives 220.
                            dataSetsPerSecond = (totalHistorical - currentDatasets) / elapsedSeconds;
                        } else {
                            // Later estimates average the new rate with the previous one, so each
                            // older value loses half its weight per frame. Example: previous 220
                            // and new 180 give 200.
                            dataSetsPerSecond = (dataSetsPerSecond + (totalHistorical - currentDatasets) / elapsedSeconds) / 2;
                        }
                        // A rate that truncates to 0 leaves remainingTime unset rather than
                        // dividing by zero.
                        if(dataSetsPerSecond > 0) {
                            pumpData.remainingTime = currentDatasets / dataSetsPerSecond;
                        }
                    } else {
                        // Until a rate has been measured, 220 datasets per unit of remainingTime
                        // are assumed.
                        pumpData.remainingTime = currentDatasets / 220;
                    }
                }
            }
            String str_byte28 =  SecurityUtils.byte2HexString(responseBytes[28]);


            // Each flag is one bit of byte 28: substring(7,8) is bit 0 and substring(0,1) is bit
            // 7. Bit 7 is not read.
            pumpData.systemOn         =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(7,8), 2);
            pumpData.pumpOn           =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(6,7), 2);
            pumpData.sourceLow        =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(5,6), 2);
            pumpData.tankFull         =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(4,5), 2);
            pumpData.tankFullDelay    =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(4,5), 2);
            pumpData.overloadCurrent  =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(3,4), 2);
            pumpData.binaryOutputActive    =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(2,3), 2);
            pumpData.waterDetection        =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(1,2), 2);

            String str_byte29 =  SecurityUtils.byte2HexString(responseBytes[29]);
            // The whole byte is kept as a number alongside its single-bit flags, so both views
            // describe the same value.
            pumpData.pumpOffReason1   = SecurityUtils.handleUnsigned(responseBytes[29]); // pump off reason byte: 1
            pumpData.timerControl              = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(7,8),2);
            pumpData.irrlimit                  = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(6,7),2);
            pumpData.pumpscannerSpeedControl   = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(5,6),2);
            pumpData.pressureControl           = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(4,5),2);
            pumpData.amountControl             = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(3,4),2);
            pumpData.constantValueStop         = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(2,3),2);
            pumpData.creditModeControl         = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(1,2),2);
            pumpData.batteryModeControl        = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(0,1),2);

            String str_byte30 =  SecurityUtils.byte2HexString(responseBytes[30]);
            pumpData.pumpOffReason2 = SecurityUtils.handleUnsigned(responseBytes[30]);   // pump off reason byte: 2
            pumpData.minSpeedWaitFlag        =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte30).substring(7,8),2);
            pumpData.leasingModeFlag         =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte30).substring(6,7),2);
            pumpData.permCurrentSwitchOff    =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte30).substring(5,6),2);

            String str_byte31 =  SecurityUtils.byte2HexString(responseBytes[31]);
            pumpData.errorByte1 = SecurityUtils.handleUnsigned(responseBytes[31]);  // Error byte: 1
            pumpData.overloadTemperature           = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(7,8),2);
            pumpData.analogInput1outRange          = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(6,7),2);
            pumpData.analogInput2outRange          = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(5,6),2);
            pumpData.irradiationOutRange           = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(4,5),2);
            pumpData.BluetoothCommError          = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(3,4),2);
            pumpData.internalCommErrorMppt         = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(2,3),2);
            pumpData.highVoltage                   = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(1,2),2);
            pumpData.shortCircuitMotorCable        = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(0,1),2);

            String str_byte32 =  SecurityUtils.byte2HexString(responseBytes[32]);
            pumpData.errorByte2          =  SecurityUtils.handleUnsigned(responseBytes[32]);  // Error byte: 2
            pumpData.commutationLost                = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(7,8),2);
            pumpData.mpptLedCommError              = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(6,7),2);
            pumpData.analogInput1outRangeHint      = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(5,6),2);
            pumpData.analogInput2outRangeHint      = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(4,5),2);
            pumpData.barometricSensorError         = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(3,4),2);

            pumpData.errorByte3 = SecurityUtils.handleUnsigned(responseBytes[33]);
            // Example: byte 34 = 0x10 and byte 35 = 0x01 give 256 + 16 = 272.
            pumpData.creditLeft = (double) (SecurityUtils.handleUnsigned(responseBytes[35]) * 256 + SecurityUtils.handleUnsigned(responseBytes[34])); //Credit Left
            // Stored in tenths: raw 0x03E8 = 1000 gives 100.0.
            pumpData.atmoPressure = (SecurityUtils.handleUnsigned(responseBytes[37]) * 256 + SecurityUtils.handleUnsigned(responseBytes[36])) / 10.; //Atmo-pressure

            // Byte 7 is an interval code. Codes 0 and 4, and any value above 7, fall to the
            // default 5*60.
            switch (SecurityUtils.handleUnsigned(responseBytes[7])) {
                case 1: pumpData.timeInterval = 1;
                    break;
                case 2: pumpData.timeInterval = 10;
                    break;
                case 3: pumpData.timeInterval = 60;
                    break;
                case 5: pumpData.timeInterval = 10*60;
                    break;
                case 6: pumpData.timeInterval = 30*60;
                    break;
                case 7: pumpData.timeInterval = 60*60;
                    break;
                default: pumpData.timeInterval = 5*60;
            }

            // Voltage arrives in steps of 0.1 and current in steps of 0.01. Example: bytes 12 and
            // 13 = 0xE8, 0x03 give a raw 1000, which scales to 100.0.
            pumpData.inputVoltage = (0.1 * (SecurityUtils.handleUnsigned(responseBytes[13]) * 256 + SecurityUtils.handleUnsigned(responseBytes[12])));
            pumpData.inputCurrent = (0.01 * (SecurityUtils.handleUnsigned(responseBytes[15]) * 256 + SecurityUtils.handleUnsigned(responseBytes[14])));
            pumpData.motorSpeed = (double) (SecurityUtils.handleUnsigned(responseBytes[17]) * 256 + SecurityUtils.handleUnsigned(responseBytes[16]));

            //appended RPM control
            if(pumpNo != 0 && currPump != null) {
                // For PS2 appended pumps, pumpOn from byte 28 is only ever raised here, when the
                // system is on and speed reaches the controller's threshold; it is never cleared.
                if (currPump.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {

                    switch (currPump.getPumpController()) {

                        case "PS150":
                            if (pumpData.motorSpeed >= 200 && pumpData.systemOn == 1) {
                                pumpData.pumpOn = 1;
                            }

                            break;
                        case "PS200":
                            if (pumpData.motorSpeed >= 750 && pumpData.systemOn == 1) {
                                pumpData.pumpOn = 1;
                            }

                            break;
                        default:
                            if (pumpData.motorSpeed >= 900 && pumpData.systemOn == 1) {
                                pumpData.pumpOn = 1;
                            }
                            break;
                    }
                }
            }

            // Temperature is sent with an offset of 40: raw 65 gives 25.
            pumpData.pcbTemperature = (double) (SecurityUtils.handleUnsigned(responseBytes[18]) - 40);
            pumpData.actIrradiation = (double) SecurityUtils.handleUnsigned(responseBytes[23]).intValue();

            pumpData.rpmPotiPosition = 0.;

            int pwmbyte =  SecurityUtils.handleUnsigned(responseBytes[24]);
            pumpData.pwm = SecurityUtils.handleUnsigned(responseBytes[24]);
            int flowMantisse = SecurityUtils.handleUnsigned(responseBytes[25]);
            int flowExponent = SecurityUtils.handleUnsigned(responseBytes[26]);

            pumpData.motorCurrent = 0.;
            if(currPump != null) {
                // Motor current scales the input current by 255 over the PWM byte, and PWM 0 is
                // caught to avoid dividing by zero. Example: 2.0 at PWM 51 gives 10.0. Without a
                // pump profile it stays 0.
                if (pwmbyte == 0)
                    pumpData.motorCurrent = 0.;
                else
                    pumpData.motorCurrent = (pumpData.inputCurrent*255d/(double)pwmbyte);     //motor Current = inverter Current * 255/pwmbyte
            }

            pumpData.revolutions = (double) SecurityUtils.handleUnsigned(responseBytes[27]).intValue();  // Revolutions

            // cable loss (percent of input power)
            pumpData.cableLoss = 0.;
            // Zero input power leaves the loss at 0 instead of dividing by zero.
            if(pumpData.inputCurrent * pumpData.inputVoltage == 0) pumpData.cableLoss = 0.;
            else {
                if(currPump != null) {
                    // Loss = I^2 * length * 2 * 0.01786 / (size / 10), as a percentage of input
                    // power, capped at 100. Example: motor current 10, length 50 and size 40 give
                    // 44.65; at an input power of 1000 that is about 4.47 %.
                    pumpData.cableLoss = (Math.min( Math.pow(pumpData.motorCurrent.doubleValue(), 2.0) *
                            deviceSettings.getCableLengthValue() * 2 * 0.01786 / (deviceSettings.getCableSizeValue() / 10.) * 100. /
                            (pumpData.inputCurrent.doubleValue() * pumpData.inputVoltage.doubleValue()), 100.));
                }
            }

            pumpData.flowRate = 0.;
            pumpData.totalDynamicHead = 0.;
            if(currPump != null) {
                if (deviceSettings.isFlowMeterFlag()) {  //Flowcontrol with Flowsensor
                    // Flow period = mantissa * 10^exponent; a mantissa of 25 with exponent 2 gives
                    // 2500. A zero mantissa gives period 0, which the else branch handles.
                    double flowPeriodDouble = flowMantisse * Math.pow(10., flowExponent);
                    if (flowPeriodDouble > 0) {
                        // Example: a range setting of 10000 over a period of 2500 gives 36000 /
                        // 2500 = 14.4.
                        pumpData.flowRate = deviceSettings.getFlowMeterRange() / 10000. * 36000. / flowPeriodDouble;

                        //calc TDH:
                        if (!currPump.getPumpType().equals("HR") && !currPump.getPumpType().equals("AHR") && !currPump.getPumpType().equals("AHRE") &&
                                !currPump.getPumpType().equals("HRE") && !currPump.getPumpType().equals("SHRE") && !currPump.getPumpType().equals("BOOST")) {
                            // TDH from the measured flow rate
                            double Hmax=0;
                            double Hmin=0;

                            // With pumpNo 0 the search range stays [0, 0], so the head comes out
                            // as 0.
                            if (pumpNo != 0) {
                                Hmin = currPump.getMinLift();
                                Hmax = currPump.getMaxLift();
                            }

                            double H=(Hmax+Hmin)*0.5;

                            double qA = flowCalcManually(H, pumpData.inputVoltage,pumpData.inputCurrent,pumpData.cableLoss);
                            double qM = pumpData.flowRate;

                            // bisection on the head until the calculated flow matches the measured flow
                            for (int i = 0; i<20; i++)
                            {
                                if (qA<qM) Hmin=H;
                                else Hmax=H;

                                H=(Hmax+Hmin)*0.5;
                                qA = flowCalcManually(H, pumpData.inputVoltage,pumpData.inputCurrent,pumpData.cableLoss);
                            }

                            pumpData.totalDynamicHead = H;
                        }
                    } else {   //flow rate 0
                        pumpData.flowRate = 0.;
                        pumpData.totalDynamicHead = 0.;
                    }
                }
            }

            // TDH from the pump coefficients or from the settings
            if (currPump != null) {
                if (currPump.getPumpType().equals("HR") || currPump.getPumpType().equals("AHR") || currPump.getPumpType().equals("AHRE") ||
                        currPump.getPumpType().equals("HRE") || currPump.getPumpType().equals("SHRE") || currPump.getPumpType().equals("BOOST")) {
                    // For these types the head is (motorCurrent - B_NI*P - C_NI) / (B_MI*P +
                    // C_MI), clamped at 0, where P is input power less cable loss.
                    // flowCoefficients must be non-null and hold entries at these ordinals. A zero
                    // divisor gives a head of 0.
                    double eta = ((double) flowCoefficients[Global.coefficients.B_MI.ordinal()] * (pumpData.inputCurrent * pumpData.inputVoltage * (1 - pumpData.cableLoss / 100.)) + (double) flowCoefficients[Global.coefficients.C_MI.ordinal()]);
                    if(eta == 0) pumpData.totalDynamicHead = 0.;
                    else pumpData.totalDynamicHead = Math.max((pumpData.motorCurrent -
                            (double) flowCoefficients[Global.coefficients.B_NI.ordinal()] *
                                    (pumpData.inputCurrent * pumpData.inputVoltage * (1 - pumpData.cableLoss / 100.)) -
                            (double) flowCoefficients[Global.coefficients.C_NI.ordinal()]) / eta, 0);
                } else {
                    // Other pump types without a flow meter report the configured TDH; with a flow
                    // meter the bisection result stands.
                    if (!deviceSettings.isFlowMeterFlag())
                        pumpData.totalDynamicHead = deviceSettings.getTDHValue();
                }
            }

            pumpData.pressure = 0.;
            pumpData.analogInputValue1 = 0.;
            pumpData.analogInputValue2 = 0.;
            pumpData.analogInputSettings1 = 0;
            pumpData.analogInputSettings2 = 0;

            // Analog input 1 comes from bytes 19 and 20, and its mode from byte 5. Level and
            // temperature readings are scaled by 1/10, all others by 1/100.
            double thisAnalogInputValue = SecurityUtils.handleUnsigned(responseBytes[20]) * 256 + SecurityUtils.handleUnsigned(responseBytes[19]);
            pumpData.analogInputSettings1 = SecurityUtils.handleUnsigned(responseBytes[5]);
            if(pumpData.analogInputSettings1 ==(Global.analogInputSettings.WLM.ordinal()) ||deviceSettings.isAbsoluteLevelSensor1Flag()){   //level
                pumpData.analogInputValue1 = thisAnalogInputValue / 10.;
            }else if(pumpData.analogInputSettings1 == Global.analogInputSettings.SENSOR_TDH.ordinal()){
                // In SENSOR_TDH mode the reading replaces any head computed above. Example: raw
                // 1234 gives 12.34 and a head of 123.4.
                pumpData.analogInputValue1 = thisAnalogInputValue / 100.;
                pumpData.totalDynamicHead = (pumpData.analogInputValue1 *10.);
            }else if(deviceSettings.isTempSensor1Flag()) {
                pumpData.analogInputValue1 = thisAnalogInputValue / 10.;
            } else {
                pumpData.analogInputValue1 = thisAnalogInputValue / 100.;
            }

            
            thisAnalogInputValue = SecurityUtils.handleUnsigned(responseBytes[22]) * 256 + SecurityUtils.handleUnsigned(responseBytes[21]);
            pumpData.analogInputSettings2 = SecurityUtils.handleUnsigned(responseBytes[6]);
            if(pumpData.analogInputSettings2 == Global.analogInputSettings.WLM.ordinal()|| deviceSettings.isAbsoluteLevelSensor2Flag()){   //level
                pumpData.analogInputValue2 = thisAnalogInputValue / 10.;
            }else if(pumpData.analogInputSettings2 == Global.analogInputSettings.SENSOR_TDH.ordinal()){
                pumpData.analogInputValue2 = thisAnalogInputValue / 100.;
                // This runs after input 1, so when both inputs are SENSOR_TDH, input 2's head
                // wins.
                pumpData.totalDynamicHead = (pumpData.analogInputValue2 *10.);

            }else if(deviceSettings.isTempSensor2Flag()) {
                pumpData.analogInputValue2 = thisAnalogInputValue / 10.;
            }else{
                pumpData.analogInputValue2 = thisAnalogInputValue / 100.;

            }

            pumpData.differentialValue = 0.;
            // A sensor counts as WLM only when both its WLM flag and its absolute-level flag are
            // set. The first branch covers two pressure sensors with neither one WLM. The second
            // branch needs all six flags set and adds each input's offset.
            if( ((deviceSettings.isPressureSensorFlag() || deviceSettings.isAbsolutePressureSensor1Flag()) && (deviceSettings.isPressureSensor2Flag() || deviceSettings.isAbsolutePressureSensor2Flag())) &&     //pressure sensors
                    (!deviceSettings.isPressureWLMFlag() || !deviceSettings.isAbsoluteLevelSensor1Flag()) &&    //sensor 1 not WLM
                    (!deviceSettings.isPressureWLMFlag2() || !deviceSettings.isAbsoluteLevelSensor2Flag())) {      //sensor 2 not WLM

                if (deviceSettings.isPressureInputControl1Flag()) { //pressure control source
                    // values()[index] throws for an index outside the enum. Sources other than the
                    // three listed leave differentialValue unchanged.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {

                        case INPUT_1_MINUS_2:   //Pressure control source:Sensor 1 minus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 - pumpData.analogInputValue2;
                            break;
                        case INPUT_2_MINUS_1:   //Pressure control source:Sensor 2 minus Sensor 1
                            pumpData.differentialValue = pumpData.analogInputValue2 - pumpData.analogInputValue1;
                            break;
                        case INPUT_1_PLUS_2: //Pressure control source:Sensor 1 plus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + pumpData.analogInputValue2;
                            break;
                    }
                }

                // This block runs after the pressure-control block, so when both apply, the
                // constant-value source decides the result.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {

                        case INPUT_1_MINUS_2:   //constValueSource: Sensor 1 minus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 - pumpData.analogInputValue2;
                            break;
                        case INPUT_2_MINUS_1:   //constValueSource: Sensor 2 minus Sensor 1
                            pumpData.differentialValue = pumpData.analogInputValue2 - pumpData.analogInputValue1;
                            break;
                        case INPUT_1_PLUS_2:   //constValueSource:  Sensor 1 plus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + pumpData.analogInputValue2;
                            break;
                    }
                }

            } else if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() &&
                    deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag() &&
                    deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {   //both sensors WLM

                if (deviceSettings.isPressureInputControl1Flag()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {

                        case INPUT_1_MINUS_2:   //Pressure control source:Sensor 1 minus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() - pumpData.analogInputValue2 - deviceSettings.getDMAnalogInput2Offset();
                            break;
                        case INPUT_2_MINUS_1:   //Pressure control source:Sensor 2 minus Sensor 1
                            pumpData.differentialValue = pumpData.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset() - pumpData.analogInputValue1 - deviceSettings.getDMAnalogInput1Offset();
                            break;
                        case INPUT_1_PLUS_2: //Pressure control source:Sensor 1 plus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() + pumpData.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset();
                            break;
                    }
                }

                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {

                        case INPUT_1_MINUS_2:   //constValueSource: Sensor 1 minus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() - pumpData.analogInputValue2 - deviceSettings.getDMAnalogInput2Offset();
                            break;
                        case INPUT_2_MINUS_1:   //constValueSource: Sensor 2 minus Sensor 1
                            pumpData.differentialValue = pumpData.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset() - pumpData.analogInputValue1 - deviceSettings.getDMAnalogInput1Offset();
                            break;
                        case INPUT_1_PLUS_2:   //constValueSource:  Sensor 1 plus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() + pumpData.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset();
                            break;
                    }
                }
            }


            // Flow is calculated here, after every head override above, so it uses the final head.
            // Boost profiles always report 0 flow here.
            if (!deviceSettings.isFlowMeterFlag()) {
                if(boostInTheBeginning == 0) {
                    if (pumpData.motorSpeed > 0) {
                        pumpData.flowRate = flowCalcManually(pumpData.totalDynamicHead,
                                pumpData.inputVoltage, pumpData.inputCurrent, pumpData.cableLoss);
                    } else {
                        pumpData.flowRate = 0.;
                    }
                }
                else {
                        pumpData.flowRate = 0.;
                }
            }


            // This runs last, so a PS2 pump reported off shows zero current, speed and loss even
            // though flow and head were computed from the raw readings. Flow keeps its computed
            // value when stop false flow prevention is set.
            if (currPump != null) {
                if(currPump.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                    if(pumpData.pumpOn == 0) {
                        pumpData.inputCurrent = 0.; //input current
                        if(!deviceSettings.isStopFalseFlowPreventionFlag()){
                            pumpData.flowRate = 0.;
                        }
                        pumpData.motorSpeed = 0.;
                        pumpData.motorCurrent = 0.;
                        pumpData.cableLoss = 0.;
                    }
                }
            }


            // Bytes 38 to 41 form a little-endian 32-bit value. The shifts are done in int, so a
            // value with the top bit of byte 41 set comes out negative.
            long timestamp = (responseBytes[41] & 0xff) << 24 | ((responseBytes[40] & 0xff) << 16) |
                    ((responseBytes[39] & 0xff) << 8) | (responseBytes[38] & 0xff);

            pumpData.leasingTimeLeftInSecond = (int)timestamp; //leasing time left in second


            return pumpData;
        }
    }
}
