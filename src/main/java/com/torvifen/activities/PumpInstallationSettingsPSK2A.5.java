package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.Objects;

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private EditText nameText;
    private Spinner controllerSpinner;
    private Spinner pumpSpinner;
    private LinearLayout motorCharLabelLl;
    private LinearLayout motorCharLl;
    private Spinner motorCharSpinner;
    private LinearLayout pumpTypeLabelLl;
    private LinearLayout pumpTypeLl;
    private Spinner pumpTypeSpinner;
    private CheckBox tankFullCheckbox;
    private LinearLayout stopFalseFlowLayout;
    private CheckBox stopFalseFlowCheckbox;
    private LinearLayout leasingModeLayout;
    private CheckBox leasingModeCheckbox;
    private CheckBox sunswitchCheckbox;
    private EditText irrLimitEt;
    private TextView ActIrr1Text;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout ActualIrr1valueLl;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private EditText sunSensorSerialEt;
    private LinearLayout tdhValueLine;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private LinearLayout flowValueChangeUnit;
    private CheckBox flowCheckbox;
    private EditText flowText;
    private CheckBox flowChangeCheckbox;
    private TextView tdhUnit;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;
    private EditText cableLengthText;
    private TextView cableLengthUnit;
    private Spinner cableSizeSpinner;
    private TextView flowUnit;
    private EditText tdhText;
    private CheckBox analogInput1Checkbox;
    private CheckBox analogInput2Checkbox;
    private EditText analogInput1Text;
    private EditText analogInput2Text;
    private Spinner intervalSpinner;
    private TextView clockText;
    private CheckBox timeCheck;
    private LinearLayout resetButtonLl;
    private TextView resetButton;
    private TextView firmwareText;
    private TextView serialText;
    private TextView firmwarePsk2Text;
    private Button saveButton;
    private Button cancelButton;
    private TextView analogInput1Unit;
    private TextView analogInput2Unit;
    private Spinner analogInput1Spinner;
    private Spinner analogInput2Spinner;
    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput2SpinnerTitle;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput2SpinnerLine;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput2ValueLine;

    private EditText analogInput1_offset_value;
    private LinearLayout analogInput1_offset_layout;
    private LinearLayout analogInput2OffsetLl;
    private EditText analogInput2OffsetValueEt;
    private TextView analogInput1_offset_unit;
    private TextView analogInput2OffsetUnitTv;
    private LinearLayout analogInput1OverrideTdhLl;
    private LinearLayout analogInput2OverrideTdhLl;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Checkbox;
    private CheckBox analogInput1CompensationCheckbox;
    private CheckBox analogInput2CompensationCheckbox;
    private LinearLayout analogInput1FactorLl;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput1FactorLabelLl;
    private LinearLayout analogInput2FactorLabelLl;
    private EditText analogInput1FactorValueEt;
    private EditText analogInput2FactorValueEt;

    Bundle originalDeviceSettings = new Bundle();
    Bundle originalExtras = new Bundle();
    private Bundle extras;
    private DeviceSettings deviceSettings;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private Output output;
    private PumpDatabase pumpDatabase;

    private boolean mustSave = false;
    private double maxPressureRangeInput1 = 0f;
    private double maxPressureRangeInput2 = 0f;

    //**********************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pump_installation_settings_psk2a);

        this.extras = getIntent().getExtras();
        if (this.extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Snapshot of the incoming extras, taken before setOnlineStatus and the demo branch below
        // write into extras. putAll copies the entries, not the objects they refer to.
        originalExtras.putAll(extras);

        this.deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        Bundle devBundle = deviceSettings.getDeviceSettingBundle();
        if (devBundle == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Snapshot of the device settings as loaded; it stays empty when the device has no
        // settings bundle.
        originalDeviceSettings = new Bundle();
        Bundle tmpB = deviceSettings.getDeviceSettingBundle();
        if (tmpB != null) {
            originalDeviceSettings.putAll(tmpB);
        }

        int deviceClass = deviceSettings.getDeviceClass();
        // Device classes 3 and 4 take each input's limit from that input's own WLM flag, so input
        // 1 may allow 6553.5 while input 2 allows 655.3; every other class allows 100.0 on both.
        if (deviceClass != 3 && deviceClass != 4) {
            maxPressureRangeInput1 = 100.0;
            maxPressureRangeInput2 = 100.0;
        } else {
            if (deviceSettings.isPressureWLMFlag()) {
                maxPressureRangeInput1 = 6553.5;
            } else {
                maxPressureRangeInput1 = 655.3;
            }
            if (deviceSettings.isPressureWLMFlag2()) {
                maxPressureRangeInput2 = 6553.5;
            } else {
                maxPressureRangeInput2 = 655.3;
            }
        }

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        IntentFilter mainIntentFilter = new IntentFilter();
        mainIntentFilter.addAction("onlineStatus");
        // Keeps the save button and name field in step with later connection changes, not only
        // with the status passed in the extras.
        registerReceiver(connectStateReceiver, mainIntentFilter);

        final SharedPreferences preferences = getSharedPreferences("settings", 0);
        // Units default to metric unless the user has chosen US units.
        output = new Output(preferences.getBoolean("settingsUseUsUnits", false), true);

        TextView headingText = findViewById(R.id.title_tv);
        TextView pumpNameText = findViewById(R.id.title_add_tv);
        headingText.setText(deviceSettings.getPumpName());

        // With no profile for this pump number the subtitle is left blank.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            pumpNameText.setText(pumpDatabase.getPumpController()
                    + " " + pumpDatabase.getPumpType()
                    + "-" + pumpDatabase.getPump());
        } else {
            pumpNameText.setText("");
        }

        this.nameText = findViewById(R.id.name_value);

        this.controllerSpinner = findViewById(R.id.controller_value);
        this.pumpSpinner = findViewById(R.id.pump_value);

        this.motorCharLabelLl = findViewById(R.id.motorcharlabellayout);
        this.motorCharLl = findViewById(R.id.motorcharlayout);
        this.motorCharSpinner = findViewById(R.id.motorcharspinner);

        this.pumpTypeLabelLl = findViewById(R.id.pumpTypelabellayout);
        this.pumpTypeLl = findViewById(R.id.pumpTypelayout);
        this.pumpTypeSpinner = findViewById(R.id.pumpTypespinner);
        this.tankFullCheckbox = findViewById(R.id.tankfull_checkbox);
        this.stopFalseFlowLayout = findViewById(R.id.stopFalseFlowLayout);
        this.stopFalseFlowCheckbox = findViewById(R.id.stopFalseFlow_checkbox);

        this.leasingModeLayout = findViewById(R.id.leasingModeLayout);
        this.leasingModeCheckbox = findViewById(R.id.leasingModeCheckbox);

        this.sunswitchCheckbox = findViewById(R.id.sunswitch_check);
        this.irrLimitEt = findViewById(R.id.irr_limit_et);
        this.ActIrr1Text = findViewById(R.id.Act_Irr_1_value);
        this.IrrLimitLabelLine1 = findViewById(R.id.IrrLimitLabelLine1);
        this.ActualIrr1valueLl = findViewById(R.id.Act_Irr_1_value_layout);
        this.IrrLimitLabelLine2 = findViewById(R.id.IrrLimitLabelLine2);
        this.IrrLimitValueLine1 = findViewById(R.id.IrrLimitValueLine1);
        this.sunSensorSerialEt = findViewById(R.id.sun_sensor_serial_no);
        BaseUtils.enableButton(this, (Button) findViewById(R.id.sun_sensor_scan_button)); // enabled

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("actualData");
        // Live irradiation updates arrive on the "actualData" action and fill the
        // actual-irradiation field.
        registerReceiver(actualDataReceiver, intentFilter);

        this.tdhValueLine = findViewById(R.id.TdhValueLine);
        this.tdhText = findViewById(R.id.tdh_value);
        this.tdhUnit = findViewById(R.id.tdh_unit);

        this.tdhTypeHintLine = findViewById(R.id.TdhTypeHintLine);
        this.tdhTypeHintText = findViewById(R.id.tdh_type_hint);

        this.cableLengthText = findViewById(R.id.cable_length_value);
        this.cableLengthUnit = findViewById(R.id.cable_length_unit);
        this.cableSizeSpinner = findViewById(R.id.cable_size_value);
        this.flowCheckbox = findViewById(R.id.flow_check);
        this.flowText = findViewById(R.id.pulse_value);
        this.flowUnit = findViewById(R.id.flow_unit);
        this.flowChangeCheckbox = findViewById(R.id.flow_unit_check);
        this.flowLabelLine = findViewById(R.id.flow_label_line);
        this.flowValueLine = findViewById(R.id.flow_value_line);
        this.flowValueChangeUnit = findViewById(R.id.flow_value_swap_unit);
        this.analogInput1Checkbox = findViewById(R.id.analog_input_1_checkbox);
        this.analogInput1Text = findViewById(R.id.analog_input_1_value);
        this.analogInput1Unit = findViewById(R.id.analog_input_1_unit);
        this.analogInput1Spinner = findViewById(R.id.analog_input_1_spinner);
        this.analogInput1SpinnerTitle = findViewById(R.id.analog_input_1_spinner_title);
        this.analogInput1SpinnerLine = findViewById(R.id.analog_input_1_spinner_line);
        this.analogInput1LabelLine = findViewById(R.id.analog_input_1_label_line);
        this.analogInput1ValueLine = findViewById(R.id.analog_input_1_detail_layout);

        this.analogInput1_offset_layout = findViewById(R.id.analog_input_1_offset_layout);
        this.analogInput1_offset_value = findViewById(R.id.analog_input_1_offset_value);
        this.analogInput1_offset_unit = findViewById(R.id.analog_input_1_offset_unit);

        this.analogInput1OverrideTdhLl = findViewById(R.id.analog_input_1_override_tdh);
        this.overrideTdh1Checkbox = findViewById(R.id.override_tdh_1_checkbox);

        this.analogInput1CompensationCheckbox = findViewById(R.id.compensation_input_1_checkbox);
        this.analogInput1FactorLabelLl = findViewById(R.id.analog_input_1_factor_label_line);
        this.analogInput1FactorLl = findViewById(R.id.analog_input_1_factor_layout);
        this.analogInput1FactorValueEt = findViewById(R.id.analog_input_1_factor_value);

        this.analogInput2Checkbox = findViewById(R.id.analog_input_2_checkbox);
        this.analogInput2Text = findViewById(R.id.analog_input_2_value);
        this.analogInput2Unit = findViewById(R.id.analog_input_2_unit);
        this.analogInput2Spinner = findViewById(R.id.analog_input_2_spinner);
        this.analogInput2SpinnerTitle = findViewById(R.id.analog_input_2_spinner_title);
        this.analogInput2SpinnerLine = findViewById(R.id.analog_input_2_spinner_line);
        this.analogInput2LabelLine = findViewById(R.id.analog_input_2_label_line);
        this.analogInput2ValueLine = findViewById(R.id.analog_input_2_detail_layout);

        this.analogInput2OffsetLl = findViewById(R.id.analog_input_2_offset_layout);
        this.analogInput2OffsetValueEt = findViewById(R.id.analog_input_2_offset_value);
        this.analogInput2OffsetUnitTv = findViewById(R.id.analog_input_2_offset_unit);

        this.analogInput2OverrideTdhLl = findViewById(R.id.analog_input_2_override_tdh);
        this.overrideTdh2Checkbox = findViewById(R.id.override_tdh_2_checkbox);

        this.analogInput2CompensationCheckbox = findViewById(R.id.compensation_input_2_checkbox);
        this.analogInput2FactorLabelLl = findViewById(R.id.analog_input_2_factor_label_line);
        this.analogInput2FactorLl = findViewById(R.id.analog_input_2_factor_layout);
        this.analogInput2FactorValueEt = findViewById(R.id.analog_input_2_factor_value);

        this.intervalSpinner = findViewById(R.id.sample_rate_value);
        this.clockText = findViewById(R.id.time_value);
        this.timeCheck = findViewById(R.id.time_check);
        // reset button
        this.resetButtonLl = findViewById(R.id.reset_button_layout);
        this.resetButton = findViewById(R.id.reset_button);
        this.resetButtonLl.setOnClickListener(resetClickListener);
        this.resetButton.setOnClickListener(resetClickListener);
        //firmware
        this.firmwareText = findViewById(R.id.firmware_value);
        this.serialText = findViewById(R.id.serial_value);
        this.firmwarePsk2Text = findViewById(R.id.firmware_psk2_value);

        this.saveButton = findViewById(R.id.save_button);
        this.saveButton.setOnClickListener(saveClickListener);
        BaseUtils.enableButton(this, this.saveButton); // enabled

        this.cancelButton = findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton); // enabled

        // Must run after every view above has been found, since it enables and disables them, and
        // before the demo branch, which enables the save button again even when offline.
        setOnlineStatus(extras.getBoolean("onlineStatus"));

        // A pump_is_demo_pump value of 4 forces a time difference of 1 with no time sync and no
        // forced save, and leaves save and cancel enabled whatever the online status.
        if (extras.getInt("pump_is_demo_pump", 0) == 4) {
            extras.putInt("timeDifference", 1);
            extras.putBoolean("synchronizeTime", false);
            mustSave = false;
            BaseUtils.enableButton(this, cancelButton); // enabled
            BaseUtils.enableButton(this, saveButton); // enabled
        } else if (extras.getBoolean("synchronizeTime")) {
            // A requested time sync marks the settings as needing a save.
            mustSave = true;
        }

        // Read again before loading the controls; loadController may replace it once more for a
        // non-zero pump number.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // Must come after the extras edits above, because loadTimeSync reads timeDifference and
        // synchronizeTime from extras, and after pumpDatabase is set.
        loadControls();

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // The first scroll acts at once; the posted full scroll runs after layout, when the final
        // content height is known, so the page still opens at the top.
        scrollView.smoothScrollTo(0, 0);
        // Move the scroll view to top after UI is updated.
        findViewById(R.id.scroll_view).post(() -> ((ScrollView) findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_UP));
        // Gives the name field the initial focus, which also registers its focus listener's start
        // state.
        nameText.requestFocus();

    }

    /**
     * The same handler serves the reset layout and the reset text, so a tap on either asks for
     * confirmation.
     */
    private final View.OnClickListener resetClickListener = view -> askForReset();

    private void loadControls() {
        loadName(deviceSettings.getPumpName());
        loadController(deviceSettings.getPumpNo());
        loadPumps(deviceSettings.getPumpNo(), false);
        loadMotorChar(deviceSettings.getMotorCharacteristicType());
        loadPumpType(deviceSettings.isSurfacePumpFlag());
        loadTankFull(deviceSettings.isTankFullDelayFlag());
        loadStopFalseFlowPrevention(deviceSettings.isStopFalseFlowPreventionFlag());
        loadIrradiation(deviceSettings.getSunswitchSettings(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunSensorSerialId());
        // The cast drops any fraction, so a head of 12.7 is shown as 12; the flow meter range
        // below is cut the same way.
        loadLift((int) deviceSettings.getTDHValue());
        loadCableLength(deviceSettings.getCableLengthValue());
        loadCableSize(deviceSettings.getCableSizeValue());
        loadFlow(deviceSettings.isFlowMeterFlag(), (int) deviceSettings.getFlowMeterRange(), deviceSettings.isFlowMeterSwapUnitFlag());

        loadAnalogInput1(deviceSettings.isPressureSensorFlag()
                , deviceSettings.getDMAnalogInput1Range()
                , deviceSettings.isPressureTDHOverrideFlag()
                , deviceSettings.isPressureWLMFlag()
                , deviceSettings.getDMAnalogInput1Offset());
        loadAnalogInput2(deviceSettings.isPressureSensor2Flag()
                , deviceSettings.getDMAnalogInput2Range()
                , deviceSettings.isPressureTDHOverrideFlag2()
                , deviceSettings.isPressureWLMFlag2()
                , deviceSettings.getDMAnalogInput2Offset());
        loadRate(deviceSettings.getSampleRateValue());
        loadTimeSync(extras.getInt("timeDifference"), extras.getBoolean("synchronizeTime"));

        loadInfo(deviceSettings.getDMSoftwareVersion(), "" + deviceSettings.getPumpId() + "", deviceSettings.getPumpSoftwareVersion());
        loadLeasingModeEnabled(deviceSettings.isLeasingModeEnabled(), deviceSettings.getLeasingModeValue());
    }


    /**
     * Only the save button, the name field and the reset text follow the online status; the other
     * inputs stay enabled either way. The status is also written back into extras.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus) {
            BaseUtils.enableButton(this, saveButton); // enabled
        } else {
            BaseUtils.disableButton(this, saveButton); // disabled
        }

        this.nameText.setEnabled(onlineStatus);

        this.controllerSpinner.setEnabled(true);
        this.pumpSpinner.setEnabled(true);

        this.tdhText.setEnabled(true);
        this.cableLengthText.setEnabled(true);
        this.cableSizeSpinner.setEnabled(true);

        this.irrLimitEt.setEnabled(true);
        this.flowCheckbox.setEnabled(true);
        this.flowText.setEnabled(true);
        this.flowChangeCheckbox.setEnabled(true);

        this.analogInput1Checkbox.setEnabled(true);
        this.analogInput2Checkbox.setEnabled(true);
        this.analogInput1Text.setEnabled(true);
        this.analogInput2Text.setEnabled(true);
        this.intervalSpinner.setEnabled(true);
        this.timeCheck.setEnabled(true);
        // The reset text follows the online status while its surrounding layout stays clickable;
        // both carry the same listener.
        this.resetButton.setClickable(onlineStatus);
        this.resetButtonLl.setClickable(true);

        // Going offline clears the pending save and keeps cancel usable, so the screen can still
        // be left.
        if (!onlineStatus) {
            BaseUtils.enableButton(this, cancelButton); // enabled
            mustSave = false;
        }
    }

    private void setIrradiationValue(int curIrradiation) {
        // The leading space keeps the value apart from the label beside it.
        this.ActIrr1Text.setText(" " + curIrradiation);
    }

    private void loadName(final String pumpName) {
        this.nameText.setText(pumpName);
        nameText.setOnFocusChangeListener(nameOnFocusChangeListener);
    }

    private void loadController(final Integer pumpNo) {
        ArrayList<String> tmpPumpControllerList = new ArrayList<>();
        int size = PumpDatabases.getPumpNumbers().size();
        String[] pumpControllerArray = PumpDatabases.getPumpControllers().toArray(new String[size]);
        String[] pumpStateArray = PumpDatabases.getPumpStates().toArray(new String[size]);
        // These three arrays are read by the same index i, so each list must have one entry per
        // pump in the same order; all three are sized from the pump number count.
        String[] deviceClassArray = PumpDatabases.getDeviceClass().toArray(new String[size]);

        for (int i = 0; i < pumpControllerArray.length; i++) {
            // A controller name is added only once, even when several pumps share it.
            if (!tmpPumpControllerList.contains(pumpControllerArray[i])
                    && (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(pumpStateArray[i]), 11) - 11], false)
                    || pumpStateArray[i].equalsIgnoreCase("0") || pumpStateArray[i].equalsIgnoreCase("1") || pumpStateArray[i].equalsIgnoreCase("2") || pumpStateArray[i].equalsIgnoreCase("3"))) {
                // List entries of class "3" are offered only to a device of class 3, class "2"
                // only to class 4, and classes "0" and "1" only to class 2, so each device sees
                // only the controllers of its own family.
                if (deviceClassArray[i].equals("3")) {
                    if (deviceSettings.getDeviceClass() == 3) {
                        // a demo pump does not offer the PSk2-5 controller
                        if (extras.getInt("pump_is_demo_pump", 0) != 4 || !"PSk2-5".equals(pumpControllerArray[i])) {
                            tmpPumpControllerList.add(pumpControllerArray[i]);
                        }
                    }
                }
                if (deviceClassArray[i].equals("2")) {
                    if (deviceSettings.getDeviceClass() == 4) {
                        tmpPumpControllerList.add(pumpControllerArray[i]);
                    }
                }
                if (deviceClassArray[i].equals("0") || deviceClassArray[i].equals("1")) {
                    if (deviceSettings.getDeviceClass() == 2) {
                        tmpPumpControllerList.add(pumpControllerArray[i]);
                    }
                }
            }
        }

        ArrayAdapter<String> adapterPumpController = new ArrayAdapter<>(this, R.layout.spinner_item_style, tmpPumpControllerList);
        adapterPumpController.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.controllerSpinner.setAdapter(adapterPumpController);
        this.controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());
        String pumpController;
        // Pump number 0 means no stored pump, so nothing is preselected; the hint appears only
        // when the extras flag the settings as corrupt.
        if (pumpNo != 0) {
            pumpDatabase = PumpDatabases.getProfile(pumpNo);
            if (pumpDatabase != null) {
                pumpController = pumpDatabase.getPumpController();
                // A demo pump's list never holds "PSk2-5", so a stored "PSk2-5" is shown as
                // "PSk2-15" to give the spinner an entry it can select.
                if (extras.getInt("pump_is_demo_pump", 0) == 4) {
                    if ("PSk2-5".equals(pumpController)) {
                        pumpController = "PSk2-15";
                    }
                }
            } else {
                pumpController = "";
            }
            // A controller that is missing from the filtered list returns -1 from getPosition, and
            // the user is warned before saving.
            int index = adapterPumpController.getPosition(pumpController);
            if (index == -1) showSavingWarning();
            this.controllerSpinner.setSelection(index);
            this.controllerSpinner.setVerticalScrollBarEnabled(true);
        } else if (extras.getBoolean("pump_settings_corrupt")) {
            showSavingSettingsHint();
        }
    }

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // requireNonNull throws if a broadcast arrives without extras. The cast cuts the value
            // toward zero, so 812.9 is shown as 812.
            double irr = Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation");
            setIrradiationValue((int) irr);
        }
    };
}
