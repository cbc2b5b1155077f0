package com.torvifen.activities;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.d3.AnalogDataPoint;
import com.torvifen.d3.DataPoint;
import com.torvifen.d3.MotorSpeedDataPoint;
import com.torvifen.d3.PerformanceDataPoint;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.ArrayList;
import java.util.List;

public class NewDashboard extends AppCompatActivity {

	private PumpDatabase pumpDatabase;
	private SharedPreferencesHelper sharedPreferencesHelper;
	private Output output;
	private String analog1Unit;
	private String analog2Unit;
	private String analogCombinationUnit;
	private Boolean actualDataTitle = false;

	private DeviceSettings deviceSettings;

	private LinearLayout motor_speed_webview_layout;

	private LinearLayout performance_data_layout;
	private WebView performanceDataChart;

	private LinearLayout analogDataChart1Layout;
	private WebView analogDataChart1;

	private LinearLayout analogDataChart2Layout;
	private WebView analogDataChart2;

	private LinearLayout analogDataCombinationChartLayout;
	private WebView analogCombinationChart;

	private int actualValueSize;

	private Boolean actualSpeedFlag;
	private Boolean actualAnalogInput1Flag;
	private Boolean actualAnalogInput2Flag;
	private Boolean actualAnalogInputCombiFlag;

	private int actualUnitSize;

	private TextView analog_1_range;
	private TextView analog_2_range;
	private TextView analog_combination_range;

	/**
	 * The defaults "1.17" and "30" apply only when the keys are absent; a stored string that is
	 * not a number makes parseDouble throw NumberFormatException. Efficiency is stored as a
	 * percent. For example, flow 100 with 30 % gives 100 / 0.3 / 9.29 ≈ 35.88, times 1.17 ≈ 41.98,
	 * and the result is 41.98 / 1000 ≈ 0.042.
	 */
	private float getSavings(float flow) {
		double price = Double.parseDouble(sharedPreferencesHelper.getString("price_per_unit", "1.17"));
		double normalEfficiency = Double.parseDouble(sharedPreferencesHelper.getString("efficiency", "30")) / 100;
		float savings;
		if (sharedPreferencesHelper.getInt("power_source", 0) == 0) {
			double power = flow / normalEfficiency / 9.29d;
			// The US-unit price adjustment is applied only for power source 0. The other branch
			// uses the price as stored.
			if (sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false))
				price /= 0.264d;
			savings = (float) (power * price);
		} else {
			savings = (float) (flow * price);
		}
		return savings / 1000f;
	}

	// removes and destroys the chart web views
	private void removeWebViews() {
		// Each WebView is taken out of its parent and emptied before destroy(). After this method
		// the four chart fields point to destroyed views and must not be loaded again.
		performance_data_layout.removeView(performanceDataChart);
		performanceDataChart.removeAllViews();
		performanceDataChart.destroy();

		LinearLayout analog1_webview_sub = (LinearLayout) findViewById(R.id.analog_1_webview_sub);
		analog1_webview_sub.removeView(analogDataChart1);
		analogDataChart1.removeAllViews();
		analogDataChart1.destroy();

		LinearLayout analog2_webview_sub = (LinearLayout) findViewById(R.id.analog_2_webview_sub);
		analog2_webview_sub.removeView(analogDataChart2);
		analogDataChart2.removeAllViews();
		analogDataChart2.destroy();

		LinearLayout analog_combination_webview_sub = (LinearLayout) findViewById(R.id.analog_combination_webview_sub);
		analog_combination_webview_sub.removeView(analogCombinationChart);
		analogCombinationChart.removeAllViews();
		analogCombinationChart.destroy();
	}

	private void checkMotorSpeedWebView() {
		// The motor speed chart is hidden in both branches. The speed flag only decides whether
		// the actual-data title gets marked.
		if (actualSpeedFlag) {
			motor_speed_webview_layout.setVisibility(View.GONE);
			actualDataTitle = true;
		} else {
			motor_speed_webview_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * All three units start as precise pressure and are changed only where a level sensor is
	 * found. The visibility set here is overridden at the end by the flags from the pump signal.
	 */
	private void checkAnalogInputValueWebview() {
		//set analog sensor names and units -> changed, if the sensors can also give out water level
		analog1Unit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);
		analog2Unit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);
		analogCombinationUnit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);

		//Water Level Sensor or Presssure Sensor 1 active ?
		if (deviceSettings.isPressureSensorFlag() && actualAnalogInput1Flag) {
			analogDataChart1Layout.setVisibility(View.VISIBLE);
			if (deviceSettings.isPressureWLMFlag()) {
				analog1Unit = " " + output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true);
				analog_1_range.setText(getString(R.string.profile_level_sensor) + " \n" + getString(R.string.new_dash_hint16));
			} else {
				analog1Unit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);
				analog_1_range.setText(getString(R.string.profile_pressure_sensor) + " \n" + getString(R.string.new_dash_hint16));
			}
		} else if (!deviceSettings.isPressureSensorFlag() && actualAnalogInput1Flag && deviceSettings.isAbsoluteLevelSensor1Flag()) {
			//ABSOLUTE Water Level Sensor 1 active ?
			analogDataChart1Layout.setVisibility(View.VISIBLE);
			analog1Unit = " " + output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true);
			analog_1_range.setText(getString(R.string.profile_absolute_level_sensor) + " \n" + getString(R.string.new_dash_hint16));
		} else {
			analogDataChart1Layout.setVisibility(View.GONE);
		}

		// PSK2A or PS2 appended ?
		if (pumpDatabase != null) {
			// This compares stored ordinals, so reordering Global.appendedPump changes the result.
			// For any other appended pump, chart 2's visibility is left as it was.
			if (pumpDatabase.getAppendedPump() == (Global.appendedPump.PSK2A.ordinal()) || pumpDatabase.getAppendedPump() == (Global.appendedPump.PS2.ordinal())) {
				//Water Level Sensor or Presssure Sensor 2 active ?
				if (deviceSettings.isPressureSensor2Flag() && actualAnalogInput2Flag) {
					analogDataChart2Layout.setVisibility(View.VISIBLE);
					if (deviceSettings.isPressureWLMFlag2()) {
						analog2Unit = " " + output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true);
						analog_2_range.setText(getString(R.string.profile_level_sensor) + " \n" + getString(R.string.new_dash_hint17));
					} else {
						analog2Unit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);
						analog_2_range.setText(getString(R.string.profile_pressure_sensor) + " \n" + getString(R.string.new_dash_hint17));
					}
				} else if (!deviceSettings.isPressureSensor2Flag() && deviceSettings.isAbsoluteLevelSensor2Flag() && actualAnalogInput2Flag) {
					//ABSOLUTE Water Level Sensor 2 active ?
					analogDataChart2Layout.setVisibility(View.VISIBLE);
					analog2Unit = " " + output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true);
					analog_2_range.setText(getString(R.string.profile_absolute_level_sensor) + " \n" + getString(R.string.new_dash_hint17));
				} else {
					analogDataChart2Layout.setVisibility(View.GONE);
				}
			}
		} else {
			analogDataChart2Layout.setVisibility(View.GONE);
		}

		//Combination Sensor -> only if analog 1 & 2 are both pressure/water sensors
		if (deviceSettings.isPressureInputControl1Flag() && deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag() && actualAnalogInputCombiFlag) {
			//combinations sensor ?
			switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
				case INPUT_1_MINUS_2:
				case INPUT_2_MINUS_1:
				case INPUT_1_PLUS_2:
					analogCombinationUnit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);
					analog_combination_range.setText(getString(R.string.profile_pressure_sensor) + " \n" + getString(R.string.new_dash_hint18));
					analogDataCombinationChartLayout.setVisibility(View.VISIBLE);
					break;
			}
		} else if (deviceSettings.isPressureInputControl1Flag() && deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2() && actualAnalogInputCombiFlag) {
			//combinations sensor ?
			switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
				case INPUT_1_MINUS_2:
				case INPUT_2_MINUS_1:
				case INPUT_1_PLUS_2:
					analogCombinationUnit = " " + output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true);
					analog_combination_range.setText(getString(R.string.profile_level_sensor) + " \n" + getString(R.string.new_dash_hint18));
					analogDataCombinationChartLayout.setVisibility(View.VISIBLE);
					break;
			}
		} else if (deviceSettings.isPressureInputControl1Flag() && deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag() && actualAnalogInputCombiFlag) {
			//combinations sensor ?
			switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
				case INPUT_1_MINUS_2:
				case INPUT_2_MINUS_1:
				case INPUT_1_PLUS_2:
					analogCombinationUnit = " " + output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true);
					analog_combination_range.setText(getString(R.string.profile_absolute_level_sensor) + " \n" + getString(R.string.new_dash_hint18));
					analogDataCombinationChartLayout.setVisibility(View.VISIBLE);
					break;
			}
		} else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
			//combinations sensor ?
			switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
				case INPUT_1_MINUS_2:
				case INPUT_2_MINUS_1:
				case INPUT_1_PLUS_2:
					analogCombinationUnit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);
					analog_combination_range.setText(getString(R.string.profile_pressure_sensor) + " \n" + getString(R.string.new_dash_hint18));
					analogDataCombinationChartLayout.setVisibility(View.VISIBLE);
					break;
				default:
					analogDataCombinationChartLayout.setVisibility(View.GONE);
					break;
			}
		} else {
			analogDataCombinationChartLayout.setVisibility(View.GONE);
		}

		//do not show analog chart1, if flag not active from pump signal
		if (!actualAnalogInput1Flag) {
			analogDataChart1Layout.setVisibility(View.GONE);
		} else {
			actualDataTitle = true;
		}

		//do not show analog chart2, if flag not active from pump signal
		if (!actualAnalogInput2Flag) {
			analogDataChart2Layout.setVisibility(View.GONE);
		} else {
			actualDataTitle = true;
		}


		//do not show analog combination chart, if flag not active from pump signal
		if (!actualAnalogInputCombiFlag) {
			analogDataCombinationChartLayout.setVisibility(View.GONE);
		} else {
			actualDataTitle = true;
		}
	}


	/**
	 * The value size covers the text before the first space, and the unit size covers the rest,
	 * including that space. For "12.5 bar", 0..4 gets actualValueSize and 4..8 gets
	 * actualUnitSize. With no space, the whole text is the value and the unit span is empty.
	 * AbsoluteSizeSpan(int) sizes are in pixels.
	 */
	private Spannable getSpannableString(String formattedString) {
		Spannable spannable = new SpannableStringBuilder(formattedString);
		spannable.setSpan(new AbsoluteSizeSpan(actualValueSize), 0, formattedString.split(" ")[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new AbsoluteSizeSpan(actualUnitSize), formattedString.split(" ")[0].length(), formattedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * The builder is rebuilt from plain text, so any spans already on the TextView are dropped.
	 * The bullet gap is 15 pixels.
	 */
	private void setBulletPoint(TextView textView) {
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText()
				.toString());
		BulletSpan span = new BulletSpan(15, Color.BLACK);
		builder.setSpan(span, 0, textView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	/**
	 * These methods are callable from page JavaScript and return the data as Gson JSON arrays. The
	 * bridge calls them off the UI thread.
	 */
	public class WebAppInterface {
		@JavascriptInterface
		public String loadTodayData() {
			return createTodayDataSet();
		}

		@JavascriptInterface
		public String loadLastDaysData() {
			return createLastDaysDataSet();
		}

		@JavascriptInterface
		public String loadAnalog1Data() {
			// Analog 1, analog 2 and the combination chart all receive the same data set.
			return createAnalogDataSet();
		}

		@JavascriptInterface
		public String loadAnalog2Data() {
			return createAnalogDataSet();
		}

		@JavascriptInterface
		public String loadAnalogCombinationData() {
			return createAnalogDataSet();
		}

		@JavascriptInterface
		public String loadMotorSpeedData() {
			return createMotorSpeedDataSet();
		}

		public WebAppInterface(Context c) {

		}

		private String createTodayDataSet() {
			// getTodayPerformanceData must return at least 24 values, one per hour. The labels run
			// from "0:00" to "23:00" without zero padding.
			double[] dataExport = getTodayPerformanceData();
			List<DataPoint> elements = new ArrayList<>();
			for (int i = 0; i < 24; i++) {
				String time = i + ":00";
				elements.add(new DataPoint(time, dataExport[i], "Flow [" + output.outputString(0.0, Output.ValueType.VOLUME, false, true) + "]"));
			}
			DataPoint[] data = elements.toArray(new DataPoint[0]);
			Gson gson = new Gson();
			return gson.toJson(data, DataPoint[].class);
		}

		private String createLastDaysDataSet() {
			List<PerformanceDataPoint> elements = getPerformanceData();
			PerformanceDataPoint[] data = elements.toArray(new PerformanceDataPoint[0]);
			Gson gson = new Gson();
			return gson.toJson(data, PerformanceDataPoint[].class);
		}

		private String createAnalogDataSet() {
			List<AnalogDataPoint> elements = getAnalogData();
			AnalogDataPoint[] data = elements.toArray(new AnalogDataPoint[0]);
			Gson gson = new Gson();
			return gson.toJson(data, AnalogDataPoint[].class);
		}

		private String createMotorSpeedDataSet() {
			List<MotorSpeedDataPoint> elements = getMotorSpeedData();
			MotorSpeedDataPoint[] data = elements.toArray(new MotorSpeedDataPoint[0]);
			Gson gson = new Gson();
			return gson.toJson(data, MotorSpeedDataPoint[].class);
		}
	}
}
