package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for PSK2A pump feature settings kept in deviceSettings. The choice of level input source
 * here also decides which input pressure control 1 may still use.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;
    private Output output;
    private DeviceSettings deviceSettings;

    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private TextView level_limit_l1_1_unit;
    private TextView level_limit_l1_2_unit;
    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private TextView level_limit_l2_1_unit;
    private TextView level_limit_l2_2_unit;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private TextView level_limit_l3_1_unit;
    private TextView level_limit_l3_2_unit;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;
    private EditText pressure_Ki_value_l1;
    private EditText pressure_Ki_value_l2;
    private EditText pressure_Ki_value_l3;
    private EditText flow_Ki_value_l1;
    private EditText flow_Ki_value_l2;

    private String[] combinationSource = null;
    private int combinationSourceType = 3;

    // Pressure/Flow Settings
    View.OnFocusChangeListener setPidKiValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == pressure_Ki_value_l1.getId()) {
                // An empty field is set to 1.0 before parsing, so an empty entry does not make
                // parseFloat throw. Non-numeric text still throws NumberFormatException, which is
                // not caught here. This runs on both gaining and losing focus.
                if (pressure_Ki_value_l1.getText().length() <= 0) {
                    pressure_Ki_value_l1.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l1.getText().toString()));
            } else if (id == pressure_Ki_value_l2.getId()) {
                if (pressure_Ki_value_l2.getText().length() <= 0) {
                    pressure_Ki_value_l2.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l2.getText().toString()));
            } else if (id == pressure_Ki_value_l3.getId()) {
                if (pressure_Ki_value_l3.getText().length() <= 0) {
                    pressure_Ki_value_l3.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l3.getText().toString()));
            } else if (id == flow_Ki_value_l1.getId()) {
                if (flow_Ki_value_l1.getText().length() <= 0) {
                    flow_Ki_value_l1.setText("1.0");
                }
                // The flow fields write through setPidKpValue, while the pressure fields above use
                // setPidKiValue.
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Ki_value_l1.getText().toString()));
            } else if (id == flow_Ki_value_l2.getId()) {
                if (flow_Ki_value_l2.getText().length() <= 0) {
                    flow_Ki_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Ki_value_l2.getText().toString()));
            }
        }
    };
    // Pressure/Flow Settings

    // Level Settings
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // Only taps by the user get through; a setChecked call from code leaves the button
            // unpressed, so resets done below do not run this handler again.
            if (!buttonView.isPressed()) {
                return;
            }

            final int id = buttonView.getId();

            // A single input and a combined source are mutually exclusive, so picking input 1 or 2
            // clears the combination.
            if (id == R.id.level_input_source_1 ||
                    id == R.id.level_input_source_2) {
                if (level_input_source_combine.isChecked()) {
                    resetLevelControl(R.id.level_input_source_combine);
                }
            } else if (id == R.id.level_input_source_combine) {
                // A combined source replaces the single inputs. If pressure control 1 used an
                // input that is cleared here, it falls back to NO_SOURCE and its input control
                // flag is turned off.
                if (level_input_source_1.isChecked()) {
                    resetLevelControl(R.id.level_input_source_1);
                    if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }
                }
                if (level_input_source_2.isChecked()) {
                    resetLevelControl(R.id.level_input_source_2);
                    if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }
                }
            }

            if (isChecked) {
                if (id == R.id.level_input_source_combine) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    // The list index decides the combination: 1 gives INPUT_2_MINUS_1, 2 gives
                    // INPUT_1_PLUS_2, and 0 or any other index gives INPUT_1_MINUS_2.
                    // combinationSource must list its entries in that order.
                    builder.setItems(combinationSource, (dialog, which) -> {
                        switch (which) {
                            case 1:
                                combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                levelControlTypeSelection(id);
                                break;
                            case 2:
                                combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                levelControlTypeSelection(id);
                                break;
                            default:
                                combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                levelControlTypeSelection(id);
                                break;
                        }
                    });

                    // The user has to pick an entry, so the combine box never stays checked
                    // without a chosen combination.
                    builder.setCancelable(false);
                    builder.show();

                } else {
                    // Level Input Control Type Selection
                   levelControlTypeSelection(id);
                }

            } else {
                // Unchecking any source box resets its level control.
                resetLevelControl(id);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener levelCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The source choices are shown only while the level function is enabled.
            if (isChecked) {
                level_input_source_layout.setVisibility(LinearLayout.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(LinearLayout.GONE);

                // The first WLM flag ties the level function to input 1 and the second to input 2.
                // When the level function is turned off, pressure control 1 is detached from that
                // input and from every combined source. Sources using only the other input are
                // kept. Only the first matching flag is handled.
                if (deviceSettings.isPressureWLMFlag()) {
                    // values()[ordinal] throws ArrayIndexOutOfBoundsException if the stored source
                    // is not a valid Global.source ordinal.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                } else if (deviceSettings.isPressureWLMFlag2()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The limit is handled only when the field loses focus, after editing is done.
            if (!hasFocus) {
                int id = v.getId();

                try {
                    if (id == level_limit_l1_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l2_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit, level_limit_l2_2_unit);
                    } else if (id == level_limit_l3_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    if (id == level_limit_l1_1_value.getId()) {
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    }

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();

                try {
                    if (id == level_limit_l1_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l2_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l3_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    }
                } catch (Exception e) {
                    if (id == level_limit_l1_2_value.getId()) {
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l2_2_value.getId()) {
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l3_2_value.getId()) {
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    }

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    // Level Settings
}
