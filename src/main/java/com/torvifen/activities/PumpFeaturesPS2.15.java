package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen for the flow and daily-amount features. It also receives the time chosen for the daily
 * amount reset through onTimeSet.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

	private ImageView help_constant_flow_control, help_daily_amount_control, help_constant_stop_flow_control;
	private CheckBox water_amount_checkbox, constant_flow_checkbox, constant_stop_flow_checkbox;
	private EditText set_amount_value, flow_set_point_l1_value, flow_stop_l1_value, flow_Ki_value_l1, flow_Kp_value_l1,
			flow_set_point_l2_value, flow_stop_l2_value, flow_Ki_value_l2, flow_Kp_value_l2;
	private TextView set_amount_unit, flow_set_point_l1_unit, flow_stop_l1_value_unit, flow_Kp_label_l1,
			flow_set_point_l2_unit, flow_stop_l2_value_unit, flow_Kp_label_l2;
	private ImageView flow_advanced_arrow_l1, flow_advanced_arrow_l2;

	private Button rttimer_on_value;
	private TextView ActIrr1Text;
	private LinearLayout amount_layout, constant_flow_layout_l1, constant_flow_layout_l2, flow_stop_value_l1_layout,
			flow_stop_value_l2_layout;

	private Output output;

	private Bundle extras;

	private DeviceSettings deviceSettings;

	private boolean binaryOutputTankFull, binaryOutputSourceLow, binaryOutputSunSwitch, binaryOutputPumpSpeed;

	private int combinationSourceType = 3;

	private static final AtomicInteger sNextGeneratedId;

	private View.OnClickListener rtRunClickListener = v -> showFragmentDialog(0);

	private void initiateWaterMeterLayout() {
		help_daily_amount_control = findViewById(R.id.help_daily_amount_control);
		water_amount_checkbox = findViewById(R.id.water_amount_checkbox);
		View amount_control_layout = findViewById(R.id.water_amount_layout);
		amount_layout = amount_control_layout.findViewById(R.id.amount_control_layout);
		// The two flow sections include the same child layout, so their children share R ids.
		// Fresh ids keep findViewById and saved view state, which is keyed by id, from mixing the
		// two sections' fields.
		amount_layout.setId(PumpFeaturesPS2.generateViewId());
		set_amount_value = amount_control_layout.findViewById(R.id.set_amount_value);
		set_amount_value.setId(PumpFeaturesPS2.generateViewId());
		set_amount_value.setText(
				output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
		set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);
		set_amount_unit = amount_control_layout.findViewById(R.id.set_amount_unit);
		set_amount_unit.setId(PumpFeaturesPS2.generateViewId());
		set_amount_unit.setText(output.outputString(0, Output.ValueType.VOLUME_PRECISE, false, true));

		rttimer_on_value = findViewById(R.id.reset_amount_btn);
		rttimer_on_value.setOnClickListener(rtRunClickListener);
		BaseUtils.enableButton(this, rttimer_on_value);

		// The reset time is stored in minutes since midnight. For example, 450 shows as hours
		// 450/60 = 7 and minutes 450%60 = 30.
		rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":"
				+ Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
		// The suffix is added for hours 0 through 12, so 12 is included.
		if (deviceSettings.getAmountResetTime() / 60 <= 12)
			rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));

		help_constant_flow_control = findViewById(R.id.help_constant_flow_control);
		constant_flow_checkbox = findViewById(R.id.constant_flow_checkbox);
		View constant_flow_layout = findViewById(R.id.constant_flow);
		constant_flow_layout_l1 = constant_flow_layout.findViewById(R.id.constant_pressure_control_view);
		constant_flow_layout_l1.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_value_l1_layout = constant_flow_layout.findViewById(R.id.stop_value_layout);
		flow_stop_value_l1_layout.setId(PumpFeaturesPS2.generateViewId());
		// In this section the stop value row stays hidden. The second section keeps its stop value
		// visible.
		flow_stop_value_l1_layout.setVisibility(View.GONE);
		flow_set_point_l1_value = constant_flow_layout.findViewById(R.id.set_point_value);
		flow_set_point_l1_value.setId(PumpFeaturesPS2.generateViewId());
		flow_set_point_l1_unit = constant_flow_layout.findViewById(R.id.set_point_unit);
		flow_set_point_l1_unit.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l1_value = constant_flow_layout.findViewById(R.id.stop_value);
		flow_stop_l1_value.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l1_value.setVisibility(View.GONE);
		flow_stop_l1_value_unit = constant_flow_layout.findViewById(R.id.stop_value_unit);
		flow_stop_l1_value_unit.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l1_value_unit.setVisibility(View.GONE);
		flow_Ki_value_l1 = constant_flow_layout.findViewById(R.id.Ki_value);
		flow_Ki_value_l1.setId(PumpFeaturesPS2.generateViewId());
		flow_Kp_label_l1 = constant_flow_layout.findViewById(R.id.kp_label);
		flow_Kp_label_l1.setId(PumpFeaturesPS2.generateViewId());
		flow_Kp_value_l1 = constant_flow_layout.findViewById(R.id.Kp_value);
		flow_Kp_value_l1.setId(PumpFeaturesPS2.generateViewId());
		flow_advanced_arrow_l1 = constant_flow_layout.findViewById(R.id.advanced_pid_arrow);
		flow_advanced_arrow_l1.setId(PumpFeaturesPS2.generateViewId());
		// A negative stored set point is shown as the literal "0.0" rather than run through the
		// formatter.
		if(deviceSettings.getConstantSetPointValue() < 0) {
			flow_set_point_l1_value.setText("0.0");
		}else {
			flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
			flow_set_point_l1_value.invalidate();
		}
		flow_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
		flow_set_point_l1_unit.setText(output.outputString(0, Output.ValueType.FLOW_RATE_PRECISE, false, true));
		flow_Kp_value_l1.setText(deviceSettings.getPidKpValue() + "");
		flow_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
		flow_Ki_value_l1.setText(deviceSettings.getPidKiValue() + "");
		flow_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

		// A Kp of exactly 1 starts with the Kp row collapsed. Any other value starts with it
		// expanded.
		if (deviceSettings.getPidKpValue() == 1) {
			flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
			flow_Kp_label_l1.setVisibility(View.GONE);
			flow_Kp_value_l1.setVisibility(View.GONE);
		} else {
			flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
			flow_Kp_label_l1.setVisibility(View.VISIBLE);
			flow_Kp_value_l1.setVisibility(View.VISIBLE);
		}
		flow_advanced_arrow_l1.setOnClickListener(v -> {
			// isShown is also false while a parent is hidden, so a click in that state always
			// expands the row.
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
		View constant_stop_flow_layout = findViewById(R.id.constant_stop_flow);
		constant_flow_layout_l2 = constant_stop_flow_layout.findViewById(R.id.constant_pressure_control_view);
		constant_flow_layout_l2.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_value_l2_layout = constant_stop_flow_layout.findViewById(R.id.stop_value_layout);
		flow_stop_value_l2_layout.setId(PumpFeaturesPS2.generateViewId());
		flow_set_point_l2_value = constant_stop_flow_layout.findViewById(R.id.set_point_value);
		flow_set_point_l2_value.setId(PumpFeaturesPS2.generateViewId());
		flow_set_point_l2_unit = constant_stop_flow_layout.findViewById(R.id.set_point_unit);
		flow_set_point_l2_unit.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l2_value = constant_stop_flow_layout.findViewById(R.id.stop_value);
		flow_stop_l2_value.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l2_value_unit = constant_stop_flow_layout.findViewById(R.id.stop_value_unit);
		flow_stop_l2_value_unit.setId(PumpFeaturesPS2.generateViewId());
		flow_Ki_value_l2 = constant_stop_flow_layout.findViewById(R.id.Ki_value);
		flow_Ki_value_l2.setId(PumpFeaturesPS2.generateViewId());
		flow_Kp_label_l2 = constant_stop_flow_layout.findViewById(R.id.kp_label);
		flow_Kp_label_l2.setId(PumpFeaturesPS2.generateViewId());
		flow_Kp_value_l2 = constant_stop_flow_layout.findViewById(R.id.Kp_value);
		flow_Kp_value_l2.setId(PumpFeaturesPS2.generateViewId());
		flow_advanced_arrow_l2 = constant_stop_flow_layout.findViewById(R.id.advanced_pid_arrow);
		flow_advanced_arrow_l2.setId(PumpFeaturesPS2.generateViewId());
		// Both sections show the same stored set point.
		if(deviceSettings.getConstantSetPointValue() < 0) {
			flow_set_point_l2_value.setText("0.0");
		}else {
			flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
			flow_set_point_l2_value.invalidate();
		}
		flow_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
		flow_set_point_l2_unit.setText(output.outputString(0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

		if(deviceSettings.getConstantMinStopValue() < 0){
			flow_stop_l2_value.setText("0.0");
		}else {
			flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
		}
		flow_stop_l2_value.invalidate();
		flow_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
		flow_stop_l2_value_unit.setText(output.outputString(0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

		flow_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
		flow_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
		flow_Ki_value_l2.setText(deviceSettings.getPidKiValue() + "");
		flow_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

		if (deviceSettings.getPidKpValue() == 1) {
			flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
			flow_Kp_label_l2.setVisibility(View.GONE);
			flow_Kp_value_l2.setVisibility(View.GONE);
		} else {
			flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
			flow_Kp_label_l2.setVisibility(View.VISIBLE);
			flow_Kp_value_l2.setVisibility(View.VISIBLE);
		}
		flow_advanced_arrow_l2.setOnClickListener(v -> {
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

	private void showFragmentDialog(int reqCode) {
		if (reqCode == 0) {
			// Clamped so an out-of-range stored time still opens the picker. For example, 1500
			// minutes gives 25 hours, shown as 23, and 0 minutes.
			TimerPickerDialogFragment pickerDialogFragment = TimerPickerDialogFragment.newInstance(
					Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0),
					Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0),
					R.string.feature_daily_amount_reset);
			pickerDialogFragment.setListener(PumpFeaturesPS2.this);
			pickerDialogFragment.show(getSupportFragmentManager(), null);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// A picked time is stored only when the extras say the device is online. Otherwise the
		// label is rewritten from the stored value, so the picked time is discarded.
		if (extras.getBoolean("onlineStatus")) {
			// Stored back as minutes since midnight, e.g. 7:30 becomes 450.
			deviceSettings.setAmountResetTime(hourOfDay * 60 + minute);
			rttimer_on_value.setText(
					Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
			if (hourOfDay <= 12)
				rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
			set_amount_value.requestFocus();
		} else {
			rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":"
					+ Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
			if (deviceSettings.getAmountResetTime() / 60 <= 12)
				rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
		}
	}

	/**
	 * Hands out view ids from a shared counter without locking. Two threads racing on the same
	 * value cannot get the same id, because only the one whose compareAndSet wins returns it; the
	 * other retries.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			// Keeps generated ids in 1..0x00FFFFFF, below the range where aapt-assigned R ids
			// (nonzero package byte in the top bits) live, so a generated id cannot clash with a
			// layout id.
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				// Returns the value before the increment, so the counter always holds the next id
				// to give out.
				return result;
			}
		}
	}

	/**
	 * Only source types 3, 4 and 5 get a hint line. Any other value yields an empty string.
	 */
	private String getCombinationText() {
		switch (combinationSourceType) {
			case 3:
				return "\n(" + getString(R.string.feature_help_hint21) + ")";
			case 4:
				return "\n(" + getString(R.string.feature_help_hint22) + ")";
			case 5:
				return "\n(" + getString(R.string.feature_help_hint23) + ")";
		}
		return "";
	}

	/**
	 * Packs the four flags into the low four bits, highest first: tank full is bit 3, source low
	 * bit 2, sun switch bit 1 and pump speed bit 0. With tank full and pump speed set the result
	 * is 0b1001 = 9. The result is always in 0..15.
	 */
	private byte checkBinaryOutputSettings() {
		byte retVal = 0;
		retVal |= binaryOutputTankFull ? 0x01 : 0x00;
		retVal <<= 1;
		retVal |= binaryOutputSourceLow ? 0x01 : 0x00;
		retVal <<= 1;
		retVal |= binaryOutputSunSwitch ? 0x01 : 0x00;
		retVal <<= 1;
		retVal |= binaryOutputPumpSpeed ? 0x01 : 0x00;
		return retVal;
	}

	private void setIrradiationValue(int irradiation) {
		ActIrr1Text.setText(" " + irradiation);
	}
}
