package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Extensions;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for the level-control feature settings of a PS2 controller. It also receives time-picker
 * results through OnTimeSetListener.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = NewPumpFeaturesPS2.class.getSimpleName();

    /**
     * Current settings of the device. checkFeatureList reads its sensor flags, so this must be set
     * before that method runs.
     */
    private DeviceSettings deviceSettings;

    /**
     * May be null. showHelp checks for null before reading the controller name from it.
     */
    private PumpDatabase pumpDatabase;

    //
    // Level control
    //
    private CheckBox level_checkbox;
    /**
     * Input source choices for level control: source 1, source 2, or both combined.
     */
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;

    /**
     * Each level L1 to L3 has two limits, _1 and _2. Each limit is a Button paired with an
     * EditText that holds its value.
     */
    private Button level_limit_l1_1_button;
    private EditText level_limit_l1_1_value;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l1_2_value;
    private Button level_limit_l2_1_button;
    private EditText level_limit_l2_1_value;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l2_2_value;
    private Button level_limit_l3_1_button;
    private EditText level_limit_l3_1_value;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l3_2_value;
    /**
     * One delay field per level, with no matching button.
     */
    private EditText level_control_delay_l1_value;
    private EditText level_control_delay_l2_value;
    private EditText level_control_delay_l3_value;


    /**
     * Builds and shows a help dialog. "area" picks the group: 0 pressure, 1 level, 2 flow, 3
     * binary output. "id" is the view id of the help icon that was tapped. "variant" == 1 picks
     * the alternate text for the *_control entries.
     */
    private void showHelp(int area, int id, int variant) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);

        // Areas 1, 2 and 3 set a group title before their inner switch. A case overrides that
        // title only where it calls setTitle itself.
        switch (area) {
            case 0: // pressure help
                switch (id) {
                    case R.id.help_pressure_on_off:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
                        break;

                    case R.id.help_pressure_input_source_1:
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint2);
                        break;

                    case R.id.help_pressure_input_source_2:
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint3);
                        break;

                    case R.id.help_pressure_input_source_combine:
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint4);
                        break;

                    case R.id.help_min_pressure_threshold_control:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint13));
                        break;

                    case R.id.help_min_pressure_overshoot_tolerance:
                    case R.id.help_max_pressure_overshoot_tolerance:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint14));
                        break;


                    case R.id.help_max_pressure_threshold_control:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint12));
                        break;

                    case R.id.help_pressure_control:
                        // Variant 1 changes both the title and the message, not only the message.
                        if (variant != 1) {
                            builder.setTitle(R.string.help_wlm_title4);
                            builder.setMessage(R.string.feature_help_hint1);
                        } else {
                            builder.setTitle(R.string.help_wlm_title1);
                            builder.setMessage(R.string.help_wlm_msg4);
                        }
                        break;

                    case R.id.help_pressure_adjustment_speed:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint10));
                        break;

                    case R.id.help_pressure_inversion:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint11));
                        break;

                    case R.id.help_constant_pressure:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint6);
                        break;

                    case R.id.help_constant_stop_pressure:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint7);
                        break;


                    default:
                        builder.setTitle("TODO");
                        builder.setMessage("TODO");
                        break;

                }
                break; // end: 0

            case 1: // level help
                // Set first so that every level case without its own setTitle keeps this title.
                builder.setTitle(R.string.feature_help_hint8);
                switch (id) {
                    // Only this level case replaces the group title.
                    case R.id.help_level_on_off:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
                        break;

                    case R.id.help_level_input_source_1:
                        builder.setMessage(R.string.feature_help_hint11);
                        break;

                    case R.id.help_level_input_source_2:
                        builder.setMessage(R.string.feature_help_hint12);
                        break;

                    case R.id.help_level_input_source_combine:
                        builder.setMessage(R.string.feature_help_hint4);
                        break;

                    case R.id.help_level_control:
                        if (variant != 1) {
                            builder.setMessage(R.string.feature_help_hint9);
                        } else {
                            builder.setMessage(R.string.feature_help_hint10);
                        }
                        break;
                    // The default case also replaces the group title set above.
                    default:
                        builder.setTitle("TODO");
                        builder.setMessage("TODO");
                        break;
                }
                break;

            case 2: // flow help
                builder.setTitle(R.string.feature_help_hint13);
                switch (id) {
                    case R.id.help_static_head_iv:
                        builder.setMessage(getString(R.string.static_head_info));
                        break;

                    case R.id.help_flow_inversion:
                        builder.setMessage(getString(R.string.feature_hint16));
                        break;

                    case R.id.help_water_meter_control:
                        if (variant != 1) {
                            builder.setMessage(R.string.feature_help_hint14);
                        } else {
                            builder.setMessage(R.string.feature_help_hint15);
                        }
                        break;

                    case R.id.help_flow_adjustment_speed:
                        builder.setMessage(getString(R.string.feature_hint15));
                        break;

                    case R.id.help_daily_amount_control:
                        builder.setMessage(R.string.feature_help_hint16);
                        break;

                    case R.id.help_max_flow_threshold_control:
                        builder.setMessage(getString(R.string.feature_hint17));
                        break;

                    case R.id.help_min_flow_threshold_control:
                        builder.setMessage(getString(R.string.feature_hint18));
                        break;

                    case R.id.help_max_flow_overshoot_tolerance:
                    case R.id.help_min_flow_overshoot_tolerance:
                        builder.setMessage(getString(R.string.feature_hint19));
                        break;

                    case R.id.help_constant_flow_control:
                        builder.setMessage(R.string.feature_help_hint17);
                        break;

                    case R.id.help_constant_stop_flow_control:
                        builder.setMessage(R.string.feature_help_hint18);
                        break;

                    default:
                        builder.setTitle("TODO");
                        builder.setMessage("TODO");
                        break;
                }
                break; // end: 2

            case 3: // binary
                builder.setTitle(R.string.feature_binary_output_title);
                switch (id) {
                    case R.id.help_source_low_activate:
                        builder.setMessage(R.string.feature_help_hint28);
                        break;

                    case R.id.help_tank_full_activate:
                        builder.setMessage(R.string.feature_help_hint29);
                        break;

                    case R.id.help_power_pack_activate:
                        builder.setMessage(getString(R.string.feature_hint6));
                        break;


                    case R.id.help_pump_speed_activate:
                        builder.setMessage(R.string.feature_help_hint26);
                        break;

                    case R.id.help_sun_switch_option1:
                        builder.setMessage(getString(R.string.feature_hint5));
                        break;


                    case R.id.help_sun_switch_activate:
                        // Without a database, the dialog shows only hint (1).
                        if (pumpDatabase != null) {
                            boolean isPs2_4000Energy = Extensions.isPsTwo4000Energy(pumpDatabase);
                            Log.i(TAG, "showHelp, help_sun_switch_activate: isPS2_4000Energy: " + isPs2_4000Energy);

                            // Plain substring match on the controller name. Any name containing
                            // "PS2-1800" or "PS2-600", or an energy model reported by Extensions,
                            // also gets hint (2).
                            if (pumpDatabase.getPumpController().contains("PS2-1800")
                                    || pumpDatabase.getPumpController().contains("PS2-600")
                                    || isPs2_4000Energy) {

                                builder.setMessage("(1)\t" + getString(R.string.feature_hint3) + "\n\n" +
                                        "(2)\t" + getString(R.string.feature_hint4) + "\n");

                            } else {
                                builder.setMessage("(1)\t" + getString(R.string.feature_hint3));
                            }
                        } else {
                            builder.setMessage("(1)\t" + getString(R.string.feature_hint3));

                        }
                        break;


                    // Unlike the other groups, an unknown binary id keeps the group title and
                    // shows only "-".
                    default:
                        builder.setMessage("-");
                }
                break; // end: 3


            default:
                builder.setTitle("TODO");
                builder.setMessage("TODO");
                break;
        } // end switch top

        // The dialog is dismissed by tapping outside it, by the back key, or by OK.
        builder.setCancelable(true);
        // The listener is empty because clicking an AlertDialog button already dismisses the
        // dialog.
        builder.setPositiveButton(R.string.button_ok,
                (dialog, id1) -> {
                });
        AlertDialog helpDialog = builder.create();

        // The dialog is shown through DialogHelper rather than calling helpDialog.show() directly.
        DialogHelper.showDialogWithCheck(NewPumpFeaturesPS2.this, helpDialog);
    }


    /**
     * Hide the keyboard neatly.
     */
    private void hideKeyBoard() {
        InputMethodManager inputManager;
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus. Flag 0 means no special hide conditions.
        inputManager = (InputMethodManager) NewPumpFeaturesPS2.this.getSystemService(NewPumpFeaturesPS2.this.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }

    /*
     * Cancel the setting operation.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called. Back therefore only does what cancelSystem does.
        NewPumpFeaturesPS2.this.cancelSystem();
    }


    /**
     * Level control depends on a pressure sensor input. Its controls become usable when either
     * sensor 1 or sensor 2 is flagged.
     */
    private void checkFeatureList() {
        // This method never makes the controls unclickable. With neither flag set, they keep
        // whatever state they already had.
        if (deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {
            level_checkbox.setClickable(true);
            this.level_input_source_1.setClickable(true);
            this.level_input_source_2.setClickable(true);
            this.level_input_source_combine.setClickable(true);

            // Buttons go through BaseUtils.enableButton, while value fields only get
            // setClickable(true).
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l1_1_button);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l1_2_button);
            this.level_limit_l1_1_value.setClickable(true);
            this.level_limit_l1_2_value.setClickable(true);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l2_1_button);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l2_2_button);
            this.level_limit_l2_1_value.setClickable(true);
            this.level_limit_l2_2_value.setClickable(true);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l3_1_button);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l3_2_button);
            this.level_limit_l3_1_value.setClickable(true);
            this.level_limit_l3_2_value.setClickable(true);
            // The delay fields have no button, so only their clickability is set.
            this.level_control_delay_l1_value.setClickable(true);
            this.level_control_delay_l2_value.setClickable(true);
            this.level_control_delay_l3_value.setClickable(true);
        }
    }
}
