package com.torvifen.activities;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.d3.AnalogDataPoint;
import com.torvifen.d3.MotorSpeedDataPoint;
import com.torvifen.d3.PerformanceDataPoint;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.data.chart.DemoPump;
import com.torvifen.pump.db.CurrencyDatabases;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NewDashboard extends AppCompatActivity {

	private static final String TAG;
	private static final AtomicInteger sNextGeneratedId;
	private List<PerformanceDataPoint> set;
	private Bundle extras;

	private double motorSpeed;
	private double minSpeed;
	private double maxSpeed;
	private double minSetSpeed;
	private double maxSetSpeed;

	private double analogValue1;
	private double analogValue2;
	private double analogCombinationValue;
	private double analog1Range;
	private double analog2Range;
	private double analogCombinationRange;
	private String analog1Unit;
	private String analog2Unit;
	private String analogCombinationUnit;
	private double analogLimitValue1;
	private double analogLimitValue2;
	private double analogLimit2Value1;
	private double analogLimit2Value2;
	private int pumpOffbySensor;
	private int pumpStopbyConstantValue;
	private double maxStopValue;
	private boolean pressureSwitch;
	private boolean pressureSwitch2;
	private boolean useUsUnits;

	private LinearLayout analogDataCombinationChartLayout;

	private String totalFlowUnit;
	private String totalEnergyUnit;

	private WebView performanceDataChart;
	private WebView analogDataChart1;
	private WebView analogDataChart2;
	private WebView analogCombinationChart;

	private ProtocolOutputStreamV2 protocolOutputStreamV2;
	private Database db = null;

	private final DecimalFormat twoDecimal;
	private final DecimalFormat oneDecimal;
	private final DecimalFormat noDecimal;
	private final DecimalFormat bigNumber;
	private final ChartEngine.ChartDatum chartDatum;

	private SharedPreferencesHelper sharedPreferencesHelper;

	private RadioButton today;
	private RadioButton seven_days;
	private RadioButton thirty_days;

	private TextView totalFlow;
	private TextView totalEnergy;
	private TextView totalSavings;

	private DeviceSettings deviceSettings;

	private int actualPerformanceValueSize;
	private int actualPerformanceUnitSize;

	private int bigValueSize;
	private int bigUnitSize;
	private int mediumValueSize;
	private int mediumUnitSize;
	private int smallValueSize;
	private int smallUnitSize;
	private int xsmallValueSize;
	private int xsmallUnitSize;

	private final BroadcastReceiver connectStateReceiver;
	private final BroadcastReceiver actualDataReceiver;

	private List<MotorSpeedDataPoint> getMotorSpeedData() {
		List<MotorSpeedDataPoint> motorSpeed = new ArrayList<>();
		// The chart takes a list, so the current speed and its limits are wrapped as a single
		// point.
		motorSpeed.add(new MotorSpeedDataPoint(this.motorSpeed, minSpeed, maxSpeed, minSetSpeed, maxSetSpeed, deviceSettings.isSpeedLimitFlag(), deviceSettings.isMinSpeedCheckFlag()));
		return motorSpeed;
	}

	private double[] getTodayPerformanceData() {

		// Row 0 holds energy and row 1 holds output. For a demo pump both rows are replaced by the
		// DemoPump values before summing.
		double[][] ds = db.queryDayArray(chartDatum, extras.getString("BTMacAddress"), useUsUnits, true); // energy at 0, output at 1
		if (extras.getInt("pump_is_demo_pump", 0) != 0) {
			DemoPump dp = new DemoPump(extras.getInt("pump_is_demo_pump", 0));
			ds[0] = dp.getDayEnergy();
			ds[1] = dp.getDayOutput();
		}

		// The query runs on the calling thread and only the view updates go to the UI thread.
		// ds[1] is returned before this block may have run.
		runOnUiThread(() -> {
			float dayEnergy = 0;
			// ds[1] is summed here and shown on totalFlow, while ds[0] is shown on totalEnergy and
			// used for savings.
			for (double aDs : ds[1]) {
				dayEnergy += aDs;
			}
			float dayEnergyKwh = 0;
			for (double aDs : ds[0]) {
				dayEnergyKwh += aDs;
			}
			float savings = getSavings(dayEnergyKwh);
			// getSavings gets the unscaled sum, and only the displayed total is divided by 1000. A
			// sum of 12500 gives savings from 12500 and shows 12.5 for totalEnergy.
			dayEnergyKwh = dayEnergyKwh / 1000;

			if (dayEnergy < 9.5) {//x,xx
				counteringAnimation(totalFlow, dayEnergy, twoDecimal);
			} else if (dayEnergy >= 9.5 && dayEnergy < 99.5) {//xx,x
				counteringAnimation(totalFlow, dayEnergy, oneDecimal);
			} else if (dayEnergy >= 99.5 && dayEnergy < 9999.5) { //xxx.xx
				counteringAnimation(totalFlow, dayEnergy, noDecimal);
			} else { //x.xxx,xx
				counteringAnimation(totalFlow, dayEnergy, bigNumber);
			}

			// The savings tier sets the font sizes before the animation starts, and larger amounts
			// get smaller size fields. These sizes also reach the flow and energy texts, whose
			// animations read them per frame.
			if (savings < 9.5) {//x,xx
				actualPerformanceValueSize = bigValueSize;
				actualPerformanceUnitSize = bigUnitSize;
				counteringAnimation(totalSavings, (float) savings, twoDecimal);
			} else if (savings >= 9.5 && savings < 99.5) {//xx,x
				actualPerformanceValueSize = bigValueSize;
				actualPerformanceUnitSize = bigUnitSize;
				counteringAnimation(totalSavings, (float) savings, oneDecimal);
			} else if (savings >= 99.5 && savings < 9999.5) { //xxx.xx
				actualPerformanceValueSize = mediumValueSize;
				actualPerformanceUnitSize = mediumUnitSize;
				counteringAnimation(totalSavings, (float) savings, noDecimal);
			} else if (savings >= 9999.5 && savings < 9999999.5) { //x.xxx,xx
				actualPerformanceValueSize = smallValueSize;
				actualPerformanceUnitSize = smallUnitSize;
				counteringAnimation(totalSavings, (float) savings, bigNumber);
			} else {
				actualPerformanceValueSize = xsmallValueSize;
				actualPerformanceUnitSize = xsmallUnitSize;
				counteringAnimation(totalSavings, (float) savings, bigNumber);
			}



			if (dayEnergyKwh < 9.5) {//x,xx
				counteringAnimation(totalEnergy, dayEnergyKwh, twoDecimal);
			} else if (dayEnergyKwh >= 9.5 && dayEnergyKwh < 99.5) {//xx,x
				counteringAnimation(totalEnergy, dayEnergyKwh, oneDecimal);
			} else if (dayEnergyKwh >= 99.5 && dayEnergyKwh < 9999.5) { //xxx.xx
				counteringAnimation(totalEnergy, dayEnergyKwh, noDecimal);
			} else { //x.xxx,xx
				counteringAnimation(totalEnergy, dayEnergyKwh, bigNumber);
			}
		});

		return ds[1];
	}

	private List<PerformanceDataPoint> getPerformanceData(){
		// When neither seven_days nor thirty_days is checked, including when today is checked, all
		// stored days are queried.
		if (seven_days.isChecked()) {
			set = db.queryLastDaysArray(chartDatum, extras.getString("BTMacAddress"), useUsUnits, 7, extras.getInt("pump_is_demo_pump", 0));
		} else if (thirty_days.isChecked()) {
			set = db.queryLastDaysArray(chartDatum, extras.getString("BTMacAddress"), useUsUnits, 30, extras.getInt("pump_is_demo_pump", 0));
		} else {
			set = db.queryAllDaysArray(extras.getString("BTMacAddress"), useUsUnits, extras.getInt("pump_is_demo_pump", 0));
		}

		// The lambda reads the field set, so it sums whichever list is stored when it runs. An
		// empty list gives zero totals and zero passed to getSavings.
		runOnUiThread(() -> {
			float lastdaysPerformanceMaxSpeedSum = 0;
			float lastdaysPerformanceEnergySum = 0;

			for (PerformanceDataPoint d : set) {
				lastdaysPerformanceMaxSpeedSum += d.flow;
				lastdaysPerformanceEnergySum += d.energy;
			}
			float savings = getSavings(lastdaysPerformanceEnergySum);
			// This has the same order as the today path: savings come from the raw energy sum,
			// then the sum is scaled by 1000 for display.
			lastdaysPerformanceEnergySum = lastdaysPerformanceEnergySum / 1000;

			if (lastdaysPerformanceMaxSpeedSum < 9.5) {//x,xx
				counteringAnimation(totalFlow, lastdaysPerformanceMaxSpeedSum, twoDecimal);
			} else if (lastdaysPerformanceMaxSpeedSum >= 9.5 && lastdaysPerformanceMaxSpeedSum < 99.5) {//xx,x
				counteringAnimation(totalFlow, lastdaysPerformanceMaxSpeedSum, oneDecimal);
			} else if (lastdaysPerformanceMaxSpeedSum >= 99.5 && lastdaysPerformanceMaxSpeedSum < 9999.5) { //xxx.xx
				counteringAnimation(totalFlow, lastdaysPerformanceMaxSpeedSum, noDecimal);
			} else { //x.xxx,xx
				counteringAnimation(totalFlow, lastdaysPerformanceMaxSpeedSum, bigNumber);
			}

			if (savings < 9.5) {//x,xx
				actualPerformanceValueSize = bigValueSize;
				actualPerformanceUnitSize = bigUnitSize;
				counteringAnimation(totalSavings, (float) savings, twoDecimal);
			} else if (savings >= 9.5 && savings < 99.5) {//xx,x
				actualPerformanceValueSize = bigValueSize;
				actualPerformanceUnitSize = bigUnitSize;
				counteringAnimation(totalSavings, (float) savings, oneDecimal);
			} else if (savings >= 99.5 && savings < 9999.5) { //xxx.xx
				actualPerformanceValueSize = mediumValueSize;
				actualPerformanceUnitSize = mediumUnitSize;
				counteringAnimation(totalSavings, (float) savings, noDecimal);
			} else if (savings >= 9999.5 && savings < 9999999.5) { //x.xxx,xx
				actualPerformanceValueSize = smallValueSize;
				actualPerformanceUnitSize = smallUnitSize;
				counteringAnimation(totalSavings, (float) savings, bigNumber);
			} else {
				actualPerformanceValueSize = xsmallValueSize;
				actualPerformanceUnitSize = xsmallUnitSize;
				counteringAnimation(totalSavings, (float) savings, bigNumber);
			}

			if (lastdaysPerformanceEnergySum < 9.5) {//x,xx
				counteringAnimation(totalEnergy, lastdaysPerformanceEnergySum, twoDecimal);
			} else if (lastdaysPerformanceEnergySum >= 9.5 && lastdaysPerformanceEnergySum < 99.5) {//xx,x
				counteringAnimation(totalEnergy, lastdaysPerformanceEnergySum, oneDecimal);
			} else if (lastdaysPerformanceEnergySum >= 99.5 && lastdaysPerformanceEnergySum < 9999.5) { //xxx.xx
				counteringAnimation(totalEnergy, lastdaysPerformanceEnergySum, noDecimal);
			} else {
				counteringAnimation(totalEnergy, lastdaysPerformanceEnergySum, bigNumber);
			}
		});

		return set;
	}

	private List<AnalogDataPoint> getAnalogData() {
		List<AnalogDataPoint> analogData = new ArrayList<>();
		// This is a single point holding both inputs, their combination, limits and the stop and
		// constant-value settings. The argument order must match the AnalogDataPoint constructor.
		analogData.add(new AnalogDataPoint(analog1Unit, analog2Unit, analogCombinationUnit, analogValue1, analogValue2, analogCombinationValue, analogLimitValue1, analogLimitValue2, pressureSwitch, analog1Range, analog2Range, analogCombinationRange,  deviceSettings.getPressureControl1Source(),deviceSettings.isPressureInputControl2Flag(),pumpOffbySensor,analogLimit2Value1,analogLimit2Value2,pressureSwitch2,pumpStopbyConstantValue,deviceSettings.getConstantValueSetting(),deviceSettings.getConstantValueSource(),deviceSettings.getConstantEvoSettings(),maxStopValue));
		return analogData;
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseUtils.setWebViewFlags(performanceDataChart);
		performanceDataChart.setWebViewClient(new WebViewClient());
		performanceDataChart.setWebChromeClient(new WebChromeClient());
		performanceDataChart.addJavascriptInterface(new WebAppInterface(this), "Android");
		// The "today" page is loaded only when today is checked. Seven and thirty days share one
		// page, and having none checked falls back to the all-days page.
		if (today.isChecked()) {
			performanceDataChart.loadUrl("file:///android_asset/html/todayPerformanceData.html");
		} else if (seven_days.isChecked()) {
			performanceDataChart.loadUrl("file:///android_asset/html/lastDaysPerformanceData.html");
		} else if (thirty_days.isChecked()) {
			performanceDataChart.loadUrl("file:///android_asset/html/lastDaysPerformanceData.html");
		} else {
			performanceDataChart.loadUrl("file:///android_asset/html/allDaysPerformanceData.html");
		}

		// && binds tighter than ||. This needs control-1 plus one complete sensor pair: both
		// pressure sensors, both absolute level sensors, or both WLM flags.
		if (deviceSettings.isPressureInputControl1Flag() && (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() || deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag() || deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2())) {
			try {
				// A stored source outside Global.source throws ArrayIndexOutOfBoundsException. It
				// is only logged, and the combination layout keeps its current visibility.
				switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
					case INPUT_1_MINUS_2:
					case INPUT_2_MINUS_1:
					case INPUT_1_PLUS_2:
						BaseUtils.setWebViewFlags(analogCombinationChart);
						analogCombinationChart.setWebViewClient(new WebViewClient());
						analogCombinationChart.setWebChromeClient(new WebChromeClient());
						analogCombinationChart.addJavascriptInterface(new WebAppInterface(this), "Android");
						analogCombinationChart.loadUrl("file:///android_asset/html/analogCombinationData.html");
						break;
					// Any single-input source hides the combination chart layout, because it has
					// no combined value to plot.
					default:
						analogDataCombinationChartLayout.setVisibility(View.GONE);
						break;
				}
			}catch ( ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}

		// This can load the combination chart a second time when the block above already did. Its
		// default branch can also hide a layout the block above loaded.
		if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
			try {
				switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
					case INPUT_1_MINUS_2:
					case INPUT_2_MINUS_1:
					case INPUT_1_PLUS_2:
						BaseUtils.setWebViewFlags(analogCombinationChart);
						analogCombinationChart.setWebViewClient(new WebViewClient());
						analogCombinationChart.setWebChromeClient(new WebChromeClient());
						analogCombinationChart.addJavascriptInterface(new WebAppInterface(this), "Android");
						analogCombinationChart.loadUrl("file:///android_asset/html/analogCombinationData.html");
						break;
					default:
						analogDataCombinationChartLayout.setVisibility(View.GONE);
						break;
				}
			}catch ( ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}

		if (deviceSettings.isPressureSensorFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
			BaseUtils.setWebViewFlags(analogDataChart1);
			analogDataChart1.setWebViewClient(new WebViewClient());
			analogDataChart1.setWebChromeClient(new WebChromeClient());
			analogDataChart1.addJavascriptInterface(new WebAppInterface(this), "Android");
			analogDataChart1.loadUrl("file:///android_asset/html/analog1Data.html");
		}

		if (deviceSettings.isPressureSensor2Flag() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
			BaseUtils.setWebViewFlags(analogDataChart2);
			analogDataChart2.setWebViewClient(new WebViewClient());
			analogDataChart2.setWebChromeClient(new WebChromeClient());
			analogDataChart2.addJavascriptInterface(new WebAppInterface(this), "Android");
			analogDataChart2.loadUrl("file:///android_asset/html/analog2Data.html");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeWebViews();

		// Both receivers are final fields, and each is unregistered only if it is non-null.
		if (connectStateReceiver != null) {
			unregisterReceiver(connectStateReceiver);
		}
		if (actualDataReceiver != null) {
			unregisterReceiver(actualDataReceiver);
		}

	}

	private void sendPumpSettings() {
		try {
			// The reset trigger is set before sending so the outgoing settings message includes
			// it. A send failure is only logged, and the flag stays set.
			deviceSettings.setCurrentSwitchOffResetTrigger(true);
			protocolOutputStreamV2.sendSettingsMessage(65);

		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
	}

	private void startLeasingMode() {
		// This writes into the shared extras bundle. Every later intent built from extras,
		// including the dashboard restart, carries leasingCodeDashboard=true.
		extras.putBoolean("leasingCodeDashboard", true);
		Intent vc = new Intent(this, LeasingModeConfig.class);
		vc.putExtras(extras);
		startActivityForResult(vc, Global.connectionCode.LEASING_MODE.ordinal());
	}

	private void startNewDash() {
		Intent vc = new Intent(this, DashboardConfig.class);
		vc.putExtras(extras);
		startActivityForResult(vc, Global.connectionCode.DASH_CONFIG.ordinal());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode must be a connectionCode ordinal, and any other value throws here.
		// resultCode is ignored, so the dashboard restarts even when DashboardConfig is cancelled.
		if (Global.connectionCode.values()[requestCode] == Global.connectionCode.DASH_CONFIG) {
			// The activity is finished and relaunched with the same extras, so onResume rebuilds
			// the charts from the new configuration.
			finish();
			Intent vc = new Intent(this, NewDashboard.class);
			vc.putExtras(extras);
			startActivity(vc);
		}
	}

	public static void expand(final View v) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targtetHeight = v.getMeasuredHeight();

		// Height starts at 0 before the view becomes visible, so it grows from nothing instead of
		// flashing at full size.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame switches to WRAP_CONTENT, so the view can still resize to its
				// content after the animation.
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// The duration is 5 ms per dp of height. At 300 px and density 2.0 that is 150 dp, giving
		// 750 ms.
		a.setDuration((int)(targtetHeight * 5 / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	public static void collapse(final View v) {
		// This uses the last measured height, so a view that was never laid out measures 0 and
		// collapses in 0 ms.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					// On the last frame the view is hidden and its height stays at the last
					// interpolated value.
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration((int)(initialHeight * 5 / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	// Returns the next id and advances the counter, wrapping back to 1 above 0x00FFFFFF
	private static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) {
				newValue = 1;
			}
			// A failed compareAndSet means another thread moved the counter, so the loop rereads
			// and retries. Returned ids stay within 1..0x00FFFFFF once wrapped.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	private void counteringAnimation(final TextView view, float value, final DecimalFormat format) {
		// The count runs from 0 to the target over 1000 ms, and every frame rebuilds the text and
		// spans from scratch.
		ValueAnimator animator = ValueAnimator.ofFloat(0.0F, value);
		// The listener reads actualPerformanceValueSize and actualPerformanceUnitSize on every
		// frame, not when the animation starts. Whatever tier was set last applies to all three
		// views, including totalFlow and totalEnergy.
		animator.addUpdateListener(animation -> {
			if (view == totalSavings) {
				// The stored "currency" preference, with 234 as its fallback, selects the code.
				// EUR, GBP and USD are shown as symbols, and any other code is shown as written.
				String currency = (String) CurrencyDatabases.getInstance().getCurrencyUnit().get(sharedPreferencesHelper.getInt("currency", 234));
				switch (currency) {
					case "EUR":
						view.setText("\u20ac " + format.format(animation.getAnimatedValue()));
						break;
					case "GBP":
						view.setText("\u00a3 " + format.format(animation.getAnimatedValue()));
						break;
					case "USD":
						view.setText("$ " + format.format(animation.getAnimatedValue()));
						break;
					default:
						view.setText(currency + " " + format.format(animation.getAnimatedValue()));
						break;
				}
				Spannable spannable = new SpannableStringBuilder(view.getText().toString());
				// For savings the value size covers the whole string, currency prefix included. No
				// unit size is applied.
				spannable.setSpan(new AbsoluteSizeSpan(actualPerformanceValueSize), 0, view.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				view.setText(spannable);
			} else if (view == totalFlow) {
				String text = format.format(animation.getAnimatedValue()) + totalFlowUnit;
				Spannable spannable = new SpannableStringBuilder(text);
				// Everything before the first space gets the value size and the rest the unit
				// size, so the unit string needs a leading space. With "12.5" and " m³", "12.5"
				// gets actualPerformanceValueSize and " m³" gets actualPerformanceUnitSize.
				spannable.setSpan(new AbsoluteSizeSpan(actualPerformanceValueSize), 0, text.split(" ")[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spannable.setSpan(new AbsoluteSizeSpan(actualPerformanceUnitSize), text.split(" ")[0].length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				view.setText(spannable);
			} else {
				String text = format.format(animation.getAnimatedValue()) + totalEnergyUnit;
				Spannable spannable = new SpannableStringBuilder(text);
				spannable.setSpan(new AbsoluteSizeSpan(actualPerformanceValueSize), 0, text.split(" ")[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spannable.setSpan(new AbsoluteSizeSpan(actualPerformanceUnitSize), text.split(" ")[0].length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				view.setText(spannable);
			}
		});
		animator.setDuration(1000L);
		animator.start();
	}

}
