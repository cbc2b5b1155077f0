package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pump feature settings screen. Spinner and field handlers write the chosen values into
 * deviceSettings and show or hide the matching condition layouts.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
	private DeviceSettings deviceSettings;
	private Output output;
	private PumpDatabase pumpDatabase;
	private int combinationSourceType = 3;
	private LinearLayout min_restart_condition_l3_layout, min_restart_condition_flow_layout;
	private LinearLayout min_restart_condition_l2_layout, min_restart_condition_l1_layout;
	private LinearLayout max_restart_condition_l3_layout, max_restart_condition_flow_layout;
	private LinearLayout max_restart_condition_l2_layout, max_restart_condition_l1_layout;
	private EditText staticHeadEditText;

	private TextView ActIrr1Text;
	//Boolean values for the binary output menu items
	private boolean binaryOutputTankFull;
	private boolean binaryOutputSourceLow;
	private boolean binaryOutputSunSwitch;
	private boolean binaryOutputPumpSpeed;

	private static final AtomicInteger sNextGeneratedId;

	/**
	 * Generate a value suitable for use in
	 * {@link View#setId(int)}.
	 *
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			// Values are kept at or below 0x00FFFFFF.
			int newValue = result + 1;
			// IDs at or below 0x00FFFFFF cannot clash with resource IDs, whose top byte is
			// nonzero. Zero is skipped because it is not a valid view ID.
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			// Lock-free claim: if another thread advanced the counter since the read, the CAS
			// fails and the loop retries with the fresh value, so no two callers get the same ID.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}



	private String getCombinationText(){
		String combinationHint;

		// Only source types 3, 4 and 5 have a hint. Any other type yields an empty string. The
		// leading newline puts the hint on its own line below the text it is appended to.
		switch(combinationSourceType){
			case 3:
				combinationHint =  "\n(" + getString(R.string.feature_help_hint21) + ")";
				break;
			case 4:
				combinationHint =  "\n(" + getString(R.string.feature_help_hint22) + ")";
				break;
			case 5:
				combinationHint =  "\n(" + getString(R.string.feature_help_hint23) + ")";
				break;
			default:
				combinationHint = "";
				break;
		}
		return combinationHint ;
	}

	private byte checkBinaryOutputSettings() {
		byte output_settings = 0;

		// Packs the four flags into the low four bits, most significant first: tank full is bit 3,
		// source low bit 2, sun switch bit 1, pump speed bit 0. With tank full and pump speed set,
		// the result is 0b1001 = 9. The top four bits are always 0.
		output_settings = (byte)(((byte)(((byte)(((byte)(((byte)(((byte)(output_settings | (binaryOutputTankFull ? 1 : 0))) << 1)
				| (binaryOutputSourceLow ? 1 : 0))) << 1) | (binaryOutputSunSwitch ? 1 : 0))) << 1) | (binaryOutputPumpSpeed ? 1 : 0)));

		return output_settings;
	}

	private void setIrradiationValue(int range) {

			ActIrr1Text.setText( " " + range);
	}

	private ArrayAdapter<String> getArrayAdapter()
	{
		// Order sets the spinner positions: feature_hint7 is position 0, feature_hint8 is position
		// 1.
		List<String> spinnerTDHList = new ArrayList<>();
		spinnerTDHList.add(getString(R.string.feature_hint7));
		spinnerTDHList.add(getString(R.string.feature_hint8));
		ArrayAdapter<String> spinnerTDHArrayAdapter = new ArrayAdapter<>(this,
						android.R.layout.simple_spinner_item, spinnerTDHList);
		spinnerTDHArrayAdapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);


		return spinnerTDHArrayAdapter;
	}

	/**
	 * A tdhValue of 0 means "take the head from the text field". Any other value is written to the
	 * field as is. The result is stored in deviceSettings.
	 */
	private void loadStaticHeadFromTdhValue(int tdhValue)
	{
		// These fallback limits apply only when no pump database is present.
		int min_lift = 2;
		int max_lift = 10;
		if(pumpDatabase != null) {
			min_lift = pumpDatabase.getMinLift();
			max_lift = pumpDatabase.getMaxLift();
		}
		if (tdhValue == 0) {
			// An empty field counts as "0", so the lower limit then applies.
			if (staticHeadEditText.getText().toString().equalsIgnoreCase("")) {
				staticHeadEditText.setText("0");
			}
			// Drops the fractional part so parseInt can read it, e.g. "12.7" becomes "12". Any
			// other non-integer text still makes parseInt throw.
			if (staticHeadEditText.getText().toString().contains(".")) {
				staticHeadEditText.setText(staticHeadEditText.getText().toString().substring(0, staticHeadEditText.getText().toString().indexOf(".")));
			}
			// Out-of-range input is clamped to min_lift or max_lift, and both the field and
			// tdhValue take the clamped value.
			if(Integer.parseInt(staticHeadEditText.getText().toString()) < min_lift) {
				staticHeadEditText.setText( output.outputString(
								min_lift, Output.ValueType.LENGTH_HEAD, true, false));
				tdhValue = min_lift;
			}
			else if(Integer.parseInt(staticHeadEditText.getText().toString()) > max_lift) {
				staticHeadEditText.setText( output.outputString(
						max_lift, Output.ValueType.LENGTH_HEAD, true, false));
				tdhValue = max_lift;
			}

		}else{
			staticHeadEditText.setText( output.outputString(
							tdhValue, Output.ValueType.LENGTH_HEAD, true, false));
		}
		deviceSettings.setTDHValue(tdhValue);
		staticHeadEditText.invalidate();
	}



	/**
	 * Position 0 shows the condition layout, and any other position hides it. All four min
	 * listeners write the same min restart setting, so the last selection made wins.
	 */
	public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {

			deviceSettings.setConstantMinRestartSettings(position);
			if(position == 0) {
				min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
			}
			else{
				min_restart_condition_l1_layout.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
		                           long id) {

			deviceSettings.setConstantMinRestartSettings(position);
			if(position == 0) {
				min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
			}
			else{
				min_restart_condition_l2_layout.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	public class min_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
		                           long id) {

			deviceSettings.setConstantMinRestartSettings(position);
			if(position == 0) {
				min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
			}
			else{
				min_restart_condition_l3_layout.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
		                           long id) {
			deviceSettings.setConstantMinRestartSettings(position);
			if(position == 0) {
				min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
			}
			else{
				min_restart_condition_flow_layout.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	/**
	 * Same pattern as the min listeners, applied to the shared max restart setting.
	 */
	public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
		                           long id) {

			deviceSettings.setConstantMaxRestartSettings(position);
			if(position == 0) {
				max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
			}
			else{
				max_restart_condition_l1_layout.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}


	public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
		                           long id) {

			deviceSettings.setConstantMaxRestartSettings(position);
			if(position == 0) {
				max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
			}
			else{
				max_restart_condition_l2_layout.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	public class max_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
		                           long id) {

			deviceSettings.setConstantMaxRestartSettings(position);
			if(position == 0) {
				max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
			}
			else{
				max_restart_condition_l3_layout.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
		                           long id) {

			deviceSettings.setConstantMaxRestartSettings(position);
			if(position == 0) {
				max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
			}
			else{
				max_restart_condition_flow_layout.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}


}
