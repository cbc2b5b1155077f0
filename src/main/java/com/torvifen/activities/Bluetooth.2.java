package com.torvifen.activities;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;
import java.util.ArrayList;

/**
 * Service that parses the byte stream from the pump or COMM device into frames and passes the
 * decoded results to mHandler.
 */
public class Bluetooth extends Service {


    // Log tag
    private static final String TAG;


    private Bundle extras;


    // Shared Preferences Helper
    private SharedPreferencesHelper sharedPreferencesHelper;


    // Global objects
    private Handler mHandler;
    /**
     * Static, so it is shared by every instance. It is 1 only while a ping reply from the COMM
     * device is being collected, and 0 otherwise.
     */
    private static int deviceClass;


    // The pump settings
    private DeviceSettings deviceSettings;


    // This class takes care of the input data
    private class DataThread extends Thread {
        private Boolean receiveData;
        private PumpData pumpData;
        private ArrayList<byte[]> historicalHourData;
        private byte timeStamp0;
        private byte timeStamp1;
        private byte timeStamp2;
        private int sentDatasets;

        /**
         * Type of the frame being collected. 0xFE means idle, between frames, and only then is a
         * header byte recognised. It is read before any null check, so it has to be set before the
         * first byte that is not 0xFE or 0xFF arrives.
         */
        private Byte inputCommand;
        private byte[] rawData;
        /**
         * Number of payload bytes counted for the current frame. The header byte itself is never
         * stored.
         */
        private int rawDataCount;
        /**
         * Position in the 24-byte ping reply. It is kept apart from rawDataCount.
         */
        private int keyPointer;

        // DataThread Reader
        public void read(byte[] pBuffer, int pLength) {

            for (int i=0; i<pLength; i++) {

                // Split the incoming bytes into command frames
                parse:
                {
                    // While a ping reply is being collected, 0xFE is stored as data instead of
                    // ending a frame, because key bytes may hold that value.
                    if (pBuffer[i] == (byte)0xFE) {
                        if (deviceClass == 1) {
                            if (inputCommand.byteValue() == 0x01) {
                                if (keyPointer < rawData.length) {
                                    rawData[keyPointer++] = pBuffer[i];
                                }
                                if (keyPointer == 24) {
                                    Log.i(TAG, "Ping COMM successfully");

                                    // The key id is bytes 6 to 9 of the 24-byte ping reply.
                                    byte[] KeyID = new byte[4];
                                    KeyID[0] = rawData[6];
                                    KeyID[1] = rawData[7];
                                    KeyID[2] = rawData[8];
                                    KeyID[3] = rawData[9];
                                    deviceSettings.setKeyId(KeyID);

                                    deviceSettings.setProtocolVersion(2);
                                    inputCommand = (byte) 0xFE;
                                    keyPointer = 0;
                                    rawDataCount = 0;
                                    // Clearing deviceClass lets later 0xFE bytes act as frame
                                    // boundaries again.
                                    deviceClass = 0;
                                }
                            }
                        } else {
                            // Outside ping collection, any 0xFE clears the pending ping request
                            // and selects protocol version 1.
                            sharedPreferencesHelper.putBoolean("pingCOMM", false);
                            deviceSettings.setProtocolVersion(1);

                            // A start byte ends the previous pump frame
                            if (inputCommand != null && inputCommand.byteValue() != (byte) 0xFE) {
                                if (inputCommand.byteValue() == 0x0A) {
                                    getSettings(rawData);
                                } else if (inputCommand.byteValue() == (byte)0x84) {
                                    getErrorList(rawData);
                                } else if (inputCommand.byteValue() == 0x64) {
                                    for (byte b : rawData) {
                                    }
                                }
                            }
                            inputCommand = (byte) 0xFE;
                        }
                    } else if (pBuffer[i] == (byte)0xFF)  {
                        sharedPreferencesHelper.putBoolean("pingCOMM", false);
                        deviceSettings.setProtocolVersion(1);
                        rawData = new byte[16];
                        rawDataCount = 0;
                        inputCommand = pBuffer[i];
                    } else {
                        // Programming responses are passed on to the handler
                        if (pBuffer[i] == 0x7B) {
                            // The message has what = PROGRAMMING ordinal, arg1 and arg2 = -1, and
                            // the received byte as obj.
                            mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, pBuffer[i]).sendToTarget();
                        }
                        if (pBuffer[i] == 0x74) {
                            mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, pBuffer[i]).sendToTarget();
                        }
                        if (pBuffer[i] == 0x06) {
                            mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, pBuffer[i]).sendToTarget();
                        }
                        if (pBuffer[i] == 0x15) {
                            mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, pBuffer[i]).sendToTarget();
                        }

                        // 0x01 starts a ping reply only while pingCOMM is set. The flag is cleared
                        // at once, so a later 0x01 is treated as data.
                        if (pBuffer[i] == 0x01 && sharedPreferencesHelper.getBoolean("pingCOMM", false)) {
                            sharedPreferencesHelper.putBoolean("pingCOMM", false);
                            deviceClass = 1;
                            inputCommand = (byte) 0x01;
                            rawData = new byte[24];
                            keyPointer = 0;
                        } else {
                            if (inputCommand.byteValue() == 0x01) {
                                if (keyPointer < rawData.length) {
                                    rawData[keyPointer++] = pBuffer[i];
                                }
                                if (deviceClass == 1 && keyPointer == 24) {
                                    Log.i(TAG, "Ping COMM successfully");

                                    byte[] KeyID = new byte[4];
                                    KeyID[0] = rawData[6];
                                    KeyID[1] = rawData[7];
                                    KeyID[2] = rawData[8];
                                    KeyID[3] = rawData[9];
                                    deviceSettings.setKeyId(KeyID);

                                    deviceSettings.setProtocolVersion(2);
                                    inputCommand = (byte) 0xFE;
                                    keyPointer = 0;
                                    rawDataCount = 0;
                                    deviceClass = 0;
                                    // This leaves the frame checks so that the last key byte is
                                    // not taken as a header. The decode check after the block
                                    // still runs.
                                    break parse;
                                }
                            }

                            // Each fixed-length frame follows the same pattern. Its header is
                            // accepted only when idle, exactly N payload bytes are collected, the
                            // decoder is called, and the state returns to idle. The lengths are
                            // 0x97 = 20, 0x99 = 73, 0x9D = 11, 0xA6 = 35, 0xB0 = 40, 0xAE = 16,
                            // 0xA8 = 40, and 0xA2 and 0xA3 = 1.
                            if (pBuffer[i] == (byte) 0x97 && inputCommand.byteValue() == (byte) 0xFE) {
                                inputCommand = pBuffer[i];
                                rawData = new byte[20];
                                rawDataCount = 0;
                            } else {
                                if (inputCommand.byteValue() == (byte) 0x97) {
                                    rawData[rawDataCount++] = pBuffer[i];
                                    if (rawDataCount == 20) {
                                        getCommActual(rawData);
                                        // Completing a frame sets the state to idle before the
                                        // header checks further down, so those checks see the
                                        // completing byte as if the parser were idle.
                                        inputCommand = (byte) 0xFE;
                                        rawDataCount = 0;
                                    }
                                }

                                if (pBuffer[i] == (byte) 0x99 && inputCommand.byteValue() == (byte) 0xFE) {
                                    inputCommand = pBuffer[i];
                                    rawData = new byte[73];
                                    rawDataCount = 0;
                                } else {
                                    if (inputCommand.byteValue() == (byte) 0x99) {
                                        rawData[rawDataCount++] = pBuffer[i];
                                        if (rawDataCount == 73) {
                                            // One 73-byte frame feeds three decoders, each given
                                            // the same array.
                                            getCommStatus(rawData);
                                            getServerAddress(rawData);
                                            getSIMID(rawData);
                                            inputCommand = (byte) 0xFE;
                                            rawDataCount = 0;
                                        }
                                    }

                                    if (pBuffer[i] == (byte) 0x9D && inputCommand.byteValue() == (byte) 0xFE) {
                                        inputCommand = pBuffer[i];
                                        rawData = new byte[11];
                                        rawDataCount = 0;
                                    } else {
                                        if (inputCommand.byteValue() == (byte) 0x9D) {
                                            rawData[rawDataCount++] = pBuffer[i];
                                            if (rawDataCount == 11) {
                                                getCommSettings(rawData);
                                                inputCommand = (byte) 0xFE;
                                                rawDataCount = 0;
                                            }
                                        }

                                        if (pBuffer[i] == (byte) 0xA6 && inputCommand.byteValue() == (byte) 0xFE) {
                                            inputCommand = pBuffer[i];
                                            rawData = new byte[35];
                                            rawDataCount = 0;
                                        } else {
                                            if (inputCommand.byteValue() == (byte) 0xA6) {
                                                rawData[rawDataCount++] = pBuffer[i];
                                                if (rawDataCount == 35) {
                                                    getCommRSSI(rawData);
                                                    inputCommand = (byte) 0xFE;
                                                    rawDataCount = 0;
                                                }
                                            }

                                            if (pBuffer[i] == (byte) 0xB0 && inputCommand.byteValue() == (byte) 0xFE) {
                                                inputCommand = pBuffer[i];
                                                rawData = new byte[40];
                                                rawDataCount = 0;
                                            } else {
                                                if (inputCommand.byteValue() == (byte) 0xB0) {
                                                    rawData[rawDataCount++] = pBuffer[i];
                                                    if (rawDataCount == 40) {
                                                        getErrorDebug(rawData);
                                                        inputCommand = (byte) 0xFE;
                                                        rawDataCount = 0;
                                                    }
                                                }

                                                if (pBuffer[i] == (byte) 0xAE && inputCommand.byteValue() == (byte) 0xFE) {
                                                    inputCommand = pBuffer[i];
                                                    rawData = new byte[16];
                                                    rawDataCount = 0;
                                                } else {
                                                    if (inputCommand.byteValue() == (byte) 0xAE) {
                                                        rawData[rawDataCount++] = pBuffer[i];
                                                        if (rawDataCount == 16) {
                                                            getGSMErrorCodeList(rawData);
                                                            inputCommand = (byte) 0xFE;
                                                            rawDataCount = 0;
                                                        }
                                                    }

                                                    if (pBuffer[i] == (byte) 0xA8 && inputCommand.byteValue() == (byte) 0xFE) {
                                                        inputCommand = pBuffer[i];
                                                        rawData = new byte[40];
                                                        rawDataCount = 0;
                                                    } else {
                                                        if (inputCommand.byteValue() == (byte) 0xA8) {
                                                            rawData[rawDataCount++] = pBuffer[i];
                                                            if (rawDataCount == 40) {
                                                                getOnsiteStatus(rawData);
                                                                inputCommand = (byte) 0xFE;
                                                                rawDataCount = 0;
                                                            }
                                                        }

                                                        if (pBuffer[i] == (byte) 0xA2 && inputCommand.byteValue() == (byte) 0xFE) {
                                                            inputCommand = pBuffer[i];
                                                            rawData = new byte[1];
                                                            rawDataCount = 0;
                                                        } else {
                                                            if (inputCommand.byteValue() == (byte) 0xA2) {
                                                                rawData[rawDataCount++] = pBuffer[i];
                                                                if (rawDataCount == 1) {
                                                                    getACKInfo(rawData);
                                                                    inputCommand = (byte) 0xFE;
                                                                    rawDataCount = 0;
                                                                }
                                                            }

                                                            if (pBuffer[i] == (byte) 0xA3 && inputCommand.byteValue() == (byte) 0xFE) {
                                                                inputCommand = pBuffer[i];
                                                                rawData = new byte[1];
                                                                rawDataCount = 0;
                                                            } else {
                                                                if (inputCommand.byteValue() == (byte) 0xA3) {
                                                                    rawData[rawDataCount++] = pBuffer[i];
                                                                    if (rawDataCount == 1) {
                                                                        getNAKInfo(rawData);
                                                                        inputCommand = (byte) 0xFE;
                                                                        rawDataCount = 0;
                                                                    }
                                                                }

                                                                // connectToPump defaults to true when the extra is
                                                                // absent. When idle, any other byte becomes the
                                                                // command of a generic frame with room for 83 bytes.
                                                                if (inputCommand.byteValue() == (byte) 0xFE && inputCommand != null && extras.getBoolean("connectToPump", true)) {
                                                                    rawData = new byte[83];
                                                                    // Clean receive data array before starting to receive new data
                                                                    rawDataCount = 0;
                                                                    inputCommand = pBuffer[i];
                                                                } else {
                                                                    // Bytes beyond the buffer's capacity are not stored,
                                                                    // but rawDataCount keeps counting, so it can exceed
                                                                    // rawData.length.
                                                                    if (rawData != null && rawDataCount < rawData.length && extras.getBoolean("connectToPump", true)) {
                                                                        rawData[rawDataCount] = pBuffer[i];
                                                                    }
                                                                    if (extras.getBoolean("connectToPump", true)) {
                                                                        rawDataCount++;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                /*
                 * Decode a received pump data frame
                 */
                if (rawDataCount >= 16 && rawData != null && inputCommand.byteValue() == (byte) 0xFF && extras.getBoolean("connectToPump", true) && receiveData) {
                    // A first byte of 0 marks an actual data set. Any other value is a historical
                    // record, and its first three bytes act as a time stamp.
                    if (rawData[0] == (byte)0) {
                        pumpData = new PumpData();
                        pumpData = getPumpFlashDataV1(rawData);

                        // When progress reaches 1000 and historical records are still waiting,
                        // they are saved before the actual data is sent.
                        if (pumpData.historicalProgress == 1000 && historicalHourData.size() > 0) {
                            saveData();
                        }
                        mHandler.obtainMessage(Global.messageCode.ACTUAL.ordinal(), -1, -1, pumpData).sendToTarget();
                        Log.i(TAG, "actual " + pumpData.historicalProgress + "% " + sentDatasets + "/s +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                        // sentDatasets counts the historical records received since the last
                        // actual data set.
                        sentDatasets = 0;
                    } else {
                        // Historical data set: save the collected data when its time stamp changes
                        if (timeStamp0 != rawData[0] || timeStamp1 != rawData[1] || (timeStamp2 & 0xF0) != (rawData[2] & 0xF0)){
                            saveData();
                        }
                        historicalHourData.add(rawData);
                        sentDatasets++;
                    }
                }

            }

        }
    }

}
