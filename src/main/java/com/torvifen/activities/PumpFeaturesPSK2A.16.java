package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.Output.ValueType;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.concurrent.atomic.AtomicInteger;

public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private boolean binaryOutputTankFull;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputPumpSpeed;

    private LinearLayout amount_layout;
    private EditText set_amount_value;
    private TextView set_amount_unit;
    private Button rttimer_on_value;
    private ImageView help_daily_amount_control;
    private CheckBox water_amount_checkbox;

    private LinearLayout constant_flow_layout_l1;
    private CheckBox constant_flow_checkbox;
    private LinearLayout flow_stop_value_l1_layout;
    private EditText flow_set_point_l1_value;
    private TextView flow_set_point_l1_unit;
    private EditText flow_stop_l1_value;
    private TextView flow_stop_l1_value_unit;
    private EditText flow_Kp_value_l1, flow_Ki_value_l1;
    private TextView flow_Kp_label_l1;
    private ImageView flow_advanced_arrow_l1;
    private ImageView help_constant_flow_control;

    private LinearLayout constant_flow_layout_l2;
    private CheckBox constant_stop_flow_checkbox;
    private LinearLayout flow_stop_value_l2_layout;
    private EditText flow_set_point_l2_value;
    private TextView flow_set_point_l2_unit;
    private EditText flow_stop_l2_value;
    private TextView flow_stop_l2_value_unit;
    private EditText flow_Kp_value_l2, flow_Ki_value_l2;
    private TextView flow_Kp_label_l2;
    private ImageView flow_advanced_arrow_l2;
    private ImageView help_constant_stop_flow_control;

    /**
     * Defaults to 3, so the first hint is used until this is changed.
     */
    private int combinationSourceType = 3;
    private DeviceSettings deviceSettings;
    private Output output;

    private View.OnClickListener rtRunClickListener = view -> showFragmentDialog(3);

    /**
     * Call only after the content view is set and deviceSettings and output are assigned; every
     * lookup and text below dereferences them.
     */
    private void initiateWaterMeterLayout() {
        help_daily_amount_control = findViewById(R.id.help_daily_amount_control);
        water_amount_checkbox = findViewById(R.id.water_amount_checkbox);

        View view = findViewById(R.id.water_amount_layout);
        amount_layout = view.findViewById(R.id.amount_control_layout);
        // Both feature blocks include the same layout, so their children share resource ids. Each
        // found view gets a fresh unique id so saved view state, which Android keys by id, cannot
        // cross between the blocks. The lookups by R.id must therefore come before the
        // renumbering.
        amount_layout.setId(generateViewId());

        set_amount_value = view.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);

        set_amount_unit = view.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        set_amount_unit.setText(output.outputString(0.0, ValueType.VOLUME_PRECISE, false, true));

        rttimer_on_value = findViewById(R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener(rtRunClickListener);
        BaseUtils.enableButton(this, rttimer_on_value);
        // The reset time is in minutes: 450 gives hour 7 and minute 30, each formatted with
        // Output.timeFormat.
        rttimer_on_value.setText((Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60)) + ":" + (Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60)));

        // The suffix is added only for hours 0 to 12. An hour of 12 (720 to 779 minutes) still
        // gets "am", and 1000 minutes shows hour 16 with no suffix.
        if ((deviceSettings.getAmountResetTime() / 60) <= 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " am");
        }

        help_constant_flow_control = findViewById(R.id.help_constant_flow_control);
        constant_flow_checkbox = findViewById(R.id.constant_flow_checkbox);
        View viewConstantFlowL1 = findViewById(R.id.constant_flow);
        constant_flow_layout_l1 = viewConstantFlowL1.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l1.setId(generateViewId());
        flow_stop_value_l1_layout = viewConstantFlowL1.findViewById(R.id.stop_value_layout);
        flow_stop_value_l1_layout.setId(generateViewId());
        // The first block has no stop value, so its stop row, field and unit are hidden; the
        // second block keeps them.
        flow_stop_value_l1_layout.setVisibility(View.GONE);

        flow_set_point_l1_value = viewConstantFlowL1.findViewById(R.id.set_point_value);
        flow_set_point_l1_value.setId(generateViewId());
        flow_set_point_l1_unit = viewConstantFlowL1.findViewById(R.id.set_point_unit);
        flow_set_point_l1_unit.setId(generateViewId());

        flow_stop_l1_value = viewConstantFlowL1.findViewById(R.id.stop_value);
        flow_stop_l1_value.setId(generateViewId());
        flow_stop_l1_value.setVisibility(View.GONE);
        flow_stop_l1_value_unit = viewConstantFlowL1.findViewById(R.id.stop_value_unit);
        flow_stop_l1_value_unit.setId(generateViewId());
        flow_stop_l1_value_unit.setVisibility(View.GONE);

        flow_Ki_value_l1 = viewConstantFlowL1.findViewById(R.id.Ki_value);
        flow_Ki_value_l1.setId(generateViewId());

        flow_Kp_label_l1 = viewConstantFlowL1.findViewById(R.id.kp_label);
        flow_Kp_label_l1.setId(generateViewId());
        flow_Kp_value_l1 = viewConstantFlowL1.findViewById(R.id.Kp_value);
        flow_Kp_value_l1.setId(generateViewId());

        flow_advanced_arrow_l1 = viewConstantFlowL1.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l1.setId(generateViewId());

        // A negative stored set point is shown as a bare "0.0", not passed through the unit
        // formatting.
        if (deviceSettings.getConstantSetPointValue() < 0f) {
            flow_set_point_l1_value.setText("0.0");
        } else {
            flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l1_value.invalidate();
        }
        flow_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_l1_unit.setText(output.outputString(0.0, ValueType.FLOW_RATE_PRECISE, false, true));
        flow_Kp_value_l1.setText(deviceSettings.getPidKpValue() + "");
        flow_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        flow_Ki_value_l1.setText(deviceSettings.getPidKiValue() + "");
        flow_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // The Kp row starts collapsed only when Kp is exactly 1 by float equality; any other value
        // opens it.
        if (deviceSettings.getPidKpValue() == 1f) {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l1.setVisibility(View.GONE);
            flow_Kp_value_l1.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l1.setVisibility(View.VISIBLE);
            flow_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l1.setOnClickListener(view1 -> {
            // isShown is also false when an ancestor is hidden, so a tap then expands the row
            // rather than collapsing it.
            if (flow_Kp_value_l1.isShown()) {
                flow_Kp_label_l1.setVisibility(View.GONE);
                flow_Kp_value_l1.setVisibility(View.GONE);
                flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            } else {
                flow_Kp_label_l1.setVisibility(View.VISIBLE);
                flow_Kp_value_l1.setVisibility(View.VISIBLE);
                flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            }
        });

        help_constant_stop_flow_control = findViewById(R.id.help_constant_stop_flow_control);
        constant_stop_flow_checkbox = findViewById(R.id.constant_stop_flow_checkbox);
        View viewConstantFlowL2 = findViewById(R.id.constant_stop_flow);
        constant_flow_layout_l2 = viewConstantFlowL2.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l2.setId(generateViewId());
        flow_stop_value_l2_layout = viewConstantFlowL2.findViewById(R.id.stop_value_layout);
        flow_stop_value_l2_layout.setId(generateViewId());

        flow_set_point_l2_value = viewConstantFlowL2.findViewById(R.id.set_point_value);
        flow_set_point_l2_value.setId(generateViewId());
        flow_set_point_l2_unit = viewConstantFlowL2.findViewById(R.id.set_point_unit);
        flow_set_point_l2_unit.setId(generateViewId());

        flow_stop_l2_value = viewConstantFlowL2.findViewById(R.id.stop_value);
        flow_stop_l2_value.setId(generateViewId());
        flow_stop_l2_value_unit = viewConstantFlowL2.findViewById(R.id.stop_value_unit);
        flow_stop_l2_value_unit.setId(generateViewId());

        flow_Ki_value_l2 = viewConstantFlowL2.findViewById(R.id.Ki_value);
        flow_Ki_value_l2.setId(generateViewId());

        flow_Kp_label_l2 = viewConstantFlowL2.findViewById(R.id.kp_label);
        flow_Kp_label_l2.setId(generateViewId());
        flow_Kp_value_l2 = viewConstantFlowL2.findViewById(R.id.Kp_value);
        flow_Kp_value_l2.setId(generateViewId());

        flow_advanced_arrow_l2 = viewConstantFlowL2.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l2.setId(generateViewId());

        // Both blocks show the same stored set point and PID values and share the same focus
        // listeners, so the two copies edit one setting.
        if (deviceSettings.getConstantSetPointValue() < 0f) {
            flow_set_point_l2_value.setText("0.0");
        } else {
            flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l2_value.invalidate();
        }
        flow_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_l2_unit.setText(output.outputString(0.0, ValueType.FLOW_RATE_PRECISE, false, true));

        // A negative minimum stop value is likewise shown as a bare "0.0".
        if (deviceSettings.getConstantMinStopValue() < 0f) {
            flow_stop_l2_value.setText("0.0");
        } else {
            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), ValueType.FLOW_RATE_PRECISE, true, false));
        }
        flow_stop_l2_value.invalidate();
        flow_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        flow_stop_l2_value_unit.setText(output.outputString(0.0, ValueType.FLOW_RATE_PRECISE, false, true));

        flow_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
        flow_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        flow_Ki_value_l2.setText(deviceSettings.getPidKiValue() + "");
        flow_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if (deviceSettings.getPidKpValue() == 1f) {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l2.setVisibility(View.GONE);
            flow_Kp_value_l2.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l2.setVisibility(View.VISIBLE);
            flow_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l2.setOnClickListener(view1 -> {
            if (flow_Kp_value_l2.isShown()) {
                flow_Kp_label_l2.setVisibility(View.GONE);
                flow_Kp_value_l2.setVisibility(View.GONE);
                flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            } else {
                flow_Kp_label_l2.setVisibility(View.VISIBLE);
                flow_Kp_value_l2.setVisibility(View.VISIBLE);
                flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            }
        });
    }

    // Hands out process-wide unique view ids, starting over at 1 once 0x00FFFFFF is passed.
    public static int generateViewId() {
        while (true) {
            int current = sNextGeneratedId.get();
            int next = current + 1;
            // Ids stay at or below 0x00FFFFFF so they never take the nonzero high byte that
            // Android resource ids carry.
            if (next > 0x00FFFFFF) {
                next = 1;
            }
            // On contention another thread moved the counter first, so the loop re-reads and
            // retries instead of handing out a duplicate id.
            if (sNextGeneratedId.compareAndSet(current, next)) {
                return current;
            }
        }
    }

    /**
     * Maps source types 3 to 5 to their hint strings; any other type gives an empty string.
     */
    private String getCombinationText() {
        String text = "";
        switch (combinationSourceType) {
            case 3:
                // The leading newline puts the bracketed hint on its own line after whatever text
                // it is appended to.
                text = "\n(" + getString(R.string.feature_help_hint21) + ")";
                break;
            case 4:
                text = "\n(" + getString(R.string.feature_help_hint22) + ")";
                break;
            case 5:
                text = "\n(" + getString(R.string.feature_help_hint23) + ")";
                break;
            default:
                text = "";
        }
        return text;
    }

    /**
     * Packs the four binary-output flags into the low four bits, with tank full in bit 3 (8),
     * source low in bit 2 (4), sun switch in bit 1 (2) and pump speed in bit 0 (1). For example,
     * tank full and sun switch set gives 0b1010 = 10. The result is always 0 to 15, and the bit
     * order must match whoever reads it.
     */
    private byte checkBinaryOutputSettings() {
        byte value = 0;
        value |= (binaryOutputTankFull ? (byte) 1 : 0);
        value <<= 1;
        value |= (binaryOutputSourceLow ? (byte) 1 : 0);
        value <<= 1;
        value |= (binaryOutputSunSwitch ? (byte) 1 : 0);
        value <<= 1;
        value |= (binaryOutputPumpSpeed ? (byte) 1 : 0);
        return value;
    }
}
