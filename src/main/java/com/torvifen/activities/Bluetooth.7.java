package com.torvifen.activities;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.messages.DeviceSettings;

public class Bluetooth extends Service {

	private DeviceSettings deviceSettings;
	
	/**
	 * Every parse method writes into this one bundle and posts it as the message object, so keys
	 * set for one message are not removed by the methods here and still appear in later messages.
	 */
	private Bundle extras;

	private Handler mHandler;
	
	// Unpacks the raw status, settings, APN, acknowledgment and RSSI messages into the extras
	// bundle and posts them to the handler.
	private class DataThread extends Thread {

		/**
		 * The newer layout reads up to bs[24], plus six bytes per paired device from bs[26], so
		 * eight devices need 72 bytes. The legacy layout always reads up to bs[61]. A shorter
		 * array throws ArrayIndexOutOfBoundsException.
		 */
		private void getCommStatus(byte[] bs) {

			// Protocol versions 0 and 1 use the older status layout
			if (deviceSettings.getProtocolVersion() != 0 && deviceSettings.getProtocolVersion() != 1) {

				extras.putInt("commStatusHardwareVersion", (int) SecurityUtils.handleUnsigned(bs[5]));
				extras.putString("commStatusFirmwareVersion", SecurityUtils.handleUnsigned(bs[6]) + "." + SecurityUtils.handleUnsigned(bs[7]));

				extras.putInt("commStatusNetworkSignal", (int) SecurityUtils.handleUnsigned(bs[14]));
				extras.putInt("commStatusMobileCountryCode", SecurityUtils.handleUnsigned(bs[15]) * 100 + SecurityUtils.handleUnsigned(bs[16]));
				extras.putInt("commStatusMobileNetworkCode", SecurityUtils.handleUnsigned(bs[17]) * 100 + SecurityUtils.handleUnsigned(bs[18]));
				// The four nibble weights overlap when a byte exceeds 15. Bytes 1, 2, 3, 4 give
				// 4096 + 512 + 48 + 4 = 4660.
				extras.putInt("commStatusLocalAreaCode", SecurityUtils.handleUnsigned(bs[19]) * 4096 + SecurityUtils.handleUnsigned(bs[20]) * 256 + SecurityUtils.handleUnsigned(bs[21]) * 16
						+ SecurityUtils.handleUnsigned(bs[22]));
				
				// The count is capped at 8 because there are only eight commPump keys and device
				// slots.
				int size = SecurityUtils.handleUnsigned(bs[24]);
				if (size > 8)
					size = 8;
				extras.putInt("commStatusPairedDevices", (int) size);
				
				// Only the first size slots are written, each six bytes apart. Pump keys above the
				// count are left as they were.
				if (size > 0) {
					extras.putString("commPump1", SecurityUtils.handleUnsignedSerial(bs[26]) + SecurityUtils.handleUnsignedSerial(bs[27]) + SecurityUtils.handleUnsignedSerial(bs[28]) + SecurityUtils.handleUnsignedSerial(bs[29]));
					if (size > 1) {
						extras.putString("commPump2", SecurityUtils.handleUnsignedSerial(bs[32]) + SecurityUtils.handleUnsignedSerial(bs[33]) + SecurityUtils.handleUnsignedSerial(bs[34]) + SecurityUtils.handleUnsignedSerial(bs[35]));
						if (size > 2) {
							extras.putString("commPump3", SecurityUtils.handleUnsignedSerial(bs[38]) + SecurityUtils.handleUnsignedSerial(bs[39]) + SecurityUtils.handleUnsignedSerial(bs[40]) + SecurityUtils.handleUnsignedSerial(bs[41]));
							if (size > 3) {
								extras.putString("commPump4", SecurityUtils.handleUnsignedSerial(bs[44]) + SecurityUtils.handleUnsignedSerial(bs[45]) + SecurityUtils.handleUnsignedSerial(bs[46]) + SecurityUtils.handleUnsignedSerial(bs[47]));
								if (size > 4) {
									extras.putString("commPump5", SecurityUtils.handleUnsignedSerial(bs[50]) + SecurityUtils.handleUnsignedSerial(bs[51]) + SecurityUtils.handleUnsignedSerial(bs[52]) + SecurityUtils.handleUnsignedSerial(bs[53]));
									if (size > 5) {
										extras.putString("commPump6", SecurityUtils.handleUnsignedSerial(bs[56]) + SecurityUtils.handleUnsignedSerial(bs[57]) + SecurityUtils.handleUnsignedSerial(bs[58]) + SecurityUtils.handleUnsignedSerial(bs[59]));
										if (size > 6) {
											extras.putString("commPump7", SecurityUtils.handleUnsignedSerial(bs[62]) + SecurityUtils.handleUnsignedSerial(bs[63]) + SecurityUtils.handleUnsignedSerial(bs[64]) + SecurityUtils.handleUnsignedSerial(bs[65]));
											if (size > 7)
												extras.putString("commPump8", SecurityUtils.handleUnsignedSerial(bs[68]) + SecurityUtils.handleUnsignedSerial(bs[69]) + SecurityUtils.handleUnsignedSerial(bs[70]) + SecurityUtils.handleUnsignedSerial(bs[71]));
										}
									}
								}
							}
						}
					}
				}

				// Result 1 or 3 means network only and 2 or 4 means network and server. Any other
				// value clears both flags.
				int result = SecurityUtils.handleUnsigned(bs[23]);
				
				if (result == 1) {
					extras.putInt("commOnsiteNetworkConnection", 1);
					extras.putInt("commOnsiteServerConnection", 0);
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 4096 + SecurityUtils.handleUnsigned(bs[11]) * 256 + SecurityUtils.handleUnsigned(bs[12]) * 16 + SecurityUtils.handleUnsigned(bs[13]));
				} else if (result == 2) {
					extras.putInt("commOnsiteNetworkConnection", 1);
					extras.putInt("commOnsiteServerConnection", 1);
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 4096 + SecurityUtils.handleUnsigned(bs[11]) * 256 + SecurityUtils.handleUnsigned(bs[12]) * 16 + SecurityUtils.handleUnsigned(bs[13]));
				} else if (result == 3) {
					extras.putInt("commOnsiteNetworkConnection", 1);
					extras.putInt("commOnsiteServerConnection", 0);
					// Results 3 and 4 read the cell ID as a big-endian 32-bit value instead of
					// nibble-weighted: 0, 1, 0, 0 gives 65536. A bs[10] of 128 or more wraps to a
					// negative int.
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 256 * 256 * 256 + SecurityUtils.handleUnsigned(bs[11]) * 256 * 256 + SecurityUtils.handleUnsigned(bs[12]) * 256 + SecurityUtils.handleUnsigned(bs[13]));
				} else if (result == 4) {
					extras.putInt("commOnsiteNetworkConnection", 1);
					extras.putInt("commOnsiteServerConnection", 1);
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 256 * 256 * 256 + SecurityUtils.handleUnsigned(bs[11]) * 256 * 256 + SecurityUtils.handleUnsigned(bs[12]) * 256 + SecurityUtils.handleUnsigned(bs[13]));
				} else {
					extras.putInt("commOnsiteNetworkConnection", 0);
					extras.putInt("commOnsiteServerConnection", 0);
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 4096 + SecurityUtils.handleUnsigned(bs[11]) * 256 + SecurityUtils.handleUnsigned(bs[12]) * 16 + SecurityUtils.handleUnsigned(bs[13]));
				}
				
				// With status 0, commOnsiteCorrectSIM is not written. Status 1 means inserted but
				// wrong, and any other nonzero value means correct.
				int simstatus = SecurityUtils.handleUnsigned(bs[8]);
				if (simstatus == 0) {
					extras.putInt("commOnsiteSIMInserted", 0);
				} else {
					extras.putInt("commOnsiteSIMInserted", 1);
					if (simstatus == 1) {
						extras.putInt("commOnsiteCorrectSIM", 0);
					} else {
						extras.putInt("commOnsiteCorrectSIM", 1);
					}
				}
				getServerAddress(bs);

			} else {
			
				// The legacy layout puts firmware before hardware, the reverse of the newer one.
				extras.putString("commStatusFirmwareVersion", SecurityUtils.handleUnsigned(bs[0]) + "." + SecurityUtils.handleUnsigned(bs[1]));
				extras.putInt("commStatusHardwareVersion", (int) SecurityUtils.handleUnsigned(bs[2]));
 
				extras.putInt("commStatusNetworkSignal", (int) SecurityUtils.handleUnsigned(bs[3]));
				extras.putInt("commStatusMobileCountryCode", SecurityUtils.handleUnsigned(bs[4]) * 100 + SecurityUtils.handleUnsigned(bs[5]));
				// The network code pairs bs[17] with bs[6]. These bytes are not adjacent.
				extras.putInt("commStatusMobileNetworkCode", SecurityUtils.handleUnsigned(bs[17]) * 100 + SecurityUtils.handleUnsigned(bs[6]));
				extras.putInt("commStatusLocalAreaCode", SecurityUtils.handleUnsigned(bs[7]) * 4096 + SecurityUtils.handleUnsigned(bs[8]) * 256 + SecurityUtils.handleUnsigned(bs[9]) * 16 + SecurityUtils.handleUnsigned(bs[10]));
				extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[11]) * 4096 + SecurityUtils.handleUnsigned(bs[12]) * 256 + SecurityUtils.handleUnsigned(bs[13]) * 16 + SecurityUtils.handleUnsigned(bs[14]));
				// The count is capped at 8 here as well, but all eight pump slots below are filled
				// regardless of it.
				int piezos = SecurityUtils.handleUnsigned(bs[15]);
				if (piezos > 8)
					piezos = 8;
				extras.putInt("commStatusPairedDevices", (int) piezos);
				extras.putInt("commStatusNetworkMode", SecurityUtils.handleUnsigned(bs[18]));
				extras.putInt("commSettingsSampleRate", SecurityUtils.handleUnsigned(bs[20]));
				extras.putInt("commSettingsSolarMode", SecurityUtils.handleUnsigned(bs[21]));
				// getCommSettings writes this same key spelling, so both must stay identical.
				extras.putInt("commSettigsLiveModeSeconds", SecurityUtils.handleUnsigned(bs[22]));
				// Legacy pump serials sit in contiguous four-byte slots starting at bs[30].
				extras.putString("commPump1", SecurityUtils.handleUnsignedSerial(bs[30]) + SecurityUtils.handleUnsignedSerial(bs[31]) + SecurityUtils.handleUnsignedSerial(bs[32]) + SecurityUtils.handleUnsignedSerial(bs[33]));
				extras.putString("commPump2", SecurityUtils.handleUnsignedSerial(bs[34]) + SecurityUtils.handleUnsignedSerial(bs[35]) + SecurityUtils.handleUnsignedSerial(bs[36]) + SecurityUtils.handleUnsignedSerial(bs[37]));
				extras.putString("commPump3", SecurityUtils.handleUnsignedSerial(bs[38]) + SecurityUtils.handleUnsignedSerial(bs[39]) + SecurityUtils.handleUnsignedSerial(bs[40]) + SecurityUtils.handleUnsignedSerial(bs[41]));
				extras.putString("commPump4", SecurityUtils.handleUnsignedSerial(bs[42]) + SecurityUtils.handleUnsignedSerial(bs[43]) + SecurityUtils.handleUnsignedSerial(bs[44]) + SecurityUtils.handleUnsignedSerial(bs[45]));
				extras.putString("commPump5", SecurityUtils.handleUnsignedSerial(bs[46]) + SecurityUtils.handleUnsignedSerial(bs[47]) + SecurityUtils.handleUnsignedSerial(bs[48]) + SecurityUtils.handleUnsignedSerial(bs[49]));
				extras.putString("commPump6", SecurityUtils.handleUnsignedSerial(bs[50]) + SecurityUtils.handleUnsignedSerial(bs[51]) + SecurityUtils.handleUnsignedSerial(bs[52]) + SecurityUtils.handleUnsignedSerial(bs[53]));
				extras.putString("commPump7", SecurityUtils.handleUnsignedSerial(bs[54]) + SecurityUtils.handleUnsignedSerial(bs[55]) + SecurityUtils.handleUnsignedSerial(bs[56]) + SecurityUtils.handleUnsignedSerial(bs[57]));
				extras.putString("commPump8", SecurityUtils.handleUnsignedSerial(bs[58]) + SecurityUtils.handleUnsignedSerial(bs[59]) + SecurityUtils.handleUnsignedSerial(bs[60]) + SecurityUtils.handleUnsignedSerial(bs[61]));
			
			}

			// Post extras to mHandler
			Message msg = mHandler.obtainMessage(Global.messageCode.COMM_STATUS.ordinal(), -1, -1, extras);
			msg.sendToTarget();

		}

		private void getCommSettings(byte[] bs) {

			// Protocol versions 0 and 1 use the older settings layout
			if (deviceSettings.getProtocolVersion() != 0 && deviceSettings.getProtocolVersion() != 1) {

				StringBuilder param = new StringBuilder();
				// The name comes from bytes 5 to 34 (30 bytes). Zero bytes are skipped, not
				// treated as a terminator. A negative byte cast to char becomes U+FF80 to U+FFFF.
				for (int i = 5; i < 35; i++) {
					if (bs[i] != 0)
						param.append((char) bs[i]);
				}
				// An all-zero name leaves any earlier V2CommName in place.
				if (!param.toString().equals(""))
					extras.putString("V2CommName", param.toString());

				extras.putInt("V2CommSampleRate", (int) SecurityUtils.handleUnsigned(bs[35]));
				// Here MCC and MNC are big-endian 16-bit values, unlike the x100 weighting in the
				// status message.
				extras.putInt("V2CommMcc", SecurityUtils.handleUnsigned(bs[36]) * 256 + SecurityUtils.handleUnsigned(bs[37]));
				extras.putInt("V2CommMnc", SecurityUtils.handleUnsigned(bs[38]) * 256 + SecurityUtils.handleUnsigned(bs[39]));
				// Bit 0 of bs[40] is the retry flag and bit 1 is the APN option.
				extras.putBoolean("V2CommRetrySettings", (SecurityUtils.handleUnsigned(bs[40]) & 0x01) != 0);
				extras.putBoolean("V2CommAPNOption", (SecurityUtils.handleUnsigned(bs[40]) & 0x02) != 0);
				// The retry value and session limit are little-endian. Bytes 0x2C then 0x01 give
				// 300.
				extras.putInt("V2CommRetryValue", SecurityUtils.handleUnsigned(bs[42]) * 256 + SecurityUtils.handleUnsigned(bs[41]));
				extras.putInt("V2CommSessionLimit", SecurityUtils.handleUnsigned(bs[44]) * 256 + SecurityUtils.handleUnsigned(bs[43]));

			} else {

				extras.putInt("commSettingsSampleRate", (int) SecurityUtils.handleUnsigned(bs[0]));
				extras.putInt("commSettingsSolarMode", SecurityUtils.handleUnsigned(bs[1]));
				extras.putInt("commSettigsLiveModeSeconds", SecurityUtils.handleUnsigned(bs[2]));
				extras.putInt("commGsmTrouble", SecurityUtils.handleUnsigned(bs[10]));
			
			}

			// Post extras to mHandler
			Message msg = mHandler.obtainMessage(Global.messageCode.COMM_SETTINGS.ordinal(), -1, -1, extras);
			msg.sendToTarget();

		}

		private void getCommAPNSettings(byte[] bs) {

			StringBuilder param = new StringBuilder();
			// The APN comes from bytes 5 to 103, with zeros skipped. Unlike the comm name, it is
			// stored even when empty.
			for (int i = 5; i < 104; i++) {
				if (bs[i] != 0)
					param.append((char) bs[i]);
			}

			extras.putString("V2CommAPNValue", param.toString());

			// Post extras to mHandler
			Message msg = mHandler.obtainMessage(Global.messageCode.COMM_APN_SETTINGS.ordinal(), -1, -1, extras);
			msg.sendToTarget();
		}

		private void getAcknowledgment(byte[] bs) {


			// 6 and 21 are the ASCII ACK and NAK codes. Any other bs[9], or an ACK without bs[11]
			// == 57, posts nothing.
			if (bs[9] == 6 && bs[11] == 57) {
				// ACK received: post extras to mHandler
				Message msg = mHandler.obtainMessage(Global.messageCode.COMM_ACK.ordinal(), -1, -1, extras);
				msg.sendToTarget();
			} else if (bs[9] == 21) { // We receive a NAK 
				// Post extras to mHandler
				Message msg = mHandler.obtainMessage(Global.messageCode.COMM_NAK.ordinal(), -1, -1, extras);
				msg.sendToTarget();
				
			}
			

		}

		private void getCommRSSI(byte[] bs) {

			// commCellID1 must be stored first because the next condition reads it back from
			// extras.
			extras.putInt("commCellID1", (int) SecurityUtils.handleUnsigned(bs[6]) * 4096 + (int) SecurityUtils.handleUnsigned(bs[7]) * 256 + (int) SecurityUtils.handleUnsigned(bs[8]) * 16 + (int) SecurityUtils.handleUnsigned(bs[9]));

				// When bs[5] is 2 and cell 1 is zero, bytes 1 to 4 are taken as one big-endian
				// 32-bit value.
				if (SecurityUtils.handleUnsigned(bs[5]) == 2 && extras.getInt("commCellID1") == 0) {
				int address = SecurityUtils.handleUnsigned(bs[1]) * 256 * 256 * 256 + SecurityUtils.handleUnsigned(bs[2]) * 256 * 256 + SecurityUtils.handleUnsigned(bs[3]) * 256 + SecurityUtils.handleUnsigned(bs[4]);
				extras.putInt("commCellID0", address);
			} else {
				extras.putInt("commCellID0", SecurityUtils.handleUnsigned(bs[1]) * 4096 + SecurityUtils.handleUnsigned(bs[2]) * 256 + SecurityUtils.handleUnsigned(bs[3]) * 16 + SecurityUtils.handleUnsigned(bs[4]));
			}

			// The RSSI values sit every five bytes from bs[0], each followed by four cell-ID
			// bytes. Seven entries need 35 bytes.
			extras.putInt("commRSSI0", (int) SecurityUtils.handleUnsigned(bs[0]));
			extras.putInt("commRSSI1", (int) SecurityUtils.handleUnsigned(bs[5]));
			extras.putInt("commRSSI2", (int) SecurityUtils.handleUnsigned(bs[10]));
			extras.putInt("commRSSI3", (int) SecurityUtils.handleUnsigned(bs[15]));
			extras.putInt("commRSSI4", (int) SecurityUtils.handleUnsigned(bs[20]));
			extras.putInt("commRSSI5", (int) SecurityUtils.handleUnsigned(bs[25]));
			extras.putInt("commRSSI6", (int) SecurityUtils.handleUnsigned(bs[30]));
			extras.putInt("commCellID2", SecurityUtils.handleUnsigned(bs[11]) * 4096 + SecurityUtils.handleUnsigned(bs[12]) * 256 + SecurityUtils.handleUnsigned(bs[13]) * 16 + SecurityUtils.handleUnsigned(bs[14]));
			extras.putInt("commCellID3", SecurityUtils.handleUnsigned(bs[16]) * 4096 + SecurityUtils.handleUnsigned(bs[17]) * 256 + SecurityUtils.handleUnsigned(bs[18]) * 16 + SecurityUtils.handleUnsigned(bs[19]));
			extras.putInt("commCellID4", SecurityUtils.handleUnsigned(bs[21]) * 4096 + SecurityUtils.handleUnsigned(bs[22]) * 256 + SecurityUtils.handleUnsigned(bs[23]) * 16 + SecurityUtils.handleUnsigned(bs[24]));
			extras.putInt("commCellID5", SecurityUtils.handleUnsigned(bs[26]) * 4096 + SecurityUtils.handleUnsigned(bs[27]) * 256 + SecurityUtils.handleUnsigned(bs[28]) * 16 + SecurityUtils.handleUnsigned(bs[29]));
			extras.putInt("commCellID6", SecurityUtils.handleUnsigned(bs[31]) * 4096 + SecurityUtils.handleUnsigned(bs[32]) * 256 + SecurityUtils.handleUnsigned(bs[33]) * 16 + SecurityUtils.handleUnsigned(bs[34]));

			// Post extras to mHandler
			Message msg = mHandler.obtainMessage(Global.messageCode.COMM_RSSI.ordinal(), -1, -1, extras);
			msg.sendToTarget();
		}
	}
}
