package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This screen edits the PS2 pressure, level, water meter and binary output features. Values are
 * loaded from DeviceSettings and the launch extras, and saving is enabled only while the device is
 * online.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements
        TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "PumpFeaturesPS2";
    Bundle originalDeviceSettings = new Bundle();
    private int pressureMsg = 0;
    private Bundle extras;
    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;
    private Button saveButton;

    private Output output;

    private String[] combinationSource = null;
    /**
     * This holds a Global.source ordinal. It is overwritten only when a combined source is found
     * in the stored settings.
     */
    private int combinationSourceType = 3;

    private final View.OnClickListener CancelOnClickListener = view -> cancelSystem();
    /**
     * When the connection drops, the launch values are put back and every control is reloaded
     * before the online flag is written. An intent without extras makes requireNonNull throw. That
     * is caught below, so the online status is then not updated.
     */
    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    extras = originalExtras;
                    // This must run before setOnlineStatus so the flag is written into the
                    // restored extras.
                    loadControls();
                }
                PumpFeaturesPS2.this.setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    private View.OnClickListener rtRunClickListener =
            view -> showFragmentDialog(0);

    /**
     * The irradiation arrives as a double and is truncated toward zero, for example 812.7 becomes
     * 812.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                setIrradiationValue((int) intent.getExtras().getDouble("actualIrradiation"));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pump_features_ps2);

        extras = getIntent().getExtras();
        if (Objects.isNull(extras)) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // This copy is what the connection receiver restores when the device goes offline. It
        // needs extras to be non-null.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (Objects.isNull(deviceSettings)) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }

        if (Objects.isNull(deviceSettings.getDeviceSettingBundle()))
            BaseUtils.restartAppWhenDataIsNull(this);
        // This is a separate copy of the settings bundle taken at start, so later changes to the
        // live settings do not alter it.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onlineStatus");
        registerReceiver(connectStateReceiver, intentFilter);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        boolean settingsUseUsUnits = sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false);
        output = new Output(settingsUseUsUnits, true);

        TextView pumpName_tv = this.findViewById(R.id.title_tv);
        TextView pumpType_tv = this.findViewById(R.id.title_add_tv);
        pumpName_tv.setText(deviceSettings.getPumpName());

        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        // The label reads controller, a space, type, a hyphen and the pump. It is cleared when no
        // profile exists for the pump number.
        if (pumpDatabase != null)
            pumpType_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" +
                    pumpDatabase.getPump());
        else
            pumpType_tv.setText("");

        dummyText = this.findViewById(R.id.dummytext);

        combinationSource = new String[]{getString(R.string.feature_help_hint21),
                getString(R.string.feature_help_hint22),
                getString(R.string.feature_help_hint23)};

        pressure_checkbox = this.findViewById(R.id.pressure_checkbox);
        pressure_input_source_layout = this.findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = this.findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = this.findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = this.findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = this.findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = this.findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = this.findViewById(R.id.help_pressure_input_source_combine);

        level_checkbox = this.findViewById(R.id.level_checkbox);
        level_input_source_layout = this.findViewById(R.id.level_source_layout);
        level_input_source_1 = this.findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = this.findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = this.findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = this.findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = this.findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = this.findViewById(R.id.help_level_input_source_combine);

        water_meter_checkbox = this.findViewById(R.id.water_meter_checkbox);

        binary_output_line = this.findViewById(R.id.binary_output_line);
        binary_output_overview = this.findViewById(R.id.binary_output_overview);
        binary_output_arrow = this.findViewById(R.id.binary_output_arrow);

        LinearLayout binary_output_arrow_layout = this.findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);

        pump_speed_activate_checkbox = this.findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox = this.findViewById(R.id.sun_switch_activate_checkbox);
        sun_switch_stop_pump_checkbox = this.findViewById(R.id.sun_switch_stop_pump_checkbox);
        power_pack_activate_checkbox = this.findViewById(R.id.power_pack_activate_checkbox);
        source_low_activate_checkbox = this.findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = this.findViewById(R.id.tank_full_activate_checkbox);
        power_pack_activate_layout = this.findViewById(R.id.power_pack_activate_layout);
        sun_switch_stop_pump_layout = this.findViewById(R.id.sun_switch_stop_pump_layout);

        irrLimitEt = this.findViewById(R.id.irr_limit_et);
        ActIrr1Text = this.findViewById(R.id.Act_Irr_1_value);
        IrrLimitLabelLine1 = this.findViewById(R.id.IrrLimitLabelLine1);
        IrrLimitLabelLine2 = this.findViewById(R.id.IrrLimitLabelLine2);
        IrrLimitValueLine1 = this.findViewById(R.id.IrrLimitValueLine1);

        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // This must follow the saveButton lookup, because it enables or disables that button. It
        // may disable the button that was enabled just above.
        setOnlineStatus(extras.getBoolean("onlineStatus"));

        IntentFilter intentFilterActualData = new IntentFilter();
        intentFilterActualData.addAction("actualData");
        registerReceiver(actualDataReceiver, intentFilterActualData);

        // loadControls sets the visibility of the per-input pressure layouts, but onCreate never
        // looks those fields up. They have to be assigned before loadControls runs, or it throws a
        // NullPointerException, so these initiate calls must come first.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();

        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();

        initiateWaterMeterLayout();

        loadControls();

        checkFeatureList();
    }

    /**
     * This also runs from the connection receiver, to redisplay the launch values after the device
     * goes offline.
     */
    private void loadControls() {
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();

        loadBinaryOutputSettings();
    }

    /**
     * The flag is also written back into extras so later readers see the current state. Saving is
     * only possible while online.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    /**
     * An input counts as external when its pressure sensor flag is set and its WLM flag is not.
     * The combination is offered only when both inputs are external. The master checkbox is
     * clickable when at least one input is external.
     */
    private void loadControlByPressure() {
        boolean isPer1extern = false;
        boolean isPer2extern = false;
        boolean isCombineextern = false;
        boolean isPer1Ctrl = false;

        isPer1extern = deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag();
        pressure_input_source_1.setClickable(isPer1extern);

        isPer2extern = deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2();
        pressure_input_source_2.setClickable(isPer2extern);

        isCombineextern = isPer1extern && isPer2extern;
        pressure_input_source_combine.setClickable(isCombineextern);

        pressure_checkbox.setClickable(isPer1extern || isPer2extern || isCombineextern);

        // Pressure control by input is only restored when an input is available and the control
        // flag is set. Otherwise only the constant pressure block below can activate the section.
        if ((isPer1extern || isPer2extern || isCombineextern) && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // The stored value is used as an index into Global.source.values(). A negative or
                // too-large value is logged and skipped, leaving no source box checked from this
                // block.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                    case INPUT_1:
                        // If the stored source is INPUT_1 but input 1 is not external, nothing is
                        // checked and isPer1Ctrl stays false. INPUT_2 and the combinations behave
                        // the same way.
                        if (isPer1extern) {
                            isPer1Ctrl = true;
                            pressure_input_source_1.setChecked(true);
                            pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_2:
                        if (isPer2extern) {
                            isPer1Ctrl = true;
                            pressure_input_source_2.setChecked(true);
                            pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        if (isPer1extern && isPer2extern) {
                            isPer1Ctrl = true;
                            pressure_input_source_combine.setChecked(true);
                            // Remembers which combination is stored so getCombinationText can
                            // label the combined box.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)
                                    + getCombinationText());
                            pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
            // Unlike the control block above, this does not require the input to be external. A
            // box can be checked here even though it is disabled further down.
            try {
                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                    case INPUT_1:
                        pressure_input_source_1.setChecked(true);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        // Constant stop pressure shows the stop value row and its own hint. Plain
                        // constant pressure shows only its hint.
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        } else {
                            constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_2:
                        pressure_input_source_2.setChecked(true);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        } else {
                            constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        pressure_input_source_combine.setChecked(true);
                        // This block runs after the control block, so when both select a
                        // combination, the constant value source decides the combination text.
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)
                                + getCombinationText());
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        } else {
                            constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // a constant pressure setting always counts as active pressure control
            isPer1Ctrl = true;
        }

        // Each input listener is attached only after the checked state has been restored above, so
        // the first load does not fire it. When loadControls runs again from the connection
        // receiver, the listener from the first pass is still attached. A disabled input keeps any
        // listener it already had.
        if (isPer1extern) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);
            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setTextColor(Color.GRAY);
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }
        if (isPer2extern) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK);
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setTextColor(Color.GRAY);
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }
        if (isCombineextern) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK);
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setTextColor(Color.GRAY);
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }
        // pressureMsg is 0 when pressure control is active and 1 when no input is external. If
        // inputs exist but control is off, pressureMsg and the checkbox enabled state are left as
        // they were.
        if (isPer1Ctrl) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK);
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            // The checkbox stays enabled and unchecked when some input is external, so the user
            // can still switch pressure control on.
            if (!isPer1extern && !isPer2extern && !isCombineextern) {
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }
        // This is attached last for the same reason as the input listeners: restoring the checked
        // state on the first load must not trigger it.
        pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);
    }

    // PS2 controls
    private LinearLayout pressure_input_source_layout;

    private CheckBox pressure_checkbox;
    private CheckBox pressure_input_source_1;
    private ImageView help_pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private ImageView help_pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private ImageView help_pressure_input_source_combine;

    private CheckBox level_checkbox;
    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_1;
    private ImageView help_level_input_source_1;
    private CheckBox level_input_source_2;
    private ImageView help_level_input_source_2;
    private CheckBox level_input_source_combine;
    private ImageView help_level_input_source_combine;

    private CheckBox water_meter_checkbox;

    private LinearLayout binary_output_overview;
    private ImageView binary_output_arrow;
    private ImageView binary_output_line;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox power_pack_activate_checkbox;
    private LinearLayout power_pack_activate_layout;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox sun_switch_stop_pump_checkbox;
    private LinearLayout sun_switch_stop_pump_layout;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;

    private EditText irrLimitEt;
    private TextView ActIrr1Text;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout pressure_stop_value_l1_layout;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private LinearLayout pressure_control_delay_l3_layout;
    private LinearLayout pressure_l3_on_off_hint_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;

    /**
     * This is the snapshot of the launch extras. It is filled in onCreate and restored when the
     * connection is lost.
     */
    Bundle originalExtras = new Bundle();
    private EditText dummyText;
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
}
