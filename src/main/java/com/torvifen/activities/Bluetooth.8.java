package com.torvifen.activities;
import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.messages.DeviceSettings;
import java.util.Locale;

/**
 * Service that runs the bluetooth communication between the pump and the phone.
 */
public class Bluetooth extends Service
{
    /**
     * Every parser in DataThread writes into this one bundle and hands the same instance to
     * mHandler. Nothing shown clears it, so keys set for an earlier frame are still present in
     * later messages.
     */
    private Bundle extras;

    private Handler mHandler;

    private DeviceSettings deviceSettings;

    /**
     * Each parser reads fixed offsets from rcv without checking its length. A short array throws
     * ArrayIndexOutOfBoundsException partway through, leaving the keys already written in extras
     * and sending no message.
     */
    private class DataThread extends Thread
    {

        /**
         * Puts all the error codes in the bundle and sends it to the handler.
         *
         * @param rcv received data.
         */
        private void getErrorDebug(byte[] rcv)
        {
            // Errors 1 to 20 are big-endian 16-bit values from bytes 0-39, so rcv needs at least
            // 40 bytes. Bytes 0x01, 0x2C give 1 * 256 + 44 = 300.
            extras.putInt("error1", SecurityUtils.handleUnsigned(rcv[0]) * 256 + SecurityUtils.handleUnsigned(rcv[1]));
            extras.putInt("error2", SecurityUtils.handleUnsigned(rcv[2]) * 256 + SecurityUtils.handleUnsigned(rcv[3]));
            extras.putInt("error3", SecurityUtils.handleUnsigned(rcv[4]) * 256 + SecurityUtils.handleUnsigned(rcv[5]));
            extras.putInt("error4", SecurityUtils.handleUnsigned(rcv[6]) * 256 + SecurityUtils.handleUnsigned(rcv[7]));
            extras.putInt("error5", SecurityUtils.handleUnsigned(rcv[8]) * 256 + SecurityUtils.handleUnsigned(rcv[9]));
            extras.putInt("error6", SecurityUtils.handleUnsigned(rcv[10]) * 256 + SecurityUtils.handleUnsigned(rcv[11]));
            extras.putInt("error7", SecurityUtils.handleUnsigned(rcv[12]) * 256 + SecurityUtils.handleUnsigned(rcv[13]));
            extras.putInt("error8", SecurityUtils.handleUnsigned(rcv[14]) * 256 + SecurityUtils.handleUnsigned(rcv[15]));
            extras.putInt("error9", SecurityUtils.handleUnsigned(rcv[16]) * 256 + SecurityUtils.handleUnsigned(rcv[17]));
            extras.putInt("error10", SecurityUtils.handleUnsigned(rcv[18]) * 256 + SecurityUtils.handleUnsigned(rcv[19]));
            extras.putInt("error11", SecurityUtils.handleUnsigned(rcv[20]) * 256 + SecurityUtils.handleUnsigned(rcv[21]));
            extras.putInt("error12", SecurityUtils.handleUnsigned(rcv[22]) * 256 + SecurityUtils.handleUnsigned(rcv[23]));
            extras.putInt("error13", SecurityUtils.handleUnsigned(rcv[24]) * 256 + SecurityUtils.handleUnsigned(rcv[25]));
            extras.putInt("error14", SecurityUtils.handleUnsigned(rcv[26]) * 256 + SecurityUtils.handleUnsigned(rcv[27]));
            extras.putInt("error15", SecurityUtils.handleUnsigned(rcv[28]) * 256 + SecurityUtils.handleUnsigned(rcv[29]));
            extras.putInt("error16", SecurityUtils.handleUnsigned(rcv[30]) * 256 + SecurityUtils.handleUnsigned(rcv[31]));
            extras.putInt("error17", SecurityUtils.handleUnsigned(rcv[32]) * 256 + SecurityUtils.handleUnsigned(rcv[33]));
            extras.putInt("error18", SecurityUtils.handleUnsigned(rcv[34]) * 256 + SecurityUtils.handleUnsigned(rcv[35]));
            extras.putInt("error19", SecurityUtils.handleUnsigned(rcv[36]) * 256 + SecurityUtils.handleUnsigned(rcv[37]));
            extras.putInt("error20", SecurityUtils.handleUnsigned(rcv[38]) * 256 + SecurityUtils.handleUnsigned(rcv[39]));

            // The remaining codes are read only when rcv has more than 40 bytes. They come from
            // bytes 40-79, still high byte first.
            if(10 + 30 < rcv.length)
            {
                extras.putInt("error21", SecurityUtils.handleUnsigned(rcv[10+31]) + SecurityUtils.handleUnsigned(rcv[10+30]) * 256);
                extras.putInt("error22", SecurityUtils.handleUnsigned(rcv[10+33]) + SecurityUtils.handleUnsigned(rcv[10+32]) * 256);
                extras.putInt("error23", SecurityUtils.handleUnsigned(rcv[10+35]) + SecurityUtils.handleUnsigned(rcv[10+34]) * 256);
                extras.putInt("error24", SecurityUtils.handleUnsigned(rcv[10+37]) + SecurityUtils.handleUnsigned(rcv[10+36]) * 256);
                extras.putInt("error25", SecurityUtils.handleUnsigned(rcv[10+39]) + SecurityUtils.handleUnsigned(rcv[10+38]) * 256);
                extras.putInt("error26", SecurityUtils.handleUnsigned(rcv[10+41]) + SecurityUtils.handleUnsigned(rcv[10+40]) * 256);
                extras.putInt("error27", SecurityUtils.handleUnsigned(rcv[10+43]) + SecurityUtils.handleUnsigned(rcv[10 + 42]) * 256);
                // Error 28 is a 32-bit big-endian value over bytes 54-57: 00 01 00 02 gives 65536
                // + 2 = 65538. The sum is a Java int, so a top byte of 128 or more wraps to a
                // negative number.
                extras.putInt("error28", SecurityUtils.handleUnsigned(rcv[10+ 47]) + SecurityUtils.handleUnsigned(rcv[10+46]) * 256 +
                        SecurityUtils.handleUnsigned(rcv[10+45]) * 65536 + SecurityUtils.handleUnsigned(rcv[10+44]) * 16777216);
                // Error 29 has no bytes of its own: error 28 ends at byte 57 and error 30 starts
                // at byte 58, so it is always sent as 0.
                extras.putInt("error29", 0);
                extras.putInt("error30", SecurityUtils.handleUnsigned(rcv[10+49]) + SecurityUtils.handleUnsigned(rcv[10+48]) * 256);
                extras.putInt("error31", SecurityUtils.handleUnsigned(rcv[10+51]) + SecurityUtils.handleUnsigned(rcv[10+50]) * 256);
                extras.putInt("error32", SecurityUtils.handleUnsigned(rcv[10+53]) + SecurityUtils.handleUnsigned(rcv[10+52]) * 256);
                extras.putInt("error33", SecurityUtils.handleUnsigned(rcv[10+55]) + SecurityUtils.handleUnsigned(rcv[10+54]) * 256);
                extras.putInt("error34", SecurityUtils.handleUnsigned(rcv[10+57]) + SecurityUtils.handleUnsigned(rcv[10+56]) * 256);
                extras.putInt("error35", SecurityUtils.handleUnsigned(rcv[10+59]) + SecurityUtils.handleUnsigned(rcv[10+58]) * 256);
                extras.putInt("error36", SecurityUtils.handleUnsigned(rcv[10+61]) + SecurityUtils.handleUnsigned(rcv[10+60]) * 256);
                extras.putInt("error37", SecurityUtils.handleUnsigned(rcv[10+63]) + SecurityUtils.handleUnsigned(rcv[10+62]) * 256);
                extras.putInt("error38", SecurityUtils.handleUnsigned(rcv[10+65]) + SecurityUtils.handleUnsigned(rcv[10+64]) * 256);
                extras.putInt("error39", SecurityUtils.handleUnsigned(rcv[10+67]) + SecurityUtils.handleUnsigned(rcv[10+66]) * 256);
                extras.putInt("error40", SecurityUtils.handleUnsigned(rcv[10+69]) + SecurityUtils.handleUnsigned(rcv[10+68]) * 256);
            }

            mHandler.obtainMessage(Global.messageCode.ERRORLIST.ordinal(), -1, -1, extras).sendToTarget();
        }

        /**
         * Processes GSM error codes and sends them to the handler.
         *
         * @param rcv received data.
         */
        private void getGSMErrorCodeList(byte[] rcv)
        {
            String errorCode;
            String timeStamp;

            // Read before the loop below, because the loop turns a 0x01 at byte 15 into a space
            // and the flag would then be lost. Byte 15 is both the CME flag and the last of the 11
            // content bytes.
            boolean IS_CME = ((int)rcv[15] == 0x01);

            // Bytes 5-15: 0x00/0x01 become spaces, 0xFF becomes '!'
            for (int i=5; i<16; i++) {
                // This rewrites the caller's array in place.
                switch (rcv[i]) {
                    case 0x00: case 0x01:
                        rcv[i]=0x20;
                        break;

                    case (byte) 0xFF:
                        rcv[i]=0x21;
                        break;
                }
            }

            // Bytes 5-15 -> 11 byte information
            byte[] content = new byte[11];
            System.arraycopy(rcv, 5, content, 0, 11);

            if (IS_CME) {
                // new String(content) decodes with the platform default charset.
                errorCode = "CME ERROR: " + new String(content);
            } else {
                errorCode = "CEER ERROR: " + new String(content);
            }

            // Bytes 0-4 -> Year Month Day Hour Minute
            if (rcv[0] != 0x00) {
                // The year byte is an offset from 2000 and is added as a number before the first
                // "-" turns the expression into a string. Putting a string first would join the
                // digits as text, so year byte 5 would read "52000" instead of 2005.
                // Locale.ENGLISH keeps ASCII digits on any device locale, and %02d pads, so 7
                // prints as 07.
                timeStamp = (int)SecurityUtils.handleUnsigned(rcv[0]) + 2000 +
                        "-" + String.format(Locale.ENGLISH, "%02d", SecurityUtils.handleUnsigned(rcv[1])) +
                        "-" + String.format(Locale.ENGLISH, "%02d", SecurityUtils.handleUnsigned(rcv[2])) +
                        " " + String.format(Locale.ENGLISH, "%02d", SecurityUtils.handleUnsigned(rcv[3])) +
                        ":" + String.format(Locale.ENGLISH, "%02d", SecurityUtils.handleUnsigned(rcv[4]));
            }
            else {
                // A year byte of 0 marks an unset stamp, so the year 2000 itself cannot be shown.
                timeStamp = "Invalid TimeStamp";
            }

            extras.putString("gsmErrorCode", errorCode);
            extras.putString("gsmErrorCodeTimeStamp", timeStamp);
            mHandler.obtainMessage(Global.messageCode.GSM_ERROR_CODE_LIST.ordinal(), -1, -1, extras).sendToTarget();
        }

        /**
         * Retrieves the corresponding variables and information on the onsite status,
         * sending them to the handler along with their values.
         *
         * @param rcv received data.
         */
        private void getOnsiteStatus(byte[] rcv)
        {
            // Expects at least 40 bytes. The 16 counters from byte 8 on are big-endian pairs,
            // unlike those in getBluetoothInfo.
            extras.putInt("commOnsiteNetworkConnection", SecurityUtils.handleUnsigned(rcv[0]));
            extras.putInt("commStatusNetworkSignal", SecurityUtils.handleUnsigned(rcv[1]));
            extras.putInt("commOnsiteServerConnection", SecurityUtils.handleUnsigned(rcv[2]));
            extras.putInt("commOnsiteSIMInserted", SecurityUtils.handleUnsigned(rcv[3]));
            extras.putInt("commOnsiteCorrectSIM", SecurityUtils.handleUnsigned(rcv[4]));
            // Stored as a double but holds the raw byte value with no scaling.
            extras.putDouble("commActualOpenCircuitVoltage", SecurityUtils.handleUnsigned(rcv[5]));
            extras.putInt("commActualBatteryStatus", SecurityUtils.handleUnsigned(rcv[6]));
            // The byte carries a +40 offset so temperatures below zero fit: 0 reads as -40 and 65
            // as 25.
            extras.putInt("commActualDeviceTemperature",SecurityUtils.handleUnsigned(rcv[7]) - 40);
            extras.putInt("commOnsiteSuccessfulConnection1", SecurityUtils.handleUnsigned(rcv[8]) * 256 + SecurityUtils.handleUnsigned(rcv[9]));
            extras.putInt("commOnsiteTotalConnection1", SecurityUtils.handleUnsigned(rcv[10]) * 256 + SecurityUtils.handleUnsigned(rcv[11]));
            extras.putInt("commOnsiteSuccessfulConnection2", SecurityUtils.handleUnsigned(rcv[12]) * 256 + SecurityUtils.handleUnsigned(rcv[13]));
            extras.putInt("commOnsiteTotalConnection2", SecurityUtils.handleUnsigned(rcv[14]) * 256 + SecurityUtils.handleUnsigned(rcv[15]));
            extras.putInt("commOnsiteSuccessfulConnection3", SecurityUtils.handleUnsigned(rcv[16]) * 256 + SecurityUtils.handleUnsigned(rcv[17]));
            extras.putInt("commOnsiteTotalConnection3", SecurityUtils.handleUnsigned(rcv[18]) * 256 + SecurityUtils.handleUnsigned(rcv[19]));
            extras.putInt("commOnsiteSuccessfulConnection4", SecurityUtils.handleUnsigned(rcv[20]) * 256 + SecurityUtils.handleUnsigned(rcv[21]));
            extras.putInt("commOnsiteTotalConnection4", SecurityUtils.handleUnsigned(rcv[22]) * 256 + SecurityUtils.handleUnsigned(rcv[23]));
            extras.putInt("commOnsiteSuccessfulConnection5", SecurityUtils.handleUnsigned(rcv[24]) * 256 + SecurityUtils.handleUnsigned(rcv[25]));
            extras.putInt("commOnsiteTotalConnection5", SecurityUtils.handleUnsigned(rcv[26]) * 256 + SecurityUtils.handleUnsigned(rcv[27]));
            extras.putInt("commOnsiteSuccessfulConnection6", SecurityUtils.handleUnsigned(rcv[28]) * 256 + SecurityUtils.handleUnsigned(rcv[29]));
            extras.putInt("commOnsiteTotalConnection6", SecurityUtils.handleUnsigned(rcv[30]) * 256 + SecurityUtils.handleUnsigned(rcv[31]));
            extras.putInt("commOnsiteSuccessfulConnection7", SecurityUtils.handleUnsigned(rcv[32]) * 256 + SecurityUtils.handleUnsigned(rcv[33]));
            extras.putInt("commOnsiteTotalConnection7", SecurityUtils.handleUnsigned(rcv[34]) * 256 + SecurityUtils.handleUnsigned(rcv[35]));
            extras.putInt("commOnsiteSuccessfulConnection8", SecurityUtils.handleUnsigned(rcv[36]) * 256 + SecurityUtils.handleUnsigned(rcv[37]));
            extras.putInt("commOnsiteTotalConnection8", SecurityUtils.handleUnsigned(rcv[38]) * 256 + SecurityUtils.handleUnsigned(rcv[39]));

            mHandler.obtainMessage(Global.messageCode.COMM_ONSITE.ordinal(), -1, -1, extras).sendToTarget();
        }

        /**
         * Retrieves the connection counters (low byte first) and sends them to the handler
         * along with their values.
         *
         * @param rcv received data.
         */
        private void getBluetoothInfo(byte[] rcv)
        {
            // Same keys as getOnsiteStatus, but low byte first from byte 0, 32 bytes in all: 0x2C,
            // 0x01 gives 300. The status keys from getOnsiteStatus are not set here.
            extras.putInt("commOnsiteSuccessfulConnection1", SecurityUtils.handleUnsigned(rcv[1]) * 256 + SecurityUtils.handleUnsigned(rcv[0]));
            extras.putInt("commOnsiteTotalConnection1", SecurityUtils.handleUnsigned(rcv[3]) * 256 + SecurityUtils.handleUnsigned(rcv[2]));
            extras.putInt("commOnsiteSuccessfulConnection2", SecurityUtils.handleUnsigned(rcv[5]) * 256 + SecurityUtils.handleUnsigned(rcv[4]));
            extras.putInt("commOnsiteTotalConnection2", SecurityUtils.handleUnsigned(rcv[7]) * 256 + SecurityUtils.handleUnsigned(rcv[6]));
            extras.putInt("commOnsiteSuccessfulConnection3", SecurityUtils.handleUnsigned(rcv[9]) * 256 + SecurityUtils.handleUnsigned(rcv[8]));
            extras.putInt("commOnsiteTotalConnection3", SecurityUtils.handleUnsigned(rcv[11]) * 256 + SecurityUtils.handleUnsigned(rcv[10]));
            extras.putInt("commOnsiteSuccessfulConnection4", SecurityUtils.handleUnsigned(rcv[13]) * 256 + SecurityUtils.handleUnsigned(rcv[12]));
            extras.putInt("commOnsiteTotalConnection4", SecurityUtils.handleUnsigned(rcv[15]) * 256 + SecurityUtils.handleUnsigned(rcv[14]));
            extras.putInt("commOnsiteSuccessfulConnection5", SecurityUtils.handleUnsigned(rcv[17]) * 256 + SecurityUtils.handleUnsigned(rcv[16]));
            extras.putInt("commOnsiteTotalConnection5", SecurityUtils.handleUnsigned(rcv[19]) * 256 + SecurityUtils.handleUnsigned(rcv[18]));
            extras.putInt("commOnsiteSuccessfulConnection6", SecurityUtils.handleUnsigned(rcv[21]) * 256 + SecurityUtils.handleUnsigned(rcv[20]));
            extras.putInt("commOnsiteTotalConnection6", SecurityUtils.handleUnsigned(rcv[23]) * 256 + SecurityUtils.handleUnsigned(rcv[22]));
            extras.putInt("commOnsiteSuccessfulConnection7", SecurityUtils.handleUnsigned(rcv[25]) * 256 + SecurityUtils.handleUnsigned(rcv[24]));
            extras.putInt("commOnsiteTotalConnection7", SecurityUtils.handleUnsigned(rcv[27]) * 256 + SecurityUtils.handleUnsigned(rcv[26]));
            extras.putInt("commOnsiteSuccessfulConnection8", SecurityUtils.handleUnsigned(rcv[29]) * 256 + SecurityUtils.handleUnsigned(rcv[28]));
            extras.putInt("commOnsiteTotalConnection8", SecurityUtils.handleUnsigned(rcv[31]) * 256 + SecurityUtils.handleUnsigned(rcv[30]));

            // Uses the same COMM_ONSITE code as getOnsiteStatus, so the message code alone does
            // not tell the handler which layout was parsed.
            mHandler.obtainMessage(Global.messageCode.COMM_ONSITE.ordinal(), -1, -1, extras).sendToTarget();
        }

        private void getSIMID(byte[] rcv)
        {
            // Protocol versions 0 and 1 carry the SIM id at bytes 63-72; every other version
            // carries it at bytes 5-14.
            if (deviceSettings.getProtocolVersion() != 0x00 && deviceSettings.getProtocolVersion() != 0x01)
            {
                extras.putString("commSIMid", SecurityUtils.handleUnsignedSerial(rcv[5]) + SecurityUtils.handleUnsignedSerial(rcv[6])
                        + SecurityUtils.handleUnsignedSerial(rcv[7]) + SecurityUtils.handleUnsignedSerial(rcv[8])
                        + SecurityUtils.handleUnsignedSerial(rcv[9]) + SecurityUtils.handleUnsignedSerial(rcv[10])
                        + SecurityUtils.handleUnsignedSerial(rcv[11]) + SecurityUtils.handleUnsignedSerial(rcv[12])
                        + SecurityUtils.handleUnsignedSerial(rcv[13]) +SecurityUtils.handleUnsigned(rcv[14]));
            }
            else
            {
                extras.putString("commSIMid", SecurityUtils.handleUnsignedSerial(rcv[10+53]) + SecurityUtils.handleUnsignedSerial(rcv[10+54])
                        + SecurityUtils.handleUnsignedSerial(rcv[10+55]) + SecurityUtils.handleUnsignedSerial(rcv[10+56])
                        + SecurityUtils.handleUnsignedSerial(rcv[10+57]) + SecurityUtils.handleUnsignedSerial(rcv[10+58])
                        + SecurityUtils.handleUnsignedSerial(rcv[10+59]) + SecurityUtils.handleUnsignedSerial(rcv[10+60])
                        + SecurityUtils.handleUnsignedSerial(rcv[10+61]) +SecurityUtils.handleUnsigned(rcv[10+62]));
            }

            mHandler.obtainMessage(Global.messageCode.COMM_SIM.ordinal(), -1, -1, extras).sendToTarget();
        }

        private void getServerAddress(byte[] rcv)
        {
            // Versions 0 and 1 keep the server address at byte 62; other versions keep it at byte
            // 9.
            if (deviceSettings.getProtocolVersion() != 0x00 && deviceSettings.getProtocolVersion() != 0x01)
            {
                extras.putInt("commServerAddress", SecurityUtils.handleUnsigned(rcv[9]));
            }
            else
            {
                extras.putInt("commServerAddress", SecurityUtils.handleUnsigned(rcv[10+52]));
            }
            mHandler.obtainMessage(Global.messageCode.COMM_SERVER.ordinal(), -1, -1, extras).sendToTarget();
        }

        private void getACKInfo(byte[] rcv)
        {
            // Only a first byte of 0xA0 or 0xA4 sends COMM_ACK, and both send the same message.
            // Any other value sends nothing, and an empty array throws.
            if(rcv[0]== (byte) 0xA0)
            {
                mHandler.obtainMessage(Global.messageCode.COMM_ACK.ordinal(), -1, -1, extras).sendToTarget();
            }
            if(rcv[0]== (byte) 0xA4)
            {
                mHandler.obtainMessage(Global.messageCode.COMM_ACK.ordinal(), -1, -1, extras).sendToTarget();
            }
        }

        private void getNAKInfo(byte[] rcv)
        {
            // As in getACKInfo, only 0xA0 or 0xA4 sends COMM_NAK; any other first byte sends
            // nothing.
            if(rcv[0]== (byte) 0xA0)
            {
                mHandler.obtainMessage(Global.messageCode.COMM_NAK.ordinal(), -1, -1, extras).sendToTarget();
            }
            if(rcv[0]== (byte) 0xA4)
            {
                mHandler.obtainMessage(Global.messageCode.COMM_NAK.ordinal(), -1, -1, extras).sendToTarget();
            }
        }

    }
}
