package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.Objects;

/**
 * Settings screen for one pump installation. It loads values from the launch extras and
 * DeviceSettings, follows the online state through broadcasts, and saves or cancels from the two
 * buttons.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {
    private static final String TAG = "PumpInstallationSettingsPS2";

    private Bundle extras;
    /**
     * Snapshot of the launch extras, filled in onCreate. connectStateReceiver puts it back when
     * the pump goes offline.
     */
    Bundle originalExtras = new Bundle();
    /**
     * Snapshot of the device setting bundle at start. It stays empty if DeviceSettings held no
     * bundle.
     */
    Bundle originalDeviceSettings = new Bundle();
    private SharedPreferences settings;
    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;
    private Output output;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * True when the launching intent asked for a time sync (and the pump is not a demo). It makes
     * Cancel save instead.
     */
    private boolean mustSave = false;

    private EditText nameText;
    private Spinner controllerSpinner;
    private Spinner pumpSpinner;
    private LinearLayout batModeHighRunLayout;
    private CheckBox batModeCheckbox;
    private CheckBox batModeHighRunCheckbox;
    private CheckBox tankFullCheckbox;
    private LinearLayout stopFalseFlowLayout;
    private CheckBox stopFalseFlowCheckbox;
    private LinearLayout leasingModeLayout;
    private CheckBox leasingModeCheckbox;
    private TextView profileMeasureRange1;
    private TextView profileMeasureRange2;
    /**
     * Upper limits for the measuring range of input 1 and input 2. They stay 0.0 until onCreate
     * sets them from the device class and sensor flags.
     */
    private double maxPressureRangeInput1 = 0.0;
    private double maxPressureRangeInput2 = 0.0;
    private CheckBox sunswitchCheckbox;
    private TextView actualIrr1Tv;
    private EditText irrLimitEt;
    private LinearLayout irrLimitLabelLine1Ll;
    private LinearLayout irrLimitLabelLine2Ll;
    private LinearLayout irrLimitValueLine1Ll;
    private LinearLayout actIrr1ValueLl;
    private EditText sunSensorSerialNo;
    private LinearLayout tdhValueLine;
    private EditText tdhText;
    private TextView tdhUnit;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;
    private EditText cableLengthText;
    private TextView cableLengthUnit;
    private Spinner cableSizeSpinner;
    private CheckBox flowCheckbox;
    private EditText flowText;
    private TextView flowUnit;
    private CheckBox flowChangeCheckbox;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private LinearLayout flowValueSwapUnitLl;
    private CheckBox analogInput1Checkbox;
    private EditText analogInput1Text;
    private EditText analogInput1TextMin;
    private TextView analogInput1Unit;
    private TextView analogInput1UnitMin;
    private Spinner analogInput1Spinner;
    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput1LabelLineMin;
    private LinearLayout analogInput1ValueLineMin;
    private LinearLayout analogInput1OffsetLayoutLl;
    private EditText analogInput1OffsetValueEt;
    private TextView analogInput1OffsetUnitTv;
    private LinearLayout analogInput1OverrideTdhLl;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox analogInput1mAErrorActiveCb;
    private LinearLayout analogInput1mAErrorActiveLl;
    private CheckBox analogInput1CompensationCheckbox;
    private LinearLayout analogInput1FactorLabelLineLl;
    private LinearLayout analogInput1FactorLayoutLl;
    private EditText analogInput1FactorValueEt;
    private CheckBox analogInput2Checkbox;
    private EditText analogInput2Text;
    private EditText analogInput2TextMin;
    private TextView analogInput2Unit;
    private TextView analogInput2UnitMin;
    private Spinner analogInput2Spinner;
    private LinearLayout analogInput2SpinnerTitle;
    private LinearLayout analogInput2SpinnerLine;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2ValueLine;
    private LinearLayout analogInput2LabelLineMin;
    private LinearLayout analogInput2ValueLineMin;
    private LinearLayout analogInput2OffsetLayout;
    private EditText analogInput2OffsetValueEt;
    private TextView analogInput2OffsetUnitTv;
    private LinearLayout analogInput2OverrideTdhLl;
    private CheckBox overrideTdh2Cb;
    private CheckBox analogInput2mAErrorActiveCb;
    private LinearLayout analogInput2mAErrorActiveLl;
    private CheckBox analogInput2CompensationCheckbox;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2FactorLl;
    private EditText analogInput2FactorValueEt;
    private Spinner intervalSpinner;
    private CheckBox timeCheck;
    private TextView clockText;
    private LinearLayout resetButtonLl;
    private TextView resetButton;
    private TextView firmwareText;
    private TextView serialText;
    private TextView firmwareMpptText;
    private Button saveButton;
    private Button cancelButton;

    private AlertDialog.Builder builderUpdate;

    private final View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Clear all focus
            analogInput1TextMin.clearFocus();
            analogInput1Text.clearFocus();
            analogInput2TextMin.clearFocus();
            analogInput2Text.clearFocus();
            nameText.clearFocus();
            tdhText.clearFocus();
            cableLengthText.clearFocus();
            sunSensorSerialNo.clearFocus();
            irrLimitEt.clearFocus();
            flowText.clearFocus();
            analogInput1OffsetValueEt.clearFocus();
            analogInput1FactorValueEt.clearFocus();
            analogInput2OffsetValueEt.clearFocus();
            analogInput2FactorValueEt.clearFocus();
            saveButton.requestFocus();

            //Save Settings
            saveSettings();
        }
    };
    private final View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel saves instead when a time sync is pending (mustSave) and the pump is online.
            // When offline, it always cancels, even with mustSave set.
            if (mustSave && extras.getBoolean("onlineStatus")) {
                saveSettings();
            } else {
                cancelSystem();
            }
        }
    };

    /**
     * Reset goes through a confirmation first. Both the row and the label inside it open the same
     * prompt.
     */
    private final View.OnClickListener ResetClickListener = view -> askForReset();

    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // When the link reports offline, the edited extras are thrown away. The screen is
                // reloaded from the snapshot taken in onCreate, so offline changes are never kept.
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    extras = originalExtras;
                    loadControls();
                }
                // getExtras() is read again here. An intent with no extras throws at
                // requireNonNull above and is only logged below, so the status is left unchanged.
                setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException np) {
                Log.e(TAG, "Exception: " + np.getMessage(), np);
            }
        }
    };

    private final BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation arrives as a double and the int cast truncates toward zero, e.g.
            // 512.9 becomes 512. An intent without extras throws here, since nothing catches it.
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pump_installation_settings_ps2);

        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // The copy is taken before any later change to extras, such as the demo-pump overrides
        // below.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        originalDeviceSettings = new Bundle();
        // Copy only when present, so originalDeviceSettings is never built from a null bundle.
        if (deviceSettings.getDeviceSettingBundle() != null) {
            originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());
        }

        //Set the maximum pressure range
        if (deviceSettings.getDeviceClass() == 3
                || deviceSettings.getDeviceClass() == 4) {
            //Pressure range input 1
            if (deviceSettings.isPressureWLMFlag() || deviceSettings.isTempSensor1Flag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                maxPressureRangeInput1 = 6553.5;
            } else {
                maxPressureRangeInput1 = 655.3;
            }

            //Pressure range input 2
            if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isTempSensor2Flag() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                maxPressureRangeInput2 = 6553.5;
            } else {
                maxPressureRangeInput2 = 655.3;
            }
        } else {
            maxPressureRangeInput1 = 100;
            maxPressureRangeInput2 = 100;
        }

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this.getApplicationContext());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onlineStatus");
        // Listens for "onlineStatus" broadcasts, which can swap extras back to the snapshot at any
        // time while the screen is open.
        registerReceiver(connectStateReceiver, intentFilter);

        settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Units follow the stored settingsUseUsUnits preference, which defaults to metric when
        // unset.
        output = new Output(settings.getBoolean("settingsUseUsUnits", false), true);

        final TextView titleTv = this.findViewById(R.id.title_tv);
        final TextView titleAddTv = this.findViewById(R.id.title_add_tv);
        titleTv.setText(deviceSettings.getPumpName());
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            // The subtitle reads controller, then type-pump from the profile. With no profile for
            // this pump number it is left blank.
            titleAddTv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleAddTv.setText("");
        }
        nameText = this.findViewById(R.id.name_value);
        controllerSpinner = this.findViewById(R.id.controller_value);
        pumpSpinner = this.findViewById(R.id.pump_value);

        batModeHighRunLayout = this.findViewById(R.id.batModeHighRunLayout);
        batModeCheckbox = this.findViewById(R.id.batmode_checkbox);
        batModeHighRunCheckbox = this.findViewById(R.id.batmodeHighRun_checkbox);
        tankFullCheckbox = this.findViewById(R.id.tankfull_checkbox);

        stopFalseFlowLayout = this.findViewById(R.id.stopFalseFlowLayout);
        stopFalseFlowCheckbox = this.findViewById(R.id.stopFalseFlow_checkbox);

        leasingModeLayout = this.findViewById(R.id.leasingModeLayout);
        leasingModeCheckbox = this.findViewById(R.id.leasingModeCheckbox);

        profileMeasureRange1 = this.findViewById(R.id.profileMeasureRange1);
        profileMeasureRange2 = this.findViewById(R.id.profileMeasureRange2);

        sunswitchCheckbox = this.findViewById(R.id.sunswitch_check);
        irrLimitEt = this.findViewById(R.id.irr_limit_et);
        actualIrr1Tv = this.findViewById(R.id.Act_Irr_1_value);

        irrLimitLabelLine1Ll = this.findViewById(R.id.IrrLimitLabelLine1);
        actIrr1ValueLl = this.findViewById(R.id.Act_Irr_1_value_layout);

        irrLimitLabelLine2Ll = this.findViewById(R.id.IrrLimitLabelLine2);
        irrLimitValueLine1Ll = this.findViewById(R.id.IrrLimitValueLine1);

        sunSensorSerialNo = this.findViewById(R.id.sun_sensor_serial_no);
        Button sunSensorScanButton = findViewById(R.id.sun_sensor_scan_button);
        // The scan button is only enabled here. No click listener is set on it in onCreate.
        BaseUtils.enableButton(this, sunSensorScanButton);

        IntentFilter intentFilterActualData = new IntentFilter();
        intentFilterActualData.addAction("actualData");
        // Live data only updates the displayed irradiation value.
        registerReceiver(actualDataReceiver, intentFilterActualData);

        tdhValueLine = this.findViewById(R.id.TdhValueLine);
        tdhText = this.findViewById(R.id.tdh_value);
        tdhUnit = this.findViewById(R.id.tdh_unit);
        tdhTypeHintLine = this.findViewById(R.id.TdhTypeHintLine);
        tdhTypeHintText = this.findViewById(R.id.tdh_type_hint);
        cableLengthText = this.findViewById(R.id.cable_length_value);
        cableLengthUnit = this.findViewById(R.id.cable_length_unit);
        cableSizeSpinner = this.findViewById(R.id.cable_size_value);
        flowCheckbox = this.findViewById(R.id.flow_check);
        flowText = this.findViewById(R.id.pulse_value);
        flowUnit = this.findViewById(R.id.flow_unit);
        flowChangeCheckbox = this.findViewById(R.id.flow_unit_check);
        flowLabelLine = this.findViewById(R.id.flow_label_line);
        flowValueLine = this.findViewById(R.id.flow_value_line);
        flowValueSwapUnitLl = this.findViewById(R.id.flow_value_swap_unit);
        analogInput1Checkbox = this.findViewById(R.id.analog_input_1_checkbox);
        analogInput1Text = this.findViewById(R.id.analog_input_1_value);
        analogInput1TextMin = this.findViewById(R.id.analog_input_1_value_min);
        analogInput1Unit = this.findViewById(R.id.analog_input_1_unit);
        analogInput1UnitMin = this.findViewById(R.id.analog_input_1_unit_min);
        analogInput1Spinner = this.findViewById(R.id.analog_input_1_spinner);
        analogInput1SpinnerTitle = this.findViewById(R.id.analog_input_1_spinner_title);
        analogInput1SpinnerLine = this.findViewById(R.id.analog_input_1_spinner_line);
        analogInput1LabelLine = this.findViewById(R.id.analog_input_1_label_line);
        analogInput1ValueLine = this.findViewById(R.id.analog_input_1_detail_layout);
        analogInput1LabelLineMin = this.findViewById(R.id.analog_input_1_label_line_min);
        analogInput1ValueLineMin = this.findViewById(R.id.analog_input_1_detail_layout_min);

        analogInput1OffsetLayoutLl = this.findViewById(R.id.analog_input_1_offset_layout);
        analogInput1OffsetValueEt = this.findViewById(R.id.analog_input_1_offset_value);
        analogInput1OffsetUnitTv = this.findViewById(R.id.analog_input_1_offset_unit);

        analogInput1OverrideTdhLl = this.findViewById(R.id.analog_input_1_override_tdh);
        overrideTdh1Checkbox = this.findViewById(R.id.override_tdh_1_checkbox);

        analogInput1mAErrorActiveLl = this.findViewById(R.id.analog_input_1_ma_error_active_ll);
        analogInput1mAErrorActiveCb = this.findViewById(R.id.analog_input_1_ma_error_active_checkbox);

        analogInput1CompensationCheckbox = this.findViewById(R.id.compensation_input_1_checkbox);
        analogInput1FactorLabelLineLl = this.findViewById(R.id.analog_input_1_factor_label_line);
        analogInput1FactorLayoutLl = this.findViewById(R.id.analog_input_1_factor_layout);
        analogInput1FactorValueEt = this.findViewById(R.id.analog_input_1_factor_value);

        analogInput2Checkbox = this.findViewById(R.id.analog_input_2_checkbox);
        analogInput2Text = this.findViewById(R.id.analog_input_2_value);
        analogInput2TextMin = this.findViewById(R.id.analog_input_2_value_min);
        analogInput2Unit = this.findViewById(R.id.analog_input_2_unit);
        analogInput2UnitMin = this.findViewById(R.id.analog_input_2_unit_min);
        analogInput2Spinner = this.findViewById(R.id.analog_input_2_spinner);
        analogInput2SpinnerTitle = this.findViewById(R.id.analog_input_2_spinner_title);
        analogInput2SpinnerLine = this.findViewById(R.id.analog_input_2_spinner_line);
        analogInput2LabelLine = this.findViewById(R.id.analog_input_2_label_line);
        analogInput2ValueLine = this.findViewById(R.id.analog_input_2_detail_layout);
        analogInput2LabelLineMin = this.findViewById(R.id.analog_input_2_label_line_min);
        analogInput2ValueLineMin = this.findViewById(R.id.analog_input_2_detail_layout_min);

        analogInput2OffsetLayout = this.findViewById(R.id.analog_input_2_offset_layout);
        analogInput2OffsetValueEt = this.findViewById(R.id.analog_input_2_offset_value);
        analogInput2OffsetUnitTv = this.findViewById(R.id.analog_input_2_offset_unit);

        analogInput2OverrideTdhLl = this.findViewById(R.id.analog_input_2_override_tdh);
        overrideTdh2Cb = this.findViewById(R.id.override_tdh_2_checkbox);

        analogInput2mAErrorActiveLl = this.findViewById(R.id.analog_input_2_ma_error_active_ll);
        analogInput2mAErrorActiveCb = this.findViewById(R.id.analog_input_2_ma_error_active_checkbox);

        analogInput2CompensationCheckbox = this.findViewById(R.id.compensation_input_2_checkbox);
        analogInput2FactorLabelLl = this.findViewById(R.id.analog_input_2_factor_label_line);
        analogInput2FactorLl = this.findViewById(R.id.analog_input_2_factor_layout);
        analogInput2FactorValueEt = this.findViewById(R.id.analog_input_2_factor_value);

        intervalSpinner = this.findViewById(R.id.sample_rate_value);
        clockText = this.findViewById(R.id.time_value);
        timeCheck = this.findViewById(R.id.time_check);
        resetButtonLl = this.findViewById(R.id.reset_button_layout);
        resetButton = this.findViewById(R.id.reset_button);
        resetButtonLl.setOnClickListener(ResetClickListener);
        resetButton.setOnClickListener(ResetClickListener);

        firmwareText = this.findViewById(R.id.firmware_value);
        serialText = this.findViewById(R.id.serial_value);
        firmwareMpptText = this.findViewById(R.id.firmware_psk2_value);

        saveButton = this.findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        // Both buttons are enabled at start, and the demo-pump branch enables them again.
        BaseUtils.enableButton(this, saveButton);
        cancelButton = this.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        builderUpdate = new AlertDialog.Builder(this);

        //Hide the minimum measuring range when it is not needed
        if (!checkIfMinMeasuringRangeMustBeShown()) {
            analogInput1LabelLineMin.setVisibility(View.GONE);
            analogInput1ValueLineMin.setVisibility(View.GONE);
            analogInput2LabelLineMin.setVisibility(View.GONE);
            analogInput2ValueLineMin.setVisibility(View.GONE);
        }

        // The demo-pump case (the value 3) forces timeDifference to 1, turns time sync off and
        // clears mustSave, so Cancel just cancels. These writes come after originalExtras was
        // copied, so going offline later drops them again.
        if (extras.getInt("pump_is_demo_pump", 0) == 3) {
            extras.putInt("timeDifference", 1);
            extras.putBoolean("synchronizeTime", false);
            mustSave = false;
            BaseUtils.enableButton(this, cancelButton);
            BaseUtils.enableButton(this, saveButton);
        } else if (extras.getBoolean("synchronizeTime")) {
            mustSave = true;
        }

        // Online status is applied before loadControls, so the controls are filled after the
        // online state is set.
        setOnlineStatus(extras.getBoolean("onlineStatus"));
        // Looked up again just before loadControls, from the current pump number.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        loadControls();

        // The immediate scroll can run before the layout is measured. The posted fullScroll
        // repeats it after layout, so the form opens at the top.
        nameText.requestFocus();
        ScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.smoothScrollTo(0, 0);
        findViewById(R.id.scroll_view).post(() -> {
            ScrollView sv = findViewById(R.id.scroll_view);
            sv.fullScroll(View.FOCUS_UP);
        });
    }
}
