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

public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;

    private Output output;

    private String[] combinationSource = null;
    /**
     * Holds a Global.source ordinal, which the combination dialog overwrites before it is applied.
     */
    private int combinationSourceType = 3;

    private DeviceSettings deviceSettings;
    private EditText pressure_Ki_value_l1;
    private EditText pressure_Ki_value_l2;
    private EditText pressure_Ki_value_l3;
    private EditText flow_Ki_value_l1;
    private EditText flow_Ki_value_l2;

    //level input checkbox and others
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private LinearLayout level_input_source_layout;
    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;
    private TextView level_limit_l1_1_unit;
    private TextView level_limit_l1_2_unit;
    private TextView level_limit_l2_1_unit;
    private TextView level_limit_l2_2_unit;
    private TextView level_limit_l3_1_unit;
    private TextView level_limit_l3_2_unit;



    /**
     * This runs on both gaining and losing focus. An empty field is filled with "1.0" first, so
     * parsing never sees an empty string.
     */
    View.OnFocusChangeListener setPidKiValueOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            int id = v.getId();

            // All three pressure fields write the same single setting, so the field edited last
            // wins.
            if( id == pressure_Ki_value_l1.getId() ) {
                if( pressure_Ki_value_l1.getText().length() <= 0 )
                    pressure_Ki_value_l1.setText("1.0");
                deviceSettings.setPidKiValue( Float.parseFloat( pressure_Ki_value_l1.getText().toString() ) );
            }

            else if( id == pressure_Ki_value_l2.getId() ){
                if( pressure_Ki_value_l2.getText().length() <= 0 )
                    pressure_Ki_value_l2.setText("1.0");
                deviceSettings.setPidKiValue( Float.parseFloat( pressure_Ki_value_l2.getText().toString() ) );
            }

            else if( id == pressure_Ki_value_l3.getId() ){
                if( pressure_Ki_value_l3.getText().length() <= 0 )
                    pressure_Ki_value_l3.setText("1.0");
                deviceSettings.setPidKiValue( Float.parseFloat( pressure_Ki_value_l3.getText().toString() ) );
            }

            else if( id == flow_Ki_value_l1.getId() ){
                if( flow_Ki_value_l1.getText().length() <= 0 )
                    flow_Ki_value_l1.setText("1.0");
                deviceSettings.setPidKpValue( Float.parseFloat( flow_Ki_value_l1.getText().toString() ) );
            }

            else if( id == flow_Ki_value_l2.getId() ){
                if( flow_Ki_value_l2.getText().length() <= 0 )
                    flow_Ki_value_l2.setText("1.0");
                deviceSettings.setPidKpValue( Float.parseFloat( flow_Ki_value_l2.getText().toString() ) );
            }
        }
    };


    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Only a user touch gets past this check. Calls to setChecked from code leave the
            // button unpressed, so restoring box states never reruns the logic below.
            if (!buttonView.isPressed())
                return;

            int id = buttonView.getId();
            switch ( id ) {
                // Input 1 and the combined source are mutually exclusive, so picking input 1
                // clears the combined selection.
                case R.id.level_input_source_1:
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                // Same rule for input 2: it cannot stay selected together with the combined
                // source.
                case R.id.level_input_source_2:
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                // A combined source replaces both single inputs. Any input still checked is
                // cleared, and if pressure control 1 used that input, it drops to NO_SOURCE with
                // its flag off.
                case R.id.level_input_source_combine:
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
                    break;
            }

            // The switch above runs on both check and uncheck; only what follows depends on the
            // new state.
            if (isChecked) {
                if( id == R.id.level_input_source_combine ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPS2.this);
                    builder.setTitle( getString(R.string.feature_help_hint24) );
                    // Item index 1 maps to INPUT_2_MINUS_1 and 2 to INPUT_1_PLUS_2. Every other
                    // index, including 0, maps to INPUT_1_MINUS_2. The type is applied only once
                    // an item is chosen.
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
                    // The dialog cannot be dismissed without a choice, so a checked combined box
                    // always gets a combination type.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    levelControlTypeSelection(id);
                }
            }
            else {
                resetLevelControl(id);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener levelCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Unchecking hides the source options and releases pressure control 1 if its source
            // depends on a level input.
            if (isChecked) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);

                // Only one branch runs: if both WLM flags are set, only the input 1 rule applies.
                // The stored source must be a valid Global.source ordinal, or values() indexing
                // throws.
                if( deviceSettings.isPressureWLMFlag() ) {
                    // The cases fall through to one shared action. Combined sources use both
                    // inputs, so they are cleared in either branch. Sources not listed are kept.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                    }
                } else if( deviceSettings.isPressureWLMFlag2() ){
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                    }
                }
            }
        }
    };

    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            int id = v.getId();
            // Values are committed only when the field loses focus, not on every keystroke.
            if (!hasFocus) {
                try {
                    if( id == level_limit_l1_1_value.getId() )
                        levelLimit1ClickSubListener( level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit );
                    else if( id == level_limit_l2_1_value.getId() )
                        levelLimit1ClickSubListener( level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit, level_limit_l2_2_unit );
                    else if( id == level_limit_l3_1_value.getId() )
                        levelLimit1ClickSubListener( level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit );
                } catch (Exception e){
                    // If committing fails for any reason, the edited field is reset to the stored
                    // lower value, formatted as water level, so it never shows text that was not
                    // accepted.
                    if( id == level_limit_l1_1_value.getId() )
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    else if( id == level_limit_l2_1_value.getId() )
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    else if( id == level_limit_l3_1_value.getId() )
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            int id = v.getId();
            // Same focus-loss rule as the first limit; this listener handles the second value of
            // each pair.
            if (!hasFocus) {
                try {
                    if( id == level_limit_l1_2_value.getId() )
                        levelLimit2ClickSubListener( level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit );
                    else if( id == level_limit_l2_2_value.getId() )
                        levelLimit2ClickSubListener( level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit );
                    else if( id == level_limit_l3_2_value.getId() )
                        levelLimit2ClickSubListener( level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit );
                } catch (Exception e){
                    // On failure, the edited second field is reset to the stored upper value.
                    if( id == level_limit_l1_2_value.getId() )
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    else if( id == level_limit_l2_2_value.getId() )
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    else if( id == level_limit_l3_2_value.getId() )
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

}
