/*
 * Shows a live read-out of one pump controller's measurements and status lamps, rebuilding the
 * text on each "actualData" broadcast. onCreate reads the device settings and the pump profile
 * found by pump number. It then writes the labels, chooses which rows are visible, and registers
 * two receivers that onDestroy unregisters again. The data receiver refreshes values and lamps
 * from the broadcast extras, and the status receiver closes the screen when the link reports
 * offline. When the screen is started with a demo flag of 1 or 2, onCreate also fills the fields
 * with fixed sample values.
 */
package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.Objects;

/**
 * Keeps per-screen state in fields: the formatter, the settings object, the current profile and
 * the views written by both onCreate and the data receiver.
 */
public class Actual extends AppCompatActivity {

    /**
     * Log tag used when the over-temperature check fails to parse the software version.
     */
    private static final String TAG = "Actual";

    /**
     * Second title line showing the profile's controller, type and pump, or empty text when no
     * profile is found; set in onCreate and rewritten on every accepted broadcast.
     */
    private TextView titleAddTextView;
    /**
     * Number formatter built once in onCreate from the stored US-unit preference, so a change to
     * that preference shows only when the screen is opened again.
     */
    private Output output;
    /**
     * Settings object from DeviceSettings.getInstance(); its pump number and sensor flags are read
     * again on every broadcast, so changes to it show at the next refresh.
     */
    private DeviceSettings deviceSettings;
    /**
     * Value views filled by the data receiver; actualTdhLabel and actualPressureLabel are labels
     * kept as fields because the receiver rebuilds their text.
     */
    private TextView
            actualVoltage,
            actualTdh,
            actualSpeed,
            actualPower,
            actualFlow,
            actualMotorCurrent,
            actualInputCurrent,
            actualPressure,
            actualTdhLabel,
            actualCableLoss,
            actualPcbTemperature,
            actualCoolingTemperature,
            actualIrradiation,
            actualPressureLabel;
    /**
     * Status lamps, each switched between the red or green drawable and led_inactive.
     */
    private ImageView
            settingPumpOff,
            actualSystemOn,
            actualOverTemperature,
            actualWellDry,
            actualTankFull,
            actualOverload,
            actualPumpOn,
            actualIrrUnderLimit;
    /**
     * Profile for the current pump number, or null when PumpDatabases has none; reassigned in
     * onCreate and on each accepted broadcast, so the profile rows follow the latest pump number.
     */
    private PumpDatabase pumpDatabase;

    /**
     * Back button only closes this screen.
     */
    private final View.OnClickListener backOnClickListener = view -> finish();

    /**
     * Closes the screen when an "onlineStatus" broadcast does not report true.
     */
    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing boolean extra reads as false and also closes the screen. Any exception,
            // such as getExtras returning null, lands in the catch and closes it too, so only an
            // explicit true keeps the screen open.
            try {
                assert intent.getExtras() != null;
                boolean conn = intent.getExtras().getBoolean("onlineStatus");
                if (!conn) {
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
        }
    };

    /**
     * Refreshes values and lamps from an "actualData" broadcast: values use outputString with
     * flags true, false, while rebuilt labels use false, true. Missing keys read as 0.0 or 0 from
     * getDouble and getInt, so absent numbers show as zero and absent lamps as inactive. Rows that
     * need the profile are left as they are when it is null.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private final BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isBE36;
            // While the pump number is 0, each broadcast is ignored entirely, and the screen keeps
            // whatever it last showed, demo values included.
            if (deviceSettings.getPumpNo() != 0) {
                pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

                // isBE36 is true only when a profile exists and its states text equals "15"
                // ignoring case; it decides below whether flow is shown.
                isBE36 = (pumpDatabase != null && pumpDatabase.getStates().equalsIgnoreCase("15"));

                // Title line is rebuilt each time because the profile may have changed with the
                // pump number.
                if (pumpDatabase != null) {
                    titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
                } else {
                    titleAddTextView.setText("");
                }

                // Wirk Leistung
                actualPower.setText(output.outputString(
                        Objects.requireNonNull(intent.getExtras()).getDouble("actualPower"), Output.ValueType.POWER, true, false));

                // Actual flow rate
                if (!isBE36 || deviceSettings.isFlowMeterFlag()) {
                    // Flow is shown when isBE36 is false or a flow meter is flagged. Otherwise
                    // only pump number 193 still shows it. Example: isBE36 true, no flow meter and
                    // pump 120 give "-".
                    actualFlow.setText(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE,
                            true, false));
                } else {
                    if (deviceSettings.getPumpNo() == 193) {
                        actualFlow.setText(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false));
                    } else {
                        // Every other pump in that branch gets a dash instead of a flow value.
                        actualFlow.setText("-");
                    }
                }

                // Wirk Spannung
                actualVoltage.setText(output.outputString(
                        intent.getExtras().getDouble("actualVoltage"), Output.ValueType.VOLTAGE_DC, true, false));

                // Actual Speed
                if (pumpDatabase != null) {

                    // Speed uses PSK2_SPEED when the profile's appended pump equals the PSK2
                    // ordinal, otherwise ROTATIONAL_SPEED, matching the speed label chosen in
                    // onCreate. Motor current is updated only inside this profile check, so it
                    // stays unchanged when there is no profile.
                    if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                        actualSpeed.setText(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.PSK2_SPEED, true, false));
                    } else {
                        actualSpeed.setText(
                                output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.ROTATIONAL_SPEED, true, false));
                    }

                    // Motor Current
                    actualMotorCurrent.setText(output.outputString(intent.getExtras().getDouble("actualMotorCurrent"), Output.ValueType.CURRENT_DC,
                            true, false));
                }

                // Input Current
                actualInputCurrent.setText(output.outputString(intent.getExtras().getDouble("actualInputCurrent"), Output.ValueType.CURRENT_DC, true, false));

                // actual PCB temperature
                if (intent.getExtras().getDouble("actualPcbTemperature") == -40.0) {
                    // A PCB temperature of exactly -40.0 shows a dash; the comparison is exact, so
                    // -39.9 is still formatted below.
                    actualPcbTemperature.setText("-");
                } else {
                    actualPcbTemperature.setText(output.outputString(intent.getExtras().getDouble("actualPcbTemperature"), Output.ValueType.TEMPERATURE, true, false));
                }

                // Pressure-Wellmeter
                if (deviceSettings.isPressureWLMFlag()) {
                    // With the WLM flag the pressure row shows a head length, and the label is
                    // rebuilt with the WLM text and head-length bracket.
                    actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    // The value is the received pressure plus analog input 1 offset; for example,
                    // 1.5 received with an offset of 0.3 is formatted from 1.8.
                    actualPressure.setText(output.outputString(intent.getExtras().getDouble("actualPressure") + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                } else {
                    // Pressure-Sensor
                    actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " [" + output.outputString(0, Output.ValueType.PRESSURE, false, true) + "]");
                    // Without the WLM flag the label uses pressure units, and a value appears only
                    // when a pressure sensor is flagged; otherwise the row shows a dash.
                    if (deviceSettings.isPressureSensorFlag()) {
                        actualPressure.setText(output.outputString(intent.getExtras().getDouble("actualPressure"), Output.ValueType.PRESSURE, true, false));
                    } else {
                        actualPressure.setText("-");
                    }
                }

                // actual CableLoss
                actualCableLoss.setText(output.outputString(intent.getExtras().getDouble("actualCableLoss"), Output.ValueType.PERCENTAGE, true, false));

                // actual Tdh
                if(pumpDatabase != null) {
                    // The TDH label can be written up to three times, and the last write wins.
                    // Types HR, AHR, AHRE, HRE, SHRE and BOOST give calculated and other types
                    // fixed; a flow meter then forces calculated and a pressure TDH override
                    // forces measured. Example: type HR with the override set ends as measured.
                    if (pumpDatabase.getPumpType().equals("HR")
                            || pumpDatabase.getPumpType().equals("AHR")
                            || pumpDatabase.getPumpType().equals("AHRE")
                            || pumpDatabase.getPumpType().equals("HRE")
                            || pumpDatabase.getPumpType().equals("SHRE")
                            || pumpDatabase.getPumpType().equals("BOOST")) {

                        actualTdhLabel.setText(getString(R.string.actual_tdh)
                                + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]"
                                + " (" + getString(R.string.actual_calculated) + ")");

                    } else {

                        actualTdhLabel.setText(getString(R.string.actual_tdh)
                                + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]"
                                + " (" + getString(R.string.actual_tdh_fixed) + ")");
                    }
                }

                // Runs even with no profile, so a flagged flow meter still sets the calculated
                // label.
                if (deviceSettings.isFlowMeterFlag()) {
                    actualTdhLabel.setText(getString(R.string.actual_tdh)
                            + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]"
                            + " (" + getString(R.string.actual_calculated) + ")");
                }
                // Pressure overwrites TDH and is measured
                if (deviceSettings.isPressureTDHOverrideFlag()) {
                    // Keep this chain in step with the same one in onCreate, or the label changes
                    // on the first broadcast.
                    actualTdhLabel.setText(
                            getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]"
                                    + " (" + getString(R.string.actual_measured) + ")");
                }
                // The TDH value itself is shown whichever label was chosen above.
                actualTdh.setText(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false));

                // Irradiation
                actualIrradiation.setText(output.outputString(intent.getExtras().getDouble("actualIrradiation"), Output.ValueType.WATTPERSQM, true, false));

                // actual cooling temperature

                if (intent.getExtras().getDouble("actualCoolTemperature") == -20.0) {
                    // A cooling temperature of exactly -20.0 shows a dash; any other value,
                    // including -20.1, is formatted.
                    actualCoolingTemperature.setText("-");
                } else {
                    actualCoolingTemperature.setText(output.outputString(intent.getExtras().getDouble("actualCoolTemperature"), Output.ValueType.TEMPERATURE, true, false));
                }

                // Settings PumpOff
                if (deviceSettings.isPumpOffFlag()) {
                    // The pump-off lamp comes from the settings flag, not the broadcast, and
                    // reflects the settings at each refresh.
                    settingPumpOff.setImageResource(R.drawable.led_red);
                } else {
                    settingPumpOff.setImageResource(R.drawable.led_inactive);
                }

                // Actual System On
                if (intent.getExtras().getInt("actualSystemOn") == 1) {
                    // Lamps turn green only when the extra is exactly 1; any other value,
                    // including a missing key, shows inactive.
                    actualSystemOn.setImageResource(R.drawable.led_green);
                } else {
                    actualSystemOn.setImageResource(R.drawable.led_inactive);
                }
                // Pump on
                if (intent.getExtras().getInt("actualPumpOn") == 1) {
                    actualPumpOn.setImageResource(R.drawable.led_green);
                } else {
                    actualPumpOn.setImageResource(R.drawable.led_inactive);
                }

                // Well Dry
                if (intent.getExtras().getInt("actualWellDry") == 1 && intent.getExtras().getInt("actualSystemOn") == 1) {
                    // Well dry, tank full and overload turn red only while system-on is also 1, so
                    // with the system off they show inactive even if their own flag is 1.
                    actualWellDry.setImageResource(R.drawable.led_red);
                } else {
                    actualWellDry.setImageResource(R.drawable.led_inactive);
                }

                // Tank Full
                if (intent.getExtras().getInt("actualTankFull") == 1 && intent.getExtras().getInt("actualSystemOn") == 1) {
                    actualTankFull.setImageResource(R.drawable.led_red);
                } else {
                    actualTankFull.setImageResource(R.drawable.led_inactive);
                }

                // Over-temperature is red when its flag is 1, when cooling is above 65 with a
                // version below 1.44, or when cooling is above 70 from 1.44 on. Example: 68 is red
                // with "1.43" and inactive with "1.50". If the flag is 1 the version is never
                // parsed; otherwise an unparsable or null version throws, the catch logs it and
                // the lamp keeps its previous image.
                try {
                    // Overtemperature
                    if (intent.getExtras().getInt("actualOvertemperature") == 1
                            || (intent.getExtras().getDouble("actualCoolTemperature") > 65 && Double.parseDouble(deviceSettings.getPumpSoftwareVersion()) < 1.44)
                            || (intent.getExtras().getDouble("actualCoolTemperature") > 70 && Double.parseDouble(deviceSettings.getPumpSoftwareVersion()) >= 1.44)) {
                        actualOverTemperature.setImageResource(R.drawable.led_red);
                    } else {
                        actualOverTemperature.setImageResource(R.drawable.led_inactive);
                    }
                } catch (Exception e) {
                    // Logging here lets the refresh continue with the overload and irradiation
                    // lamps.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
                // Overload
                if (intent.getExtras().getInt("actualOverload") == 1 && intent.getExtras().getInt("actualSystemOn") == 1) {
                    actualOverload.setImageResource(R.drawable.led_red);
                } else {
                    actualOverload.setImageResource(R.drawable.led_inactive);
                }

                //Irradiation under limit
                if (intent.getExtras().getInt("actualIrrlimit") == 1) {
                    // Unlike well dry and overload, the irradiation-limit lamp does not depend on
                    // system-on.
                    actualIrrUnderLimit.setImageResource(R.drawable.led_red);
                } else {
                    actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
                }
            }
        }
    };

    /**
     * Order matters: the formatter and settings must exist before labels are built, and views must
     * be looked up before the role, profile and demo blocks change them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actual);

        // Extras are required: requireNonNull below throws if the activity was started without
        // any, and "pump_is_demo_pump" defaults to 0.
        Bundle extras = getIntent().getExtras();

        LinearLayout roleValuesLayout;

        deviceSettings = DeviceSettings.getInstance();
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this.getApplicationContext());
        // US units follow the "settingsUseUsUnits" preference, which defaults to false.
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), false);

        // Register Broadcaster
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("onlineStatus");
        // Receivers are registered before the views are found; this works because their callbacks
        // run on the main thread and cannot arrive until onCreate returns. RECEIVER_NOT_EXPORTED
        // restricts delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, connectStateReceiver, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("actualData");
        // Paired with the unregister calls in onDestroy.
        ContextCompat.registerReceiver(this, actualDataReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        TextView titleTextView = findViewById(R.id.title_tv);
        titleAddTextView = findViewById(R.id.title_add_tv);

        titleTextView.setText(deviceSettings.getPumpName());

        // Initial profile lookup. When it is null, the title line is blank and the
        // profile-dependent labels and visibilities below are skipped.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        if (pumpDatabase != null) {
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleAddTextView.setText("");
        }

        // Row views are cached in fields because the data receiver writes to them on every
        // broadcast.
        roleValuesLayout = findViewById(R.id.role_act_values_view);
        actualVoltage = findViewById(R.id.voltage_value);
        actualPower = findViewById(R.id.power_value);
        actualTdh = findViewById(R.id.tdh_value);
        actualMotorCurrent = findViewById(R.id.motorcurrent_value);
        actualInputCurrent = findViewById(R.id.inputcurrent_value);
        actualSpeed = findViewById(R.id.speed_value);
        actualFlow = findViewById(R.id.flow_value);
        actualPressure = findViewById(R.id.pressure_value);
        actualCableLoss = findViewById(R.id.cableloss_value);
        actualPcbTemperature = findViewById(R.id.pcb_temperature_value);
        actualCoolingTemperature = findViewById(R.id.cooling_temperature_value);
        actualIrradiation = findViewById(R.id.act_irradiation_value);

        TextView powerLabel = findViewById(R.id.power_label);
        TextView flowLabel = findViewById(R.id.flow_label);
        TextView voltageLabel = findViewById(R.id.voltage_label);
        TextView speedLabel = findViewById(R.id.speed_label);
        TextView inputCurrentLabel = findViewById(R.id.inputcurrent_label);
        TextView pcbTemperatureLabel = findViewById(R.id.pcb_temperature_label);
        TextView motorCurrentLabel = findViewById(R.id.motorcurrent_label);
        actualPressureLabel = findViewById(R.id.pressure_label);
        TextView cableLossLabel = findViewById(R.id.cableloss_label);
        actualTdhLabel = findViewById(R.id.tdh_label);
        TextView irradiationLabel = findViewById(R.id.act_irradiation_label);
        TextView coolingTemperatureLabel = findViewById(R.id.cooling_temperature_label);

        // Each label is its string resource followed by the bracketed result of outputString(0,
        // type, false, true).
        powerLabel.setText(getString(R.string.actual_input_power) + " [" + output.outputString(0.0, Output.ValueType.POWER, false, true) + "]");

        // The flow label says measured when a flow meter is flagged and calculated otherwise; the
        // receiver never rebuilds it.
        if (deviceSettings.isFlowMeterFlag()) {
            flowLabel.setText(getString(R.string.actual_flow_rate)
                    + " [" + output.outputString(0.0, Output.ValueType.FLOW_RATE, false, true)
                    + "] (" + getString(R.string.actual_measured) + ")");
        } else {
            flowLabel.setText(getString(R.string.actual_flow_rate)
                    + " [" + output.outputString(0.0, Output.ValueType.FLOW_RATE, false, true)
                    + "] (" + getString(R.string.actual_calculated) + ")");
        }

        voltageLabel.setText(getString(R.string.actual_input_voltage) + " [" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        speedLabel.setText(getString(R.string.actual_motor_speed)
                + " [" + output.outputString(0.0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
        inputCurrentLabel.setText(getString(R.string.actual_input_current) + " [" + output.outputString(0.0, Output.ValueType.CURRENT_DC, false, true) + "]");
        pcbTemperatureLabel.setText(getString(R.string.actual_controller_temp) + " [" + output.outputString(0, Output.ValueType.TEMPERATURE, false, true) + "]");
        motorCurrentLabel.setText(getString(R.string.actual_motor_current) + " [" + output.outputString(0.0, Output.ValueType.CURRENT_DC, false, true) + "]");

        // Initial pressure label; the receiver rebuilds it on every accepted broadcast using the
        // same WLM choice.
        if (deviceSettings.isPressureWLMFlag()) {
            actualPressureLabel.setText(getString(R.string.actual_pressure_wlm)
                    + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            actualPressureLabel.setText(getString(R.string.actual_pressure_sensor)
                    + " [" + output.outputString(0, Output.ValueType.PRESSURE, false, true) + "]");
        }

        cableLossLabel.setText(getString(R.string.actual_cable_loss) + " [" + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]");

        // Same last-write-wins TDH label chain as in the receiver, so the label is right before
        // the first broadcast.
        if(pumpDatabase != null) {
            if (pumpDatabase.getPumpType().equals("HR")
                    || pumpDatabase.getPumpType().equals("AHR")
                    || pumpDatabase.getPumpType().equals("AHRE")
                    || pumpDatabase.getPumpType().equals("HRE")
                    || pumpDatabase.getPumpType().equals("SHRE")
                    || pumpDatabase.getPumpType().equals("BOOST")) {
                actualTdhLabel.setText(
                        getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]"
                                + " (" + getString(R.string.actual_calculated) + ")");
            } else {
                actualTdhLabel.setText(
                        getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]"
                                + " (" + getString(R.string.actual_tdh_fixed) + ")");
            }
        }
        if (deviceSettings.isFlowMeterFlag()) {
            actualTdhLabel.setText(
                    getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]"
                            + " (" + getString(R.string.actual_calculated) + ")");
        }
        // Pressure overwrites TDH and is measured
        if (deviceSettings.isPressureTDHOverrideFlag()) {
            actualTdhLabel.setText(getString(R.string.actual_tdh)
                    + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]"
                    + " (" + getString(R.string.actual_measured) + ")");
        }
        irradiationLabel.setText(getString(R.string.actual_irradiation) + " ["
                + output.outputString(0.0, Output.ValueType.WATTPERSQM, false, true) + "]");

        coolingTemperatureLabel.setText(getString(R.string.actual_heatsink_temp)
                + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");

        LinearLayout irrCoolLayout = findViewById(R.id.linear_layout_irr_cool);
        ImageView listSeparator = findViewById(R.id.listSeparator_1);
        actualSystemOn = findViewById(R.id.system_on_led);
        actualOverTemperature = findViewById(R.id.overtemperature_led);
        actualWellDry = findViewById(R.id.well_dry_led);
        actualTankFull = findViewById(R.id.tank_full_led);
        actualOverload = findViewById(R.id.overload_led);
        actualPumpOn = findViewById(R.id.pump_on_led);
        actualIrrUnderLimit = findViewById(R.id.irr_under_limit_led);
        settingPumpOff = findViewById(R.id.pump_off_led);
        TextView irrUnderLimitLabel = findViewById(R.id.irr_under_limit_label);

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        // The role defaults to 5 when none is stored, so the values block is shown by default.
        int userRole = sharedPreferencesHelper.getInt("userRole", 5);

        switch (userRole) {
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
                roleValuesLayout.setVisibility(View.VISIBLE);
                break;
            // Roles 1 to 6 show the role values block; any other value, including 0, hides it.
            default:
                roleValuesLayout.setVisibility(View.GONE);
                break;
        }

// For PSK2 appended pumps, the speed label uses the second speed text, the irradiation and cooling
// block, separator and irradiation lamp are shown, and the motor current rows are hidden; other
// profiles get the reverse. With no profile these visibilities stay as inflated.
if(pumpDatabase != null) {
    if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
        motorCurrentLabel.setText(getString(R.string.actual_motor_current)
                + " [" + output.outputString(0, Output.ValueType.CURRENT_DC, false, true) + "]");
        speedLabel.setText(getString(R.string.actual_motor_speed2)
                + " [" + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true) + "]");
        listSeparator.setVisibility(View.VISIBLE);
        irrCoolLayout.setVisibility(View.VISIBLE);
        irrUnderLimitLabel.setVisibility(View.VISIBLE);
        actualIrrUnderLimit.setVisibility(View.VISIBLE);
        motorCurrentLabel.setVisibility(View.GONE);
        actualMotorCurrent.setVisibility(View.GONE);
    } else {
        motorCurrentLabel.setText(getString(R.string.actual_motor_current)
                + " [" + output.outputString(0, Output.ValueType.CURRENT_DC, false, true) + "]");
        speedLabel.setText(getString(R.string.actual_motor_speed)
                + " [" + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
        irrCoolLayout.setVisibility(View.GONE);
        listSeparator.setVisibility(View.GONE);
        irrUnderLimitLabel.setVisibility(View.GONE);
        actualIrrUnderLimit.setVisibility(View.GONE);
        motorCurrentLabel.setVisibility(View.VISIBLE);
        actualMotorCurrent.setVisibility(View.VISIBLE);
    }
}

        // The pump-off lamp is set here so it is correct before the first broadcast.
        if (deviceSettings.isPumpOffFlag()) {
            settingPumpOff.setImageResource(R.drawable.led_red);
        } else {
            settingPumpOff.setImageResource(R.drawable.led_inactive);
        }

        // Demo 1 fills fixed sample values and lamps using the profile of the current pump number,
        // whose fields are read directly, so that profile must exist. A later "actualData"
        // broadcast with a non-zero pump number overwrites these values.
        if (Objects.requireNonNull(extras).getInt("pump_is_demo_pump", 0) == 1) {
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
            // TDH
            actualTdh.setText(output.outputString(40, Output.ValueType.LENGTH_HEAD, true, false));
            // Flow Rate
            actualFlow.setText(output.outputString(2.4, Output.ValueType.FLOW_RATE, true, false));
            // Power
            actualPower.setText(output.outputString(505.6, Output.ValueType.POWER, true, false));
            // Voltage
            actualVoltage.setText(output.outputString(64, Output.ValueType.VOLTAGE_DC, true, false));
            // Speed
            actualSpeed.setText(output.outputString(3290, Output.ValueType.ROTATIONAL_SPEED, true, false));
            // Current
            actualInputCurrent.setText(output.outputString(7.9, Output.ValueType.CURRENT_DC, true, false));
            // Motor Current
            actualMotorCurrent.setText(output.outputString(8.1, Output.ValueType.CURRENT_DC, true, false));
            // Pressure
            if (deviceSettings.isPressureWLMFlag()) {
                // With the WLM flag the sample 1.8 is formatted as WATER_LEVEL, otherwise as
                // PRESSURE.
                actualPressure.setText(output.outputString(1.8, Output.ValueType.WATER_LEVEL, true, false));
            } else {
                actualPressure.setText(output.outputString(1.8, Output.ValueType.PRESSURE, true, false));
            }
            // CableLoss
            actualCableLoss.setText(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false));
            // Temperatur
            actualPcbTemperature.setText(output.outputString(32, Output.ValueType.TEMPERATURE, true, false));
            // System  On green
            actualSystemOn.setImageResource(R.drawable.led_green);
            // Pump On green
            actualPumpOn.setImageResource(R.drawable.led_green);
            // Well Dry inactive
            actualWellDry.setImageResource(R.drawable.led_inactive);
            // Tank Full inactive
            actualTankFull.setImageResource(R.drawable.led_inactive);
            // Over Temperatur inactive
            actualOverTemperature.setImageResource(R.drawable.led_inactive);
            // Over Load inactive
            actualOverload.setImageResource(R.drawable.led_inactive);
        } else if (extras.getInt("pump_is_demo_pump", 0) == 2) {
            // Demo 2 writes pump number 118 into the settings object before the lookup, so the
            // title and any later broadcast handling here use that number. It also fills the
            // cooling, irradiation and irradiation-limit fields that demo 1 leaves alone.
            deviceSettings.setPumpNo(118);
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
            // TDH
            actualTdh.setText(output.outputString(71.1, Output.ValueType.LENGTH_HEAD, true, false));
            // Flow Rate
            actualFlow.setText(output.outputString(33.3, Output.ValueType.FLOW_RATE, true, false));
            // Power
            actualPower.setText(output.outputString(11220, Output.ValueType.POWER, true, false));
            // Voltage
            actualVoltage.setText(output.outputString(599, Output.ValueType.VOLTAGE_DC, true, false));
            // Speed
            actualSpeed.setText(output.outputString(49.5, Output.ValueType.PSK2_SPEED, true, false));
            // Current
            actualInputCurrent.setText(output.outputString(18.67, Output.ValueType.CURRENT_DC, true, false));
            // Motor Current
            actualMotorCurrent.setText(output.outputString(18.67, Output.ValueType.CURRENT_DC, true, false));
            // Pressure
            actualPressure.setText(output.outputString(7.2, Output.ValueType.PRESSURE, true, false));
            // CableLoss
            actualCableLoss.setText(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false));
            // PCB Temperatur
            actualPcbTemperature.setText(output.outputString(32, Output.ValueType.TEMPERATURE, true, false));
            // Cooling Temperatur
            actualCoolingTemperature.setText(output.outputString(48, Output.ValueType.TEMPERATURE, true, false));
            // Irradiation
            actualIrradiation.setText(output.outputString(856, Output.ValueType.WATTPERSQM, true, false));
            // System  On green
            actualSystemOn.setImageResource(R.drawable.led_green);
            // Pump On green
            actualPumpOn.setImageResource(R.drawable.led_green);
            // Well Dry inactive
            actualWellDry.setImageResource(R.drawable.led_inactive);
            // Tank Full inactive
            actualTankFull.setImageResource(R.drawable.led_inactive);
            // Over Temperatur inactive
            actualOverTemperature.setImageResource(R.drawable.led_inactive);
            // Over Load inactive
            actualOverload.setImageResource(R.drawable.led_inactive);
            // Irr under limit
            actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
        }
    }

    /**
     * Releases the two receivers registered in onCreate, so no broadcast reaches the views after
     * the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(connectStateReceiver);
        unregisterReceiver(actualDataReceiver);
    }
}
