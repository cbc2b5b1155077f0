/*
 * Shows a health overview of a communicator: battery, solar supply, temperature, mobile network,
 * server, SIM and up to eight paired Bluetooth devices, each drawn as an ok, warning or error icon
 * with a help icon beside rows that are not ok. Every value lives in the extras Bundle from the
 * launching Intent. That Bundle is filled from fixed demo numbers, from the database when offline,
 * or from broadcasts that answer requests sent over the bound Bluetooth service. A live check runs
 * ChangeViewTask, which waits for the binding, sends the first request and spins until checkAll
 * sets receptionDone or about 21 seconds pass. The commStatus broadcast sends the follow-up
 * requests, and the commBtInfo broadcast runs checkAll once the status, actual and BT info flags
 * are set. Receivers live between onResume and onPause, and the service binding lives between
 * onStart and onStop.
 */
package com.torvifen.communicator;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.Objects;

public class CommOverview extends AppCompatActivity
{
	private static final String TAG = CommOverview.class.getSimpleName();
	/**
	 * Service instance handed over in onServiceConnected; raw byte requests go through it only
	 * while mBound is true.
	 */
	Bluetooth mService;
	/**
	 * Set and cleared by the connection callbacks and cleared again in onStop; volatile because
	 * ChangeViewTask polls it from a background thread.
	 */
	volatile boolean mBound = false;
	/**
	 * Records whether bindService returned true, so onStop calls unbindService only for a binding
	 * that was actually requested.
	 */
	private boolean mBindRequested = false;

	private Database db = null;
	/**
	 * Shared state of the screen: it starts as the launching Intent's extras and is overwritten
	 * key by key by the demo values, the database and the receivers, and every check method reads
	 * from it.
	 */
	private Bundle extras;
	/**
	 * Set by the detail button before the detail screen opens; onCreate reads it before starting a
	 * check task.
	 */
	private boolean backFromActual = false;

	private DeviceSettings deviceSettings;
	/**
	 * Built in onServiceConnected, so it is null until the first binding; used only when the
	 * protocol version is above 1.
	 */
	private ProtocolOutputStreamV2 protocolOutputStreamV2;
	/**
	 * Set by the commStatus, commActual and commBtInfo receivers respectively; checkAll runs only
	 * when all three are set, and onResume and ChangeViewTask.onPostExecute clear them for the
	 * next round.
	 */
	private boolean statusMessageReceived = false;
	private boolean actualMessageReceived = false;
	private boolean btInfoMessageReceived = false;
	/**
	 * Ends ChangeViewTask's waiting loop; checkAll sets it, or the task's own timeout does, and it
	 * is volatile because that loop reads it off the main thread.
	 */
	private volatile boolean receptionDone = false;

	private Button			checkButton;
	private Button			detailButton;

	private ImageView		batteryImage;
	private ImageView		solarImage;
	private ImageView		temperatureImage;
	private ImageView		networkImage;
	private ImageView		serverImage;
	private ImageView		gsmqualityimage;
	private ImageView		simInsertedImage;
	private ImageView		simCorrectImage;
	private ImageView		bluetoothImage1;
	private ImageView		bluetoothImage2;
	private ImageView		bluetoothImage3;
	private ImageView		bluetoothImage4;
	private ImageView		bluetoothImage5;
	private ImageView		bluetoothImage6;
	private ImageView		bluetoothImage7;
	private ImageView		bluetoothImage8;

	private ImageView		batteryHelp;
	private ImageView		solarHelp;
	private ImageView		temperatureHelp;
	private ImageView		networkHelp;
	private ImageView		serverHelp;
	private ImageView		gsmQualityHelp;
	private ImageView		simInsertedHelp;
	private ImageView		simCorrectHelp;
	private ImageView		bluetoothHelp1;
	private ImageView		bluetoothHelp2;
	private ImageView		bluetoothHelp3;
	private ImageView		bluetoothHelp4;
	private ImageView		bluetoothHelp5;
	private ImageView		bluetoothHelp6;
	private ImageView		bluetoothHelp7;
	private ImageView		bluetoothHelp8;

	/**
	 * Parallel lists indexed 0 to 7 for device rows 1 to 8, so index i in one list belongs to the
	 * same device in the other three.
	 */
	private ArrayList<LinearLayout>	bluetoothLayoutList = new ArrayList<>();
	private ArrayList<TextView>		bluetoothLabelList = new ArrayList<>();
	private ArrayList<ImageView>	bluetoothImageList = new ArrayList<>();
	private ArrayList<ImageView>	bluetoothHelpList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_overview);
		// The launching Intent has to carry extras, since everything below reads and writes this
		// Bundle without a null check.
		extras = getIntent().getExtras();
		db = Global.getDb(getApplicationContext());
		// Its protocol version decides, throughout this class, whether requests go out as raw
		// bytes (versions 0 and 1) or as short messages.
		deviceSettings = DeviceSettings.getInstance();

		TextView title_tv = (TextView) findViewById(R.id.title_tv);

		batteryImage = (ImageView) findViewById(R.id.overview_battery_image);
		solarImage = (ImageView) findViewById(R.id.overview_solar_image);
		temperatureImage = (ImageView) findViewById(R.id.overview_temperature_image);
		networkImage = (ImageView) findViewById(R.id.overview_network_image);
		serverImage = (ImageView) findViewById(R.id.overview_server_image);
		gsmqualityimage = (ImageView) findViewById(R.id.overview_gsm_quality_image);
		simInsertedImage = (ImageView) findViewById(R.id.overview_sim_inserted_image);
		simCorrectImage = (ImageView) findViewById(R.id.overview_sim_correct_image);
		batteryHelp = (ImageView) findViewById(R.id.overview_battery_help);
		solarHelp = (ImageView) findViewById(R.id.overview_solar_help);
		temperatureHelp = (ImageView) findViewById(R.id.overview_temperature_help);
		networkHelp = (ImageView) findViewById(R.id.overview_network_help);
		serverHelp = (ImageView) findViewById(R.id.overview_server_help);
		gsmQualityHelp = (ImageView) findViewById(R.id.overview_gsm_quality_help);
		simInsertedHelp = (ImageView) findViewById(R.id.overview_sim_inserted_help);
		simCorrectHelp = (ImageView) findViewById(R.id.overview_sim_correct_help);
		// Help icons start hidden; each check method shows its own icon when its value is in a
		// warning or error state.
		batteryHelp.setVisibility(View.INVISIBLE);
		solarHelp.setVisibility(View.INVISIBLE);
		temperatureHelp.setVisibility(View.INVISIBLE);
		networkHelp.setVisibility(View.INVISIBLE);
		serverHelp.setVisibility(View.INVISIBLE);
		gsmQualityHelp.setVisibility(View.INVISIBLE);
		simInsertedHelp.setVisibility(View.INVISIBLE);
		simCorrectHelp.setVisibility(View.INVISIBLE);

		LinearLayout bluetoothLayout1 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_1_layout);
		LinearLayout bluetoothLayout2 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_2_layout);
		LinearLayout bluetoothLayout3 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_3_layout);
		LinearLayout bluetoothLayout4 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_4_layout);
		LinearLayout bluetoothLayout5 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_5_layout);
		LinearLayout bluetoothLayout6 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_6_layout);
		LinearLayout bluetoothLayout7 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_7_layout);
		LinearLayout bluetoothLayout8 = (LinearLayout) findViewById(R.id.overview_bluetooth_device_8_layout);

		TextView bluetoothLabel1 = (TextView) findViewById(R.id.overview_bluetooth_device_1_label);
		TextView bluetoothLabel2 = (TextView) findViewById(R.id.overview_bluetooth_device_2_label);
		TextView bluetoothLabel3 = (TextView) findViewById(R.id.overview_bluetooth_device_3_label);
		TextView bluetoothLabel4 = (TextView) findViewById(R.id.overview_bluetooth_device_4_label);
		TextView bluetoothLabel5 = (TextView) findViewById(R.id.overview_bluetooth_device_5_label);
		TextView bluetoothLabel6 = (TextView) findViewById(R.id.overview_bluetooth_device_6_label);
		TextView bluetoothLabel7 = (TextView) findViewById(R.id.overview_bluetooth_device_7_label);
		TextView bluetoothLabel8 = (TextView) findViewById(R.id.overview_bluetooth_device_8_label);

		bluetoothImage1 = (ImageView) findViewById(R.id.overview_bluetooth_device_1_image);
		bluetoothImage2 = (ImageView) findViewById(R.id.overview_bluetooth_device_2_image);
		bluetoothImage3 = (ImageView) findViewById(R.id.overview_bluetooth_device_3_image);
		bluetoothImage4 = (ImageView) findViewById(R.id.overview_bluetooth_device_4_image);
		bluetoothImage5 = (ImageView) findViewById(R.id.overview_bluetooth_device_5_image);
		bluetoothImage6 = (ImageView) findViewById(R.id.overview_bluetooth_device_6_image);
		bluetoothImage7 = (ImageView) findViewById(R.id.overview_bluetooth_device_7_image);
		bluetoothImage8 = (ImageView) findViewById(R.id.overview_bluetooth_device_8_image);

		bluetoothHelp1 = (ImageView) findViewById(R.id.overview_bluetooth_device_1_help);
		bluetoothHelp2 = (ImageView) findViewById(R.id.overview_bluetooth_device_2_help);
		bluetoothHelp3 = (ImageView) findViewById(R.id.overview_bluetooth_device_3_help);
		bluetoothHelp4 = (ImageView) findViewById(R.id.overview_bluetooth_device_4_help);
		bluetoothHelp5 = (ImageView) findViewById(R.id.overview_bluetooth_device_5_help);
		bluetoothHelp6 = (ImageView) findViewById(R.id.overview_bluetooth_device_6_help);
		bluetoothHelp7 = (ImageView) findViewById(R.id.overview_bluetooth_device_7_help);
		bluetoothHelp8 = (ImageView) findViewById(R.id.overview_bluetooth_device_8_help);

		bluetoothLayoutList.add(bluetoothLayout1);
		bluetoothLayoutList.add(bluetoothLayout2);
		bluetoothLayoutList.add(bluetoothLayout3);
		bluetoothLayoutList.add(bluetoothLayout4);
		bluetoothLayoutList.add(bluetoothLayout5);
		bluetoothLayoutList.add(bluetoothLayout6);
		bluetoothLayoutList.add(bluetoothLayout7);
		bluetoothLayoutList.add(bluetoothLayout8);
		bluetoothLabelList.add(bluetoothLabel1);
		bluetoothLabelList.add(bluetoothLabel2);
		bluetoothLabelList.add(bluetoothLabel3);
		bluetoothLabelList.add(bluetoothLabel4);
		bluetoothLabelList.add(bluetoothLabel5);
		bluetoothLabelList.add(bluetoothLabel6);
		bluetoothLabelList.add(bluetoothLabel7);
		bluetoothLabelList.add(bluetoothLabel8);
		bluetoothImageList.add(bluetoothImage1);
		bluetoothImageList.add(bluetoothImage2);
		bluetoothImageList.add(bluetoothImage3);
		bluetoothImageList.add(bluetoothImage4);
		bluetoothImageList.add(bluetoothImage5);
		bluetoothImageList.add(bluetoothImage6);
		bluetoothImageList.add(bluetoothImage7);
		bluetoothImageList.add(bluetoothImage8);
		bluetoothHelpList.add(bluetoothHelp1);
		bluetoothHelpList.add(bluetoothHelp2);
		bluetoothHelpList.add(bluetoothHelp3);
		bluetoothHelpList.add(bluetoothHelp4);
		bluetoothHelpList.add(bluetoothHelp5);
		bluetoothHelpList.add(bluetoothHelp6);
		bluetoothHelpList.add(bluetoothHelp7);
		bluetoothHelpList.add(bluetoothHelp8);

		// Device rows stay hidden until the paired-device count is known; the loop at the end of
		// onCreate or checkAll then reveals the first N rows.
		for (int index = 0; index < 8; index++)
			bluetoothLayoutList.get(index).setVisibility(View.GONE);

		checkButton = (Button) findViewById(R.id.check_button);
		checkButton.setOnClickListener(checkOnClickListener);
		BaseUtils.enableButton(this, checkButton);

		detailButton = (Button) findViewById(R.id.detail_button);
		detailButton.setOnClickListener(detailOnClickListener);
		BaseUtils.enableButton(this, detailButton);

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(backOnClickListener);
		BaseUtils.enableButton(this, backButton);

		// The title comes from the commName extra of the launching Intent.
		title_tv.setText(extras.getString("commName"));

		// Demo communicators never touch Bluetooth: a spinner runs and fixed values are written
		// into extras, then drawn at once.
		if (extras.getInt("comm_is_demo_comm", 0) == 1)
		{
			if (!backFromActual)
				new SimulateChangeViewTask().execute();
			// Worked demo values: battery 56 > 30 shows ok, voltage 12 > 4 ok, temperature 35 ≤ 90
			// ok, signal 43 lies in 21..60 and shows warning, and the network, server and SIM
			// flags of 1 show ok.
			extras.putInt("commActualBatteryStatus", 56);
			extras.putDouble("commActualOpenCircuitVoltage", 12);
			extras.putInt("commActualDeviceTemperature", 35);
			extras.putInt("commStatusNetworkSignal", 43);
			extras.putInt("commStatusPairedDevices", 3);
			// Device ratios in the demo: 140 of 142 is above 0.8 × 142 = 113.6 (ok), 7 of 10 is
			// above only 0.5 × 10 = 5 (warning), and 4 of 10 is above neither (error).
			extras.putInt("commOnsiteTotalConnection1", 142);
			extras.putInt("commOnsiteTotalConnection2", 10);
			extras.putInt("commOnsiteTotalConnection3", 10);
			extras.putInt("commOnsiteSuccessfulConnection1", 140);
			extras.putInt("commOnsiteSuccessfulConnection2", 7);
			extras.putInt("commOnsiteSuccessfulConnection3", 4);
			extras.putInt("commOnsiteNetworkConnection", 1);
			extras.putInt("commOnsiteServerConnection", 1);
			extras.putInt("commOnsiteSIMInserted", 1);
			extras.putInt("commOnsiteCorrectSIM", 1);
			extras.putString("commPump1", getString(R.string.demo_pump_title) + " 1");
			extras.putString("commPump2", getString(R.string.demo_pump_title) + " 2");
			extras.putString("commPump3", getString(R.string.demo_pump_title) + " 3");

			checkBatteryState(extras.getInt("commActualBatteryStatus"));
			// Here the voltage is passed as a double, as in checkAll.
			checkSolarSupply(extras.getDouble("commActualOpenCircuitVoltage"));
			checkDeviceTemperature(extras.getInt("commActualDeviceTemperature"));
			checkNetworkSignal(extras.getInt("commStatusNetworkSignal"));
			checkNetworkConnection(extras.getInt("commOnsiteNetworkConnection"));
			checkServerConnection(extras.getInt("commOnsiteServerConnection"));
			checkSIMInserted(extras.getInt("commOnsiteSIMInserted"));
			checkCorrectSIM(extras.getInt("commOnsiteCorrectSIM"));
			checkBluetoothDevices();
		} else
		{
			// onlineStatus comes from the launching Intent, or later from connectStateReceiver;
			// only an online communicator is asked for fresh data.
			if (extras.getBoolean("onlineStatus"))
			{
				if (!backFromActual)
					new ChangeViewTask().execute();
			} else
			{
				// Offline: the last readings stored for this BTMacAddress are drawn, checkAll
				// writes them back through storeData, and both buttons stay disabled until
				// connectStateReceiver reports the communicator online.
				requireFromDatabase();
				checkAll();
				BaseUtils.disableButton(this, checkButton);
				BaseUtils.disableButton(this, detailButton);
			}
		}

		//this is shown after all, because until now, we know all the devices
		for (int index = 0; index < extras.getInt("commStatusPairedDevices"); index++)
		{
			// The paired-device count must not exceed 8, the size of the row lists; with 3
			// devices, rows 1 to 3 become visible with the labels commPump1 to commPump3. On the
			// online path this still uses the Intent's count, and checkAll repeats the loop once
			// answers arrive.
			StringBuffer key = new StringBuffer("commPump").append(index + 1);
			bluetoothLayoutList.get(index).setVisibility(View.VISIBLE);
			bluetoothLabelList.get(index).setText(extras.getString(key.toString()));
		}
	}

	/**
	 * Starts a fresh check; the thread-pool executor lets it run beside other AsyncTasks instead
	 * of queuing behind them on the default serial executor.
	 */
	private View.OnClickListener checkOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The demo choice is read on each click, so the same button serves both kinds of
			// communicator.
			if (extras.getInt("comm_is_demo_comm", 0) == 1)
				new SimulateChangeViewTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new ChangeViewTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};

	/**
	 * Marks backFromActual, then lets startActual send the detail requests and launch the detail
	 * screen.
	 */
	private View.OnClickListener detailOnClickListener = view -> {
		backFromActual = true;
		startActual();
	};

	private View.OnClickListener backOnClickListener = view -> finish();

	/**
	 * Handles the onlineStatus broadcast: a false flag or missing extras close the screen, and a
	 * true flag binds the service and re-enables the buttons that the offline path disabled.
	 */
	private BroadcastReceiver connectStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// requireNonNull turns missing extras into an exception, which the catch below
				// handles by logging and finishing.
				if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus"))
				{
					finish();
				}
				if (intent.getExtras().getBoolean("onlineStatus"))
				{
					// The online flag is set first, so a later onStart also binds the service.
					extras.putBoolean("onlineStatus", true);
					// Demo communicators never bind; the bind result is kept so that onStop can
					// undo the binding.
					if (extras.getInt("comm_is_demo_comm", 0) == 0)
						mBindRequested = bindService(new Intent(CommOverview.this, Bluetooth.class), mConnection, Context.BIND_AUTO_CREATE);
					BaseUtils.enableButton(context, checkButton);
					BaseUtils.enableButton(context, detailButton);
				}
			} catch (Exception e)
			{
				Log.e(TAG, "Exception: " + e.getMessage(), e);
				finish();
			}
		}
	};

	/**
	 * Closes the screen on a commLost broadcast whose onlineStatus is false or whose extras are
	 * missing.
	 */
	private BroadcastReceiver commLostReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus"))
					finish();
			} catch (Exception e)
			{
				Log.e(TAG, "Exception: " + e.getMessage(), e);
				finish();
			}
		}
	};

	/**
	 * Copies battery, open-circuit voltage and temperature into extras, then marks the actual
	 * message as received. The flag is set after the try block, so it is set even when copying
	 * threw.
	 */
	private BroadcastReceiver commActualReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();

			try
			{
				extras.putInt("commActualBatteryStatus", bundle.getInt("commActualBatteryStatus"));
				extras.putDouble("commActualOpenCircuitVoltage", bundle.getDouble("commActualOpenCircuitVoltage"));
				extras.putInt("commActualDeviceTemperature", bundle.getInt("commActualDeviceTemperature"));
			}
			catch (Exception e) {
				Log.e(TAG, "Exception on put extra: ", e);
			}
			actualMessageReceived = true;
		}
	};

	/**
	 * Keeps the SIM id string that checkCorrectSIM parses when the SIM is not reported as correct.
	 */
	private BroadcastReceiver simReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
			extras.putString("commSIMid", bundle.getString("commSIMid"));
		}
	};

	/**
	 * Stores the network, server, SIM and paired-device values plus the device names, then asks
	 * the bound service for the next data sets.
	 */
	private BroadcastReceiver commStatusReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();

			extras.putInt("commOnsiteNetworkConnection", bundle.getInt("commOnsiteNetworkConnection"));
			extras.putInt("commStatusNetworkSignal", bundle.getInt("commStatusNetworkSignal"));
			extras.putInt("commOnsiteServerConnection", bundle.getInt("commOnsiteServerConnection"));
			extras.putInt("commOnsiteSIMInserted", bundle.getInt("commOnsiteSIMInserted"));
			extras.putInt("commOnsiteCorrectSIM", bundle.getInt("commOnsiteCorrectSIM"));
			extras.putInt("commStatusPairedDevices", bundle.getInt("commStatusPairedDevices"));

			// Names are copied only for indexes below the new paired count; a name at a higher
			// index keeps its earlier value.
			for (int index = 0; index < extras.getInt("commStatusPairedDevices"); index++)
			{
				StringBuffer key = new StringBuffer("commPump").append(index + 1);
				extras.putString(key.toString(), bundle.getString(key.toString()));
			}

			statusMessageReceived = true;

			// Without a binding no follow-up request goes out, so the other flags stay unset and
			// the running task ends by its timeout.
			if (mBound)
			{
				// protocol versions 0 and 1 use raw two-byte requests, later versions short messages
				if(deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
					// One two-byte array carries both requests; only its second byte is rewritten
					// before the second send.
					byte[] bluetooth_out = {-2, -89};
					mService.send(bluetooth_out);
					bluetooth_out[0] = -2;
					bluetooth_out[1] = -106;
					mService.send(bluetooth_out);
				} else {
					// Two short-message requests take the place of the byte requests for protocol
					// versions above 1.
					protocolOutputStreamV2.sendShortMessageBluetooth(30);
					protocolOutputStreamV2.sendShortMessageBluetooth(33);
				}
			}
		}
	};

	/**
	 * Stores success and total counts for all eight device slots and the device names, and on old
	 * protocols also the network and SIM values, then triggers checkAll once the other two
	 * messages are in.
	 */
	private BroadcastReceiver commBtInfoReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
			// protocol versions 0 and 1 deliver the network info with this message
			if(deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
				extras.putInt("commOnsiteNetworkConnection", bundle.getInt("commOnsiteNetworkConnection"));
				extras.putInt("commStatusNetworkSignal", bundle.getInt("commStatusNetworkSignal"));
				extras.putInt("commOnsiteServerConnection", bundle.getInt("commOnsiteServerConnection"));
				extras.putInt("commOnsiteSIMInserted", bundle.getInt("commOnsiteSIMInserted"));
				extras.putInt("commOnsiteCorrectSIM", bundle.getInt("commOnsiteCorrectSIM"));
			}

			// A slot the message does not carry reads as 0 through Bundle.getInt, and
			// checkBluetoothDevices draws a total of 0 as error; such rows stay hidden when they
			// lie beyond the paired count.
			extras.putInt("commOnsiteSuccessfulConnection1", bundle.getInt("commOnsiteSuccessfulConnection1"));
			extras.putInt("commOnsiteTotalConnection1", bundle.getInt("commOnsiteTotalConnection1"));
			extras.putInt("commOnsiteSuccessfulConnection2", bundle.getInt("commOnsiteSuccessfulConnection2"));
			extras.putInt("commOnsiteTotalConnection2", bundle.getInt("commOnsiteTotalConnection2"));
			extras.putInt("commOnsiteSuccessfulConnection3", bundle.getInt("commOnsiteSuccessfulConnection3"));
			extras.putInt("commOnsiteTotalConnection3", bundle.getInt("commOnsiteTotalConnection3"));
			extras.putInt("commOnsiteSuccessfulConnection4", bundle.getInt("commOnsiteSuccessfulConnection4"));
			extras.putInt("commOnsiteTotalConnection4", bundle.getInt("commOnsiteTotalConnection4"));
			extras.putInt("commOnsiteSuccessfulConnection5", bundle.getInt("commOnsiteSuccessfulConnection5"));
			extras.putInt("commOnsiteTotalConnection5", bundle.getInt("commOnsiteTotalConnection5"));
			extras.putInt("commOnsiteSuccessfulConnection6", bundle.getInt("commOnsiteSuccessfulConnection6"));
			extras.putInt("commOnsiteTotalConnection6", bundle.getInt("commOnsiteTotalConnection6"));
			extras.putInt("commOnsiteSuccessfulConnection7", bundle.getInt("commOnsiteSuccessfulConnection7"));
			extras.putInt("commOnsiteTotalConnection7", bundle.getInt("commOnsiteTotalConnection7"));
			extras.putInt("commOnsiteSuccessfulConnection8", bundle.getInt("commOnsiteSuccessfulConnection8"));
			extras.putInt("commOnsiteTotalConnection8", bundle.getInt("commOnsiteTotalConnection8"));

			// The loop bound is the paired count stored by an earlier commStatus message, so
			// device names here depend on that message having been handled first.
			for (int index = 0; index < extras.getInt("commStatusPairedDevices"); index++)
			{
				StringBuffer key = new StringBuffer("commPump").append(index + 1);
				extras.putString(key.toString(), bundle.getString(key.toString()));
			}
			btInfoMessageReceived = true;
			// On the online path checkAll is called only here, so the BT info message has to
			// arrive after the status and actual messages for the screen to update before the
			// task's timeout.
			if((statusMessageReceived == true) && (actualMessageReceived == true) && (btInfoMessageReceived == true))
				checkAll();
		}
	};

	/**
	 * Registers the six receivers as not exported, so broadcasts from other apps do not reach
	 * them, and starts each visible period with cleared message flags.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("onlineStatus");
		ContextCompat.registerReceiver(this, connectStateReceiver, ifilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter ifilter2 = new IntentFilter();
		ifilter2.addAction("commActual");
		ContextCompat.registerReceiver(this, commActualReceiver, ifilter2, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter ifilter3 = new IntentFilter();
		ifilter3.addAction("commStatus");
		ContextCompat.registerReceiver(this, commStatusReceiver, ifilter3, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter ifilter4 = new IntentFilter();
		ifilter4.addAction("commBtInfo");
		ContextCompat.registerReceiver(this, commBtInfoReceiver, ifilter4, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter ifilter5 = new IntentFilter();
		ifilter5.addAction("commLost");
		ContextCompat.registerReceiver(this, commLostReceiver, ifilter5, ContextCompat.RECEIVER_NOT_EXPORTED);

		IntentFilter ifilter6 = new IntentFilter();
		ifilter6.addAction("commSIM");
		ContextCompat.registerReceiver(this, simReceiver, ifilter6, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Answers received before a pause do not count toward the next checkAll.
		statusMessageReceived = false;
		actualMessageReceived = false;
		btInfoMessageReceived = false;
		receptionDone = false;
	}

	/**
	 * The receivers exist only while this screen is in front, so broadcasts sent while the detail
	 * screen is open are not seen here.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		if (connectStateReceiver != null)
			unregisterReceiver(connectStateReceiver);
		if (commActualReceiver != null)
			unregisterReceiver(commActualReceiver);
		if (commStatusReceiver != null)
			unregisterReceiver(commStatusReceiver);
		if (commBtInfoReceiver != null)
			unregisterReceiver(commBtInfoReceiver);
		if (commLostReceiver != null)
			unregisterReceiver(commLostReceiver);
		if (simReceiver != null)
			unregisterReceiver(simReceiver);
	}

	/**
	 * On connect, the local binder yields the service and a new ProtocolOutputStreamV2 is built
	 * over it. mBound is written last, so a thread that sees the volatile flag true also sees the
	 * stream already built.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Bluetooth.LocalBinder mLocalBinder = (Bluetooth.LocalBinder) service;
			mService = mLocalBinder.getService();
			protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// mService and protocolOutputStreamV2 keep their old objects; mBound being false is
			// what stops further sends.
			mBound = false;
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();

		// Binds only for real, online communicators; onStop undoes the binding.
		if ((extras.getInt("comm_is_demo_comm", 0) == 0) && (extras.getBoolean("onlineStatus")))
		{
			Intent intent = new Intent(this, Bluetooth.class);
			mBindRequested = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// mBound is cleared here as well, because unbindService does not trigger
		// onServiceDisconnected.
		if (mBindRequested)
		{
			unbindService(mConnection);
			mBindRequested = false;
			mBound = false;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Sets receptionDone first so ChangeViewTask can leave its loop, then saves the current extras
	 * and redraws each row from them.
	 */
	private void checkAll()
	{
		receptionDone = true;

		storeData();

		checkBatteryState(extras.getInt("commActualBatteryStatus"));
		// The voltage is passed as a double. For example, 4.9 V is above 4, so it shows ok.
		checkSolarSupply(extras.getDouble("commActualOpenCircuitVoltage"));
		checkDeviceTemperature(extras.getInt("commActualDeviceTemperature"));
		checkNetworkConnection(extras.getInt("commOnsiteNetworkConnection"));
		checkNetworkSignal(extras.getInt("commStatusNetworkSignal"));
		checkServerConnection(extras.getInt("commOnsiteServerConnection"));
		checkSIMInserted(extras.getInt("commOnsiteSIMInserted"));
		checkCorrectSIM(extras.getInt("commOnsiteCorrectSIM"));
		checkBluetoothDevices();

		//this is shown after all, because until now, we know all the devices
		for (int index = 0; index < extras.getInt("commStatusPairedDevices"); index++)
		{
			// Same row reveal as in onCreate, now with the paired count from the latest status
			// message or database read.
			StringBuffer key = new StringBuffer("commPump").append(index + 1);
			bluetoothLayoutList.get(index).setVisibility(View.VISIBLE);
			bluetoothLabelList.get(index).setText(extras.getString(key.toString()));
		}
	}

	/**
	 * Battery thresholds: above 30 ok, 11 to 30 warning, 10 or less (including negatives) error;
	 * for example 30 gives a warning and 10 gives an error.
	 */
	private void checkBatteryState(int state)
	{
		if (state > 30)
		{
            batteryImage.setImageResource(R.drawable.onsite_ok);
			batteryHelp.setVisibility(View.INVISIBLE);
			batteryHelp.setClickable(false);
		}
		else if (state <= 30 && state > 10)
		{
            batteryImage.setImageResource(R.drawable.onsite_warning);
			batteryHelp.setVisibility(View.VISIBLE);
			batteryHelp.setClickable(true);
		}
		else
		{
            batteryImage.setImageResource(R.drawable.onsite_error);
			batteryHelp.setVisibility(View.VISIBLE);
			batteryHelp.setClickable(true);
		}
	}

	/**
	 * Two levels only: above 4 ok, 4 or less warning, which includes 0.0 when the key is absent;
	 * this row never shows an error.
	 */
	private void checkSolarSupply(double state)
	{
		if (state > 4)
		{
            solarImage.setImageResource(R.drawable.onsite_ok);
			solarHelp.setVisibility(View.INVISIBLE);
			solarHelp.setClickable(false);
		}
		else
		{
            solarImage.setImageResource(R.drawable.onsite_warning);
			solarHelp.setVisibility(View.VISIBLE);
			solarHelp.setClickable(true);
		}
	}

	/**
	 * Higher is worse here: above 95 error, 91 to 95 warning, 90 or below ok; 95 itself gives a
	 * warning and 96 an error.
	 */
	private void checkDeviceTemperature(int temp)
	{
		if (temp > 95)
		{
            temperatureImage.setImageResource(R.drawable.onsite_error);
			temperatureHelp.setVisibility(View.VISIBLE);
			temperatureHelp.setClickable(true);
		}
		else if (temp <= 95 && temp > 90)
		{
            temperatureImage.setImageResource(R.drawable.onsite_warning);
			temperatureHelp.setVisibility(View.VISIBLE);
			temperatureHelp.setClickable(true);
		}
		else
		{
            temperatureImage.setImageResource(R.drawable.onsite_ok);
			temperatureHelp.setVisibility(View.INVISIBLE);
			temperatureHelp.setClickable(false);
		}
	}

	/**
	 * Signal thresholds: above 60 ok, 21 to 60 warning, 20 or below error; the demo's 43 gives a
	 * warning.
	 */
	private void checkNetworkSignal(int state)
	{
		if (state > 60)
		{
            gsmqualityimage.setImageResource(R.drawable.onsite_ok);
			gsmQualityHelp.setVisibility(View.INVISIBLE);
			gsmQualityHelp.setClickable(false);
		}
		else if (state <= 60 && state > 20)
		{
            gsmqualityimage.setImageResource(R.drawable.onsite_warning);
			gsmQualityHelp.setVisibility(View.VISIBLE);
			gsmQualityHelp.setClickable(true);
		}
		else
		{
            gsmqualityimage.setImageResource(R.drawable.onsite_error);
			gsmQualityHelp.setVisibility(View.VISIBLE);
			gsmQualityHelp.setClickable(true);
		}
	}

	/**
	 * Only the exact value 1 counts as connected; 0, a missing key (read as 0) or any other number
	 * shows error.
	 */
	private void checkNetworkConnection(int state)
	{
		if (state == 1)
		{
            networkImage.setImageResource(R.drawable.onsite_ok);
			networkHelp.setVisibility(View.INVISIBLE);
			networkHelp.setClickable(false);
		}
		else
		{
            networkImage.setImageResource(R.drawable.onsite_error);
			networkHelp.setVisibility(View.VISIBLE);
			networkHelp.setClickable(true);
		}
	}

	/**
	 * Same rule as the network row: only 1 is ok, and any other value shows error with a clickable
	 * help icon.
	 */
	private void checkServerConnection(int state)
	{
		if (state == 1)
		{
            serverImage.setImageResource(R.drawable.onsite_ok);
			serverHelp.setVisibility(View.INVISIBLE);
			serverHelp.setClickable(false);
		}
		else
		{
            serverImage.setImageResource(R.drawable.onsite_error);
			serverHelp.setVisibility(View.VISIBLE);
			serverHelp.setClickable(true);
		}
	}

	/**
	 * Only 1 means inserted; the default 0 of a missing key shows error.
	 */
	private void checkSIMInserted(int state)
	{
		if (state == 1)
		{
            simInsertedImage.setImageResource(R.drawable.onsite_ok);
			simInsertedHelp.setVisibility(View.INVISIBLE);
			simInsertedHelp.setClickable(false);
		}
		else
		{
            simInsertedImage.setImageResource(R.drawable.onsite_error);
			simInsertedHelp.setVisibility(View.VISIBLE);
			simInsertedHelp.setClickable(true);
		}
	}

	/**
	 * Value 1 shows ok; otherwise the stored SIM id decides between warning and error.
	 */
	private void checkCorrectSIM(int state)
	{
		if (state == 1)
		{
            simCorrectImage.setImageResource(R.drawable.onsite_ok);
			simCorrectHelp.setVisibility(View.INVISIBLE);
			simCorrectHelp.setClickable(false);
		}
		else
		{
			try {
				// Id "0" gives a warning and any other number an error; a missing id
				// (requireNonNull throws) or a non-numeric one lands in the catch and also gives a
				// warning.
				if(Integer.parseInt(Objects.requireNonNull(extras.getString("commSIMid"))) == 0)
					simCorrectImage.setImageResource(R.drawable.onsite_warning);
				else
					simCorrectImage.setImageResource(R.drawable.onsite_error);
				simCorrectHelp.setVisibility(View.VISIBLE);
				simCorrectHelp.setClickable(true);
			}
			catch(Exception e) {
				simCorrectImage.setImageResource(R.drawable.onsite_warning);
				simCorrectHelp.setVisibility(View.VISIBLE);
				simCorrectHelp.setClickable(true);
			}
		}
	}

	/**
	 * Each of the eight rows compares successes with the total: more than 80% ok, more than 50%
	 * warning, otherwise error. With a total of 10, 9 or 10 is ok, 6 to 8 warning and 0 to 5
	 * error. A total of 0 makes both comparisons 0 > 0 false, so an empty slot shows error. These
	 * help icons change only visibility, not clickability.
	 */
	private void checkBluetoothDevices()
	{
		if (extras.getInt("commOnsiteSuccessfulConnection1") > 0.8 * extras.getInt("commOnsiteTotalConnection1"))
		{
            bluetoothImage1.setImageResource(R.drawable.onsite_ok);
			bluetoothHelp1.setVisibility(View.INVISIBLE);
		}
		else if (extras.getInt("commOnsiteSuccessfulConnection1") > 0.5 * extras.getInt("commOnsiteTotalConnection1"))
		{
            bluetoothImage1.setImageResource(R.drawable.onsite_warning);
			bluetoothHelp1.setVisibility(View.VISIBLE);
		}
		else
		{
            bluetoothImage1.setImageResource(R.drawable.onsite_error);
			bluetoothHelp1.setVisibility(View.VISIBLE);
		}

		if (extras.getInt("commOnsiteSuccessfulConnection2") > 0.8 * extras.getInt("commOnsiteTotalConnection2"))
		{
            bluetoothImage2.setImageResource(R.drawable.onsite_ok);
			bluetoothHelp2.setVisibility(View.INVISIBLE);
		}
		else if (extras.getInt("commOnsiteSuccessfulConnection2") > 0.5 * extras.getInt("commOnsiteTotalConnection2"))
		{
            bluetoothImage2.setImageResource(R.drawable.onsite_warning);
			bluetoothHelp2.setVisibility(View.VISIBLE);
		}
		else
		{
            bluetoothImage2.setImageResource(R.drawable.onsite_error);
			bluetoothHelp2.setVisibility(View.VISIBLE);
		}

		if (extras.getInt("commOnsiteSuccessfulConnection3") > 0.8 * extras.getInt("commOnsiteTotalConnection3"))
		{
            bluetoothImage3.setImageResource(R.drawable.onsite_ok);
			bluetoothHelp3.setVisibility(View.INVISIBLE);
		}
		else if (extras.getInt("commOnsiteSuccessfulConnection3") > 0.5 * extras.getInt("commOnsiteTotalConnection3"))
		{
            bluetoothImage3.setImageResource(R.drawable.onsite_warning);
			bluetoothHelp3.setVisibility(View.VISIBLE);
		}
		else
		{
            bluetoothImage3.setImageResource(R.drawable.onsite_error);
			bluetoothHelp3.setVisibility(View.VISIBLE);
		}

		if (extras.getInt("commOnsiteSuccessfulConnection4") > 0.8 * extras.getInt("commOnsiteTotalConnection4"))
		{
            bluetoothImage4.setImageResource(R.drawable.onsite_ok);
			bluetoothHelp4.setVisibility(View.INVISIBLE);
		}
		else if (extras.getInt("commOnsiteSuccessfulConnection4") > 0.5 * extras.getInt("commOnsiteTotalConnection4"))
		{
            bluetoothImage4.setImageResource(R.drawable.onsite_warning);
			bluetoothHelp4.setVisibility(View.VISIBLE);
		}
		else
		{
            bluetoothImage4.setImageResource(R.drawable.onsite_error);
			bluetoothHelp4.setVisibility(View.VISIBLE);
		}

		if (extras.getInt("commOnsiteSuccessfulConnection5") > 0.8 * extras.getInt("commOnsiteTotalConnection5"))
		{
            bluetoothImage5.setImageResource(R.drawable.onsite_ok);
			bluetoothHelp5.setVisibility(View.INVISIBLE);
		}
		else if (extras.getInt("commOnsiteSuccessfulConnection5") > 0.5 * extras.getInt("commOnsiteTotalConnection5"))
		{
            bluetoothImage5.setImageResource(R.drawable.onsite_warning);
			bluetoothHelp5.setVisibility(View.VISIBLE);
		}
		else
		{
            bluetoothImage5.setImageResource(R.drawable.onsite_error);
			bluetoothHelp5.setVisibility(View.VISIBLE);
		}

		if (extras.getInt("commOnsiteSuccessfulConnection6") > 0.8 * extras.getInt("commOnsiteTotalConnection6"))
		{
            bluetoothImage6.setImageResource(R.drawable.onsite_ok);
			bluetoothHelp6.setVisibility(View.INVISIBLE);
		}
		else if (extras.getInt("commOnsiteSuccessfulConnection6") > 0.5 * extras.getInt("commOnsiteTotalConnection6"))
		{
            bluetoothImage6.setImageResource(R.drawable.onsite_warning);
			bluetoothHelp6.setVisibility(View.VISIBLE);
		}
		else
		{
            bluetoothImage6.setImageResource(R.drawable.onsite_error);
			bluetoothHelp6.setVisibility(View.VISIBLE);
		}

		if (extras.getInt("commOnsiteSuccessfulConnection7") > 0.8 * extras.getInt("commOnsiteTotalConnection7"))
		{
            bluetoothImage7.setImageResource(R.drawable.onsite_ok);
			bluetoothHelp7.setVisibility(View.INVISIBLE);
		}
		else if (extras.getInt("commOnsiteSuccessfulConnection7") > 0.5 * extras.getInt("commOnsiteTotalConnection7"))
		{
            bluetoothImage7.setImageResource(R.drawable.onsite_warning);
			bluetoothHelp7.setVisibility(View.VISIBLE);
		}
		else
		{
            bluetoothImage7.setImageResource(R.drawable.onsite_error);
			bluetoothHelp7.setVisibility(View.VISIBLE);
		}

		if (extras.getInt("commOnsiteSuccessfulConnection8") > 0.8 * extras.getInt("commOnsiteTotalConnection8"))
		{
            bluetoothImage8.setImageResource(R.drawable.onsite_ok);
			bluetoothHelp8.setVisibility(View.INVISIBLE);
		}
		else if (extras.getInt("commOnsiteSuccessfulConnection8") > 0.5 * extras.getInt("commOnsiteTotalConnection8"))
		{
            bluetoothImage8.setImageResource(R.drawable.onsite_warning);
			bluetoothHelp8.setVisibility(View.VISIBLE);
		}
		else
		{
            bluetoothImage8.setImageResource(R.drawable.onsite_error);
			bluetoothHelp8.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Request and result codes are ordinals of Global.connectionCode; when the detail screen
	 * started by startActual returns COMM_LOST, this screen closes as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (Global.connectionCode.values()[requestCode] == Global.connectionCode.COMM_ACTUAL && Global.connectionCode.values()[resultCode] == Global.connectionCode.COMM_LOST)
			finish();
	}

	/**
	 * Writes the current extras to the database row for this communicator's BTMacAddress, with
	 * per-device columns numbered from 1 up to the paired count; requireFromDatabase reads the
	 * same values back under the extras key names.
	 */
	private void storeData()
	{
		ContentValues values = new ContentValues();

		values.put("battery_state", extras.getInt("commActualBatteryStatus"));
		values.put("solar_supply", extras.getDouble("commActualOpenCircuitVoltage"));
		values.put("device_temperature", extras.getInt("commActualDeviceTemperature"));
		values.put("network_connection", extras.getInt("commOnsiteNetworkConnection"));
		values.put("server_connection", extras.getInt("commOnsiteServerConnection"));
		values.put("gsm_quality", extras.getInt("commStatusNetworkSignal"));
		values.put("sim_inserted", extras.getInt("commOnsiteSIMInserted"));
		values.put("correct_sim", extras.getInt("commOnsiteCorrectSIM"));
		values.put("paired_devices", extras.getInt("commStatusPairedDevices"));

		for (int index = 0; index < extras.getInt("commStatusPairedDevices"); index++)
		{
			StringBuffer values_key = new StringBuffer("bluetooth_device_");
			StringBuffer values_key1 = new StringBuffer("bluetooth_success_");
			StringBuffer values_key2 = new StringBuffer("bluetooth_total_");
			values_key.append(index + 1);
			values_key1.append(index + 1);
			values_key2.append(index + 1);

			// With 2 paired devices the columns written are bluetooth_device_1,
			// bluetooth_success_1 and bluetooth_total_1, then the same three ending in _2.
			values.put(values_key.toString(), extras.getString("commPump" + (index + 1)));
			values.put(values_key1.toString(), extras.getInt("commOnsiteSuccessfulConnection" + (index + 1)));
			values.put(values_key2.toString(), extras.getInt("commOnsiteTotalConnection" + (index + 1)));

		}
		db.editCommConnection(values, extras.getString("BTMacAddress"), false);
	}

	/**
	 * Loads the stored readings into extras under the keys the receivers use, so checkAll can draw
	 * them; slots at or beyond the stored paired count are left untouched.
	 */
	private void requireFromDatabase()
	{
		Bundle bundle = db.queryCommunicatorStoredData(extras.getString("BTMacAddress"));

		extras.putInt("commActualBatteryStatus", bundle.getInt("commActualBatteryStatus"));
		extras.putDouble("commActualOpenCircuitVoltage", bundle.getDouble("commActualOpenCircuitVoltage"));
		extras.putInt("commActualDeviceTemperature", bundle.getInt("commActualDeviceTemperature"));
		extras.putInt("commOnsiteNetworkConnection", bundle.getInt("commOnsiteNetworkConnection"));
		extras.putInt("commOnsiteServerConnection", bundle.getInt("commOnsiteServerConnection"));
		extras.putInt("commStatusNetworkSignal", bundle.getInt("commStatusNetworkSignal"));
		extras.putInt("commOnsiteSIMInserted", bundle.getInt("commOnsiteSIMInserted"));
		extras.putInt("commOnsiteCorrectSIM", bundle.getInt("commOnsiteCorrectSIM"));
		extras.putInt("commStatusPairedDevices", bundle.getInt("commStatusPairedDevices"));

		for (int i = 0; i < extras.getInt("commStatusPairedDevices"); i++)
		{
			extras.putString("commPump" + (i + 1), bundle.getString("commPump" + (i + 1)));
			extras.putInt("commOnsiteSuccessfulConnection" + (i + 1), bundle.getInt("commOnsiteSuccessfulConnection" + (i + 1)));
			extras.putInt("commOnsiteTotalConnection" + (i + 1), bundle.getInt("commOnsiteTotalConnection" + (i + 1)));
		}
	}

	/**
	 * Sends the requests for the detail view when possible, then starts CommActual for a result
	 * with the current extras attached.
	 */
	private void startActual()
	{
		Intent intent = new Intent(this, CommActual.class);

		// Requests are sent only for a real, online communicator with a bound service. The
		// protocol branch matches the one in commStatusReceiver.
		if ((extras.getInt("comm_is_demo_comm", 0) == 0) && (extras.getBoolean("onlineStatus")) && mBound)
		{
			if(deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
				byte[] bluetooth_out = {-2, -104};
				mService.send(bluetooth_out);
				bluetooth_out[0] = -2;
				bluetooth_out[1] = -106;
				mService.send(bluetooth_out);
			} else {
				protocolOutputStreamV2.sendShortMessageBluetooth(31);
				protocolOutputStreamV2.sendShortMessageBluetooth(30);
				protocolOutputStreamV2.sendShortMessageBluetooth(33);
				protocolOutputStreamV2.sendShortMessageBluetooth(34);
			}
		}
		intent.putExtras(extras);
		// The request code is the COMM_ACTUAL ordinal that onActivityResult checks.
		startActivityForResult(intent, Global.connectionCode.COMM_ACTUAL.ordinal());
	}

	/**
	 * Builds a cancelable dialog whose single OK button only closes it, and shows it through
	 * DialogHelper.
	 */
	private void showHelpDialog(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, (dialogInterface, i) -> {});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	/**
	 * Maps each help icon's view id to a title and message pair; for device rows the title is the
	 * device label shown in that row.
	 */
	public void helpOnClick(View v)
	{
		switch (v.getId())
		{
			case R.id.overview_battery_help:
				showHelpDialog(getString(R.string.com_site_help1), getString(R.string.com_site_help2));
				break;
			case R.id.overview_solar_help:
				showHelpDialog(getString(R.string.com_site_help3), getString(R.string.com_site_help4));
				break;
			case R.id.overview_temperature_help:
				showHelpDialog(getString(R.string.com_site_help5), getString(R.string.com_site_help6));
				break;
			case R.id.overview_network_help:
				showHelpDialog(getString(R.string.com_site_help7), getString(R.string.com_site_help8));
				break;
			case R.id.overview_server_help:
				showHelpDialog(getString(R.string.com_site_help9), getString(R.string.com_site_help10));
				break;
			case R.id.overview_gsm_quality_help:
				showHelpDialog(getString(R.string.com_site_help11), getString(R.string.com_site_help12));
				break;
			case R.id.overview_sim_inserted_help:
				showHelpDialog(getString(R.string.com_site_help13), getString(R.string.com_site_help14));
				break;
			case R.id.overview_sim_correct_help:
				// Compares drawables by constant state to tell the warning icon set by
				// checkCorrectSIM (SIM id zero or unreadable) from the error icon, and picks the
				// message to match.
				if(simCorrectImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.onsite_warning).getConstantState())
					showHelpDialog("SIM information", "SIM information can't be read.");
				else
					showHelpDialog(getString(R.string.com_site_help15), getString(R.string.com_site_help14));
				break;
			case R.id.overview_bluetooth_device_1_help:
				showHelpDialog(bluetoothLabelList.get(0).getText().toString(), getString(R.string.com_site_help19));
				break;
			case R.id.overview_bluetooth_device_2_help:
				showHelpDialog(bluetoothLabelList.get(1).getText().toString(), getString(R.string.com_site_help19));
				break;
			case R.id.overview_bluetooth_device_3_help:
				showHelpDialog(bluetoothLabelList.get(2).getText().toString(), getString(R.string.com_site_help19));
				break;
			case R.id.overview_bluetooth_device_4_help:
				showHelpDialog(bluetoothLabelList.get(3).getText().toString(), getString(R.string.com_site_help19));
				break;
			case R.id.overview_bluetooth_device_5_help:
				showHelpDialog(bluetoothLabelList.get(4).getText().toString(), getString(R.string.com_site_help19));
				break;
			case R.id.overview_bluetooth_device_6_help:
				showHelpDialog(bluetoothLabelList.get(5).getText().toString(), getString(R.string.com_site_help19));
				break;
			case R.id.overview_bluetooth_device_7_help:
				showHelpDialog(bluetoothLabelList.get(6).getText().toString(), getString(R.string.com_site_help19));
				break;
			case R.id.overview_bluetooth_device_8_help:
				showHelpDialog(bluetoothLabelList.get(7).getText().toString(), getString(R.string.com_site_help19));
				break;
			default:
				break;
		}
	}

	/**
	 * Runs the checking spinner for 4 × 500 ms = 2 seconds for demo communicators; it neither
	 * sends requests nor changes any values.
	 */
	private class SimulateChangeViewTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The dialog is built when the task is constructed, which happens on the main thread in
		 * both places that create it.
		 */
		ProgressDialog p = BaseUtils.buildSpinnerProgressDialog(CommOverview.this, getString(R.string.com_actual_checking), false);

		@Override
		protected void onPreExecute()
		{
			p.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... v)
		{
			for (int i = 0; i < 4; i++)
			{
				try
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			// Closes the spinner on the main thread once the two seconds are over.
			BaseUtils.dismissProgressDialog(CommOverview.this, p);
			super.onPostExecute(v);
		}
	}

	/**
	 * Live check: shows a spinner, waits for the binding, sends the first request, and then waits
	 * until checkAll sets receptionDone or the shared counter passes 40.
	 */
	private class ChangeViewTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog p = BaseUtils.buildSpinnerProgressDialog(CommOverview.this, getString(R.string.com_actual_checking), false);
		/**
		 * Counts 500 ms sleeps across both loops, so time spent waiting for the binding comes out
		 * of the same budget as waiting for answers.
		 */
		int count = 0;

		@Override
		protected void onPreExecute()
		{
			p.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... v)
		{
			// onCreate starts this task before onStart binds the service, so the first request
			// waits for the binding (within the same timeout as the answers below).
			while (!mBound && count <= 40)
			{
				count++;
				try
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
			// If the binding never came, no request is sent and the loop below ends after a single
			// further sleep, because the counter already exceeds 40.
			if (mBound)
			{
				if(deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
					byte[] bluetooth_out = {-2, -104};
					mService.send(bluetooth_out);
				} else {
					protocolOutputStreamV2.sendShortMessageBluetooth(31);
				}
			}
			// wait for all answers, giving up after about 20 seconds
			while (!receptionDone)
			{
				// Worked timeout: when bound at once, the counter runs from 0 to 41, giving 42
				// sleeps of 500 ms, about 21 seconds; if binding took 10 sleeps, only the
				// remaining 32 are left for the answers.
				if (count > 40)
					receptionDone = true;
				count++;
				try
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			// Clears the flags after the check, so the next task's loop keeps running and checkAll
			// again needs a full new set of three messages.
			BaseUtils.dismissProgressDialog(CommOverview.this, p);
			statusMessageReceived = false;
			actualMessageReceived = false;
			btInfoMessageReceived = false;
			receptionDone = false;
			super.onPostExecute(v);
		}
	}
}
