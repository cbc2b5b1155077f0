/*
 * Runs the dashboard screen for a communicator device reached over Bluetooth. It binds the
 * Bluetooth service, connects to the address in the intent extras, and once connected starts a
 * heartbeat task and a task that waits for the protocol version before it enables the sections.
 * Messages from the service reach mHandler and are sent on as broadcasts for other activities; ACK
 * and NAK messages drive the firmware upload. The extras bundle is the shared state: every child
 * activity gets it, results are merged back into it, and goBack returns it. Each command branches
 * on DeviceSettings' protocol version: 0 or 1 uses frames written to the service directly, any
 * other value uses ProtocolOutputStreamV2 messages.
 */
package com.torvifen.communicator;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * This is the dashboard for the communicator.
 */
public class CommDashboard extends AppCompatActivity {
	private static final String TAG = "CommDashboard";

	/**
	 * The running upload and simulation tasks are kept so that a back press, a NAK or a disconnect
	 * can cancel them.
	 */
	private startProgram startProgramTask;
	private simulateProgram simulateProgramTask;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Static so that getService() can give other activities the bound Bluetooth service. It is set
	 * in onServiceConnected and set back to null by the DISCONNECTED branch of setOnlineStatus.
	 */
	private static Bluetooth mService;
	private SharedPreferencesHelper sharedPreferencesHelper;

	private LinearLayout actualLayout;
	private LinearLayout commandsLayout;
	private LinearLayout firmUpdateLayout;
	private LinearLayout routinesLayout;
	private LinearLayout debugLayout;
	private TextView actualHeader;
	private TextView commandsHeader;
	private TextView commandsText;
	private TextView firmUpdateHeader;
	private TextView routinesHeader;
	private TextView debugHeader;
	private ProgressBar commandsProgress;
	private ProgressBar progProgress;
	private LinearLayout progScreen;
	private LinearLayout dashboardScreen;
	/**
	 * The caller's bundle, changed in place. Its "onlineStatus" key records whether the link is
	 * up, and it goes unchanged to every child activity and back to the caller.
	 */
	private Bundle extras;
	private Button backButton;
	private Button connectButton;
	/**
	 * Tells setOnlineStatus whether unbindService is still needed when it disconnects.
	 */
	boolean mBound = false;

	private int colorLorentzBlue;
	private int colorLorentzGrey;

	/**
	 * Both values are compared with DeviceSettings.getProtocolVersion(). A version of 0 is handled
	 * like FIRST_GENERATION in every branch.
	 */
	private static final int FIRST_GENERATION = 1;
	private static final int SECOND_GENERATION = 2;

	private DeviceSettings deviceSettings;
	private ProtocolOutputStreamV2 protocolOutputStreamV2;

	private Database db = null;
	/**
	 * Holds 1 while a firmware upload or simulation runs and 0 otherwise. When it is nonzero, a
	 * back press asks for confirmation and a disconnect reports failure.
	 */
	private int programming_active = 0;

	/**
	 * One frame buffer reused for every firmware block. Its 262 bytes fit the first-generation
	 * layout: 5 header bytes, 256 data bytes and a checksum at index 261.
	 */
	byte[] sendBlockByte = new byte[262];
	int totalBytes;
	int totalBlocks;
	int progressbarPosition = 0;
	/**
	 * Written by mHandler on the main thread and polled by the upload thread. volatile makes each
	 * write visible to the polling loop.
	 */
	private volatile boolean isACK = false;
	/**
	 * Loop condition of SendHeartbeat. The DISCONNECTED branch clears it.
	 */
	private boolean sendHeartbeat = true;
	private boolean waitingFeedback = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_dashboard);

		colorLorentzBlue = Color.parseColor("#0087CD");
		colorLorentzGrey = Color.parseColor("#808080");

		extras = getIntent().getExtras();
		if (extras != null) {
			// Resets the firmware filename and pump-connect flag carried in from the caller. The
			// update screen's result later merges its own filename_prog into this bundle.
			extras.putString("filename_prog", "");
			extras.putBoolean("connectToPump", false);
		}

		TextView title;

		db = Global.getDb(getApplicationContext());
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
		deviceSettings = DeviceSettings.getInstance();

		// views
        title = findViewById(R.id.title_tv);

		progScreen = findViewById(R.id.comm_prog_layout);
		dashboardScreen = findViewById(R.id.comm_dashboard_layout);
		progProgress = findViewById(R.id.comm_prog_progress);

		actualLayout = findViewById(R.id.comm_dashboard_actual_layout);
		actualHeader = findViewById(R.id.comm_dashboard_actual_header);

		commandsLayout = findViewById(R.id.comm_dashboard_settings_layout);
		commandsText = findViewById(R.id.comm_dashboard_settings_text);
		commandsHeader = findViewById(R.id.comm_dashboard_settings_header);
		commandsProgress = findViewById(R.id.comm_settings_progress);

		firmUpdateLayout = findViewById(R.id.comm_dashboard_firmupdate_layout);
		firmUpdateHeader = findViewById(R.id.comm_dashboard_firmupdate_header);

		routinesLayout = findViewById(R.id.comm_dashboard_operations_layout);
		routinesHeader = findViewById(R.id.comm_dashboard_operations_header);

		debugLayout = findViewById(R.id.comm_dashboard_debug_layout);
		debugHeader = findViewById(R.id.comm_dashboard_debug_header);

		// init
		progProgress.setIndeterminate(false);
		// This maximum of 3000 only holds until an update starts; both programming tasks reset it
		// to 100 in onPreExecute.
		progProgress.setMax(3000);
		progProgress.setProgress(0);
		progProgress.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

		actualLayout.setOnClickListener(actualOnClickListener);
		commandsLayout.setOnClickListener(commandsOnClickListener);
		firmUpdateLayout.setOnClickListener(firmupdateOnClickListener);
		routinesLayout.setOnClickListener(routinesOnClickListener);
		debugLayout.setOnClickListener(debugOnClickListener);
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(backOnClickListener);
		BaseUtils.enableButton(this, backButton);
		connectButton = findViewById(R.id.connect_button);
		connectButton.setOnClickListener(connectOnClickListener);
		BaseUtils.enableButton(this, connectButton);

		LinearLayout role_comm_dash_operations_view = findViewById(R.id.role_comm_dash_operations_view);
		LinearLayout role_comm_dash_update_view = findViewById(R.id.role_comm_dash_update_view);
		LinearLayout role_comm_dash_debug_view = findViewById(R.id.role_comm_dash_debug_view);

		// getDefaultAdapter returns null on devices without Bluetooth, which is why the branch
		// below checks for null.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// A demo communicator never connects. An online request first asks the user to enable
		// Bluetooth if needed; the ENABLE_BT result in onActivityResult then moves on to
		// CONNECTING.
		if (extras.getInt("comm_is_demo_comm", 0) == 1) {
			setOnlineStatus(onlineStatus.DEMO);
		} else if (extras.getBoolean("onlineStatus")) {
			if (mBluetoothAdapter != null) {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, Global.connectionCode.ENABLE_BT.ordinal());
				} else {
					setOnlineStatus(onlineStatus.CONNECTING);
				}
			} else {
				Log.e(TAG, "Device does not support Bluetooth");
			}
		} else {
			setOnlineStatus(onlineStatus.DISCONNECTED);
		}

		title.setText(extras.getString("commName"));

		// The stored role chooses which sections are visible. The default of 5 falls into the
		// default case and hides all three role-dependent sections.
		int userRole = sharedPreferencesHelper.getInt("userRole", 5);

		// show the sections allowed for the stored user role
		switch (userRole) {
			case 1:
			case 3:
			case 4:
			case 6:
				role_comm_dash_operations_view.setVisibility(View.VISIBLE);
				role_comm_dash_update_view.setVisibility(View.VISIBLE);
				role_comm_dash_debug_view.setVisibility(View.GONE);
				break;
			case 2:
				role_comm_dash_operations_view.setVisibility(View.VISIBLE);
				role_comm_dash_update_view.setVisibility(View.VISIBLE);
				role_comm_dash_debug_view.setVisibility(View.VISIBLE);
				break;
			default:
				role_comm_dash_operations_view.setVisibility(View.GONE);
				role_comm_dash_update_view.setVisibility(View.GONE);
				role_comm_dash_debug_view.setVisibility(View.GONE);
				break;
		}

		role_comm_dash_debug_view.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Going through DISCONNECTED stops the heartbeat, tells the device the session is closing,
		// stops and unbinds the service, and records the connection in the database.
		setOnlineStatus(onlineStatus.DISCONNECTED);
	}

	/**
	 * Defines estimated status of the connection.
	 */
	private enum onlineStatus {
		CONNECTING, CONNECTED, DISCONNECTED, DEMO,
	}

	/**
	 * Changes display according to the online status.
	 *
	 * @param conn reference to the actual {@link onlineStatus}.
	 */
	@SuppressLint("MissingPermission")
	private void setOnlineStatus(onlineStatus conn) {
		// Reads the stored temperature for this device address. The DISCONNECTED branch keeps the
		// actual-values section closed when this equals -100.
		int actualTemperature = db.queryCommunicatorStoredData(extras.getString("BTMacAddress")).getInt("commActualDeviceTemperature");
		switch (conn) {
			case CONNECTING:
				final Intent intent = new Intent(this, Bluetooth.class);
				// The service gets the extras without "onlineStatus". BIND_AUTO_CREATE creates the
				// service if needed, and onServiceConnected then calls connectDevice.
				extras.remove("onlineStatus");
				intent.putExtras(extras);
				intent.putExtra("BTMacAddress", extras.getString("BTMacAddress"));
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				// Every section stays greyed out and unclickable until EnableDashboard enables
				// them after the connection is made.
				commandsText.setText(R.string.dash_hint7);
				commandsText.setVisibility(View.VISIBLE);
				commandsLayout.setClickable(false);
				firmUpdateHeader.setTextColor(colorLorentzGrey);
				firmUpdateLayout.setClickable(false);
				routinesHeader.setTextColor(colorLorentzGrey);
				routinesLayout.setClickable(false);
				commandsHeader.setTextColor(colorLorentzGrey);
				debugHeader.setTextColor(colorLorentzGrey);
				debugLayout.setClickable(false);
				BaseUtils.disableButton(this, connectButton);
				actualLayout.setClickable(false);
				actualHeader.setTextColor(colorLorentzGrey);
				break;

			case CONNECTED:
				// Wraps the now-bound service. Every later generation-2 message goes through this
				// object, so it stays null until the first CONNECTED.
				protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);

				try {
					// Waits 500 ms on the calling thread before the first frame goes out.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
				}

				if (mService != null) {
					sendLegacy(new byte[]{});
				}

				SendHeartbeat sendHeartbeat = new SendHeartbeat();
				sendHeartbeat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				try {
					// The flag must be set before the ping goes out: the reply can arrive at once.
					sharedPreferencesHelper.putBoolean("pingCOMM", true);
					protocolOutputStreamV2.sendShortMessageBluetooth(4);

					Log.i(TAG, "Start to ping COMM");
				} catch (Exception ex) {
					Log.e(TAG, "Exception: " + ex.getMessage(), ex);
				}

				// Enables the sections once the protocol version reads as 2, or after its wait
				// runs out.
				EnableDashboard enableDashboard = new EnableDashboard();
				enableDashboard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;

			case DISCONNECTED:
				// The heartbeat loop sees this at its next check, which can be up to 10 s later
				// while it sleeps.
				this.sendHeartbeat = false;
				extras.putBoolean("onlineStatus", false);
				commandsText.setVisibility(View.GONE);
				commandsHeader.setTextColor(colorLorentzGrey);
				firmUpdateHeader.setTextColor(colorLorentzGrey);
				firmUpdateLayout.setClickable(false);
				routinesHeader.setTextColor(colorLorentzGrey);
				routinesLayout.setClickable(false);
				debugHeader.setTextColor(colorLorentzGrey);
				debugLayout.setClickable(false);
				commandsProgress.setVisibility(View.GONE);
				connectButton.setText(R.string.button_connect);
				BaseUtils.enableButton(this, connectButton);
				BaseUtils.enableButton(this, backButton);

				commandsLayout.setClickable(false);
				if (actualTemperature == -100) {
					actualLayout.setClickable(false);
					actualHeader.setTextColor(colorLorentzGrey);
				} else {
					actualLayout.setClickable(true);
					actualHeader.setTextColor(colorLorentzBlue);
				}

				if (mService != null) {
					// close the Bluetooth connection and unbind the service.
					if (deviceSettings.getProtocolVersion() != FIRST_GENERATION && deviceSettings.getProtocolVersion() != 0) {
						try {
							// The catch handles protocolOutputStreamV2 still being null, which it
							// is when no CONNECTED has happened yet in this activity.
							protocolOutputStreamV2.sendShortMessageBluetooth(15);
						} catch (NullPointerException e) {
							Log.w(TAG, "setOnlineStatus:NullPointerException ", e);
						}
					} else {
						sendLegacy(new byte[]{});
					}

					// Steps run in order: stop the connection, unbind only if bound, then clear
					// the static reference so getService() no longer returns a stopped service.
					mService.stop();

					if (mBound) {
						unbindService(mConnection);
						mBound = false;
					}
					mService = null;
				}

				// Resets to the first generation, so the next session starts with the
				// first-generation path until a different version is set.
				deviceSettings.setProtocolVersion(FIRST_GENERATION);
				ContentValues connectedValues = new ContentValues();
				connectedValues.put("name", extras.getString("commName"));
				connectedValues.put("v2_comm_name", extras.getString("V2CommName"));
				// Stores the communicator's names for this address; the final argument is false on
				// this path.
				db.editCommConnection(connectedValues, extras.getString("BTMacAddress"), false);

				if (programming_active >= 1) {
					// programming was not completed! A running update is cancelled, and its onCancelled shows the failure.
					if (startProgramTask == null || !startProgramTask.cancel(true)) {
						showFailure();
					}
				}
				break;

			case DEMO:
				// Demo mode marks the device online without binding any service. Only the
				// actual-values and firmware sections are enabled.
				extras.putBoolean("onlineStatus", true);

				actualLayout.setClickable(true);
				actualHeader.setTextColor(colorLorentzBlue);

				commandsProgress.setVisibility(View.GONE);
				commandsProgress.setIndeterminate(false);
				commandsText.setVisibility(View.GONE);
				connectButton.setText(getString(R.string.button_connect));
				BaseUtils.disableButton(this, connectButton);
				BaseUtils.enableButton(this, backButton);
				firmUpdateHeader.setTextColor(colorLorentzBlue);
				firmUpdateLayout.setClickable(true);
				break;

		}
	}

	/**
	 * Defines a {@link ServiceConnection} object to manage the connection between the Bluetooth class and the
	 * Handler from this class as well as managing the Bluetooth connection from outside the activity life cycle.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Keeps the service and connects right away, so binding and connecting form one step.
			mService = ((Bluetooth.LocalBinder) service).getService();
			mBound = true;
			connectDevice();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			// Only the bound flag is cleared; mService keeps its reference until setOnlineStatus
			// clears it.
			mBound = false;
		}
	};

	/**
	 * Connects to the service to establish the Bluetooth connection.
	 */
	@SuppressLint("MissingPermission")
	private void connectDevice() {
		if (mService != null) {
			String bluetoothAddress = extras.getString("BTMacAddress");
			// getRemoteDevice throws IllegalArgumentException for a malformed address, so the
			// format is checked first and a bad address is only logged.
			if (BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(bluetoothAddress);
				// The handler is given to the service before connect so that the connect status
				// messages reach mHandler.
				mService.initialize(mHandler);
				mService.connect(device);
			} else
				Log.e(TAG, "connectDevice: bluetoothAddress not valid: " + bluetoothAddress);
		} else
			Log.w(TAG, "connectDevice: mService is null");
	}

	/**
	 * A {@link Handler} object to receive messages from the {@link Bluetooth} connection service or from other
	 * threads. The different kinds of messages will be handled here to trigger the according activity.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what is taken as an ordinal of Global.messageCode. A value outside that enum
			// throws ArrayIndexOutOfBoundsException.
			Global.messageCode mCode = Global.messageCode.values()[msg.what];

			switch (mCode) {
				case CONNECTION:
					Intent conIntent = new Intent();
					conIntent.setAction("onlineStatus");
					// For CONNECTION messages, arg1 is an ordinal of Global.statusMessage.
					Global.statusMessage status = Global.statusMessage.values()[msg.arg1];

					switch (status) {

						case CONNECTED:
							conIntent.putExtra("onlineStatus", true);
							setOnlineStatus(onlineStatus.CONNECTED);
							break;

						case DISCONNECTED:
							deviceSettings.setProtocolVersion(FIRST_GENERATION);
							conIntent.putExtra("onlineStatus", false);
							break;

						case LOST:
							// Only acts while the bundle says online, so a LOST message after a
							// disconnect the user asked for does not tear down the link a second
							// time.
							if (extras.getBoolean("onlineStatus")) {
								BaseUtils.showToast(CommDashboard.this, getString(R.string.dash_hint12), Toast.LENGTH_SHORT);
								conIntent.putExtra("onlineStatus", false);
								deviceSettings.setProtocolVersion(FIRST_GENERATION);
								setOnlineStatus(onlineStatus.DISCONNECTED);
							}
							break;

						case REFUSED:
							BaseUtils.showToast(CommDashboard.this, getString(R.string.dash_hint11), Toast.LENGTH_SHORT);
							conIntent.putExtra("onlineStatus", false);
							deviceSettings.setProtocolVersion(FIRST_GENERATION);
							setOnlineStatus(onlineStatus.DISCONNECTED);

							// goBack calls setOnlineStatus(DISCONNECTED) again. Because mService
							// is already null by then, that second pass skips the service
							// teardown.
							extras.putInt("commNumber", 0);
							goBack();
							break;

						case FAILED:
							BaseUtils.showToast(CommDashboard.this, getString(R.string.dash_hint10), Toast.LENGTH_SHORT);
							conIntent.putExtra("onlineStatus", false);

							deviceSettings.setProtocolVersion(FIRST_GENERATION);
							setOnlineStatus(onlineStatus.DISCONNECTED);
							break;
					}
					// inform other activities about the online status of the communicator.
					sendBroadcast(conIntent);
					break;

				case COMM_ACTUAL:
					// This case and the ones after it forward the service's Bundle under a fixed
					// action name. msg.obj must be a Bundle, otherwise the cast throws
					// ClassCastException.
					Intent intentActual = new Intent();
					intentActual.setAction("commActual");
					intentActual.putExtras((Bundle) msg.obj);
					sendBroadcast(intentActual);
					break;

				case COMM_STATUS:
					Intent intentStatus = new Intent();
					intentStatus.setAction("commStatus");
					intentStatus.putExtras((Bundle) msg.obj);
					sendBroadcast(intentStatus);
					break;

				case COMM_SETTINGS:
					Intent intentSettings = new Intent();
					intentSettings.setAction("commSettings");
					intentSettings.putExtras((Bundle) msg.obj);
					sendBroadcast(intentSettings);
					break;

				case COMM_APN_SETTINGS:
					Intent intentSettingsAPN = new Intent();
					intentSettingsAPN.setAction("commAPNSettings");
					intentSettingsAPN.putExtras((Bundle) msg.obj);
					sendBroadcast(intentSettingsAPN);
					break;

				case COMM_RSSI:
					Intent intentRssi = new Intent();
					intentRssi.setAction("commRSSI");
					intentRssi.putExtras((Bundle) msg.obj);
					sendBroadcast(intentRssi);
					break;

				case ERRORLIST:
					Intent intentErrorlist = new Intent();
					intentErrorlist.setAction("errorList");
					intentErrorlist.putExtras((Bundle) msg.obj);
					sendBroadcast(intentErrorlist);
					break;

				case GSM_ERROR_CODE_LIST:
					Intent intentGsmErrorCodeList = new Intent();
					intentGsmErrorCodeList.setAction("gsmErrorCodeList");
					intentGsmErrorCodeList.putExtras((Bundle) msg.obj);
					sendBroadcast(intentGsmErrorCodeList);
					break;

				case COMM_ONSITE:
					Intent intentOnsite = new Intent();
					intentOnsite.setAction("commBtInfo");
					intentOnsite.putExtras((Bundle) msg.obj);
					sendBroadcast(intentOnsite);
					break;

				case COMM_SIM:
					Intent intentSIM = new Intent();
					intentSIM.setAction("commSIM");
					intentSIM.putExtras((Bundle) msg.obj);
					sendBroadcast(intentSIM);
					break;

				case COMM_SERVER:
					Intent intentServer = new Intent();
					intentServer.setAction("commServer");
					intentServer.putExtras((Bundle) msg.obj);
					sendBroadcast(intentServer);
					break;

				case UPDATESIMULATION:
					showResult();
					break;

				case COMM_ACK:
					// Releases the upload thread, which is waiting for this flag after each block
					// and after the completion message.
					isACK = true;
					break;

				case COMM_NAK:
					if (startProgramTask != null) {
						// A NAK stops the upload. The task's onCancelled then shows the failure
						// dialog and clears programming_active.
						startProgramTask.cancel(true);
					}
					break;

			}
		}
	};

	@Override
	public void onBackPressed() {
		// With no programming running, the screen closes at once. Otherwise OK cancels both tasks,
		// returns to the dashboard and stops the service; the catch covers mService being null.
		// Cancel leaves everything running.
		if (programming_active == 0) {
			goBack();
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.firm_title);
			alert.setCancelable(false);
			alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (simulateProgramTask != null) {
						simulateProgramTask.cancel(true);
					}
					if (startProgramTask != null) {
						startProgramTask.cancel(true);
					}
					progScreen.setVisibility(View.GONE);
					dashboardScreen.setVisibility(View.VISIBLE);
					try {
						mService.stopSelf();
					} catch (Exception e) {
						Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
					}
				}
			});
			alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			alert.setMessage(getString(R.string.com_dash_hint2));
			DialogHelper.showDialogWithCheck(this, alert.create());
		}
	}

	/**
	 * Defines an {@link View.OnClickListener} for the back button.
	 */
	private final View.OnClickListener backOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			goBack();

		}
	};

	/**
	 * Defines an {@link View.OnClickListener} to set the online status of the Bluetooth connection.
	 */
	private final View.OnClickListener connectOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Works as a toggle: online disconnects; offline connects, first asking for Bluetooth
			// to be enabled if it is off.
			if (extras.getBoolean("onlineStatus")) {
				setOnlineStatus(onlineStatus.DISCONNECTED);
				BaseUtils.showToast(CommDashboard.this, getString(R.string.com_dash_hint1), Toast.LENGTH_SHORT);
			} else if (mBluetoothAdapter.isEnabled())
				setOnlineStatus(onlineStatus.CONNECTING);
			else {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, Global.connectionCode.ENABLE_BT.ordinal());
			}
		}
	};

	/**
	 * Closes this Activity.
	 */
	@SuppressLint("MissingPermission")
	private void goBack() {
		// Disconnects before finishing so the service is released. The result code is the ordinal
		// of CONNECT_BT, and the returned data carries the current extras.
		setOnlineStatus(onlineStatus.DISCONNECTED);
		Intent returnIntent = new Intent();
		returnIntent.putExtras(extras);
		setResult(Global.connectionCode.CONNECT_BT.ordinal(), returnIntent);
		finish();
	}

	/**
	 * Defines an {@link View.OnClickListener} which defines the Intent and the {@link Bundle} to transfer to the
	 * {@link CommOverview} Activity.
	 */
	private final View.OnClickListener actualOnClickListener = view -> startActual();

	/**
	 * Defines an {@link View.OnClickListener} which defines the Intent and the {@link Bundle} to transfer to the
	 * {@link CommSettings} Activity.
	 */
	private final View.OnClickListener commandsOnClickListener = view -> startCommands();

	/**
	 * Defines an {@link View.OnClickListener} which defines the Intent and the {@link Bundle} to transfer to the
	 * {@link CommFirmUpdate} Activity.
	 */
	private final View.OnClickListener firmupdateOnClickListener = view -> startFirmupdate();

	/**
	 * Defines an {@link View.OnClickListener} which defines the Intent and the {@link Bundle} to transfer to the
	 * {@link CommOperations} Activity.
	 */
	private final View.OnClickListener routinesOnClickListener = view -> startRoutines();

	/**
	 * Defines an {@link View.OnClickListener} which opens the {@link CommDebugView} Activity.
	 */
	private final View.OnClickListener debugOnClickListener = view -> startDebug();

	private void startActual() {
		// Fresh data is requested only for a real device that is online. The overview opens in
		// every case, in demo and offline modes too.
		if (extras.getInt("comm_is_demo_comm", 0) == 0 && extras.getBoolean("onlineStatus")) {
			if (deviceSettings.getProtocolVersion() != FIRST_GENERATION && deviceSettings.getProtocolVersion() != 0) {
				protocolOutputStreamV2.sendShortMessageBluetooth(34);
				protocolOutputStreamV2.sendShortMessageBluetooth(31);
			} else {
				sendLegacy(new byte[]{});
			}
		}

		Intent actualIntent = new Intent(CommDashboard.this, CommOverview.class);
		actualIntent.putExtras(extras);
		startActivity(actualIntent);
	}

	private void startCommands() {
		Intent settingsIntent = new Intent(CommDashboard.this, CommSettings.class);
		if (extras.getInt("comm_is_demo_comm", 0) == 0 && extras.getBoolean("onlineStatus")) {

			//get comm data
			if (deviceSettings.getProtocolVersion() != FIRST_GENERATION && deviceSettings.getProtocolVersion() != 0) {
				protocolOutputStreamV2.sendShortMessageBluetooth(31);
				protocolOutputStreamV2.sendShortMessageBluetooth(28);
				protocolOutputStreamV2.sendShortMessageBluetooth(86);
			} else {
				// The first-generation path sends two two-byte requests. The same array is filled
				// again for the second request after the first send call.
				byte[] COMM_GET_MAIN_SETTINGS_REQUEST = new byte[]{(byte) 0xFE, (byte) 0x9C};
				mService.send(COMM_GET_MAIN_SETTINGS_REQUEST);
				COMM_GET_MAIN_SETTINGS_REQUEST[0] = (byte) 0xFE;
				COMM_GET_MAIN_SETTINGS_REQUEST[1] = (byte) 0x98;
				mService.send(COMM_GET_MAIN_SETTINGS_REQUEST);
			}

		}
		settingsIntent.putExtras(extras);
		// The request code sends the result to the COMM_CHANGE_COMMUNICATOR_SETTINGS branch of
		// onActivityResult.
		startActivityForResult(settingsIntent, Global.connectionCode.COMM_CHANGE_COMMUNICATOR_SETTINGS.ordinal());
	}

	private void startFirmupdate() {
		Intent updateIntent = new Intent(CommDashboard.this, CommFirmUpdate.class);
		if (extras.getInt("comm_is_demo_comm", 0) == 0 && extras.getBoolean("onlineStatus")) {
			if (deviceSettings.getProtocolVersion() != FIRST_GENERATION && deviceSettings.getProtocolVersion() != 0) {
				protocolOutputStreamV2.sendShortMessageBluetooth(31);
			} else {
				sendLegacy(new byte[]{});
			}

		}
		updateIntent.putExtras(extras);
		startActivityForResult(updateIntent, Global.connectionCode.COMM_UPDATE.ordinal());
	}

	/**
	 * Opens the {@link CommOperations} Activity with the current {@link Bundle}.
	 */
	private void startRoutines() {
		Intent commOperationsIntent = new Intent(CommDashboard.this, CommOperations.class);
		commOperationsIntent.putExtras(extras);
		startActivityForResult(commOperationsIntent, Global.connectionCode.COMM_COMMANDS.ordinal());
	}

	private void startDebug() {
		Intent developmentIntent = new Intent(CommDashboard.this, CommDebugView.class);
		developmentIntent.putExtras(extras);
		startActivity(developmentIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is taken as an ordinal of Global.connectionCode. The nested switches below
		// read resultCode the same way.
		switch (Global.connectionCode.values()[requestCode]) {

			case ENABLE_BT:
				// Moves on to CONNECTING when the enable-Bluetooth screen returns.
				setOnlineStatus(onlineStatus.CONNECTING);
				break;

			case COMM_COMMANDS:
				switch (Global.connectionCode.values()[resultCode]) {
					// Each command runs only for a real device that is online. Otherwise a failure
					// dialog for that command is shown.
					case COMM_IMMEDIATE_SAMPLE:
						// start immediate sampling
						if (extras.getBoolean("onlineStatus") && extras.getInt("comm_is_demo_comm") == 0)
							startImmediateSample();
						else showCommandsFailure(Global.connectionCode.COMM_IMMEDIATE_SAMPLE);

						break;

					case COMM_RESCAN:
						// start comm rescan
						if (extras.getBoolean("onlineStatus") && extras.getInt("comm_is_demo_comm") == 0)
							startRescan();
						else showCommandsFailure(Global.connectionCode.COMM_RESCAN);

						break;

					case COMM_RESET_RETRY:
						// start comm reset retry
						if (extras.getBoolean("onlineStatus") && extras.getInt("comm_is_demo_comm") == 0)
							startResetRetry();
						else showCommandsFailure(Global.connectionCode.COMM_RESET_RETRY);

						break;
				}
				break;

			case COMM_CHANGE_COMMUNICATOR_SETTINGS:
				switch (Global.connectionCode.values()[resultCode]) {
					case COMM_CHANGE_COMMUNICATOR_SETTINGS:
						// set communicator settings
						if (extras.getBoolean("onlineStatus") && extras.getInt("comm_is_demo_comm") == 0) {
							// Merges the values returned by CommSettings into the intent and the
							// bundle, because sendSettings reads them from the bundle.
							getIntent().putExtras(data);
							extras.putAll(getIntent().getExtras());
							sendSettings();
						} else
							showCommandsFailure(Global.connectionCode.COMM_CHANGE_COMMUNICATOR_SETTINGS);
						break;
				}
				break;

			case COMM_UPDATE:
				try {
					// The returned filename chooses the path: "DemoComm" on a demo communicator
					// runs the simulation, any name other than "NONE" runs the real upload, and
					// "NONE" does nothing.
					getIntent().putExtras(data);
					extras.putAll(getIntent().getExtras());

					if ("DemoComm".equalsIgnoreCase(extras.getString("filename_prog")) && extras.getInt("comm_is_demo_comm", 0) == 1) {
						simulateProgramTask = new simulateProgram();
						simulateProgramTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (!"NONE".equalsIgnoreCase(extras.getString("filename_prog"))) {
						startProgramTask = new startProgram();
						startProgramTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} catch (Exception e) {
					Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
				}
		}
	}

	private void showResult() {

		// Success dialog that cannot be dismissed. Its OK button restores the dashboard view and
		// then disconnects and closes through goBack.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.firm_title);
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				progScreen.setVisibility(View.GONE);
				dashboardScreen.setVisibility(View.VISIBLE);
				goBack();
			}
		});

		alert.setMessage(R.string.dash_hint3);

		DialogHelper.showDialogWithCheck(this, alert.create());


	}

	private class startProgram extends AsyncTask<Void, Integer, Void> {

		@SuppressLint("MissingPermission")
		@Override
		protected void onPreExecute() {

			// Marks the update as running so that back presses and disconnects treat it that way.
			// The bar then shows a percentage from 0 to 100.
			programming_active = 1;
			progScreen.setVisibility(View.VISIBLE);
			progProgress.setIndeterminate(false);
			dashboardScreen.setVisibility(View.GONE);
			progProgress.setMax(100);
			progProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			BufferedInputStream bin, bin2;
			byte[] fw, fw_decrypted = null;
			int blocks;

			// The resource is opened twice: getFileLength uses up the first stream to learn the
			// size, and the second stream is read into an array of that size.
			bin = new BufferedInputStream(getResources().openRawResource(R.raw.e_comm_fw));
			bin2 = new BufferedInputStream(getResources().openRawResource(R.raw.e_comm_fw));
			fw = new byte[getFileLength(bin)];

			try {
				bin2.read(fw);

				bin.close();
				bin2.close();
			} catch (IOException e) {
				Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
			}

			try {
				fw_decrypted = SecurityUtils.firmwareAESDecryption(fw);
			} catch (Exception e) {
				Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
			}

			// The block count is rounded up. For example, 1000 bytes give 1000/256 = 3 with 232
			// left over, so 4 blocks, and the last block is padded with 24 zero bytes.
			totalBytes = fw_decrypted.length;
			totalBlocks = totalBytes / 256;

			if (totalBytes % 256 != 0) {
				totalBlocks += 1;
			}

			for (blocks = 0; blocks < totalBlocks && !isCancelled(); blocks++) {
				byte checksum = 0;

				// First-generation frame: three fixed header bytes, the block number counted from
				// 1 at index 3, the total block count at index 4, data at 5 to 260, and the
				// checksum at 261.
				if (deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0) {
					sendBlockByte[0] = (byte) 0xFE;
					sendBlockByte[1] = (byte) 0xA0;
					sendBlockByte[2] = (byte) 0x01;
					sendBlockByte[3] = (byte) (blocks + 1);
					sendBlockByte[4] = (byte) totalBlocks;
					for (int i = 0; i < 256; i++) {

						if ((blocks * 256 + i) < totalBytes) {
							sendBlockByte[i + 5] = fw_decrypted[blocks * 256 + i];

						} else {
							sendBlockByte[i + 5] = 0x00;
						}
						// The checksum is the sum of the 256 data bytes kept to 8 bits. For
						// example, 0x80 + 0x90 = 0x110 is stored as 0x10. Padding zeros add
						// nothing to it.
						checksum = (byte) (sendBlockByte[i + 5] + checksum);
					}
					sendBlockByte[256 + 5] = checksum;
					mService.send(sendBlockByte);
				} else {
					// Generation-2 payload: 0x01, block number, block count, data at 3 to 258, and
					// the checksum at 259. The whole buffer goes out as long message 57.
					sendBlockByte[0] = 0x01;
					sendBlockByte[1] = (byte) (blocks + 1);
					sendBlockByte[2] = (byte) totalBlocks;
					for (int i = 0; i < 256; i++) {

						if ((blocks * 256 + i) < totalBytes) {
							sendBlockByte[i + 3] = fw_decrypted[blocks * 256 + i];

						} else {
							sendBlockByte[i + 3] = 0x00;
						}
						checksum = (byte) (sendBlockByte[i + 3] + checksum);
					}
					sendBlockByte[256 + 3] = checksum;
					protocolOutputStreamV2.sendLongMessageBluetooth(57, sendBlockByte);
				}
				// Percent of blocks sent. For example, after the second of 4 blocks, (1 + 1) / 4 ×
				// 100 = 50.
				publishProgress((int) (((blocks + 1) / (float) totalBlocks) * 100));
				// wait until the block is acknowledged
				while (!isACK && !isCancelled()) {
				}
				isACK = false;
			}

			byte[] updatecomplete_byte = new byte[]{};
			// Once every block is sent, the completion message goes out, and the task checks for
			// its ACK every 500 ms.
			if (!isCancelled()) {
				if (deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0) {
					updatecomplete_byte = new byte[]{};
					sendLegacy(updatecomplete_byte);
				} else {
					protocolOutputStreamV2.sendShortMessageBluetooth(17);
				}
				while (!isACK && !isCancelled()) {

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
					}
				}
				isACK = false;
			}

			// The reset is sent without waiting for an acknowledgement, and the task then
			// finishes.
			if (!isCancelled()) {
				if (deviceSettings.getProtocolVersion() == FIRST_GENERATION || deviceSettings.getProtocolVersion() == 0) {
					// COMM_CMD_RESET
					updatecomplete_byte = new byte[3];
					updatecomplete_byte[0] = (byte) 0xFE;
					updatecomplete_byte[1] = (byte) 0xA1;
					updatecomplete_byte[2] = (byte) 0x01;
					mService.send(updatecomplete_byte);
				} else {
					protocolOutputStreamV2.sendShortMessageBluetooth(11);
				}
				isACK = false;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread, so the bar can be updated here.
			progProgress.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// Runs on the main thread after doInBackground returns. This is the failure path for a
			// NAK, a back-press cancel and a disconnect during the update.
			showFailure();
			programming_active = 0;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Fills the bar to its maximum before the success dialog, in case the last percentage
			// did not reach it.
			progProgress.setProgress(progProgress.getMax());
			showResult();
			programming_active = 0;
			super.onPostExecute(result);

		}

	}

	private class simulateProgram extends AsyncTask<Void, Integer, Void> {

		@SuppressLint("MissingPermission")
		@Override
		protected void onPreExecute() {

			// Sets up the same progress screen as the real upload, so a demo update looks like a
			// real one.
			programming_active = 1;
			progScreen.setVisibility(View.VISIBLE);
			progProgress.setIndeterminate(false);
			dashboardScreen.setVisibility(View.GONE);
			progProgress.setMax(100);
			progProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Moves one percent every 70 ms, about 7 seconds from 0 to 100. It stops early when
			// cancelled.
			while (progressbarPosition < 100 && !isCancelled()) {
				progressbarPosition += 1;
				publishProgress(progressbarPosition);
				try {
					Thread.sleep(70);
				} catch (Exception e) {
					Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progProgress.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			showFailure();
			programming_active = 0;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			progProgress.setProgress(progProgress.getMax());
			// The success dialog leads to goBack, just as after a real upload.
			showResult();
			programming_active = 0;
			super.onPostExecute(result);

		}

	}

	/**
	 * Reads the whole stream in 16 KiB chunks into memory and returns the total length, leaving
	 * the stream used up. After an IOException it returns the count read before the error.
	 */
	private int getFileLength(InputStream is) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int counter;
		try {
			while ((counter = is.read(buffer, 0, buffer.length)) != -1) {
				outStream.write(buffer, 0, counter);
			}
			outStream.flush();
		} catch (IOException e) {
			Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
		}
		return outStream.toByteArray().length;
	}

	/**
	 * Dialog that can be dismissed. The title names the command that was refused, and OK only
	 * closes it.
	 */
	private void showCommandsFailure(Global.connectionCode cmd) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		switch (cmd) {
			case COMM_IMMEDIATE_SAMPLE:
				alert.setTitle(getString(R.string.com_com_help1));
				alert.setMessage(getString(R.string.com_dash_hint3));
				break;

			case COMM_RESCAN:
				alert.setTitle(getString(R.string.com_com_help3));
				alert.setMessage(getString(R.string.com_dash_hint3));
				break;

			case COMM_CHANGE_COMMUNICATOR_SETTINGS:
				alert.setTitle(getString(R.string.com_com_help8));
				alert.setMessage(getString(R.string.com_dash_hint3));
				break;
		}
		alert.setCancelable(true);
		alert.setPositiveButton(R.string.button_ok, (dialog, whichButton) -> {
		});
		DialogHelper.showDialogWithCheck(this, alert.create());
	}

	/**
	 * Sends the command and then closes the dashboard through goBack, which also disconnects.
	 */
	private void startImmediateSample() {
		if (deviceSettings.getProtocolVersion() != FIRST_GENERATION && deviceSettings.getProtocolVersion() != 0) {
			protocolOutputStreamV2.sendShortMessageBluetooth(12);
		} else {
			sendLegacy(new byte[]{});
		}

		goBack();
	}

	/**
	 * Like startImmediateSample, this disconnects and closes after sending.
	 */
	private void startRescan() {
		if (deviceSettings.getProtocolVersion() != FIRST_GENERATION && deviceSettings.getProtocolVersion() != 0) {
			protocolOutputStreamV2.sendShortMessageBluetooth(13);
		} else {
			sendLegacy(new byte[]{});
		}

		goBack();
	}

	/**
	 * Unlike the two methods above, this stays on the dashboard and keeps the connection after
	 * sending.
	 */
	private void startResetRetry() {
		if (deviceSettings.getProtocolVersion() != FIRST_GENERATION && deviceSettings.getProtocolVersion() != 0) {
			protocolOutputStreamV2.sendShortMessageBluetooth(16);
		} else {
			sendLegacy(new byte[]{});
		}

	}

	private void sendSettings() {
		if (deviceSettings.getProtocolVersion() != FIRST_GENERATION && deviceSettings.getProtocolVersion() != 0) {
			// Generation-2 settings plaintext of 52 bytes: key id at 0 to 3, bytes 4 to 8 left
			// zero, the name at 9 to 38, settings at 39 to 48, and zeros at 49 to 51. It is
			// encrypted, a CRC16 is appended, and it goes out as long message 46.
			byte[] dataByte = new byte[52];

			dataByte[0] = deviceSettings.getkeyId()[0];
			dataByte[1] = deviceSettings.getkeyId()[1];
			dataByte[2] = deviceSettings.getkeyId()[2];
			dataByte[3] = deviceSettings.getkeyId()[3];

			String settingSendString = extras.getString("V2CommName");

			// counter always equals i, so index 9 + k holds the name's k-th character. Names
			// longer than 30 characters are cut off, and shorter ones are padded with zeros. The
			// byte cast keeps only each character's low 8 bits.
			int counter = 9;

			for (int i = 9; i < 39; i++) {
				if (settingSendString.length() > counter - 9) {
					dataByte[counter] = (byte) settingSendString.charAt(counter - 9);
				} else {
					dataByte[counter] = 0x00;
				}
				counter += 1;
			}

			// The byte cast keeps the low 8 bits of the sample rate.
			dataByte[39] = (byte) extras.getInt("commSettingsSampleRate");
			dataByte[40] = (byte) (extras.getInt("")/0x100);
			dataByte[41] = (byte) (extras.getInt("")%0x100);
			dataByte[42] = (byte) (extras.getInt("")/0x100);
			dataByte[43] = (byte) (extras.getInt("")%0x100);

			// Bit 0 marks the retry setting and bit 1 the APN option, so with both set the byte is
			// 3.
			byte bitfield = 0;
			if (extras.getBoolean("V2CommRetrySettings")) {
				bitfield += 1;
			}

			if (extras.getBoolean("V2CommAPNOption")) {
				bitfield += 2;
			}
			dataByte[44] = bitfield;

			// Low byte first. For example, a retry value of 300 gives 44 (0x2C) at index 45 and 1
			// at index 46. The session limit at 47 and 48 uses the same layout.
			dataByte[45] = (byte) (extras.getInt("V2CommRetryValue") % 256);
			dataByte[46] = (byte) (extras.getInt("V2CommRetryValue") / 256);

			dataByte[47] = (byte) (extras.getInt("V2CommSessionLimit") % 256);
			dataByte[48] = (byte) (extras.getInt("V2CommSessionLimit") / 256);
			dataByte[49] = 0x00;
			dataByte[50] = 0x00;
			dataByte[51] = 0x00;

			try {
				protocolOutputStreamV2.sendLongMessageBluetooth(46, SecurityUtils.appendCRC16(Objects.requireNonNull(SecurityUtils.messageAESEncryption(dataByte))));
			} catch (Exception e) {
				Log.e(TAG, "Send Comm Settings Exception: " + e.getMessage(), e);
			}

			// The version string is compared as a decimal number. For example, "4.30" parses to
			// 4.3, which is above 4.22, so the APN message is sent as well.
			String firmwareGSM = extras.getString("commStatusFirmwareVersion");

			try {
				// the APN is only sent for firmware higher than 4.22
				if (Double.parseDouble(firmwareGSM) > 4.22) {
					// APN plaintext of 116 bytes: key id at 0 to 3, up to 99 APN characters at 9
					// to 107 padded with zeros, and the rest zero. It is sent as long message 85
					// after encryption and a CRC16.
					byte[] apnBytes = new byte[116];

					String apnValue = extras.getString("V2CommAPNValue");

					apnBytes[0] = deviceSettings.getkeyId()[0];
					apnBytes[1] = deviceSettings.getkeyId()[1];
					apnBytes[2] = deviceSettings.getkeyId()[2];
					apnBytes[3] = deviceSettings.getkeyId()[3];

					int counter2 = 9;
					for (int i = 9; i < 108; i++) {
						if (apnValue.length() > counter2 - 9) {
							apnBytes[counter2] = (byte) apnValue.charAt(counter2 - 9);
						} else {
							apnBytes[counter2] = 0x00;
						}
						counter2 += 1;
					}

					try {
						protocolOutputStreamV2.sendLongMessageBluetooth(85, SecurityUtils.appendCRC16(Objects.requireNonNull(SecurityUtils.messageAESEncryption(apnBytes))));
					} catch (Exception e) {
						Log.e(TAG, "Send Comm Settings Exception: " + e.getMessage(), e);
					}
				}
			} catch (Exception e) {
				// A missing version makes parseDouble throw NullPointerException, and only that
				// case also goes to the Crashlytics log. A text that is not a number is just
				// logged here.
				Log.e(TAG, "Send Comm Settings Exception: " + e.getMessage(), e);

				if (firmwareGSM == null) {
					FirebaseCrashlytics.getInstance().log(e.getMessage());
				}
			}
		}
		else {
			// First-generation settings frame: two fixed header bytes, three settings at 2 to 4,
			// and zeros at 5 to 11. The network settings frame follows at once.
			byte[] dataByte = new byte[12];
			dataByte[0] = (byte) 0xFE;
			dataByte[1] = (byte) 0x9D;

			dataByte[2] = (byte) extras.getInt("commSettingsSampleRate");
			dataByte[3] = (byte) extras.getInt("commSettingsSolarMode");
			dataByte[4] = (byte) extras.getInt("commSettigsLiveModeSeconds");

			for (int i = 5; i < 12; i++) {
				dataByte[i] = 0x00;
			}
			mService.send(dataByte);

			sendNetworkSettings();
		}
	}

	private void sendNetworkSettings() {
		// Network frame of 21 bytes: two fixed header bytes, a control byte of 0 or 4, a constant
		// 2, the total digit count, and then one byte per decimal digit.
		byte[] sendByte = new byte[21];
		sendByte[0] = (byte) 0xFE;
		sendByte[1] = (byte) 0xB3;

		int controlInt;
		String dnsCRDaFEString;
		String dnsNewDaFEString;
		dnsCRDaFEString = String.valueOf(extras.getInt(""));
		dnsNewDaFEString = String.valueOf(extras.getInt(""));

		if (dnsCRDaFEString.equals("0") && dnsNewDaFEString.equals("0")) {
			controlInt = 0;
			dnsCRDaFEString = "000";
			dnsNewDaFEString = "000";
		} else {
			controlInt = 4;

			int daFeValue = extras.getInt("");

			if (daFeValue < 10)
				dnsNewDaFEString = "0" + dnsNewDaFEString;
		}

		sendByte[2] = (byte) controlInt;
		sendByte[3] = 2;
		sendByte[4] = (byte) (dnsCRDaFEString.length() + dnsNewDaFEString.length());

		// The first string must have at least three characters, since each of its first three
		// digits is parsed on its own. The zero case gives "000".
		sendByte[5] = (byte) Integer.parseInt(dnsCRDaFEString.substring(0, 1));
		sendByte[6] = (byte) Integer.parseInt(dnsCRDaFEString.substring(1, 2));
		sendByte[7] = (byte) Integer.parseInt(dnsCRDaFEString.substring(2, 3));

		// Each digit of the second string takes its own byte from index 8 on. For example, "12"
		// puts 1 at index 8 and 2 at index 9.
		for (int i = 0; i < dnsNewDaFEString.length(); i++) {
			sendByte[8 + i] = (byte) Integer.parseInt(dnsNewDaFEString.substring(i, i + 1));
		}
		mService.send(sendByte);
	}

	private class EnableDashboard extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			waitingFeedback = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			int i = 0;
			// Checks the protocol version up to 80 times at 50 ms intervals, about 4 s in all, and
			// returns as soon as it reads SECOND_GENERATION.
			while (i < 80) {
				if (deviceSettings.getProtocolVersion() == SECOND_GENERATION) {
					waitingFeedback = false;
					return null;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					Log.e("CommDashboard ", "Exception: " + e.getMessage(), e);
				}
				i++;
			}
			waitingFeedback = false;
			return null;
		}

		@SuppressLint("MissingPermission")
		@Override
		protected void onPostExecute(Void result) {
			// doInBackground clears waitingFeedback on both of its exits. The sections are
			// therefore enabled whether version 2 was seen or the wait ran out.
			if (!waitingFeedback) {
				extras.putBoolean("onlineStatus", true);

				actualLayout.setClickable(true);
				actualHeader.setTextColor(colorLorentzBlue);

				commandsProgress.setVisibility(View.GONE);
				commandsProgress.setIndeterminate(false);
				commandsText.setVisibility(View.GONE);
				commandsLayout.setClickable(true);
				commandsHeader.setTextColor(colorLorentzBlue);

				// From here on the connect button disconnects, because its listener acts on the
				// "onlineStatus" that was set to true above.
				connectButton.setText(R.string.dash_hint8);

				BaseUtils.enableButton(CommDashboard.this, connectButton);
				BaseUtils.enableButton(CommDashboard.this, backButton);

				firmUpdateHeader.setTextColor(colorLorentzBlue);
				firmUpdateLayout.setClickable(true);

				routinesHeader.setTextColor(colorLorentzBlue);
				routinesLayout.setClickable(true);

				debugHeader.setTextColor(colorLorentzBlue);
				debugLayout.setClickable(true);

				extras.putBoolean("deviceNew", false);
			}

		}
	}

	private class SendHeartbeat extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Set before doInBackground starts, so a DISCONNECTED that runs later stops this loop.
			sendHeartbeat = true;
		}

		@SuppressLint("MissingPermission")
		@Override
		protected Void doInBackground(Void... params) {

			// One heartbeat every 10 s. The flag is checked only after each sleep, so the loop can
			// last up to 10 s after the flag is cleared.
			while (sendHeartbeat) {
				if (deviceSettings.getProtocolVersion() != FIRST_GENERATION && deviceSettings.getProtocolVersion() != 0) {
					try {
						protocolOutputStreamV2.sendShortMessageBluetooth(1);
					} catch (Exception e) {
						Log.e(TAG, "Send Comm Heartbeat Exception: " + e.getMessage(), e);
					}
				} else {
					// The null check is there because the static service reference can be cleared
					// by a disconnect while this thread is still looping.
					if (mService != null) {
						sendLegacy(new byte[]{});
					} else {
						Log.i(TAG, " mService is null");
					}
				}

				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void results) {
		}
	}

	private void showFailure() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.firm_title);
		alert.setCancelable(false);
		// Its OK button restores the dashboard view and then disconnects and closes through
		// goBack, as after a success.
		alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				progScreen.setVisibility(View.GONE);
				dashboardScreen.setVisibility(View.VISIBLE);

				goBack();
			}
		});
		alert.setMessage(R.string.dash_hint4);
		DialogHelper.showDialogWithCheck(this, alert.create());
	}

	/**
	 * Sends a protocol 0/1 frame. The frames of this kind here are empty (their bytes are not in
	 * this code) and the service's write reads two bytes, so an empty frame is not sent.
	 */
	private void sendLegacy(byte[] frame) {
		if (frame.length > 1) {
			mService.send(frame);
		}
	}

	/**
	 * Lets other activities use the bound service. It returns null before a connection and after
	 * any disconnect.
	 */
	public static Bluetooth getService() {
		return mService;
	}
}
