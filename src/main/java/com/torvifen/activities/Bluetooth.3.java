package com.torvifen.activities;
import android.app.Service;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;

public class Bluetooth extends Service {

    private DeviceSettings deviceSettings;

    /**
     * Keeps scale factors and download counters across packets, so each decode depends on the ones
     * before it.
     */
    private class DataThread extends Thread {

        private Double currentFactor;
        private Double currentOffset;
        private Double speedFactor;
        private Double voltageFactor;
        private byte timeStamp0;
        private byte timeStamp1;
        private byte timeStamp2;
        private Double flowCoefficients[];

        private int totalHistorical;
        private int elapsedSeconds;
        private int dataSetsPerSecond;
        private Boolean dataRequested;

        /**
         * Decodes a pump flash data packet into a PumpData value.
         */
        private PumpData getPumpFlashDataV1(byte[] data) {
            PumpData pumpData = new PumpData();
            int pumpNo = deviceSettings.getPumpNo();
            PumpDatabase pumpDatabaseObj = PumpDatabases.getProfile(pumpNo);
            boolean converterTest = pumpNo != 0 &&
                    pumpDatabaseObj != null &&
                    pumpDatabaseObj.getStates().equalsIgnoreCase("15");

            pumpData.timeStamp0 = data[0];
            pumpData.timeStamp1 = data[1];
            pumpData.timeStamp2 = data[2];
            pumpData.timeStamp3 = data[3];

            //Convert byte values to hex strings
            String pumpTimeStamp0 = SecurityUtils.byte2HexString(data[0]);
            String pumpTimeStamp1 = SecurityUtils.byte2HexString(data[1]);
            String pumpTimeStamp2 = SecurityUtils.byte2HexString(data[2]);
            String pumpTimeStamp3 = SecurityUtils.byte2HexString(data[3]);

            //Convert hex strings to binary string and combine into timestamp
            if (pumpData.timeStamp0 != 0x00) {
                // The four timestamp bytes are read as one bit string, left to right: 6 bits year,
                // 4 bits month-1, 5 bits day-1, 1 PM flag, 4 bits hour, 6 bits minute, 6 bits
                // second. For example 5C 8A 9B 2D gives year 23, month 3, day 6, 09:44:45. Each
                // byte must expand to eight binary digits, or substring throws.
                pumpData.year = Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp0).substring(0, 6), 2);
                pumpData.month = 1 + Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp0).substring(6, 8)
                        + SecurityUtils.convertHexToBinary(pumpTimeStamp1).substring(0, 2), 2);
                pumpData.day = 1 + Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp1).substring(2, 7), 2);
                pumpData.hour = Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp2).substring(0, 4), 2);

                if (Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp1).substring(7, 8), 2) == 1) {
                    pumpData.hour = pumpData.hour + 12;
                }

                pumpData.minute = Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp2).substring(4, 8)
                        + SecurityUtils.convertHexToBinary(pumpTimeStamp3).substring(0, 2), 2);
                pumpData.second = Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp3).substring(2, 8), 2);
                pumpData.historicalProgress = 0;
                pumpData.totalDatasets = 0;
            } else {
                pumpData.year = 0;
                pumpData.month = 0;
                pumpData.day = 0;
                pumpData.hour = 0;
                pumpData.minute = 0;
                pumpData.second = 0;

                if (pumpData.timeStamp1 != 0x00 || pumpData.timeStamp2 != 0x00 || pumpData.timeStamp3 != 0x00) {
                    int units;
                    // Runs only in the record-count branch. A version string that is not a plain
                    // number makes parseDouble throw here.
                    double dm_version = Double.parseDouble(deviceSettings.getDMSoftwareVersion());

                    if (dm_version >= 2) {
                        // When byte 0 is zero, bytes 1..3 hold a little-endian 24-bit count,
                        // divided by 16 into record units. For example 00 40 06 00 gives 0x0640 =
                        // 1600, which is 100 units.
                        units = (int) (((double) SecurityUtils.handleUnsigned(data[1]).intValue()) + ((double) SecurityUtils.handleUnsigned(data[2]).intValue()) * Math.pow(2, 8) + ((double) SecurityUtils.handleUnsigned(data[3]).intValue()) * Math.pow(2, 16));
                        units = (int) (units / 16.0);
                    } else {
                        if (SecurityUtils.handleUnsigned(data[3]).intValue() >= 128) {
                            // Before DM version 2, a set top bit in byte 3 is moved down into byte
                            // 2 instead. For example byte 3 = 0x81 with byte 2 = 0 gives 128*256 +
                            // 1*65536 = 98304, which is 6144 units.
                            units = (int) (((double) SecurityUtils.handleUnsigned(data[1]).intValue()) + ((double) SecurityUtils.handleUnsigned(data[2]).intValue() + 128) * Math.pow(2, 8) + ((double) SecurityUtils.handleUnsigned(data[3]).intValue() - 128) * Math.pow(2, 16));
                            units = (int) (units / 16.0);
                        } else {
                            units = (int) (((double) SecurityUtils.handleUnsigned(data[1]).intValue()) + ((double) SecurityUtils.handleUnsigned(data[2]).intValue()) * Math.pow(2, 8) + ((double) SecurityUtils.handleUnsigned(data[3]).intValue()) * Math.pow(2, 16));
                            units = (int) (units / 16.0);
                        }
                    }

                    if (dataRequested) {
                        // The largest remaining count seen while a download is requested becomes
                        // the total, so progress is measured against the first and largest value.
                        this.totalHistorical = Math.max(units, this.totalHistorical);

                        if (pumpData.historicalProgress < 1000) {
                            // Advanced once per decoded packet, so the rates below are per packet
                            // interval.
                            elapsedSeconds++;
                        }
                    }

                    // Progress is in tenths of a percent: total 1000 with 250 units left gives
                    // 750. While the total is still 0, the ratio is infinite or NaN and the result
                    // is 0.
                    pumpData.historicalProgress = (int) (1000.0 - Math.max(Math.min(units / ((double) (this.totalHistorical + 0.0)), 1), 0) * 1000);
                    pumpData.totalDatasets = this.totalHistorical;

                    if (elapsedSeconds > 0) {
                        if (dataSetsPerSecond == 0) {
                            // The first rate is taken directly. Later rates are averaged with the
                            // previous one. For example total 1000, 600 units left and 2 packets
                            // gives 200.
                            dataSetsPerSecond = (int) ((this.totalHistorical - units) / elapsedSeconds);
                        } else {
                            dataSetsPerSecond = (int) (((double) dataSetsPerSecond + Math.floor((this.totalHistorical - units) / elapsedSeconds)) / 2.0);
                        }

                        if (dataSetsPerSecond > 0) {
                            pumpData.remainingTime = (int) (( (double) units) / dataSetsPerSecond);
                        }
                    } else {
                        // Before any interval has been counted, 220 records per interval is
                        // assumed: 2200 units gives 10.
                        pumpData.remainingTime = (int) (((double) units) / 220);
                    }
                } else {
                    // End of historical data
                    if (dataRequested) {
                        pumpData.historicalProgress = 1000;
                        pumpData.totalDatasets = this.totalHistorical;
                    } else {
                        pumpData.historicalProgress = 0;
                        pumpData.totalDatasets = 0;
                    }
                }
            }

            // Assuming two hex digits per byte, substring(2k, 2k+2) is byte k. The packet must
            // have at least 16 bytes, or the substrings below throw.
            String dataString = SecurityUtils.bytes2HexString(data, 16);

            String hexString2 = dataString.substring(12, 14);
            String hexString3 = dataString.substring(26, 28);
            String hexString4 = dataString.substring(28, 30);

            pumpData.motorSpeed = Integer.valueOf(dataString.substring(8, 10), 16) * speedFactor;
            // Byte 6 is a flag byte. Bit 7 is system on, bit 6 pump on, bits 5, 4 and 3 are tank
            // full, source low and overload current. Its top three bits are the flow exponent read
            // further down.
            pumpData.systemOn = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(7, 8), 2);
            pumpData.overloadCurrent = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(3, 4), 2);
            pumpData.sourceLow = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(4, 5), 2);
            pumpData.tankFull = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(5, 6), 2);
            pumpData.pumpOn = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(6, 7), 2);

            // Old PS controllers may report pump off while running. The pump is treated as on
            // above a controller-specific speed. This must run before the final block, which
            // zeroes readings when pumpOn is still 0.
            if ((pumpNo != 0 && pumpDatabaseObj != null && pumpDatabaseObj.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal())) {
              switch (pumpDatabaseObj.getPumpController()) {
                    case "PS150":
                        if (pumpData.motorSpeed >= 200
                                && pumpData.systemOn == 1) {

                            pumpData.pumpOn = 1;
                        }
                        break;

                    case "PS200":
                        if (pumpData.motorSpeed >= 750
                                && pumpData.systemOn == 1) {

                            pumpData.pumpOn = 1;
                        }
                        break;

                    default:
                        if (pumpData.motorSpeed >= 900
                                && pumpData.systemOn == 1) {

                            pumpData.pumpOn = 1;
                        }
                        break;
                }
            }

            pumpData.irrlimit = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString4).substring(0, 1), 2);
            pumpData.overloadTemperature = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString3).substring(0, 1), 2);

            pumpData.inputVoltage = Integer.valueOf(dataString.substring(16, 18), 16) * voltageFactor;

            if (pumpData.motorSpeed >= 100) {
                pumpData.inputCurrent = Integer.valueOf(dataString.substring(18, 20), 16) * currentFactor + currentOffset;
            } else {
                pumpData.inputCurrent = Integer.valueOf(dataString.substring(18, 20), 16) * currentFactor;
            }

            // Byte 14 carries the irradiation limit in its top bit. It is stripped here: 0xC8 =
            // 200 gives irradiation 72 with irrlimit 1.
            pumpData.actIrradiation = (double) Float.valueOf(Integer.valueOf(dataString.substring(28, 30), 16));

            if (pumpData.actIrradiation >= 128) {
                pumpData.actIrradiation = pumpData.actIrradiation - 128;
            }

            // Byte 11 is offset by 20, so 0x3C reads as 40.
            pumpData.coolTemperature = (double) Float.valueOf(Integer.valueOf(dataString.substring(22, 24), 16)) - 20;
            pumpData.revolutions = (double) Float.valueOf(Integer.valueOf(dataString.substring(24, 26), 16));
            // The low seven bits of byte 13 are offset by 40. Its top bit is the temperature
            // overload flag.
            pumpData.pcbTemperature = (double) (Integer.parseInt(SecurityUtils.convertHexToBinary(hexString3).substring(1, 8), 2) - 40);

            double rpmPotiPosition;
            rpmPotiPosition = Float.valueOf(Integer.valueOf(dataString.substring(28, 30), 16));

            // Readings of 252 and above snap to full scale so they show 100 percent. For example
            // 128 gives about 50.2.
            if (rpmPotiPosition >= 252) {
                rpmPotiPosition = 255;
            }

            pumpData.rpmPotiPosition = ((rpmPotiPosition / 255) * 100);

            int timerSetting = Integer.valueOf(dataString.substring(14, 16), 16);

            // Codes above 100 carry minutes in their last two digits and are stored times 60. For
            // example 0x6E = 110 gives 600. Any unlisted code falls back to 60.
            switch (timerSetting) {
                case 1:
                    pumpData.timeInterval = 1;
                    break;

                case 10:
                    pumpData.timeInterval = 10;
                    break;

                case 101:
                    pumpData.timeInterval = 1 * 60;
                    break;

                case 110:
                    pumpData.timeInterval = 10 * 60;
                    break;

                case 105:
                    pumpData.timeInterval = 5 * 60;
                    break;

                case 130:
                    pumpData.timeInterval = 30 * 60;
                    break;

                case 160:
                    pumpData.timeInterval = 60 * 60;
                    break;

                default:
                    pumpData.timeInterval = 1 * 60;
                    break;
            }

            // From here on rpmPotiPosition holds byte 15 (the PWM value). Only the non-PSK2 motor
            // current below uses it.
            rpmPotiPosition = Float.valueOf(Integer.valueOf(dataString.substring(30, 32), 16));
            pumpData.pwm = Integer.valueOf(dataString.substring(30, 32), 16);

            double minVal = Float.valueOf(Integer.valueOf(dataString.substring(10, 12), 16));
            double exp = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(0, 3), 2);

            pumpData.motorCurrent = 0.0;

            if (pumpDatabaseObj != null) {
                if (pumpDatabaseObj.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                    double inputWinding = 0;
                    // Even types use a 50 base and odd types a 60 base. Below the speed where
                    // voltage limits the output, the transform follows speed, and above it follows
                    // voltage. For example type 2 at 400 V, 5 A and speed 60 gives a transform of
                    // about 268.6 and a current of about 3.66. An unlisted type leaves the current
                    // at 0.
                    switch (deviceSettings.getMotorCharacteristicType()) {
                        case 0: {
                            inputWinding = 538;

                            double windingTransform;

                            if (pumpData.motorSpeed < (50 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 50;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / 535;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 1: {
                            inputWinding = 538;

                            double windingTransform;

                            if (pumpData.motorSpeed < (60 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 60;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / 535;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 2: {
                            inputWinding = 566;

                            double windingTransform;

                            if (pumpData.motorSpeed < (50 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 50;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / inputWinding;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 3: {
                            inputWinding = 566;

                            double windingTransform;

                            if (pumpData.motorSpeed < (60 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 60;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / inputWinding;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 4: {
                            inputWinding = 589;

                            double windingTransform;

                            if (pumpData.motorSpeed < (50 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 50;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / inputWinding;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 5: {
                            inputWinding = 589;

                            double windingTransform;

                            if (pumpData.motorSpeed < (60 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 60;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / inputWinding;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;
                    }

                    // Below a speed of 1 the result of the formulas is discarded.
                    if (pumpData.motorSpeed < 1.0) {
                        pumpData.motorCurrent = 0.0;
                    }
                } else {
                    // PWM is scaled to 105 and capped at 100, so 243 and above count as full duty.
                    // For example 128 gives about 52.7, and current is divided by 0.527.
                    rpmPotiPosition = (rpmPotiPosition / 255) * 105;

                    if (Math.min(rpmPotiPosition, 100) == 0) {
                        pumpData.motorCurrent = 0.0;
                    } else {
                        pumpData.motorCurrent = (pumpData.inputCurrent / (Math.min(rpmPotiPosition, 100) / 100));
                    }
                }
            }

            // With zero input power both formulas would divide by zero, so the loss is 0. The
            // result is a percentage of input power.
            if (pumpData.inputCurrent * pumpData.inputVoltage == 0) {
                pumpData.cableLoss = 0.0;
            } else if (pumpDatabaseObj != null) {
                if (pumpDatabaseObj.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                    pumpData.cableLoss = (3.0 * deviceSettings.getCableLengthValue() * pumpData.motorCurrent * pumpData.motorCurrent) / (deviceSettings.getCableSizeValue() * 5.7);
                    pumpData.cableLoss = (pumpData.cableLoss * 100) / (pumpData.inputCurrent * pumpData.inputVoltage);
                } else {
                    pumpData.cableLoss = Math.min((Math.pow(pumpData.motorCurrent, 2.0) * deviceSettings.getCableLengthValue() * 2.0 * 0.01786) / (deviceSettings.getCableSizeValue() / 10.0) * 100 / (pumpData.inputCurrent * pumpData.inputVoltage), 100);
                }
            } else {
                pumpData.cableLoss = 0.0;
            }

            pumpData.flowRate = 0.0;
            pumpData.totalDynamicHead = 0.0;

            if (pumpDatabaseObj != null && deviceSettings.isFlowMeterFlag()) {
                // Pulse count is the byte 5 mantissa times ten to the three-bit exponent. Range
                // 10000 with 360 pulses gives a flow rate of 100.
                double flowMeterPulses = minVal * Math.pow(10.0, exp);

                if (flowMeterPulses > 0) {
                    pumpData.flowRate = (deviceSettings.getFlowMeterRange() / 10000.0) * 36000.0 / flowMeterPulses;

                    if (!pumpDatabaseObj.getPumpType().equals("HR")
                            && !pumpDatabaseObj.getPumpType().equals("AHR")
                            && !pumpDatabaseObj.getPumpType().equals("AHRE")
                            && !pumpDatabaseObj.getPumpType().equals("HRE")
                            && !pumpDatabaseObj.getPumpType().equals("SHRE")
                            && !pumpDatabaseObj.getPumpType().equals("BOOST")) {
                            /*	BISECTION METHOD */

                        double lowerBracket = 0;
                        double upperBracket = 0;

                        // For pump 0 both brackets stay 0, so the head comes out as 0. The cable
                        // loss must already be set, since it feeds every trial.
                        if (pumpNo != 0) {
                            lowerBracket = (double) pumpDatabaseObj.getMinLift();
                            upperBracket = (double) pumpDatabaseObj.getMaxLift();
                        }

                        final int MAXCOUNT = 20;

                        double mid = (lowerBracket + upperBracket) * 0.5;
                        double funcMid = flowCalcManually(mid, pumpData.inputVoltage, pumpData.inputCurrent, pumpData.cableLoss);
                        int i = 0;

                        // Twenty halvings narrow the head bracket to its width / 2^20, for example
                        // a 0..100 range gives about 0.0001.
                        while (i < MAXCOUNT) {
                            if (funcMid < pumpData.flowRate) {
                                lowerBracket = mid;
                            } else {
                                upperBracket = mid;
                            }

                            mid = (lowerBracket + upperBracket) * 0.5;
                            funcMid = flowCalcManually(mid, pumpData.inputVoltage, pumpData.inputCurrent, pumpData.cableLoss);
                            i++;
                        }

                        pumpData.totalDynamicHead = mid;
                    }
                } else {
                    pumpData.flowRate = 0.0;
                    pumpData.totalDynamicHead = 0.0;
                }
            }

            if (pumpDatabaseObj != null) {
                if (pumpDatabaseObj.getPumpType().equals("HR")
                        || pumpDatabaseObj.getPumpType().equals("AHR")
                        || pumpDatabaseObj.getPumpType().equals("AHRE")
                        || pumpDatabaseObj.getPumpType().equals("HRE")
                        || pumpDatabaseObj.getPumpType().equals("SHRE")
                        || pumpDatabaseObj.getPumpType().equals("BOOST")) {

                    // For these pump types the head comes from a linear fit of motor current
                    // against the net power after cable loss. A zero denominator gives a head of
                    // 0, and negative heads are clamped to 0.
                    double delta = (pumpData.inputCurrent * pumpData.inputVoltage) * (1.0 - pumpData.cableLoss / 100);
                    delta = flowCoefficients[Global.coefficients.B_MI.ordinal()] *
                            delta + flowCoefficients[Global.coefficients.C_MI.ordinal()];

                    if (delta == 0.0) {
                        pumpData.totalDynamicHead = 0.0;
                    } else {
                        double headDelta = pumpData.motorCurrent -
                                flowCoefficients[Global.coefficients.B_NI.ordinal()] *
                                        ((pumpData.inputCurrent * pumpData.inputVoltage) *
                                        (1.0 - pumpData.cableLoss / 100));

                        headDelta = headDelta - flowCoefficients[Global.coefficients.C_NI.ordinal()];

                        pumpData.totalDynamicHead = Math.max(headDelta / delta, 0.0);
                    }
                } else if (!deviceSettings.isFlowMeterFlag()) {
                    // With neither a flow meter nor a fitted type, the configured head is used. It
                    // must be set before the flow calculation below.
                    pumpData.totalDynamicHead = deviceSettings.getTDHValue();
                }
            }

            pumpData.pressure = 0.0;
            pumpData.analogInputValue1 = 0.0;
            pumpData.analogInputSettings1 = 0;
            pumpData.analogInputSettings2 = 0;

            if (deviceSettings.isPressureSensorFlag()) {
                // Byte 10 scales 0..250 onto the analog input range, so 125 is half range.
                pumpData.pressure = ((((double) SecurityUtils.handleUnsigned(data[10]).intValue()) / 250) * deviceSettings.getDMAnalogInput1Range());

                if (deviceSettings.isPressureTDHOverrideFlag()) {
                    // The override replaces any computed head, so it has to run before the manual
                    // flow calculation reads it.
                    pumpData.totalDynamicHead = pumpData.pressure * 10;
                } else if (deviceSettings.isPressureWLMFlag()) {
                    pumpData.pressure = pumpData.pressure * 10;
                }
            } else {
                pumpData.pressure = 0.0;
            }

            if (!deviceSettings.isFlowMeterFlag()) {
                // A state "15" pump reports no flow, except pump number 0xC1.
                if (!converterTest || pumpNo == 0xC1) {
                    if (pumpData.motorSpeed > 0) {
                        pumpData.flowRate = flowCalcManually(pumpData.totalDynamicHead, pumpData.inputVoltage, pumpData.inputCurrent, pumpData.cableLoss);
                    } else {
                        pumpData.flowRate = 0.0;
                    }
                } else {
                    pumpData.flowRate = 0.0;
                }
            }

            // For old PS controllers this runs last, so a pump still marked off reports zero for
            // every derived reading.
            if (pumpDatabaseObj != null &&
                    pumpDatabaseObj.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal() && pumpData.pumpOn == 0) {
                pumpData.inputCurrent = 0.0;
                pumpData.flowRate = 0.0;
                pumpData.motorSpeed = 0.0;
                pumpData.motorCurrent = 0.0;
                pumpData.cableLoss = 0.0;
            }

            return pumpData;
        }
    }

}
