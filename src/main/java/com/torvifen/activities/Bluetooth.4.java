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
        private int dataSetsPerSecond;
        private int elapsedSeconds;
        private int totalHistorical;
        private Boolean dataRequested;
        private Double flowCoefficients[];
        private ArrayList<byte[]> historicalHourData;

        private byte timeStamp0 = 0, timeStamp1 = 0, timeStamp2 = 0;

        /**
         * Decodes one flash data frame into a new PumpData. The frame must hold at least 51 bytes,
         * because indices up to 50 are read. Besides filling the result, each call updates this
         * thread's transfer counters: totalHistorical, elapsedSeconds and dataSetsPerSecond.
         */
        private PumpData getPSK2AFlashData(byte[] response) {
            PumpData data = new PumpData();

            double tmpFlow = 0, tmpPressure = 0;

            int motorNo = deviceSettings.getPumpNo();
            PumpDatabase pumpProfile = PumpDatabases.getProfile(motorNo);
            // Only true when a nonzero pump number has a profile whose states string is "15",
            // compared without regard to case. When no flow meter is set, this forces the flow
            // rate to 0 further down.
            boolean solar_system = (motorNo != 0 && pumpProfile != null && pumpProfile.getStates().equalsIgnoreCase("15"));

            // Time stamp and data sets
            data.timeStamp0 = response[0];
            data.timeStamp1 = response[1];
            data.timeStamp2 = response[2];
            data.timeStamp3 = response[3];

            String timeStamp0 = SecurityUtils.byte2HexString(response[0]);
            String timeStamp1 = SecurityUtils.byte2HexString(response[1]);
            String timeStamp2 = SecurityUtils.byte2HexString(response[2]);
            String timeStamp3 = SecurityUtils.byte2HexString(response[3]);

            // A nonzero first byte means the frame carries a packed record time. A zero first byte
            // means bytes 1 to 3 report the state of the historical transfer instead.
            if (data.timeStamp0 != 0) {
                // Each byte is read as an eight-character binary string with the most significant
                // bit first, so substring(0, 6) is the top six bits. Month and day are stored
                // zero-based and get 1 added. For example, a second byte of 0x45 (01000101) gives
                // month "00" + "01" = 1, plus 1 = 2, day 00010 = 2, plus 1 = 3, and its last bit
                // adds 12 to the hour.
                data.year = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp0).substring(0, 6), 2);
                data.month = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp0).substring(6, 8) + SecurityUtils.convertHexToBinary(timeStamp1).substring(0, 2), 2) + 1;
                data.day = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp1).substring(2, 7), 2) + 1;
                data.hour = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp2).substring(0, 4), 2);
                // The lowest bit of the second byte moves the four-bit hour into the afternoon
                // range.
                if (Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp1).substring(7, 8), 2) == 1) {
                    data.hour += 12;
                }
                data.minute = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp2).substring(4, 8) + SecurityUtils.convertHexToBinary(timeStamp3).substring(0, 2), 2);
                data.second = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp3).substring(2, 8), 2);

                // A timestamped record is live data, so it reports no transfer progress.
                data.historicalProgress = 0;
                data.totalDatasets = 0;
            } else {

                data.year = 0;
                data.month = 0;
                data.day = 0;
                data.hour = 0;
                data.minute = 0;
                data.second = 0;

                // All four bytes are zero. If data was requested, this is a finished transfer,
                // shown as full progress. Otherwise no transfer is running.
                if (data.timeStamp1 == 0 && data.timeStamp2 == 0 && data.timeStamp3 == 0) {
                    if (dataRequested) {
                        // Progress is counted in tenths of a percent, so 1000 means complete.
                        data.historicalProgress = 1000;
                        data.totalDatasets = totalHistorical;
                    } else {
                        data.historicalProgress = 0;
                        data.totalDatasets = 0;
                    }
                } else {
                    // Bytes 1 to 3 form a little-endian 24-bit count, divided by 64. For example,
                    // bytes 0x00, 0x10, 0x00 give 4096 / 64 = 64 data sets. Records already queued
                    // in historicalHourData still count as left.
                    double dataSets = (SecurityUtils.handleUnsigned(response[1]) + SecurityUtils.handleUnsigned(response[2]) * Math.pow(2, 8) + SecurityUtils.handleUnsigned(response[3]) * Math.pow(2, 16)) / 64d;
                    int datasetsLeft = (int) dataSets + historicalHourData.size();
                    if (dataRequested) {
                        // The total only grows, so the largest remaining count seen serves as the
                        // fixed denominator for progress.
                        totalHistorical = Math.max(datasetsLeft, totalHistorical);
                        if (data.historicalProgress < 1000) {
                            elapsedSeconds++;
                        }
                    }
                    // The ratio is clamped to [0, 1], so progress stays within 0 to 1000. For
                    // example, 250 left of 1000 gives 750. A total of 0 makes the division
                    // infinite or NaN, and the expression then ends at 0 instead of throwing.
                    data.historicalProgress = (int) (1000 - 1000 * Math.max(Math.min(datasetsLeft / (totalHistorical + 0.0), 1.0), 0.0));
                    data.currentDatasets = datasetsLeft;
                    data.totalDatasets = totalHistorical;
                    // Integer division: with 1000 total, 560 left and 2 elapsed seconds, the rate
                    // is 440 / 2 = 220.
                    if (elapsedSeconds > 0) {
                        if (dataSetsPerSecond == 0) {
                            dataSetsPerSecond = (totalHistorical - datasetsLeft) / elapsedSeconds;
                        } else {
                            // The new sample is averaged with the previous estimate, so older
                            // readings lose half their weight on every frame.
                            dataSetsPerSecond = (dataSetsPerSecond + (totalHistorical - datasetsLeft) / elapsedSeconds) / 2;
                        }

                        // A zero rate would divide by zero, so the previous remaining time is left
                        // untouched.
                        if (dataSetsPerSecond > 0) {
                            data.remainingTime = datasetsLeft / dataSetsPerSecond;
                        }
                    } else {
                        // Before the first counted second, a fixed 220 data sets per second is
                        // assumed. For example, 4400 left gives 20 seconds.
                        data.remainingTime = datasetsLeft / 220;
                    }
                }
            }

            // Status messages byte 28
            String byteString28 = SecurityUtils.byte2HexString(response[28]);
            // Index 7 of the binary string is the least significant bit, so systemOn is bit 0 and
            // waterDetection is bit 7.
            data.systemOn = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(7, 8), 2);
            data.pumpOn = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(6, 7), 2);
            data.sourceLow = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(5, 6), 2);
            data.tankFull = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(4, 5), 2);
            data.binaryOutputActive = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(3, 4), 2);
            data.psuIgbtClosed = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(2, 3), 2);
            data.psuIgbtCloseRequest = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(1, 2), 2);
            data.waterDetection = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(0, 1), 2);
            // pump off reason byte1, BT byte 29
            String byteString29 = SecurityUtils.byte2HexString(response[29]);
            // The whole byte is kept next to its individual flags.
            data.pumpOffReason1 = SecurityUtils.handleUnsigned(response[29]);
            data.timerControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(7, 8), 2);
            data.irrlimit = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(6, 7), 2);
            data.pumpscannerSpeedControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(5, 6), 2);
            data.pressureControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(4, 5), 2);
            data.minSpeedWaitFlag = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(3, 4), 2);
            data.psuHandling = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(2, 3), 2);
            data.amountControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(1, 2), 2);
            data.constantValueStop = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(0, 1), 2);
            // pump off reason byte2, BT byte 30
            String byteString30 = SecurityUtils.byte2HexString(response[30]);
            data.pumpOffReason2 = SecurityUtils.handleUnsigned(response[30]);
            data.creditModeControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString30).substring(7, 8), 2);
            data.psuIrrlimit = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString30).substring(6, 7), 2);
            // error byte 1, BT byte 31
            String byteString31 = SecurityUtils.byte2HexString(response[31]);
            data.errorByte1 = SecurityUtils.handleUnsigned(response[31]);
            data.overloadTemperature = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(7, 8), 2);
            data.analogInput1outRange = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(6, 7), 2);
            data.analogInput2outRange = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(5, 6), 2);
            data.BluetoothCommError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(4, 5), 2);
            data.internalCommErrorMppt = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(3, 4), 2);
            data.internalCommErrorPsu = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(2, 3), 2);
            data.psuPermanentlyOff = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(1, 2), 2);

            // error byte 2, BT byte 32
            String byteString32 = SecurityUtils.byte2HexString(response[32]);
            data.errorByte2 = SecurityUtils.handleUnsigned(response[32]);
            data.psuPhaseMissing = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(7, 8), 2);
            data.psuOverTempShutDown = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(6, 7), 2);
            data.psuWeakGrid = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(5, 6), 2);
            data.psuChargingFailed = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(4, 5), 2);
            data.psuUartCrcFailed = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(3, 4), 2);
            data.psuUartNoComm = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(2, 3), 2);
            data.psuIntTempSensor = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(1, 2), 2);
            data.psuExtTempSensor = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(0, 1), 2);

            // error byte 3, BT byte 33
            String byteString33 = SecurityUtils.byte2HexString(response[33]);
            data.errorByte3 = SecurityUtils.handleUnsigned(response[33]);
            data.mpptOverTemp = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(7, 8), 2);
            data.mpptTempSensorError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(6, 7), 2);
            data.mpptLedCommError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(5, 6), 2);
            data.mpptWrongVoltage = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(4, 5), 2);
            data.mpptOverCurrent = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(2, 3), 2);
            data.igbtOvertemp = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(1, 2), 2);
            data.igbtOverCurrent = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(0, 1), 2);

            // error byte 4, BT byte 44
            String byteString44 = SecurityUtils.byte2HexString(response[44]);
            data.errorByte4 = SecurityUtils.handleUnsigned(response[44]);
            data.acCurrentSensorFault = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(7, 8), 2);
            data.intPowerSupplyFault = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(6, 7), 2);
            data.mpptOverCurrentShutDown = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(5, 6), 2);
            data.voltageMeasurementMismatch = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(4, 5), 2);
            data.pwmOverCurrentShutDown = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(3, 4), 2);
            data.analogInput1outRangeHint = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(1, 2), 2);
            data.analogInput2outRangeHint = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(0, 1), 2);

            // error byte 5, BT byte 45
            String byteString45 = SecurityUtils.byte2HexString(response[45]);
            data.errorByte5 = SecurityUtils.handleUnsigned(response[45]);
            data.intFanError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(7, 8), 2);
            data.extFanError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(6, 7), 2);
            data.dcCurrentSensorError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(5, 6), 2);
            data.powerStageError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(4, 5), 2);
            data.pwmCommError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(3, 4), 2);
            data.pwmBoardFault = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(2, 3), 2);
            data.motorPhaseDisconnected = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(1, 2), 2);
            data.risoLow = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(0, 1), 2);

            // PWM temperature
            data.pwmTemp = (double) (SecurityUtils.handleUnsigned(response[46]) - 50);

            // Time interval:
            switch (SecurityUtils.handleUnsigned(response[7])) {
                case 1:
                    data.timeInterval = 1;
                    break;
                case 2:
                    data.timeInterval = 10;
                    break;
                case 3:
                    data.timeInterval = 60;
                    break;
                case 5:
                    data.timeInterval = 60 * 10;
                    break;
                case 6:
                    data.timeInterval = 60 * 30;
                    break;
                case 7:
                    data.timeInterval = 60 * 60;
                    break;
                // Codes 4, 0 and any unlisted value fall back to 300 seconds.
                default:
                    data.timeInterval = 60 * 5;
                    break;
            }

            // Input voltage, BT byte 13,12
            data.inputVoltage = (SecurityUtils.handleUnsigned(response[13]) * 256 + SecurityUtils.handleUnsigned(response[12])) * 0.1;
            // Input current, BT byte 15,14
            data.inputCurrent = (SecurityUtils.handleUnsigned(response[15]) * 256 + SecurityUtils.handleUnsigned(response[14])) * 0.01;
            // Motor speed, BT byte 17,16
            data.motorSpeed = (SecurityUtils.handleUnsigned(response[17]) * 256 + SecurityUtils.handleUnsigned(response[16])) * 0.01;
            // PCB temperature, BT byte 18
            data.pcbTemperature = (double) (SecurityUtils.handleUnsigned(response[18]) - 40);
            // Cool temperature, BT byte 19
            data.coolTemperature = SecurityUtils.handleUnsigned(response[19]) - 20.0;
            // Actual irradiation, BT byte 24
            data.actIrradiation = (double) SecurityUtils.handleUnsigned(response[24]);
            // Human machine interface values
            data.rpmPotiPosition = 0.0; // Rpm Poti
            data.pwm = 0; // PWM
            // Flow rate
            int flowRateControl = SecurityUtils.handleUnsigned(response[25]);
            int flowRateRange = SecurityUtils.handleUnsigned(response[26]);
            // Pump revolutions, BT byte 27
            data.revolutions = (double) SecurityUtils.handleUnsigned(response[27]);
            // PSU cool temperature, BT byte 34
            data.psuCoolTemp = (double) (SecurityUtils.handleUnsigned(response[34]) - 20);
            //PSU volt
            data.psuVoltL1 = SecurityUtils.handleUnsigned(response[35]) + 50.0;
            data.psuVoltL2 = SecurityUtils.handleUnsigned(response[36]) + 50.0;
            data.psuVoltL3 = SecurityUtils.handleUnsigned(response[37]) + 50.0;

            // A raw 0 would read as 50 after the offset and is reported as 0 instead. A true
            // reading of exactly 50 therefore also shows as 0.
            if (data.psuVoltL1 == 50) {
                data.psuVoltL1 = 0.0;
            }
            if (data.psuVoltL2 == 50) {
                data.psuVoltL2 = 0.0;
            }
            if (data.psuVoltL3 == 50) {
                data.psuVoltL3 = 0.0;
            }
            // PSU frequency, BT byte 38
            data.psuGridFreq = (double) SecurityUtils.handleUnsigned(response[38]);
            // A raw 0 stays 0. Other values map as 20 + raw / 5, so a raw 150 gives 50.
            if (data.psuGridFreq > 0) {
                data.psuGridFreq = 20 + data.psuGridFreq / 5;
            }
            // PSU pcb temperature, BT byte 39
            data.psuPcbTemp = (double) (SecurityUtils.handleUnsigned(response[39]) - 40);
            //credit left
            data.creditLeft = (double) (SecurityUtils.handleUnsigned(response[41]) * 256 + SecurityUtils.handleUnsigned(response[40]));
            // atmospheric pressure
            data.atmoPressure = (SecurityUtils.handleUnsigned(response[43]) * 256 + SecurityUtils.handleUnsigned(response[42])) / 10d;

            // Motor current is needed by the cable loss below, so it must be computed first.
            data.motorCurrent = 0d;
            if (pumpProfile != null) {
                double voltCos, rotations;

                // Reference value depending on the motor characteristic type; unknown types give no motor current
                switch (deviceSettings.getMotorCharacteristicType()) {
                    case 5:
                        voltCos = 589;
                        // Below the speed limit that the input voltage allows, the reference
                        // follows motor speed. Above it, the reference follows input voltage.
                        if (data.motorSpeed < (data.inputVoltage*60/voltCos))
                            rotations = data.motorSpeed*380/60;
                        else rotations = data.inputVoltage*380/voltCos;
                        break;
                    case 4:
                        voltCos = 589;
                        if (data.motorSpeed < (data.inputVoltage*50/voltCos))
                            rotations = data.motorSpeed*380/50;
                        else rotations = data.inputVoltage*380/voltCos;
                        break;
                    case 3:
                        voltCos = 566;
                        if (data.motorSpeed < (data.inputVoltage*60/voltCos))
                            rotations = data.motorSpeed*380/60;
                        else rotations = data.inputVoltage*380/voltCos;
                        break;
                    case 2:
                        voltCos = 566;
                        if (data.motorSpeed < (data.inputVoltage*50/voltCos))
                            rotations = data.motorSpeed*380/50;
                        else rotations = data.inputVoltage*380/voltCos;
                        break;
                    case 1:
                        voltCos = 538;
                        if (data.motorSpeed < (data.inputVoltage*60/voltCos))
                            rotations = data.motorSpeed*380/60;
                        else rotations = data.inputVoltage*380/535;
                        break;
                    case 0:
                        voltCos = 538;
                        if (data.motorSpeed < (data.inputVoltage*50/voltCos))
                            rotations = data.motorSpeed*380/50;
                        else rotations = data.inputVoltage*380/535;
                        break;
                    // Unknown characteristic types leave rotations at 0, which keeps motorCurrent
                    // at 0.
                    default:
                        rotations = 0.0;
                }
                if (rotations > 0) {
                    data.motorCurrent = data.inputVoltage * data.inputCurrent * 0.85 / (1.73 * rotations);
                }
                // Speeds under 1 override any computed current with 0.
                if (data.motorSpeed < 1) {
                    data.motorCurrent = 0.0;
                }
            }

            data.cableLoss = 0d;
            if ((data.inputCurrent * data.inputVoltage) == 0d) {
                data.cableLoss = 0d;
            } else {
                if (pumpProfile != null) {
                    data.cableLoss = 3d * deviceSettings.getCableLengthValue() * data.motorCurrent * data.motorCurrent / (5.7d * deviceSettings.getCableSizeValue());
                    // Converted to a percentage of input power.
                    data.cableLoss = 100d * data.cableLoss / (data.inputCurrent * data.inputVoltage);
                }
            }

            data.flowRate = 0.0;
            data.totalDynamicHead = 0.0;
            // Flow rate from the flow meter
            if ((pumpProfile != null && deviceSettings.isFlowMeterFlag() )) {
                // The meter value is the control byte scaled by 10 to the power of the range byte.
                // For example, range 2 and control 3 give 300. A flow meter range of 10000 then
                // gives 36000 * 1.0 / 300 = 120.
                tmpFlow = Math.pow(10, flowRateRange) * flowRateControl;
                if (tmpFlow > 0) {
                    // Converting the flow meter value to a flow rate according to the flow meter range
                    data.flowRate = 36000 * (deviceSettings.getFlowMeterRange() / 10000.0) / tmpFlow;
                    if (!(pumpProfile.getPumpType().equals("HR") || pumpProfile.getPumpType().equals("AHR") || pumpProfile.getPumpType().equals("AHRE") ||
                            pumpProfile.getPumpType().equals("HRE") || pumpProfile.getPumpType().equals("SHRE") || pumpProfile.getPumpType().equals("BOOST"))) {
                        // Calculation of total dynamic head according to pump characteristics by binary search
                        double upperBound = (motorNo != 0) ? (pumpProfile.getMaxLift()) : (0d);
                        double lowerBound = (motorNo != 0) ? (pumpProfile.getMinLift()) : (0d);
                        double centre = 0.5 * (lowerBound + upperBound);
                        double flow = flowCalcManually(centre, data.inputVoltage, data.inputCurrent, data.cableLoss);
                        // Twenty halvings shrink the search interval to about one millionth of
                        // (max lift - min lift).
                        for (int i = 0; i < 20; i++) {
                            if (flow < data.flowRate) {
                                lowerBound = centre;
                            } else {
                                upperBound = centre;
                            }
                            centre = 0.5 * (lowerBound + upperBound);
                            flow = flowCalcManually(centre, data.inputVoltage, data.inputCurrent, data.cableLoss);
                        }
                        data.totalDynamicHead = centre;
                    }
                } else {
                    data.flowRate = 0.0;
                    data.totalDynamicHead = 0.0;
                }
            }

            // For these pump types, the head computed from the flow coefficients replaces the
            // flow-meter result above. flowCoefficients must be set and indexed by the
            // Global.coefficients ordinals.
            if (pumpProfile != null) {
                // HR, AHR, AHRE, HRE, SHRE and BOOST pumps: head derived from the flow coefficients
                if (pumpProfile.getPumpType().equals("HR") || pumpProfile.getPumpType().equals("AHR") ||
                        pumpProfile.getPumpType().equals("AHRE") || pumpProfile.getPumpType().equals("HRE") ||
                        pumpProfile.getPumpType().equals("SHRE") || pumpProfile.getPumpType().equals("BOOST")) {
                    double pwr = data.inputCurrent * data.inputVoltage * (1 - data.cableLoss / 100);
                    double dpr = flowCoefficients[Global.coefficients.B_MI.ordinal()] * pwr + flowCoefficients[Global.coefficients.C_MI.ordinal()];
                    // A zero divisor gives a head of 0 instead of dividing by zero.
                    if (dpr == 0.0) {
                        data.totalDynamicHead = 0.0;
                    } else {
                        // Negative heads are clamped to 0.
                        data.totalDynamicHead = Math.max((data.motorCurrent - flowCoefficients[Global.coefficients.B_NI.ordinal()] * pwr - flowCoefficients[Global.coefficients.C_NI.ordinal()]) / dpr, 0d);
                    }
                }
                else {
                    // Other pump types without a flow meter use the configured head value.
                    if (deviceSettings.isFlowMeterFlag() == false) {
                        data.totalDynamicHead = deviceSettings.getTDHValue();
                    }
                }
            }


            //Input voltage sensors, BT byte 20, 21, 22, 23
            data.pressure = 0.0;
            data.analogInputValue1 = 0.0;
            data.analogInputValue2 = 0.0;
            data.analogInputSettings1 = 0;
            data.analogInputSettings2 = 0;

            //analogInput 1 measurement
            tmpPressure = SecurityUtils.handleUnsigned(response[21]) * 256 + SecurityUtils.handleUnsigned(response[20]);

            // Bytes 5 and 6 select how each analog input is read. They are compared against
            // Global.analogInputSettings ordinals.
            data.analogInputSettings1 = SecurityUtils.handleUnsigned(response[5]);

                if (data.analogInputSettings1 == Global.analogInputSettings.WLM.ordinal()) {
                    data.analogInputValue1 = tmpPressure / 10; // unit : m
                } else if (data.analogInputSettings1 == Global.analogInputSettings.SENSOR_TDH.ordinal()) {
                    data.analogInputValue1 = tmpPressure / 100; // unit : bar
                    // A head sensor overrides every head derived above, at 10 m per bar. If both
                    // inputs are head sensors, input 2 is applied last and wins.
                    data.totalDynamicHead = 10 * data.analogInputValue1; // unit : m
                } else {// PRESSURE_SENSOR
                    data.analogInputValue1 = tmpPressure / 100; // unit : bar
                }

                //analogInput 2 measurement, in case of pressure sensor, bar value, in case of WLM meter value
                tmpPressure = SecurityUtils.handleUnsigned(response[23]) * 256 + SecurityUtils.handleUnsigned(response[22]);

                data.analogInputSettings2 = SecurityUtils.handleUnsigned(response[6]);

                if (data.analogInputSettings2 == Global.analogInputSettings.WLM.ordinal()) {
                    data.analogInputValue2 = tmpPressure / 10; // unit : m
                } else if (data.analogInputSettings2 == Global.analogInputSettings.SENSOR_TDH.ordinal()) {
                    data.analogInputValue2 = tmpPressure / 100; // unit : bar
                    data.totalDynamicHead = 10 * data.analogInputValue2; // unit : m
                } else {// PRESSURE_SENSOR
                    data.analogInputValue2 = tmpPressure / 100; // unit : bar
                }

            // The value stays 0 unless both inputs are sensors and both WLM flags are either all
            // off or all on. Mixed setups leave it at 0.
            data.differentialValue = 0.0;
            // Both analogInputs are sensors
            if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                //Calculation of pressure control value
                if (deviceSettings.isPressureInputControl1Flag()) {
                    // The stored index must lie within Global.source.values(), or the array lookup
                    // throws.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1_MINUS_2:
                            data.differentialValue = data.analogInputValue1 - data.analogInputValue2;
                            break;
                        case INPUT_2_MINUS_1:
                            data.differentialValue = data.analogInputValue2 - data.analogInputValue1;
                            break;
                        case INPUT_1_PLUS_2:
                            data.differentialValue = data.analogInputValue1 + data.analogInputValue2;
                            break;
                        default:
                            break;
                    }
                }

                // Calculation of the constant pressure value
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    // This runs after the pressure control block, so when both settings apply, the
                    // constant value source decides the result.
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                        case INPUT_1_MINUS_2:
                            data.differentialValue = data.analogInputValue1 - data.analogInputValue2;
                            break;
                        case INPUT_2_MINUS_1:
                            data.differentialValue = data.analogInputValue2 - data.analogInputValue1;
                            break;
                        case INPUT_1_PLUS_2:
                            data.differentialValue = data.analogInputValue1 + data.analogInputValue2;
                            break;
                        default:
                            break;
                    }
                }
            } else if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {

                //Calculation of pressure control variable
                if (deviceSettings.isPressureInputControl1Flag()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1_MINUS_2:
                            // In the WLM setup, each input gets its configured offset added before
                            // combining.
                            data.differentialValue = data.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() - data.analogInputValue2 - deviceSettings.getDMAnalogInput2Offset();
                            break;
                        case INPUT_2_MINUS_1:
                            data.differentialValue = data.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset() - data.analogInputValue1 - deviceSettings.getDMAnalogInput1Offset();
                            break;
                        case INPUT_1_PLUS_2:
                            data.differentialValue = data.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() + data.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset();
                            break;
                        default:
                            break;
                    }
                }

                // Calculation of constant pressure value
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                        case INPUT_1_MINUS_2:
                            data.differentialValue = data.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() - data.analogInputValue2 - deviceSettings.getDMAnalogInput2Offset();
                            break;
                        case INPUT_2_MINUS_1:
                            data.differentialValue = data.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset() - data.analogInputValue1 - deviceSettings.getDMAnalogInput1Offset();
                            break;
                        case INPUT_1_PLUS_2:
                            data.differentialValue = data.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() + data.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Runs after every head source above, so the derived flow uses the final head value.
            if (!(deviceSettings.isFlowMeterFlag())) {

                // Solar systems report no derived flow.
                if (!solar_system) {
                    // Determination of pump delivery rate from total dynamic head according to pump characteristic
                    if (data.motorSpeed > 0) {
                        data.flowRate = flowCalcManually(data.totalDynamicHead, data.inputVoltage, data.inputCurrent, data.cableLoss);
                    } else data.flowRate = 0.0;
                }
                else {
                    data.flowRate = 0.0;
                }
            }
            // Leasing time left in seconds
            data.leasingTimeLeftInSecond = (response[50] & 0xFF) << 24 | (response[49] & 0xFF) << 16 | (response[48] & 0xFF) << 8 | (response[47] & 0xFF);

            // Fields not touched above keep whatever PumpData starts with.
            return data;
        }
    }
}
