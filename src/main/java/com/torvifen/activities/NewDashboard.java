/*
 * Shows live and historical pump data in one activity. onCreate settles display switches from
 * preferences and the user role, builds the actual-value grid, the totals rows and the analog
 * chart sections, and fills them with samples for demo pumps. Each 'actualData' broadcast then
 * rewrites the values, recomputes analog readings and limits, and rebuilds the hint and error
 * lists; a false 'onlineStatus' broadcast closes the screen. Chart pages loaded in onResume pull
 * JSON through WebAppInterface, which reads fields that onCreate and the broadcasts set and
 * queries the database for totals. onDestroy destroys the web views and unregisters both
 * receivers.
 */
package com.torvifen.activities;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import com.google.gson.Gson;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.d3.AnalogDataPoint;
import com.torvifen.d3.DataPoint;
import com.torvifen.d3.MotorSpeedDataPoint;
import com.torvifen.d3.PerformanceDataPoint;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.data.chart.DemoPump;
import com.torvifen.pump.db.CurrencyDatabases;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Live dashboard for one connected pump controller, updated from broadcast extras.
 * <p>
 * Dashboard for a connected or demo pump. It shows live readings, totals, a performance chart,
 * limiting states, errors and hints. Each section is shown or hidden by switches in shared
 * preferences, with defaults that depend on the user role.
 * <p>
 * Dashboard screen that lists actual pump values. Which values appear depends on the flags, the
 * attached pump and the device settings.
 * <p>
 * Dashboard activity. This part fills the analog input charts with ranges, limits and units taken
 * from the device settings.
 */
@SuppressWarnings("JavadocReference")
public class NewDashboard extends AppCompatActivity {

    //////////////////////////////////////////////////////////////////////////////////////
    // VARIABLES
    //////////////////////////////////////////////////////////////////////////////////////

    private static final String TAG = "NewDashboard";

    /**
     * Obtained in onCreate and read for the display switches, the unit setting, the user role, the
     * saved dashboard user group, the currency index and the savings price, efficiency and power
     * source. Nothing may use it before onCreate has run, which also holds for every listener and
     * receiver built in the constructor.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Built in onCreate with the US-unit preference and used for every value and unit text. Calls
     * come in two shapes: (value, type, true, false) gives the number text, which many callers
     * parse back with Double.parseDouble, and (0, type, false, true) gives the unit text that is
     * appended after a space or inside square brackets.
     */
    private Output output;

    /**
     * Stays null until onCreate assigns it from Global.getDb with the application context. The
     * today, last-days and all-days queries run through it when a chart page calls the bridge, so
     * those pages must not be loaded before onCreate, which onResume guarantees.
     */
    private Database db = null;

    /**
     * The launching intent's extras, read in onCreate without a null check. They supply the demo
     * flag and the Bluetooth address used as the database key, go to the protocol writer, and are
     * forwarded unchanged to the leasing screen, the config screen and a restarted dashboard.
     */
    private Bundle extras;

    /**
     * One container per include row of the actual-data grid, each holding two value/label slots.
     * getActualDataLayout assigns only the rows the parameter count needs, so the later fields
     * stay null and every use checks for null. Example: five shown parameters assign rows 1 to 3
     * and leave rows 4 to 10 null.
     */
    private LinearLayout actualSub1, actualSub2, actualSub3, actualSub4, actualSub5, actualSub6, actualSub7, actualSub8, actualSub9, actualSub10;

    // UI elements
    /**
     * Parallel to actualLabels: index j here is the value shown for label j.
     * <p>
     * Filled in row order by getActualDataLayout, one entry per shown parameter, and kept
     * index-aligned with actualLabels.
     */
    private final List<TextView> actualValues = new ArrayList<>();
    /**
     * Label views in display order, index-aligned with actualValues. The broadcast and demo code
     * never store which parameter a slot holds; they find it again by testing the label text with
     * contains() against resource strings, so changing a label string or its suffix changes which
     * value the slot receives.
     */
    private final List<TextView> actualLabels = new ArrayList<>();
    /**
     * Raised once per parameter added to the list in getActualDataLayout, so before the rows are
     * filled it equals the list size. Each filled row then subtracts two, which leaves it at zero
     * or below afterwards. Example: 5 becomes 3, 1 and then -1 after three rows.
     */
    private int numberOfParameters = 0;

    // Actual Data
    private ImageView actual_data_arrow;
    /**
     * Section title: onCreate sets the dashboard title string, and the first expansion, from a
     * broadcast or the demo path, replaces it with the actual-data title for the rest of the
     * activity's life.
     */
    private TextView actual_data_label;
    /**
     * Shown or hidden together with actual_listSeparator at the end of getPressureDataLayout,
     * depending on whether any actual parameter or analog chart was switched on.
     */
    private LinearLayout actual_title_layout;
    private ImageView actual_listSeparator;

    /**
     * Green only when the matching broadcast extra equals exactly 1, grey for any other value
     * including a missing key. Demo pumps get both lamps green once in onCreate and no broadcast
     * changes them afterwards.
     */
    private ImageView actualPumpOn, actualSystemOn;
    /**
     * Leasing countdown views. The layout is shown only for leasing mode values 1 and 2; Output
     * supplies the value text, the title text and one colour for both from the seconds left, and
     * the status view appears once the seconds reach zero or go below.
     */
    private TextView daysLeftLabel;
    private LinearLayout daysLeftLayout;
    private TextView daysLeftStatus;
    private TextView daysLeftValue;

    /**
     * Hint shown when the 'pumpscannerSpeedControl' extra equals 1; it counts toward the
     * limiting-settings heading like every other hint in that list.
     */
    private TextView pump_off_text;

    /**
     * The three total views are bound in onCreate to different slots of the two total rows,
     * depending on the energy and savings switches. counteringAnimation tells them apart only by
     * reference, so each must stay a distinct view for its prefix and unit to come out right.
     */
    private TextView totalEnergy;
    private TextView totalFlow;
    private TextView totalSavings;

    // Performance Data
    private LinearLayout performance_data_layout;
    private ImageView performance_data_arrow;

    /**
     * Date key for the today and last-days queries, filled once in onCreate. Because nothing
     * updates it later, the day queried is the day the activity was created, even when the screen
     * stays open past midnight.
     */
    private final ChartEngine.ChartDatum chartDatum;
    /**
     * Found in getMotorSpeedLayout. checkMotorSpeedWebView sets it to GONE in both of its
     * branches, and the collapse path of the actual-data toggle hides it as well.
     */
    private LinearLayout motor_speed_webview_layout;
    /**
     * onResume loads local HTML pages into these and adds a WebAppInterface named 'Android' so
     * each page can ask for JSON. removeWebViews detaches and destroys all four, after which they
     * must not be used again.
     */
    private WebView analogCombinationChart, analogDataChart1, performanceDataChart, analogDataChart2;

    /**
     * Containers for the two analog charts and the combination chart with their range, value and
     * limitation texts. checkAnalogInputValueWebview decides their visibility from the sensor
     * flags; the collapse toggle, the display switches and some control sources hide them again.
     */
    private LinearLayout analogDataChart1Layout;
    private LinearLayout analogDataChart2Layout;
    private LinearLayout analogDataCombinationChartLayout;

    /**
     * Static, so the counter is shared by every instance of this activity; it starts at 1 and only
     * generateViewId advances it.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    // Based on user role
    /**
     * These flags are Boolean objects, not primitives, so each starts as null. Reading one in an
     * if or with ! before it has been assigned throws a NullPointerException on unboxing.
     * <p>
     * All set to true in the constructor.
     */
    private Boolean actualPowerFlag, actualBaroFlag, actualFlowFlag;
    /**
     * Read in if conditions and with ! throughout, so each must hold a value before use; onCreate
     * reassigns all of them from the preferences.
     */
    private Boolean actualVoltageFlag, actualSpeedFlag, actualCurrentFlag;
    private Boolean actualControllerTempFlag, actualMotorCurrentFlag;
    private Boolean actualIrradiationFlag, actualCableLossFlag, actualTdhFlag;
    /**
     * The analog switches also gate the two analog temperature rows for PS2 appended pumps. Unlike
     * most other flags, the user-role defaults in onCreate never change these three or the flow
     * switch.
     */
    private Boolean actualAnalogInput1Flag, actualAnalogInput2Flag, actualAnalogInputCombiFlag;

    /**
     * These rows exist only for PSK2 or PSK2A appended pumps; the PWM temperature row instead
     * needs a known profile and a high-power controller type. Roles 3 to 6 get false defaults for
     * all of them when no dashboard user group is saved.
     */
    private Boolean actualHeatsinkTempFlag, actualPsuVoltage1Flag, actualPsuVoltage2Flag, actualPsuVoltage3Flag, actualGridFreqFlag;
    private Boolean actualPcbTempFlag, actualCoolingTempFlag, actualPwmTempFlag;

    /**
     * Unlike the other Boolean flags, this one starts as false, so it can be unboxed before any
     * other assignment.
     * <p>
     * Set when any parameter other than the input current is added. With only the input current
     * shown it stays false.
     * <p>
     * Becomes true as soon as any analog chart is enabled, and controls whether the section
     * title is shown.
     */
    private Boolean actualDataTitle = false;

    // V2 Protocol
    private ProtocolOutputStreamV2 protocolOutputStreamV2;

    /**
     * US symbols fix the decimal separator to '.' and the grouping separator to ',', which the
     * Double.parseDouble calls on twoDecimal output depend on. The totals pick one of the four by
     * size: below 9.5 two decimals, below 99.5 one, below 9999.5 none, otherwise grouped. Example:
     * 1234.6 with noDecimal gives '1235'; 12345.4 with bigNumber gives '12,345'.
     */
    private final DecimalFormat twoDecimal;
    private final DecimalFormat oneDecimal;
    private final DecimalFormat noDecimal;
    private final DecimalFormat bigNumber;

    /**
     * Assigned in getPerformanceData on the bridge thread and then read by the summation it posts
     * to the UI thread; that posted code sees whatever list the latest call stored.
     */
    private List<PerformanceDataPoint> set;

    //Error flags
    /// error texts
    //Errors
    private TextView dc_current_sensor_error_text, sun_sensor_error_text, sun_sensor_text, internal_power_supply_fault_text;
    /**
     * Each error and status view is found once in onCreate and toggled on each broadcast by one or
     * more extras equal to 1; a shown item gets a bullet and raises the count that styles its list
     * heading.
     */
    private TextView short_circuit_error_text, overload_error_text, mppt_temp_sensor_error_text, mppt_wrong_voltage_error_text;
    private TextView motor_control_error_text, internal_comm_error_text, battery_low_text, ac_current_sensor_offset_fault_text;
    private TextView mppt_overcurrent_shutdown_text, pwm_overcurrent_shutdown_text, barometricSensorError_text;
    private TextView water_sensor_text, overcurrent_error_text, remote_switch_text, voltage_measurement_mismatch_text, motor_phase_disconnected_text, source_low_text;
    private TextView high_voltage_error_text, overtemperture_error_text, timer_text, constant_flow_control_text;

    // PSU Error flags
    private TextView psu_phasing_error_text, psu_freq_low_error_text, psu_overtemp_error_text, psu_internal_temp_error_text;
    /**
     * Four of these PSU views, active, active request, handling and sun sensor, count toward the
     * limiting hints; the rest count as errors. Handling and sun sensor additionally need a PSK2
     * or PSK2A appended pump.
     */
    private TextView psu_external_temp_error_text, psu_active_text, psu_active_request_text, psu_handling_text, psu_sun_sensor_text;
    private TextView psu_permanently_off_text, psu_not_ready_error_text;

    // PWM Status messages
    private TextView power_stage_error_text, led_error_text, pwm_board_fault_text, int_fan_error_text, ext_fan_error_text;
    /**
     * All of these except system_error_text are evaluated only for high-power controller types.
     * system_error_text is the heading of the error list rather than an item.
     */
    private TextView pwm_comm_error_text, no_comm_psu_error_text, system_error_text;

    // Analog input out of range hints
    //Hints
    private TextView analog_input_1_out_of_range_hint_text;
    /**
     * Out-of-range hints for the analog inputs; despite their name they are counted in the error
     * list, not in the limiting hints.
     */
    private TextView analog_input_2_out_of_range_hint_text;

    /**
     * Shown when 'actualPressureControl' equals 1. Its text is chosen per broadcast from pressure
     * control 1's source: one string for input 1, one for input 2 and a shared one for the three
     * combinations.
     */
    private TextView pressure_level_switch_text;

    /**
     * Shown and counted as a limiting hint when the 'amountControl' extra equals 1.
     */
    private TextView daily_amount_text;

    /**
     * Gauge inputs for MotorSpeedDataPoint. The range and set speeds are filled in onCreate only
     * when the pump profile is known; otherwise all four stay 0. motorSpeed is rewritten only
     * while a motor speed row is shown, so it stays 0 or keeps its last value when the row is
     * absent.
     */
    private double minSpeed, maxSpeed, motorSpeed;
    /**
     * Both units start with a space; counteringAnimation splits the text at the first space to
     * size number and unit separately. totalEnergyUnit is assigned in every branch of the energy
     * and savings setup, so it is never null by the time an animation runs.
     */
    private String totalFlowUnit, totalEnergyUnit;
    private double minSetSpeed, maxSetSpeed;
    /**
     * Kept across broadcasts. A branch that does not assign one of these leaves the previous
     * broadcast's value in place.
     * <p>
     * Set only from the constant-value maximum stop setting; no other path writes it.
     */
    private double maxStopValue;
    /**
     * Input ranges from the device settings, converted in getPressureDataLayout into display
     * units, water level for level sensors and PRESSURE otherwise, so the charts compare them with
     * values in the same units.
     */
    private double analog1Range;
    /**
     * Unit suffix appended to the analog value text. getPressureDataLayout may set a bracketed
     * form with no leading space, but checkAnalogInputValueWebview resets all three units to
     * space-prefixed forms, so from the first expansion on the value texts read like '1.8 unit'.
     */
    private String analog1Unit;
    private double analog2Range;
    private String analog2Unit;
    /**
     * Combination chart range: the sum of both ranges for input 1 plus 2, input 2's range for 2
     * minus 1 and input 1's range for 1 minus 2. Example: ranges 10 and 6 give 16, 6 and 10
     * respectively.
     */
    private double analogCombinationRange;
    private String analogCombinationUnit;

    /**
     * Shown together with permCurrentSwitchOffTv and restartPumpBt only for a PS2 appended pump on
     * device software 1.61 or higher while 'permCurrentSwitchOff' equals 1; every other case hides
     * all three.
     */
    private LinearLayout restartPumpLl;

    /**
     * The checked button decides which performance page loads and, in getPerformanceData, whether
     * 7, 30 or all days are queried; seven and thirty days share one page.
     */
    private RadioButton today, seven_days, thirty_days, all_days;

    /**
     * The speed limit texts are built from device settings rather than extras.
     * limiting_settings_text is the heading of the hint list and switches between an active and an
     * idle string from the hint count.
     */
    private TextView max_speed_limit_text, min_speed_limit_text, min_speed_wait_text, limiting_settings_text;
    private Button restartPumpBt;

    /**
     * Two total rows from the same include layout. The second is hidden unless both energy and
     * savings are switched on, and the performance toggle shows or hides both rows with the chart.
     */
    private LinearLayout totalDataLayout1, totalDataLayout2;

    /**
     * Per-chart texts: range holds the sensor kind plus a hint string, value is rewritten on every
     * broadcast, limitation shows one of two hint strings, and the error text is driven by the
     * matching out-of-range extra.
     */
    private TextView analog_1_range, analog_1_value, analog_1_limitation, analog_1_error_text;
    private TextView analog_2_range, analog_2_value, analog_2_limitation, analog_2_error_text;
    private TextView analog_combination_range, analog_combination_value, analog_combination_limitation;
    /**
     * titleAddTextView shows controller, type and pump from the profile, or an empty text when the
     * profile is unknown; onCreate and every broadcast refresh it.
     */
    private TextView permCurrentSwitchOffTv, titleAddTextView;

    /**
     * Pixel sizes from dimension resources, read once in onCreate. The actual-value sizes stay at
     * the big sizes, while the actualPerformance sizes are reassigned from the savings magnitude
     * before the animations start and are read on every frame of all three total animations.
     */
    private int smallValueSize, smallUnitSize, mediumValueSize, mediumUnitSize, bigValueSize, bigUnitSize, xsmallValueSize, xsmallUnitSize, actualValueSize, actualUnitSize, actualPerformanceUnitSize, actualPerformanceValueSize;
    /**
     * The blue colour marks a heading with entries, the grey one a heading for an empty list.
     */
    private int colorLorentzBlue, colorLorentzGrey;

    /**
     * Copy of the US-unit preference taken in onCreate and passed to the database queries; the
     * receiver and getSavings read the preference again instead.
     */
    private boolean useUsUnits;

    /**
     * Refreshed from device settings in getPressureDataLayout and on each broadcast, and passed
     * into the analog chart data for control 1 and control 2.
     */
    private boolean pressureSwitch, pressureSwitch2;

    /**
     * True until the actual-data section has been opened once, by the first broadcast with a pump
     * number or by the demo path in onCreate. After that broadcasts no longer force the rows open,
     * so a collapse by the user survives later updates.
     */
    private boolean bExpand;

    // Analog input values and their limits
    private double analogValue1, analogValue2, analogCombinationValue;
    /**
     * Limits for the input-1 or combination chart: pressure control 1's two values or, in
     * constant-value mode, the set point and minimum stop. The constant-value step runs after
     * pressure control, so when both apply its values win.
     */
    private double analogLimitValue1, analogLimitValue2;
    /**
     * Limits for the input-2 chart, from pressure control 2, from control 1's values when older
     * software routes control 1 to input 2, or from the constant-value set point and minimum stop.
     */
    private double analogLimit2Value1, analogLimit2Value2;

    /**
     * Last 'actualPressureControl' and 'constantValueStop' extras. Both are 0 until the first data
     * broadcast.
     * <p>
     * Zero and non-zero choose between the two limitation hints for constant-value control.
     */
    private int pumpStopbyConstantValue;
    /**
     * The limitation texts in getPressureDataLayout run before any broadcast and so always see 0;
     * within a broadcast they use the previous broadcast's value, because both extras are read
     * only after those texts are set.
     */
    private int pumpOffbySensor;

    /**
     * Null when no profile matches the device's pump number. Looked up in onCreate and again at
     * the start of every broadcast; many rows, hints and chart sections appear only when it is
     * non-null.
     */
    private PumpDatabase pumpDatabase;
    /**
     * Shared settings instance read throughout. It is assigned before the receivers are
     * registered, and the broadcast handler dereferences it immediately.
     */
    private DeviceSettings deviceSettings;

    // Receivers and click listeners
    private final BroadcastReceiver connectStateReceiver;
    /**
     * Both receivers are created in the constructor, registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver actualDataReceiver;
    private final View.OnClickListener restartPumpOnClickListener;
    private final View.OnClickListener enterCodeOnClickListener;
    private final View.OnClickListener configOnClickListener;
    private final View.OnClickListener radioBoxOnClickListener;
    private final View.OnClickListener actualDataClickListener;
    private final View.OnClickListener performanceDataClickListener;
    private final View.OnClickListener backOnClickListener;

    /**
     * Prepares what needs no Context: display flags default to true, the number formats, the chart
     * date holder, bExpand, and all receivers and listeners as closures over this activity. Views
     * and settings only exist after onCreate, which is also when the receivers start getting
     * broadcasts.
     */
    public NewDashboard() {
        actualPowerFlag = true;
        actualBaroFlag = true;
        actualFlowFlag = true;
        actualVoltageFlag = true;
        actualSpeedFlag = true;
        actualCurrentFlag = true;
        actualControllerTempFlag = true;
        actualMotorCurrentFlag = true;
        actualIrradiationFlag = true;
        actualCableLossFlag = true;
        actualTdhFlag = true;
        actualAnalogInput1Flag = true;
        actualAnalogInput2Flag = true;
        actualAnalogInputCombiFlag = true;
        actualHeatsinkTempFlag = true;
        actualPsuVoltage1Flag = true;
        actualPsuVoltage2Flag = true;
        actualPsuVoltage3Flag = true;
        actualGridFreqFlag = true;
        actualPcbTempFlag = true;
        actualCoolingTempFlag = true;
        actualPwmTempFlag = true;

        twoDecimal = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        // '###' prints whole numbers without grouping; '#,###' adds comma grouping. Both round, so
        // 99.5 prints as '100'.
        noDecimal = new DecimalFormat("###", new DecimalFormatSymbols(Locale.US));
        bigNumber = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));

        chartDatum = new ChartEngine.ChartDatum();
        set = null;
        bExpand = true;

        // Closes the dashboard whenever the 'onlineStatus' extra is false; a missing key also
        // reads as false. An intent without extras makes requireNonNull throw, and the catch
        // finishes the activity in that case too.
        connectStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        };

        // Rebuilds the whole dashboard from one broadcast in three passes: actual values, limiting
        // hints and errors. Only the first extras read is null-checked; later reads assume extras
        // exist. Missing int extras read as 0, so their items stay hidden.
        actualDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // While the device reports pump number 0 the broadcast is ignored and nothing on
                // screen changes.
                if (deviceSettings.getPumpNo() != 0) {

                    // The first broadcast with a pump number opens every assigned row and
                    // re-evaluates the chart sections. checkAnalogInputValueWebview also resets
                    // the analog units here, before the value texts below are built with them.
                    if (bExpand) {
                        bExpand = false;
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                        actual_data_label.setText(getString(R.string.actual_title));

                        if (actualSub1 != null) {
                            actualSub1.setVisibility(View.VISIBLE);
                        }

                        if (actualSub2 != null) {
                            actualSub2.setVisibility(View.VISIBLE);
                        }

                        if (actualSub3 != null) {
                            actualSub3.setVisibility(View.VISIBLE);
                        }

                        if (actualSub4 != null) {
                            actualSub4.setVisibility(View.VISIBLE);
                        }

                        if (actualSub5 != null) {
                            actualSub5.setVisibility(View.VISIBLE);
                        }

                        if (actualSub6 != null) {
                            actualSub6.setVisibility(View.VISIBLE);
                        }

                        if (actualSub7 != null) {
                            actualSub7.setVisibility(View.VISIBLE);
                        }

                        if (actualSub8 != null) {
                            actualSub8.setVisibility(View.VISIBLE);
                        }

                        if (actualSub9 != null) {
                            actualSub9.setVisibility(View.VISIBLE);
                        }

                        if (actualSub10 != null) {
                            actualSub10.setVisibility(View.VISIBLE);
                        }
                        checkAnalogInputValueWebview();
                        checkMotorSpeedWebView();
                    }

                    // Looked up on every broadcast, so a changed pump number reaches the title,
                    // the flow and TDH branches and the hints; which rows exist stays as onCreate
                    // built them.
                    pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

                    // inverterMode holds only for a known profile whose states string equals '15'
                    // ignoring case; it decides below whether the flow row gets a number or a
                    // dash.
                    boolean inverterMode = pumpDatabase != null && pumpDatabase.getStates().equalsIgnoreCase("15");

                    if (pumpDatabase != null) {

                        titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
                    } else {
                        titleAddTextView.setText("");
                    }

                    // requireNonNull throws NullPointerException for an intent without extras;
                    // unlike the online receiver, nothing here catches it. Later reads call
                    // getExtras() again without the check.
                    if (Objects.requireNonNull(intent.getExtras()).getInt("actualSystemOn") == 1)
                        actualSystemOn.setImageResource(R.drawable.led_system_green);
                    else
                        actualSystemOn.setImageResource(R.drawable.led_system_grey);

                    if (intent.getExtras().getInt("actualPumpOn") == 1)
                        actualPumpOn.setImageResource(R.drawable.led_pump_green);
                    else
                        actualPumpOn.setImageResource(R.drawable.led_pump_grey);

                    //1st LinerLayout 'Actual Data'
                    for (int i = 0; i < actualLabels.size(); i++) {
                        // Walks the label/value pairs built by getActualDataLayout and picks a
                        // branch by label text. contains() lets the flow and TDH labels, which
                        // carry a suffix in parentheses, still match. The first branch that
                        // matches wins, so a label containing two of the tested strings only gets
                        // the earlier one.
                        TextView textView = actualValues.get(i);

                        if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_input_power)))
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPower"), Output.ValueType.POWER, true, false) + " " +
                                    output.outputString(0, Output.ValueType.POWER, false, true)));

                        else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_flow_rate))) {
                            // The flow value is shown outside inverterMode or with a flow meter;
                            // in inverterMode without a meter only pump number 193 still gets it,
                            // and every other pump shows a dash.
                            if (!inverterMode || deviceSettings.isFlowMeterFlag()) {
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false) + " " +
                                        output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                            } else if (deviceSettings.getPumpNo() == 193)
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false) + " " + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                            else
                                textView.setText("-");

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_motor_speed))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.ROTATIONAL_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true)));
                            // The same number text is parsed back for the speed gauge. A text
                            // Double.parseDouble cannot read throws NumberFormatException, and
                            // nothing in this receiver catches it.
                            motorSpeed = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.ROTATIONAL_SPEED, true, false));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_motor_speed2))) {
                            // PSK2 and PSK2A labels use the PSK2_SPEED value type for both number
                            // and unit, and also feed motorSpeed.
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.PSK2_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true)));
                            motorSpeed = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.PSK2_SPEED, true, false));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_input_current))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualInputCurrent"), Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_controller_temp))) {

                            // A reading of exactly -40 is shown as a dash instead of a number. The
                            // heatsink, PSU PCB, PSU cooling and PWM readings below do the same
                            // with -20, -40, -20 and -50.
                            if (intent.getExtras().getDouble("actualPcbTemperature") == -40)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPcbTemperature"), Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_cable_loss))) {
                            // Cable loss is formatted with the PERCENTAGE value type and its unit.
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualCableLoss"), Output.ValueType.PERCENTAGE, true, false) + " " + output.outputString(0, Output.ValueType.PERCENTAGE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_tdh))) {

                            // The TDH value can be written up to three times with identical text;
                            // the row is filled when the profile is known, a flow meter is set or
                            // either pressure TDH override is on, and otherwise keeps its previous
                            // text.
                            if (pumpDatabase != null)
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));

                            // for flow TDH
                            if (deviceSettings.isFlowMeterFlag())
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));

                            // for pressure TDH
                            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2())
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_input_voltage))) {
                            // Input voltage, motor current, irradiation and barometric pressure
                            // follow the same pattern: number text plus space plus unit text,
                            // split by getSpannableString.
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualVoltage"), Output.ValueType.VOLTAGE_DC, true, false) + " " +
                                    output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_motor_current))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualMotorCurrent"), Output.ValueType.CURRENT_DC, true, false) + " " +
                                    output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_irradiation))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualIrradiation"), Output.ValueType.WATTPERSQM, true, false) + " " +
                                    output.outputString(0, Output.ValueType.WATTPERSQM, false, true)));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.barometric_sensor))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("atmosphericValue"), Output.ValueType.PRESSURE_BAROMETRIC, true, false) + " " +
                                    output.outputString(0, Output.ValueType.PRESSURE_BAROMETRIC, false, true)));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_heatsink_temp))) {

                            // Uses the 'actualCoolTemperature' extra; the -20 reading is replaced
                            // by a dash.
                            if (intent.getExtras().getDouble("actualCoolTemperature") == -20)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualCoolTemperature"), Output.ValueType.TEMPERATURE, true, false) + " " +
                                        output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_v1))) {
                            // The three PSU line voltages use the VOLTAGE_DC value type like the
                            // input voltage.
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuVoltL1"), Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_v2))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuVoltL2"), Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_v3))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuVoltL3"), Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_grid_freq))) {
                            // The grid frequency is formatted with the PSK2_SPEED value type, the
                            // same type used for PSK2 motor speed.
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuGridFreq"), Output.ValueType.PSK2_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_pcb_temp))) {
                            if (intent.getExtras().getDouble("actualPsuPcbTemp") == -40)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuPcbTemp"), Output.ValueType.TEMPERATURE, true, false) + " " +
                                        output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_cooling_temp))) {
                            if (intent.getExtras().getDouble("actualPsuCoolTemp") == -20)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuCoolTemp"), Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_pwm_temp))) {
                            if (intent.getExtras().getDouble("actualPwmTemp") == -50)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPwmTemp"), Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.temp_sensor_1))) {
                            // The analog temperature rows convert on their own: with US units the
                            // value goes through × 1.8 + 32, then one decimal. Example: 25.0
                            // becomes '77.0', 0 becomes '32.0'. Without US units the raw value is
                            // shown with one decimal.
                            String analogInput1TemperatureValue;

                            if (sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false))
                                analogInput1TemperatureValue = oneDecimal.format(intent.getExtras().getDouble("actualAnalogInput1") * 1.8 + 32);
                            else
                                analogInput1TemperatureValue = oneDecimal.format(intent.getExtras().getDouble("actualAnalogInput1"));

                            // Only the unit comes from Output here, so the number and the unit may
                            // follow different conversions if Output's temperature handling
                            // differs.
                            textView.setText(getSpannableString(analogInput1TemperatureValue + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.temp_sensor_2))) {
                            String analogInput2TemperatureValue;
                            if (sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false)) {
                                analogInput2TemperatureValue = oneDecimal.format(intent.getExtras().getDouble("actualAnalogInput2") * 1.8 + 32);
                            } else {
                                analogInput2TemperatureValue = oneDecimal.format(intent.getExtras().getDouble("actualAnalogInput2"));

                            }
                            textView.setText(getSpannableString(analogInput2TemperatureValue + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                        }

                    }

                    // analog_1 && analog_2 && analog_combination
                    if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                        // Level sensors add the configured input-1 offset before formatting as
                        // water level; other sensors format as precise pressure. The pressure path
                        // strips commas before parsing, so a grouped '1,234.5' becomes 1234.5.
                        analogValue1 = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));

                        analog_1_value.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false) + analog1Unit));
                    } else {
                        analogValue1 = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualAnalogInput1"), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                        analog_1_value.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualAnalogInput1"), Output.ValueType.PRESSURE_PRECISE, true, false) + analog1Unit));
                    }

                    // Same rule for input 2 with its own flags and offset.
                    if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                        analogValue2 = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.WATER_LEVEL, true, false));

                        analog_2_value.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.WATER_LEVEL, true, false) + analog2Unit));
                    } else {
                        analogValue2 = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualAnalogInput2"), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                        analog_2_value.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualAnalogInput2"), Output.ValueType.PRESSURE_PRECISE, true, false) + analog2Unit));
                    }

                    // Refreshed on every broadcast so the chart data follows changes in the
                    // pressure-switch settings.
                    pressureSwitch = deviceSettings.isPressureSwitchControl1Flag();
                    pressureSwitch2 = deviceSettings.isPressureSwitchControl2Flag();

                    // Newer software, device class 4 above 1.38 or class 3 above 4.27, takes the
                    // first branch. The version string is parsed each time; a non-numeric one
                    // throws NumberFormatException here.
                    if ((deviceSettings.getDeviceClass() == 4 && Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) ||
                            (deviceSettings.getDeviceClass() == 3 && Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27)) {

                        // Limits and hints are refreshed only while pressure control 1 is active.
                        // values()[index] throws ArrayIndexOutOfBoundsException for an index
                        // outside the enum; the catch logs it so the rest of the broadcast still
                        // runs.
                        if (deviceSettings.isPressureInputControl1Flag()) {
                            try {
                                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {

                                    // Single input 1: limits use sensor 1's unit. The hint reads
                                    // pumpOffbySensor as the previous broadcast left it, since
                                    // this broadcast reads the extra further down.
                                    case INPUT_1:
                                        if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_1_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    case INPUT_1_MINUS_2:
                                        // Combination sources rebuild the value from the readings
                                        // above and round it by formatting with twoDecimal and
                                        // parsing. Example: 3.456 - 1.2 = 2.256, formatted '2.26',
                                        // stored as 2.26.
                                        analogCombinationValue = analogValue1 - analogValue2;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        // Limits use water level only when both inputs are WLM or
                                        // both are absolute level sensors; any mixed pair falls
                                        // back to precise pressure.
                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                        break;
                                    case INPUT_2_MINUS_1:
                                        // Reversed difference. Example: 1.2 - 3.456 gives -2.256,
                                        // stored as -2.26.
                                        analogCombinationValue = analogValue2 - analogValue1;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                        break;
                                    case INPUT_1_PLUS_2:
                                        // Sum. Example: 1.25 + 0.5 gives 1.75, which twoDecimal
                                        // keeps unchanged.
                                        analogCombinationValue = analogValue1 + analogValue2;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                        break;
                                    default:
                                        // Any other source, INPUT_2 included, zeroes the
                                        // combination value; on newer software input-2 limits come
                                        // only from pressure control 2 below.
                                        analogCombinationValue = 0.0;
                                        break;
                                }
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                            }
                        }

                        // Pressure control 2 always belongs to input 2 here: its two values become
                        // the input-2 chart limits in sensor 2's unit, and its hint uses the
                        // previous broadcast's pumpOffbySensor.
                        if (deviceSettings.isPressureInputControl2Flag()) {
                            if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            } else {
                                analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            }
                            if (pumpOffbySensor == 0)
                                analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                            else
                                analog_2_limitation.setText(getString(R.string.new_dash_hint2));
                        }
                    } else {
                        // Older software repeats the handling above but adds an INPUT_2 case,
                        // where control 1's values become input-2 limits; pressure control 2 is
                        // not read in this branch.
                        if (deviceSettings.isPressureInputControl1Flag()) {
                            try {
                                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {

                                    case INPUT_1:
                                        if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_1_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    case INPUT_1_MINUS_2:
                                        analogCombinationValue = analogValue1 - analogValue2;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    case INPUT_2_MINUS_1:
                                        analogCombinationValue = analogValue2 - analogValue1;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    case INPUT_1_PLUS_2:
                                        analogCombinationValue = analogValue1 + analogValue2;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    // Control 1 routed to input 2 writes the input-2 limits and
                                    // hint and leaves the combination value as it was.
                                    case INPUT_2:
                                        if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_2_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    default:
                                        // Sources with no case here, which can only be enum values
                                        // other than those listed, zero the combination value.
                                        analogCombinationValue = 0.0;
                                        break;
                                }
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                            }
                        }

                    }

                    // Three constant-pressure settings override the limits with the set point and
                    // minimum stop and also set maxStopValue. All three are formatted as precise
                    // pressure whatever the sensor kind, and the hint follows
                    // pumpStopbyConstantValue from the previous broadcast.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                        try {
                            switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {

                                // Input 1 writes the input-1 limits; the combination value is left
                                // untouched in this case.
                                case INPUT_1:
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_1_limitation.setText(getString(R.string.new_dash_hint2));
                                    break;
                                case INPUT_1_MINUS_2:
                                    // Combination sources recompute the value exactly as in the
                                    // pressure-control step, so the rounded result is the same
                                    // when both steps run.
                                    analogCombinationValue = analogValue1 - analogValue2;
                                    analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                    break;
                                case INPUT_2_MINUS_1:
                                    analogCombinationValue = analogValue2 - analogValue1;
                                    analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                    break;
                                case INPUT_1_PLUS_2:
                                    analogCombinationValue = analogValue1 + analogValue2;
                                    analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                    break;
                                // Input 2 writes the input-2 limits and hint, the same fields
                                // pressure control 2 uses.
                                case INPUT_2:
                                    analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_2_limitation.setText(getString(R.string.new_dash_hint2));
                                    break;
                                default:
                                    // Other sources leave every limit as earlier steps set it.
                                    break;
                            }
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                        }
                    }


                    // Always refreshed, even when no step above recomputed the value. The double
                    // is concatenated directly, so it prints Java's default form, such as '2.26'
                    // or '0.0', followed by the unit.
                    analog_combination_value.setText(getSpannableString(analogCombinationValue + analogCombinationUnit));

                    //2nd LinerLayout 'Status / Settings'
                    int nHintCount1 = 0;

                    // Each limiting hint is shown, bulleted and counted when its condition holds,
                    // and hidden otherwise. Source-low also needs the system on, so a dry-well
                    // flag alone shows nothing.
                    if (intent.getExtras().getInt("actualWellDry") == 1 && intent.getExtras().getInt("actualSystemOn") == 1) {
                        source_low_text.setVisibility(View.VISIBLE);
                        setBulletPoint(source_low_text);
                        nHintCount1++;
                    } else
                        source_low_text.setVisibility(View.GONE);


                    // For PS2 appended pumps a pending tank-full delay also shows the remote
                    // switch hint; other pumps need the tank-full flag itself. Both need the
                    // system on, and without a profile the hint stays hidden.
                    if (pumpDatabase != null) {
                        if (pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                            if ((intent.getExtras().getInt("actualTankFull") == 1 || intent.getExtras().getInt("tankFullDelay") == 1) && intent.getExtras().getInt("actualSystemOn") == 1) {
                                remote_switch_text.setVisibility(View.VISIBLE);
                                setBulletPoint(remote_switch_text);
                                nHintCount1++;
                            } else
                                remote_switch_text.setVisibility(View.GONE);
                        } else {
                            if (intent.getExtras().getInt("actualTankFull") == 1 && intent.getExtras().getInt("actualSystemOn") == 1) {
                                remote_switch_text.setVisibility(View.VISIBLE);
                                setBulletPoint(remote_switch_text);
                                nHintCount1++;
                            } else
                                remote_switch_text.setVisibility(View.GONE);
                        }
                    } else
                        remote_switch_text.setVisibility(View.GONE);

                    // Battery, PSU request, PSU active and water sensor hints each depend on one
                    // extra alone.
                    if (intent.getExtras().getInt("batteryModeControl") == 1) {
                        battery_low_text.setVisibility(View.VISIBLE);
                        setBulletPoint(battery_low_text);
                        nHintCount1++;
                    } else
                        battery_low_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuIgbtCloseRequest") == 1) {
                        psu_active_request_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_active_request_text);
                        nHintCount1++;
                    } else
                        psu_active_request_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuIgbtClosed") == 1) {
                        psu_active_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_active_text);
                        nHintCount1++;
                    } else
                        psu_active_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("waterDetection") == 1) {
                        water_sensor_text.setVisibility(View.VISIBLE);
                        setBulletPoint(water_sensor_text);
                        nHintCount1++;
                    } else
                        water_sensor_text.setVisibility(View.GONE);

                    // Irradiation-limit hint for known profiles other than OLD_PS. For OLD_PS
                    // neither branch touches the view, so it keeps its earlier visibility.
                    if (pumpDatabase != null) {
                        if (pumpDatabase.getAppendedPump() != Global.appendedPump.OLD_PS.ordinal()) {
                            if (intent.getExtras().getInt("actualIrrlimit") == 1) {
                                sun_sensor_text.setVisibility(View.VISIBLE);
                                setBulletPoint(sun_sensor_text);
                                nHintCount1++;
                            } else
                                sun_sensor_text.setVisibility(View.GONE);
                        }
                    } else
                        sun_sensor_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("timerControl") == 1) {
                        timer_text.setVisibility(View.VISIBLE);
                        setBulletPoint(timer_text);
                        nHintCount1++;
                    } else
                        timer_text.setVisibility(View.GONE);

                    // Hint for 'pumpscannerSpeedControl'; its text comes from the layout and gets
                    // a bullet on every broadcast.
                    if (intent.getExtras().getInt("pumpscannerSpeedControl") == 1) {
                        pump_off_text.setVisibility(View.VISIBLE);
                        setBulletPoint(pump_off_text);
                        nHintCount1++;
                    } else
                        pump_off_text.setVisibility(View.GONE);

                    // The limit is formatted with PSK2_SPEED for PSK2 and PSK2A and rotational
                    // speed otherwise, with the unit in brackets. It is counted whenever the flag
                    // is set, even when a missing profile keeps the view hidden.
                    if (deviceSettings.isSpeedLimitFlag()) {
                        max_speed_limit_text.setVisibility(View.VISIBLE);

                        if (pumpDatabase != null) {

                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                                max_speed_limit_text.setText(getString(R.string.new_dash_hint3) + " " + output.outputString(deviceSettings.getSpeedLimitValue(), Output.ValueType.PSK2_SPEED, true, false) + " [" + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true) + "]");

                            } else {
                                max_speed_limit_text.setText(getString(R.string.new_dash_hint3) + " " + output.outputString(deviceSettings.getSpeedLimitValue(), Output.ValueType.ROTATIONAL_SPEED, true, false) + " [" + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
                            }

                            setBulletPoint(max_speed_limit_text);
                        } else
                            max_speed_limit_text.setVisibility(View.GONE);


                        nHintCount1++;
                    } else
                        max_speed_limit_text.setVisibility(View.GONE);

                    // For PSK2 and PSK2A the hint becomes visible only from software 4.33 on;
                    // below that its text is updated but the visibility stays as it was. It is
                    // counted whenever the flag is set.
                    if (deviceSettings.isMinSpeedCheckFlag()) {
                        if (pumpDatabase != null) {
                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33)
                                    min_speed_limit_text.setVisibility(View.VISIBLE);
                                min_speed_limit_text.setText(getString(R.string.new_dash_hint9) + " " + output.outputString(deviceSettings.getMinSpeedValue(), Output.ValueType.PSK2_SPEED, true, false) + " [" + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true) + "]");

                            } else {
                                min_speed_limit_text.setVisibility(View.VISIBLE);
                                min_speed_limit_text.setText(getString(R.string.new_dash_hint9) + " " + output.outputString(deviceSettings.getMinSpeedValue(), Output.ValueType.ROTATIONAL_SPEED, true, false) + " [" + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
                            }

                            setBulletPoint(min_speed_limit_text);
                        } else
                            min_speed_limit_text.setVisibility(View.GONE);

                        nHintCount1++;
                    } else
                        min_speed_limit_text.setVisibility(View.GONE);

                    // Hint for 'minSpeedWaitFlag'; unlike the speed limit hints it does not depend
                    // on device settings.
                    if (intent.getExtras().getInt("minSpeedWaitFlag") == 1) {
                        min_speed_wait_text.setVisibility(View.VISIBLE);
                        setBulletPoint(min_speed_wait_text);
                        nHintCount1++;
                    } else
                        min_speed_wait_text.setVisibility(View.GONE);


                    /// text shown when the pressure control stops the pump
                    String textT = "";
                    // Chooses the stop text from pressure control 1's source even when control 1
                    // is inactive. An invalid source index is caught and leaves the text empty.
                    try {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                            textT = getString(R.string.new_dash_hint4);
                            break;
                        case INPUT_1_MINUS_2:
                            textT = getString(R.string.new_dash_hint8);
                            break;
                        case INPUT_2_MINUS_1:
                            textT = getString(R.string.new_dash_hint8);
                            break;
                        case INPUT_1_PLUS_2:
                            textT = getString(R.string.new_dash_hint8);
                            break;
                        case INPUT_2:
                            textT = getString(R.string.new_dash_hint6);
                            break;
                        default:
                            break;
                    }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                    }

                    // Read here, after the limitation texts above used the old value. The new
                    // value reaches those texts on the next broadcast and the chart data as soon
                    // as a page asks.
                    pumpOffbySensor = intent.getExtras().getInt("actualPressureControl");

                    if (pumpOffbySensor == 1) {
                        pressure_level_switch_text.setVisibility(View.VISIBLE);
                        pressure_level_switch_text.setText(textT);
                        setBulletPoint(pressure_level_switch_text);
                        nHintCount1++;
                    } else
                        pressure_level_switch_text.setVisibility(View.GONE);

                    // Like pumpOffbySensor, this new value only affects the constant-value
                    // limitation hints from the next broadcast on.
                    pumpStopbyConstantValue = intent.getExtras().getInt("constantValueStop");

                    if (pumpStopbyConstantValue == 1) {
                        constant_flow_control_text.setVisibility(View.VISIBLE);
                        constant_flow_control_text.setText(getString(R.string.new_dash_hint10));
                        setBulletPoint(constant_flow_control_text);
                        nHintCount1++;
                    } else
                        constant_flow_control_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("amountControl") == 1) {
                        daily_amount_text.setVisibility(View.VISIBLE);
                        setBulletPoint(daily_amount_text);
                        nHintCount1++;
                    } else
                        daily_amount_text.setVisibility(View.GONE);

                    // PSU irradiation-limit hint, shown only for PSK2 or PSK2A; all other cases
                    // hide it.
                    if (intent.getExtras().getInt("actualPSUIrrlimit") == 1) {

                        if (pumpDatabase != null) {
                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                                psu_sun_sensor_text.setVisibility(View.VISIBLE);
                                setBulletPoint(psu_sun_sensor_text);
                                nHintCount1++;
                            } else
                                psu_sun_sensor_text.setVisibility(View.GONE);
                        } else
                            psu_sun_sensor_text.setVisibility(View.GONE);
                    } else
                        psu_sun_sensor_text.setVisibility(View.GONE);

                    // PSU handling hint, shown only for PSK2 or PSK2A; all other cases hide it.
                    if (intent.getExtras().getInt("psuHandling") == 1) {
                        if (pumpDatabase != null) {
                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                                psu_handling_text.setVisibility(View.VISIBLE);
                                setBulletPoint(psu_handling_text);
                                nHintCount1++;
                            } else
                                psu_handling_text.setVisibility(View.GONE);
                        } else
                            psu_handling_text.setVisibility(View.GONE);

                    } else
                        psu_handling_text.setVisibility(View.GONE);

                    // Leasing modes 1 and 2 show the countdown and count as a hint whether or not
                    // time is left.
                    if (deviceSettings.getLeasingModeValue() == 1 || deviceSettings.getLeasingModeValue() == 2) {
                        daysLeftLayout.setVisibility(View.VISIBLE);
                        int leasingTimeLeftInSeconds = intent.getExtras().getInt("leasingTimeLeftInSecond");

                        daysLeftValue.setText(output.getDayLeftString(leasingTimeLeftInSeconds));
                        daysLeftLabel.setText(output.getDayLeftTitleString(NewDashboard.this, leasingTimeLeftInSeconds));
                        int day_left_color = output.getTextColorForLeasingTimeLeft(NewDashboard.this, leasingTimeLeftInSeconds);
                        daysLeftValue.setTextColor(day_left_color);
                        daysLeftLabel.setTextColor(day_left_color);
                        // The status line appears once the time left is zero or negative; a
                        // positive remainder hides it again.
                        daysLeftStatus.setVisibility((leasingTimeLeftInSeconds <= 0) ? View.VISIBLE : View.GONE);

                        nHintCount1++;
                    } else {
                        daysLeftLayout.setVisibility(View.GONE);
                    }

                    // Only a PS2 pump on software 1.61 or higher shows the switch-off hint and the
                    // restart button, whose listener sends a reset message; any other combination
                    // hides all three views.
                    if (intent.getExtras().getInt("permCurrentSwitchOff") == 1) {

                        if (pumpDatabase != null) {

                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal() && Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.61) {
                                permCurrentSwitchOffTv.setVisibility(View.VISIBLE);
                                setBulletPoint(permCurrentSwitchOffTv);
                                restartPumpLl.setVisibility(View.VISIBLE);
                                restartPumpBt.setVisibility(View.VISIBLE);
                                nHintCount1++;

                            } else {
                                permCurrentSwitchOffTv.setVisibility(View.GONE);
                                restartPumpLl.setVisibility(View.GONE);
                                restartPumpBt.setVisibility(View.GONE);
                            }

                        } else {
                            permCurrentSwitchOffTv.setVisibility(View.GONE);
                            restartPumpLl.setVisibility(View.GONE);
                            restartPumpBt.setVisibility(View.GONE);
                        }

                    } else {

                        permCurrentSwitchOffTv.setVisibility(View.GONE);
                        restartPumpLl.setVisibility(View.GONE);
                        restartPumpBt.setVisibility(View.GONE);
                    }

                    // With at least one hint the heading gets the active string in bold blue,
                    // otherwise the idle string in italic grey. setTypeface(null, ITALIC) also
                    // drops the bold set by an earlier broadcast.
                    if (nHintCount1 > 0) {
                        limiting_settings_text.setText(getString(R.string.new_dash_hint12));
                        limiting_settings_text.setTextColor(colorLorentzBlue);
                        limiting_settings_text.setTypeface(Typeface.DEFAULT_BOLD);

                    } else {
                        limiting_settings_text.setText(getString(R.string.new_dash_hint13));
                        limiting_settings_text.setTextColor(colorLorentzGrey);
                        limiting_settings_text.setTypeface(null, Typeface.ITALIC);

                    }

                    //3rd Linear Layout 'Error-Messages'
                    int nHintCount2 = 0;
                    // Found again on every broadcast; the id is the same, so it is the view
                    // onCreate already found.
                    system_error_text = findViewById(R.id.system_error_text);

                    // Error items follow the hint pattern; nHintCount2 styles the error heading at
                    // the end.
                    if (intent.getExtras().getInt("actualOverload") == 1) {
                        overload_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(overload_error_text);
                        nHintCount2++;
                    } else
                        overload_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("analogInput1outRange") == 1) {
                        analog_1_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(analog_1_error_text);
                        nHintCount2++;
                    } else
                        analog_1_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("analogInput2outRange") == 1) {
                        analog_2_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(analog_2_error_text);
                        nHintCount2++;
                    } else
                        analog_2_error_text.setVisibility(View.GONE);

                    // Three different overtemperature extras share one item, which shows when any
                    // of them equals 1.
                    if (intent.getExtras().getInt("actualOvertemperature") == 1 || intent.getExtras().getInt("mpptOverTemp") == 1 || intent.getExtras().getInt("igbtOvertemp") == 1) {
                        overtemperture_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(overtemperture_error_text);
                        nHintCount2++;
                    } else
                        overtemperture_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("irradiationOutRange") == 1) {
                        sun_sensor_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(sun_sensor_error_text);
                        nHintCount2++;
                    } else
                        sun_sensor_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("internalCommErrorMppt") == 1) {
                        internal_comm_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(internal_comm_error_text);
                        nHintCount2++;
                    } else
                        internal_comm_error_text.setVisibility(View.GONE);

                    // From software above 1.38 the text is replaced by the low-power string and
                    // stays replaced for later broadcasts. The catch covers only a null version; a
                    // non-numeric one throws NumberFormatException.
                    if (intent.getExtras().getInt("commutationLost") == 1) {
                        motor_control_error_text.setVisibility(View.VISIBLE);
                        try {
                            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                                motor_control_error_text.setText(getString(R.string.actual_low_power));
                            }
                        } catch (NullPointerException ex) {
                            Log.e("NewDashboard", "Exception: " + ex.getMessage(), ex);
                        }

                        setBulletPoint(motor_control_error_text);
                        nHintCount2++;
                    } else
                        motor_control_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("shortCircuitMotorCable") == 1) {
                        short_circuit_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(short_circuit_error_text);
                        nHintCount2++;
                    } else
                        short_circuit_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("highVoltage") == 1) {
                        high_voltage_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(high_voltage_error_text);
                        nHintCount2++;
                    } else
                        high_voltage_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuExtTempSensor") == 1) {
                        psu_external_temp_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_external_temp_error_text);
                        nHintCount2++;
                    } else
                        psu_external_temp_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuIntTempSensor") == 1) {
                        psu_internal_temp_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_internal_temp_error_text);
                        nHintCount2++;
                    } else
                        psu_internal_temp_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuOverTempShutDown") == 1) {
                        psu_overtemp_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_overtemp_error_text);
                        nHintCount2++;
                    } else
                        psu_overtemp_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuWeakGrid") == 1) {
                        psu_freq_low_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_freq_low_error_text);
                        nHintCount2++;
                    } else
                        psu_freq_low_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuChargingFailed") == 1) {
                        psu_not_ready_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_not_ready_error_text);
                        nHintCount2++;
                    } else
                        psu_not_ready_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuPhaseMissing") == 1) {
                        psu_phasing_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_phasing_error_text);
                        nHintCount2++;
                    } else
                        psu_phasing_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("internalCommErrorPsu") == 1) {
                        no_comm_psu_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(no_comm_psu_error_text);
                        nHintCount2++;
                    } else
                        no_comm_psu_error_text.setVisibility(View.GONE);

                    // Two overcurrent extras share one item.
                    if (intent.getExtras().getInt("igbtOverCurrent") == 1 || intent.getExtras().getInt("mpptOverCurrent") == 1) {
                        overcurrent_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(overcurrent_error_text);
                        nHintCount2++;
                    } else
                        overcurrent_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("mpptWrongVoltage") == 1) {
                        mppt_wrong_voltage_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(mppt_wrong_voltage_error_text);
                        nHintCount2++;
                    } else
                        mppt_wrong_voltage_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("mpptLedCommError") == 1) {
                        led_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(led_error_text);
                        nHintCount2++;
                    } else
                        led_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("mpptTempSensorError") == 1) {
                        mppt_temp_sensor_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(mppt_temp_sensor_error_text);
                        nHintCount2++;
                    } else
                        mppt_temp_sensor_error_text.setVisibility(View.GONE);


                    if (intent.getExtras().getInt("psuPermanentlyOff") == 1) {
                        psu_permanently_off_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_permanently_off_text);
                        nHintCount2++;
                    } else
                        psu_permanently_off_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("analogInput1outRangeHint") == 1) {
                        analog_input_1_out_of_range_hint_text.setVisibility(View.VISIBLE);
                        setBulletPoint(analog_input_1_out_of_range_hint_text);
                        nHintCount2++;
                    } else
                        analog_input_1_out_of_range_hint_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("barometricSensorError") == 1) {
                        barometricSensorError_text.setVisibility(View.VISIBLE);
                        setBulletPoint(barometricSensorError_text);
                        nHintCount2++;
                    } else
                        barometricSensorError_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("analogInput2outRangeHint") == 1) {
                        analog_input_2_out_of_range_hint_text.setVisibility(View.VISIBLE);
                        setBulletPoint(analog_input_2_out_of_range_hint_text);
                        nHintCount2++;
                    } else
                        analog_input_2_out_of_range_hint_text.setVisibility(View.GONE);

                    // These items are evaluated only for high-power controller types; for other
                    // types no branch runs, so they keep their visibility from the layout.
                    if (Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
                        if (intent.getExtras().getInt("actualPwmOverCurrentShutdown") == 1) {
                            pwm_overcurrent_shutdown_text.setVisibility(View.VISIBLE);
                            setBulletPoint(pwm_overcurrent_shutdown_text);
                            nHintCount2++;
                        } else
                            pwm_overcurrent_shutdown_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualVoltageMeasurementMismatch") == 1) {
                            voltage_measurement_mismatch_text.setVisibility(View.VISIBLE);
                            setBulletPoint(voltage_measurement_mismatch_text);
                            nHintCount2++;
                        } else
                            voltage_measurement_mismatch_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualMpptOverCurrentShutdown") == 1) {
                            mppt_overcurrent_shutdown_text.setVisibility(View.VISIBLE);
                            setBulletPoint(mppt_overcurrent_shutdown_text);
                            nHintCount2++;
                        } else
                            mppt_overcurrent_shutdown_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualInternalPowerSupplyFault") == 1) {
                            internal_power_supply_fault_text.setVisibility(View.VISIBLE);
                            setBulletPoint(internal_power_supply_fault_text);
                            nHintCount2++;
                        } else
                            internal_power_supply_fault_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualAcCurrentSensorOffsetFault") == 1) {
                            ac_current_sensor_offset_fault_text.setVisibility(View.VISIBLE);
                            setBulletPoint(ac_current_sensor_offset_fault_text);
                            nHintCount2++;
                        } else
                            ac_current_sensor_offset_fault_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualMotorPhaseDisconnected") == 1) {
                            motor_phase_disconnected_text.setVisibility(View.VISIBLE);
                            setBulletPoint(motor_phase_disconnected_text);
                            nHintCount2++;
                        } else
                            motor_phase_disconnected_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualPwmBoardFault") == 1) {
                            pwm_board_fault_text.setVisibility(View.VISIBLE);
                            setBulletPoint(pwm_board_fault_text);
                            nHintCount2++;
                        } else
                            pwm_board_fault_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualPwmCommError") == 1) {
                            pwm_comm_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(pwm_comm_error_text);
                            nHintCount2++;
                        } else
                            pwm_comm_error_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualPowerStageError") == 1) {
                            power_stage_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(power_stage_error_text);
                            nHintCount2++;
                        } else
                            power_stage_error_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualDcCurrentSensorError") == 1) {
                            dc_current_sensor_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(dc_current_sensor_error_text);
                            nHintCount2++;
                        } else
                            dc_current_sensor_error_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualExtFanError") == 1) {
                            ext_fan_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(ext_fan_error_text);
                            nHintCount2++;
                        } else
                            ext_fan_error_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualIntFanError") == 1) {
                            int_fan_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(int_fan_error_text);
                            nHintCount2++;
                        } else
                            int_fan_error_text.setVisibility(View.GONE);
                    }

                    // Same styling rule as the hint heading, using the error count and the error
                    // strings.
                    if (nHintCount2 > 0) {
                        system_error_text.setText(getString(R.string.new_dash_hint14));
                        system_error_text.setTextColor(colorLorentzBlue);
                        system_error_text.setTypeface(Typeface.DEFAULT_BOLD);

                    } else {
                        system_error_text.setText(getString(R.string.new_dash_hint15));
                        system_error_text.setTextColor(colorLorentzGrey);
                        system_error_text.setTypeface(null, Typeface.ITALIC);
                    }

                }
            }
        };

        // Thin lambdas delegating to the methods below; they capture this activity and so only
        // work after onCreate.
        restartPumpOnClickListener = view -> sendPumpSettings();
        enterCodeOnClickListener = view -> startLeasingMode();
        configOnClickListener = view -> startNewDash();

        // Reloads the performance page for the checked period. Seven and thirty days share a page;
        // getPerformanceData later reads the buttons again to choose 7 or 30 days.
        radioBoxOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (today.isChecked()) {
                    performanceDataChart.loadUrl("file:///android_asset/html/todayPerformanceData.html");

                } else if (seven_days.isChecked()) {
                    performanceDataChart.loadUrl("file:///android_asset/html/lastDaysPerformanceData.html");

                } else if (thirty_days.isChecked()) {
                    performanceDataChart.loadUrl("file:///android_asset/html/lastDaysPerformanceData.html");

                } else if (all_days.isChecked()) {
                    performanceDataChart.loadUrl("file:///android_asset/html/allDaysPerformanceData.html");
                }
            }
        };

        // Every assigned row flips on its own state, so the arrow ends up showing the state of the
        // last row flipped. isShown also needs every ancestor visible, so a row inside a hidden
        // parent counts as hidden and is made visible.
        actualDataClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (actualSub1 != null) {
                    if (actualSub1.isShown()) {
                        actualSub1.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub1.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub2 != null) {
                    if (actualSub2.isShown()) {
                        actualSub2.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub2.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub3 != null) {
                    if (actualSub3.isShown()) {
                        actualSub3.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub3.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub4 != null) {
                    if (actualSub4.isShown()) {
                        actualSub4.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub4.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub5 != null) {
                    if (actualSub5.isShown()) {
                        actualSub5.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub5.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub6 != null) {
                    if (actualSub6.isShown()) {
                        actualSub6.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub6.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub7 != null) {
                    if (actualSub7.isShown()) {
                        actualSub7.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub7.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub8 != null) {
                    if (actualSub8.isShown()) {
                        actualSub8.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub8.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub9 != null) {
                    if (actualSub9.isShown()) {
                        actualSub9.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub9.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub10 != null) {
                    if (actualSub10.isShown()) {
                        actualSub10.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub10.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }

                // No assigned rows means no parameters are shown; the arrow image alone then holds
                // the expanded state.
                if (actualSub1 == null && actualSub2 == null && actualSub3 == null && actualSub4 == null && actualSub5 == null && actualSub6 == null && actualSub7 == null && actualSub8 == null && actualSub9 == null && actualSub10 == null) {

                    // Comparing constant states tells whether the arrow currently shows the
                    // collapsed image; if so the charts are re-evaluated and the arrow flips,
                    // otherwise the charts are hidden.
                    if (actual_data_arrow.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.expand_more_dash)).getConstantState()) {

                        checkMotorSpeedWebView();
                        checkAnalogInputValueWebview();
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    } else {

                        analogDataChart1Layout.setVisibility(View.GONE);
                        analogDataChart2Layout.setVisibility(View.GONE);
                        analogDataCombinationChartLayout.setVisibility(View.GONE);
                        motor_speed_webview_layout.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    }

                } else {
                    // With rows, the arrow set by the flips above decides: collapsed hides every
                    // chart, expanded runs the chart checks again, which also resets the analog
                    // units.
                    if (actual_data_arrow.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.expand_more_dash)).getConstantState()) {

                        analogDataChart1Layout.setVisibility(View.GONE);
                        analogDataChart2Layout.setVisibility(View.GONE);
                        analogDataCombinationChartLayout.setVisibility(View.GONE);
                        motor_speed_webview_layout.setVisibility(View.GONE);

                    } else {

                        checkMotorSpeedWebView();
                        checkAnalogInputValueWebview();
                    }
                }
            }
        };

        // The chart layout and both total rows toggle together; a total row hidden at setup by the
        // switches becomes visible here when the section opens.
        performanceDataClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (performance_data_layout.isShown()) {
                    performance_data_layout.setVisibility(View.GONE);
                    totalDataLayout1.setVisibility(View.GONE);
                    totalDataLayout2.setVisibility(View.GONE);
                    performance_data_arrow.setImageResource(R.drawable.expand_more_dash);

                } else {
                    performance_data_layout.setVisibility(View.VISIBLE);
                    totalDataLayout1.setVisibility(View.VISIBLE);
                    totalDataLayout2.setVisibility(View.VISIBLE);
                    performance_data_arrow.setImageResource(R.drawable.expand_less_dash);
                }
            }
        };

        // Destroys the web views before finishing; onDestroy then runs its own cleanup.
        backOnClickListener = view -> {
            removeWebViews();
            finish();
        };
    }

    /**
     * Builds the screen in a fixed order: services and settings, receivers, display switches,
     * title, totals, views, role defaults, the actual grid and chart sections, then demo samples.
     * getActualDataLayout needs the final flags and pumpDatabase, and getPressureDataLayout needs
     * the views and the arrow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Perform all to do actions on start-up, not dependent from configurations
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_dashboard);

        // Colours for the two heading states of the hint and error lists.
        colorLorentzBlue = Color.parseColor("#0087CD");
        colorLorentzGrey = Color.parseColor("#808080");

        // Open db
        db = Global.getDb(this.getApplicationContext());

        // The extras are used without a null check, so the launching intent must carry them.
        extras = getIntent().getExtras();
        Bluetooth bluetoothService = Dashboard.getService();
        // The protocol writer gets the Bluetooth service from Dashboard and the extras; only the
        // restart button sends through it.
        protocolOutputStreamV2 = new ProtocolOutputStreamV2(bluetoothService, extras);
        deviceSettings = DeviceSettings.getInstance();
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Output formats in US units when the preference is set; it is built once, so a change
        // made on another screen only applies after the dashboard restarts.
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), false);
        useUsUnits = sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false);

        // Writes this preference on every start; nothing in this activity reads it.
        sharedPreferencesHelper.putBoolean("settings_remove_pw_dialog", true);

        // Listen for connection state and actual data updates
        IntentFilter filter = new IntentFilter();
        filter.addAction("onlineStatus");
        // Registered before the views are found, but onReceive is delivered on the main thread and
        // therefore cannot run before onCreate returns. RECEIVER_NOT_EXPORTED keeps other apps
        // from sending to it.
        ContextCompat.registerReceiver(this, connectStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("actualData");
        // The data receiver is registered the same way for 'actualData'.
        ContextCompat.registerReceiver(this, actualDataReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Initialise text sizes
        bigValueSize = getResources().getDimensionPixelSize(R.dimen.text_size_1);
        bigUnitSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
        mediumValueSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
        mediumUnitSize = getResources().getDimensionPixelSize(R.dimen.text_size_4);
        smallValueSize = getResources().getDimensionPixelSize(R.dimen.text_size_5);
        smallUnitSize = getResources().getDimensionPixelSize(R.dimen.text_size_6);
        xsmallValueSize = getResources().getDimensionPixelSize(R.dimen.text_size_7);
        xsmallUnitSize = getResources().getDimensionPixelSize(R.dimen.text_size_8);

        // Initialise actual data text sizes
        actualValueSize = bigValueSize;
        actualUnitSize = bigUnitSize;

        actualPerformanceValueSize = actualValueSize;
        actualPerformanceUnitSize = actualUnitSize;

        // Every switch defaults to true when unset; the role block below may replace some of these
        // defaults with false.
        actualPowerFlag = sharedPreferencesHelper.getBoolean("input_power_switch", true);
        actualBaroFlag = sharedPreferencesHelper.getBoolean("barometric_switch", true);
        actualFlowFlag = sharedPreferencesHelper.getBoolean("flow_rate_switch", true);
        actualVoltageFlag = sharedPreferencesHelper.getBoolean("input_voltage_switch", true);
        actualSpeedFlag = sharedPreferencesHelper.getBoolean("motor_speed_switch", true);
        actualCurrentFlag = sharedPreferencesHelper.getBoolean("input_current_switch", true);
        actualControllerTempFlag = sharedPreferencesHelper.getBoolean("controller_temp_switch", true);
        actualCableLossFlag = sharedPreferencesHelper.getBoolean("cable_loss_switch", true);
        actualTdhFlag = sharedPreferencesHelper.getBoolean("tdh_switch", true);
        actualAnalogInput1Flag = sharedPreferencesHelper.getBoolean("analog_input_switch_1", true);
        actualAnalogInput2Flag = sharedPreferencesHelper.getBoolean("analog_input_switch_2", true);
        actualAnalogInputCombiFlag = sharedPreferencesHelper.getBoolean("analog_input_switch_combi", true);

        actualMotorCurrentFlag = sharedPreferencesHelper.getBoolean("motor_current_switch", true);
        actualIrradiationFlag = sharedPreferencesHelper.getBoolean("irradiation_switch", true);

        actualHeatsinkTempFlag = sharedPreferencesHelper.getBoolean("heatsink_temp_switch", true);

        actualPsuVoltage1Flag = sharedPreferencesHelper.getBoolean("psu_voltage_1_switch", true);
        actualPsuVoltage2Flag = sharedPreferencesHelper.getBoolean("psu_voltage_2_switch", true);
        actualPsuVoltage3Flag = sharedPreferencesHelper.getBoolean("psu_voltage_3_switch", true);
        actualGridFreqFlag = sharedPreferencesHelper.getBoolean("psu_grid_freq_switch", true);

        actualPcbTempFlag = sharedPreferencesHelper.getBoolean("psu_pcb_temp_switch", true);
        actualCoolingTempFlag = sharedPreferencesHelper.getBoolean("psu_cooling_temp_switch", true);

        actualPwmTempFlag = sharedPreferencesHelper.getBoolean("pwm_temp_switch", true);

        // Set pump name
        TextView titleTextView = findViewById(R.id.title_tv);
        // titleAddTextView is found here and later refreshed by every broadcast.
        titleAddTextView = findViewById(R.id.title_add_tv);
        titleTextView.setText(deviceSettings.getPumpName());

        // Check if we know the actual pump type
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // Show pump type if we know it
        if (pumpDatabase != null) {
            String controllerTypeString = pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump();
            titleAddTextView.setText(controllerTypeString);

            // PSK2 and PSK2A gauges use the profile's Hz maximum and the raw set speeds; other
            // pumps use the rpm maximum and set speeds formatted as rotational speed and parsed
            // back.
            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                minSpeed = 0;
                maxSpeed = pumpDatabase.getMaxSpeedHz();
                minSetSpeed = deviceSettings.getMinSpeedValue();
                maxSetSpeed = deviceSettings.getSpeedLimitValue();
            } else {
                minSpeed = 0;
                maxSpeed = pumpDatabase.getMaxSpeed();
                minSetSpeed = Double.parseDouble(output.outputString(deviceSettings.getMinSpeedValue(), Output.ValueType.ROTATIONAL_SPEED, true, false));//rpm
                maxSetSpeed = Double.parseDouble(output.outputString(deviceSettings.getSpeedLimitValue(), Output.ValueType.ROTATIONAL_SPEED, true, false));//rpm
            }
        } else {
            // Hide value, if unknown
            titleAddTextView.setText("");
        }

        // Initialise actualWebView layout
        actual_title_layout = findViewById(R.id.actual_title_layout);
        actual_listSeparator = findViewById(R.id.actual_listSeparator);
        actual_data_label = findViewById(R.id.actual_data_label);
        // The dashboard title stays until the first expansion replaces it.
        actual_data_label.setText(getString(R.string.new_dash_actual_title));
        actual_data_arrow = findViewById(R.id.actual_data_arrow);
        // The arrow is the only control that opens or closes the actual section.
        actual_data_arrow.setOnClickListener(actualDataClickListener);

        LinearLayout performance_layout = findViewById(R.id.performance_layout);

        // Initialise Performance button
        performance_data_arrow = findViewById(R.id.performance_data_arrow);
        performance_data_arrow.setOnClickListener(performanceDataClickListener);
        performance_data_layout = findViewById(R.id.performance_data_layout);

        // Totals
        View totalDataView1 = findViewById(R.id.total_data_layout_1);
        // Both total rows come from the same include, so their children share ids. Each view is
        // found through its own row first and then given a fresh id, so later id lookups cannot
        // confuse the two rows.
        totalDataLayout1 = totalDataView1.findViewById(R.id.actual_data_layout);
        totalDataLayout1.setId(generateViewId());
        totalDataLayout1.setVisibility(View.VISIBLE);

        View totalDataView2 = findViewById(R.id.total_data_layout_2);
        totalDataLayout2 = totalDataView2.findViewById(R.id.actual_data_layout);
        totalDataLayout2.setId(generateViewId());
        totalDataLayout2.setVisibility(View.VISIBLE);

        TextView totalSubLabel1, totalSubLabel2;

        totalFlow = totalDataView1.findViewById(R.id.actual_sub_value1);
        totalFlow.setId(generateViewId());
        totalSubLabel1 = totalDataView1.findViewById(R.id.actual_sub_label1);
        totalSubLabel1.setId(generateViewId());
        totalSubLabel1.setText(getString(R.string.data_button_flow));

        // The flow unit starts with a space so the animation split separates number and unit.
        totalFlowUnit = " " + output.outputString(0, Output.ValueType.VOLUME, false, true);

        // Switching off the flow total hides the whole performance section, chart included, not
        // just the flow value.
        boolean totalFlowEnabled = sharedPreferencesHelper.getBoolean("flow_switch", true);
        if (totalFlowEnabled) {
            performance_layout.setVisibility(View.VISIBLE);
            totalFlow.setVisibility(View.VISIBLE);
            totalSubLabel1.setVisibility(View.VISIBLE);
        } else {
            performance_layout.setVisibility(View.GONE);
            totalFlow.setVisibility(View.GONE);
            totalSubLabel1.setVisibility(View.GONE);
        }

        boolean totalEnergySavingsEnabled = sharedPreferencesHelper.getBoolean("savings_switch", true);
        boolean totalEnergyEnabled = sharedPreferencesHelper.getBoolean("energy_switch", true);

        // Slots: with both switches on, savings takes row 1's second slot and energy row 2's
        // first; with only energy, energy moves into row 1's second slot and row 2 is hidden; in
        // the two other cases savings keeps row 1's slot and row 2 is hidden. totalSubLabel1 is
        // reused for the energy label.
        if (totalEnergySavingsEnabled && totalEnergyEnabled) {
            totalSavings = totalDataView1.findViewById(R.id.actual_sub_value2);
            totalSavings.setId(generateViewId());
            totalSubLabel2 = totalDataView1.findViewById(R.id.actual_sub_label2);
            totalSubLabel2.setId(generateViewId());
            totalSubLabel2.setText(getString(R.string.new_dash_savings));
            totalEnergy = totalDataView2.findViewById(R.id.actual_sub_value1);
            totalEnergy.setId(generateViewId());
            totalSubLabel1 = totalDataView2.findViewById(R.id.actual_sub_label1);
            totalSubLabel1.setId(generateViewId());
            totalSubLabel1.setText(getString(R.string.new_dash_energy));
            totalEnergyUnit = " " + getString(R.string.ps_special_charac_3);
        } else if (!totalEnergySavingsEnabled && totalEnergyEnabled) {
            // Energy alone moves into row 1 so the visible energy total does not sit in the hidden
            // second row.
            totalEnergy = totalDataView1.findViewById(R.id.actual_sub_value2);
            totalEnergy.setId(generateViewId());
            totalSubLabel1 = totalDataView1.findViewById(R.id.actual_sub_label2);
            totalSubLabel1.setId(generateViewId());
            totalSubLabel1.setText(getString(R.string.new_dash_energy));
            totalEnergyUnit = " " + getString(R.string.ps_special_charac_3);
            totalSavings = totalDataView2.findViewById(R.id.actual_sub_value1);
            totalSavings.setId(generateViewId());
            totalSubLabel2 = totalDataView2.findViewById(R.id.actual_sub_label1);
            totalSubLabel2.setId(generateViewId());
            totalSubLabel2.setText(getString(R.string.new_dash_savings));
            totalDataLayout2.setVisibility(View.GONE);
        } else if (totalEnergySavingsEnabled && !totalEnergyEnabled) {
            totalSavings = totalDataView1.findViewById(R.id.actual_sub_value2);
            totalSavings.setId(generateViewId());
            totalSubLabel2 = totalDataView1.findViewById(R.id.actual_sub_label2);
            totalSubLabel2.setId(generateViewId());
            totalSubLabel2.setText(getString(R.string.new_dash_savings));
            totalEnergy = totalDataView2.findViewById(R.id.actual_sub_value1);
            totalEnergy.setId(generateViewId());
            totalSubLabel1 = totalDataView2.findViewById(R.id.actual_sub_label1);
            totalSubLabel1.setId(generateViewId());
            totalSubLabel1.setText(getString(R.string.new_dash_energy));
            totalEnergyUnit = " " + getString(R.string.ps_special_charac_3);
            totalDataLayout2.setVisibility(View.GONE);
        } else {
            totalSavings = totalDataView1.findViewById(R.id.actual_sub_value2);
            totalSavings.setId(generateViewId());
            totalSubLabel2 = totalDataView1.findViewById(R.id.actual_sub_label2);
            totalSubLabel2.setId(generateViewId());
            totalSubLabel2.setText(getString(R.string.new_dash_savings));
            totalEnergy = totalDataView2.findViewById(R.id.actual_sub_value1);
            totalEnergy.setId(generateViewId());
            totalSubLabel1 = totalDataView2.findViewById(R.id.actual_sub_label1);
            totalSubLabel1.setId(generateViewId());
            totalSubLabel1.setText(getString(R.string.new_dash_energy));
            totalEnergyUnit = " " + getString(R.string.ps_special_charac_3);
            totalDataLayout2.setVisibility(View.GONE);
        }

        // After the slot setup each total and its label follow their own switch.
        if (totalEnergySavingsEnabled) {
            totalSavings.setVisibility(View.VISIBLE);
            totalSubLabel2.setVisibility(View.VISIBLE);
        } else {
            totalSavings.setVisibility(View.GONE);
            totalSubLabel2.setVisibility(View.GONE);
        }

        if (totalEnergyEnabled) {
            totalEnergy.setVisibility(View.VISIBLE);
            totalSubLabel1.setVisibility(View.VISIBLE);
        } else {
            totalEnergy.setVisibility(View.GONE);
            totalSubLabel1.setVisibility(View.GONE);
        }

        // Initialise on/off images
        actualSystemOn = findViewById(R.id.system_on_image);
        actualPumpOn = findViewById(R.id.pump_on_image);

        // Each period button reloads the performance page through the shared listener.
        today = findViewById(R.id.today);
        today.setOnClickListener(radioBoxOnClickListener);

        seven_days = findViewById(R.id.seven_days);
        seven_days.setOnClickListener(radioBoxOnClickListener);

        thirty_days = findViewById(R.id.thirty_days);
        thirty_days.setOnClickListener(radioBoxOnClickListener);

        all_days = findViewById(R.id.all_days);
        all_days.setOnClickListener(radioBoxOnClickListener);

        // All hint and error views are found once; each broadcast only changes visibility and
        // text.
        limiting_settings_text = findViewById(R.id.limiting_settings_title);
        source_low_text = findViewById(R.id.source_low_text);
        remote_switch_text = findViewById(R.id.remote_switch_text);
        battery_low_text = findViewById(R.id.battery_low_text);
        psu_active_request_text = findViewById(R.id.psu_active_request_text);
        psu_active_text = findViewById(R.id.psu_active_text);
        water_sensor_text = findViewById(R.id.water_sensor_text);
        sun_sensor_text = findViewById(R.id.sun_sensor_text);
        timer_text = findViewById(R.id.timer_text);
        pump_off_text = findViewById(R.id.pump_off_text);
        max_speed_limit_text = findViewById(R.id.max_speed_limit_text);
        min_speed_limit_text = findViewById(R.id.min_speed_limit_text);
        min_speed_wait_text = findViewById(R.id.min_speed_wait_text);
        pressure_level_switch_text = findViewById(R.id.pressure_level_switch_text);
        constant_flow_control_text = findViewById(R.id.constant_flow_control_text);
        daily_amount_text = findViewById(R.id.daily_amount_text);

        psu_sun_sensor_text = findViewById(R.id.psu_sun_sensor_text);
        psu_handling_text = findViewById(R.id.psu_handling_text);

        permCurrentSwitchOffTv = findViewById(R.id.permCurrentSwitchOffTv);

        restartPumpLl = findViewById(R.id.restartPumpLl);

        daysLeftLayout = findViewById(R.id.days_left_layout);
        daysLeftValue = findViewById(R.id.days_left_value);
        daysLeftLabel = findViewById(R.id.days_left_label);
        daysLeftStatus = findViewById(R.id.days_left_status_tv);

        system_error_text = findViewById(R.id.system_error_text);
        overload_error_text = findViewById(R.id.overload_error_text);
        analog_1_error_text = findViewById(R.id.analog_1_error_text);
        analog_2_error_text = findViewById(R.id.analog_2_error_text);
        overtemperture_error_text = findViewById(R.id.overtemperture_error_text);
        sun_sensor_error_text = findViewById(R.id.sun_sensor_error_text);
        internal_comm_error_text = findViewById(R.id.internal_comm_error_text);
        motor_control_error_text = findViewById(R.id.motor_control_error_text);
        short_circuit_error_text = findViewById(R.id.short_circuit_error_text);
        high_voltage_error_text = findViewById(R.id.high_voltage_error_text);
        psu_external_temp_error_text = findViewById(R.id.psu_external_temp_error_text);
        psu_internal_temp_error_text = findViewById(R.id.psu_internal_temp_error_text);
        psu_overtemp_error_text = findViewById(R.id.psu_overtemp_error_text);
        psu_freq_low_error_text = findViewById(R.id.psu_freq_low_error_text);
        psu_not_ready_error_text = findViewById(R.id.psu_not_ready_error_text);
        psu_phasing_error_text = findViewById(R.id.psu_phasing_error_text);
        no_comm_psu_error_text = findViewById(R.id.no_comm_psu_error_text);
        overcurrent_error_text = findViewById(R.id.overcurrent_error_text);
        mppt_wrong_voltage_error_text = findViewById(R.id.mppt_wrong_voltage_error_text);
        led_error_text = findViewById(R.id.led_error_text);
        mppt_temp_sensor_error_text = findViewById(R.id.mppt_temp_sensor_error_text);
        psu_permanently_off_text = findViewById(R.id.psu_permanently_off_text);

        pwm_overcurrent_shutdown_text = findViewById(R.id.pwm_overcurrent_shutdown_text);
        voltage_measurement_mismatch_text = findViewById(R.id.voltage_measurement_mismatch_text);
        mppt_overcurrent_shutdown_text = findViewById(R.id.mppt_overcurrent_shutdown_text);
        internal_power_supply_fault_text = findViewById(R.id.internal_power_supply_fault_text);
        ac_current_sensor_offset_fault_text = findViewById(R.id.ac_current_sensor_offset_fault_text);
        motor_phase_disconnected_text = findViewById(R.id.motor_phase_disconnected_text);

        pwm_board_fault_text = findViewById(R.id.pwm_board_fault_text);
        pwm_comm_error_text = findViewById(R.id.pwm_comm_error_text);
        power_stage_error_text = findViewById(R.id.power_stage_error_text);
        dc_current_sensor_error_text = findViewById(R.id.dc_current_sensor_error_text);
        ext_fan_error_text = findViewById(R.id.ext_fan_error_text);
        int_fan_error_text = findViewById(R.id.int_fan_error_text);

        analog_input_1_out_of_range_hint_text = findViewById(R.id.analog_input_1_out_of_range_hint_text);
        barometricSensorError_text = findViewById(R.id.barometricSensorError_text);
        analog_input_2_out_of_range_hint_text = findViewById(R.id.analog_input_2_out_of_range_hint_text);

        // Set chart current date
        Calendar c = new GregorianCalendar();
        // The year is stored as years since 2010 and the month one-based, since Calendar.MONTH
        // counts from 0. Example: Calendar.MONTH 2 is stored as month 3.
        chartDatum.setYear(c.get(Calendar.YEAR) - 2010);
        chartDatum.setMonth(c.get(Calendar.MONTH) + 1);
        chartDatum.setDay(c.get(Calendar.DATE));
        chartDatum.setHour(c.get(Calendar.HOUR_OF_DAY));

        // The performance web view is configured and loaded only in onResume.
        performanceDataChart = findViewById(R.id.performace_webview);

        // set display type
        LinearLayout limiting_settings_layout = findViewById(R.id.limiting_settings_layout);
        // Limiting hints and errors each have a switch that hides the whole list; broadcasts still
        // update the hidden items.
        boolean limitingSettingsIsEnabled = sharedPreferencesHelper.getBoolean("limiting_settings_switch", true);

        if (limitingSettingsIsEnabled) limiting_settings_layout.setVisibility(View.VISIBLE);
        else limiting_settings_layout.setVisibility(View.GONE);

        // set display type
        LinearLayout errors_layout = findViewById(R.id.errors_layout);
        boolean showErrorList = sharedPreferencesHelper.getBoolean("errors_switch", true);
        if (showErrorList) errors_layout.setVisibility(View.VISIBLE);
        else errors_layout.setVisibility(View.GONE);


        // Opens the leasing screen with the dashboard flag set in the extras.
        Button enterCodeButton = findViewById(R.id.enter_code_button);
        enterCodeButton.setOnClickListener(enterCodeOnClickListener);
        BaseUtils.enableButton(NewDashboard.this, enterCodeButton);


        // Hidden by the broadcast except in the permanent switch-off case.
        restartPumpBt = findViewById(R.id.restartPumpBt);
        restartPumpBt.setOnClickListener(restartPumpOnClickListener);
        BaseUtils.enableButton(NewDashboard.this, restartPumpBt);


        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(NewDashboard.this, backButton);


        // Opens the configuration screen; its return restarts this dashboard.
        Button configButton = findViewById(R.id.dash_config);
        configButton.setOnClickListener(configOnClickListener);
        BaseUtils.enableButton(NewDashboard.this, configButton);

        // 99 marks a user group never saved, and only then do the role defaults apply. They only
        // change defaults: any switch already stored keeps its value because getBoolean returns
        // the stored one. An unset role reads as 5.
        int dashboardUserGroup = sharedPreferencesHelper.getInt("dash_user_group", 99);

        // if user group is not set, then reset the switch settings based on user role
        if (dashboardUserGroup == 99) {
            final int userRole = sharedPreferencesHelper.getInt("userRole", 5);

            // Roles 3 and 4 hide the diagnostic rows by default and always hide the performance
            // section; roles 5 and 6 also hide power, barometric, voltage, speed and current rows
            // by default. Other roles keep the true defaults.
            if (userRole == 3 || userRole == 4) {
                actualControllerTempFlag = sharedPreferencesHelper.getBoolean("controller_temp_switch", false);
                actualCableLossFlag = sharedPreferencesHelper.getBoolean("cable_loss_switch", false);
                actualTdhFlag = sharedPreferencesHelper.getBoolean("tdh_switch", false);

                actualHeatsinkTempFlag = sharedPreferencesHelper.getBoolean("heatsink_temp_switch", false);

                actualPsuVoltage1Flag = sharedPreferencesHelper.getBoolean("psu_voltage_1_switch", false);
                actualPsuVoltage2Flag = sharedPreferencesHelper.getBoolean("psu_voltage_2_switch", false);
                actualPsuVoltage3Flag = sharedPreferencesHelper.getBoolean("psu_voltage_3_switch", false);
                actualGridFreqFlag = sharedPreferencesHelper.getBoolean("psu_grid_freq_switch", false);

                actualPcbTempFlag = sharedPreferencesHelper.getBoolean("psu_pcb_temp_switch", false);
                actualCoolingTempFlag = sharedPreferencesHelper.getBoolean("psu_cooling_temp_switch", false);

                actualPwmTempFlag = sharedPreferencesHelper.getBoolean("pwm_temp_switch", false);

                performance_layout.setVisibility(View.GONE);

            } else if (userRole == 5 || userRole == 6) {
                actualPowerFlag = sharedPreferencesHelper.getBoolean("input_power_switch", false);
                actualBaroFlag = sharedPreferencesHelper.getBoolean("barometric_switch", false);
                actualVoltageFlag = sharedPreferencesHelper.getBoolean("input_voltage_switch", false);
                actualSpeedFlag = sharedPreferencesHelper.getBoolean("motor_speed_switch", false);
                actualCurrentFlag = sharedPreferencesHelper.getBoolean("input_current_switch", false);
                actualMotorCurrentFlag = sharedPreferencesHelper.getBoolean("motor_current_switch", false);
                actualIrradiationFlag = sharedPreferencesHelper.getBoolean("irradiation_switch", false);

                actualControllerTempFlag = sharedPreferencesHelper.getBoolean("controller_temp_switch", false);
                actualCableLossFlag = sharedPreferencesHelper.getBoolean("cable_loss_switch", false);
                actualTdhFlag = sharedPreferencesHelper.getBoolean("tdh_switch", false);

                actualHeatsinkTempFlag = sharedPreferencesHelper.getBoolean("heatsink_temp_switch", false);

                actualPsuVoltage1Flag = sharedPreferencesHelper.getBoolean("psu_voltage_1_switch", false);
                actualPsuVoltage2Flag = sharedPreferencesHelper.getBoolean("psu_voltage_2_switch", false);
                actualPsuVoltage3Flag = sharedPreferencesHelper.getBoolean("psu_voltage_3_switch", false);
                actualGridFreqFlag = sharedPreferencesHelper.getBoolean("psu_grid_freq_switch", false);

                actualPcbTempFlag = sharedPreferencesHelper.getBoolean("psu_pcb_temp_switch", false);
                actualCoolingTempFlag = sharedPreferencesHelper.getBoolean("psu_cooling_temp_switch", false);

                actualPwmTempFlag = sharedPreferencesHelper.getBoolean("pwm_temp_switch", false);

            }

        }

        // Builds the grid from the settled flags; the speed and analog sections then read the
        // arrow image to decide their initial visibility.
        getActualDataLayout();
        getMotorSpeedLayout();
        // Must follow getActualDataLayout, since it sets actualDataTitle on top of what the grid
        // set.
        getPressureDataLayout();

        // Simulate actual data in case of demo pump
        if (extras.getInt("pump_is_demo_pump", 0) == 1) {
            // Demo mode 1 fills the shown rows with fixed samples through the same label matching
            // as broadcasts. The analog block runs once per row with the same result; with no rows
            // it does not run and analog 1 keeps 0.
            for (int j = 0; j < actualLabels.size(); j++) {
                TextView actualValue = actualValues.get(j);
                if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_power))) {
                    actualValue.setText(getSpannableString(output.outputString(505.6, Output.ValueType.POWER, true, false) + " " + output.outputString(0, Output.ValueType.POWER, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_flow_rate))) {
                    actualValue.setText(getSpannableString(output.outputString(2.4, Output.ValueType.FLOW_RATE, true, false) + " " + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_speed))) {
                    actualValue.setText(getSpannableString(output.outputString(3290, Output.ValueType.ROTATIONAL_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_current))) {
                    actualValue.setText(getSpannableString(output.outputString(7.9, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_current))) {
                    actualValue.setText(getSpannableString(output.outputString(8.1, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_controller_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(32, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_cable_loss))) {
                    actualValue.setText(getSpannableString(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false) + " " + output.outputString(0, Output.ValueType.PERCENTAGE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.barometric_sensor))) {
                    actualValue.setText(getSpannableString(output.outputString(989.8, Output.ValueType.PRESSURE_BAROMETRIC, true, false) + " " + output.outputString(0, Output.ValueType.PRESSURE_BAROMETRIC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_tdh))) {
                    actualValue.setText(getSpannableString(output.outputString(40, Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_voltage))) {
                    actualValue.setText(getSpannableString(output.outputString(64.0, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                }

                if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag()) {
                    // The sample value is formatted and parsed back, then printed as a double with
                    // a space before the unit.
                    analogValue1 = Double.parseDouble(output.outputString(1.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                    analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
                } else {
                    analogValue1 = Double.parseDouble(output.outputString(1.8, Output.ValueType.WATER_LEVEL, true, false));
                    analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
                }
            }

        } else if (extras.getInt("pump_is_demo_pump", 0) == 3) {
            // Demo mode 3 uses its own samples and also fills analog input 2.
            for (int j = 0; j < actualLabels.size(); j++) {
                TextView actualValue = actualValues.get(j);
                if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_power))) {
                    actualValue.setText(getSpannableString(output.outputString(505.6, Output.ValueType.POWER, true, false) + " " + output.outputString(0, Output.ValueType.POWER, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_flow_rate))) {
                    actualValue.setText(getSpannableString(output.outputString(2.4, Output.ValueType.FLOW_RATE, true, false) + " " + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_speed))) {
                    actualValue.setText(getSpannableString(output.outputString(3290, Output.ValueType.ROTATIONAL_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_current))) {
                    actualValue.setText(getSpannableString(output.outputString(7.9, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_current))) {
                    actualValue.setText(getSpannableString(output.outputString(8.1, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_controller_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(32, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_cable_loss))) {
                    actualValue.setText(getSpannableString(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false) + " " + output.outputString(0, Output.ValueType.PERCENTAGE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_tdh))) {
                    actualValue.setText(getSpannableString(output.outputString(60, Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_voltage))) {
                    actualValue.setText(getSpannableString(output.outputString(64.0, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.barometric_sensor))) {
                    actualValue.setText(getSpannableString(output.outputString(989.8, Output.ValueType.PRESSURE_BAROMETRIC, true, false) + " " + output.outputString(0, Output.ValueType.PRESSURE_BAROMETRIC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_irradiation))) {
                    actualValue.setText(getSpannableString(output.outputString(850, Output.ValueType.WATTPERSQM, true, false) + " " + output.outputString(0, Output.ValueType.WATTPERSQM, false, true)));
                }

                if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag()) {
                    analogValue1 = Double.parseDouble(output.outputString(6, Output.ValueType.PRESSURE_PRECISE, true, false));
                    analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
                } else {
                    analogValue1 = Double.parseDouble(output.outputString(6, Output.ValueType.WATER_LEVEL, true, false));
                    analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
                }
                if (!deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag()) {
                    analogValue2 = Double.parseDouble(output.outputString(15.5, Output.ValueType.PRESSURE_PRECISE, true, false));
                    analog_2_value.setText(getSpannableString(analogValue2 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
                } else {
                    analogValue2 = Double.parseDouble(output.outputString(15.5, Output.ValueType.WATER_LEVEL, true, false));
                    analog_2_value.setText(getSpannableString(analogValue2 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
                }
            }
        } else if (extras.getInt("pump_is_demo_pump", 0) == 4) {
            // Demo mode 4 matches the PSK2-style rows; its analog values are set once after the
            // loop, so they are filled even with no rows.
            for (int j = 0; j < actualLabels.size(); j++) {
                TextView actualValue = actualValues.get(j);
                if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_power))) {
                    actualValue.setText(getSpannableString(output.outputString(10939.5, Output.ValueType.POWER, true, false) + " " + output.outputString(0, Output.ValueType.POWER, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_flow_rate))) {
                    actualValue.setText(getSpannableString(output.outputString(33.3, Output.ValueType.FLOW_RATE, true, false) + " " + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_speed2))) {
                    actualValue.setText(getSpannableString(output.outputString(50, Output.ValueType.PSK2_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_current))) {
                    actualValue.setText(getSpannableString(output.outputString(18.67, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_controller_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(32, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_cable_loss))) {
                    actualValue.setText(getSpannableString(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false) + " " + output.outputString(0, Output.ValueType.PERCENTAGE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_tdh))) {
                    actualValue.setText(getSpannableString(output.outputString(72, Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_voltage))) {
                    actualValue.setText(getSpannableString(output.outputString(585.0, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_irradiation))) {
                    actualValue.setText(getSpannableString(output.outputString(856, Output.ValueType.WATTPERSQM, true, false) + " " + output.outputString(0, Output.ValueType.WATTPERSQM, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_heatsink_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(48, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_v1))) {
                    actualValue.setText(getSpannableString(output.outputString(230, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_v2))) {
                    actualValue.setText(getSpannableString(output.outputString(230, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_v3))) {
                    actualValue.setText(getSpannableString(output.outputString(230, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_grid_freq))) {
                    actualValue.setText(getSpannableString(output.outputString(50, Output.ValueType.PSK2_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_pcb_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(40, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_cooling_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(40, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                }

            }

            if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag()) {
                analogValue1 = Double.parseDouble(output.outputString(7.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
            } else {
                analogValue1 = Double.parseDouble(output.outputString(7.2, Output.ValueType.WATER_LEVEL, true, false));
                analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
            }

            if (!deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag()) {
                analogValue2 = Double.parseDouble(output.outputString(4.5, Output.ValueType.PRESSURE_PRECISE, true, false));
                analog_2_value.setText(getSpannableString(analogValue2 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
            } else {
                analogValue2 = Double.parseDouble(output.outputString(4.5, Output.ValueType.WATER_LEVEL, true, false));
                analog_2_value.setText(getSpannableString(analogValue2 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
            }
        }

        // Specially enable 'Actual' for Demo pump
        if (extras.getInt("pump_is_demo_pump", 0) == 1 ||
                extras.getInt("pump_is_demo_pump", 0) == 3 ||
                extras.getInt("pump_is_demo_pump", 0) == 4) {
            // Demo pumps show both lamps green once; no broadcast changes them.
            actualSystemOn.setImageResource(R.drawable.led_system_green);
            actualPumpOn.setImageResource(R.drawable.led_pump_green);

            // The same opening as the first broadcast; clearing bExpand stops broadcasts from
            // repeating it.
            if (bExpand) {
                bExpand = false;
                actual_data_arrow.setImageResource(R.drawable.expand_less_dash);

                actual_data_label.setText(getString(R.string.actual_title));

                if (actualSub1 != null) actualSub1.setVisibility(View.VISIBLE);
                if (actualSub2 != null) actualSub2.setVisibility(View.VISIBLE);
                if (actualSub3 != null) actualSub3.setVisibility(View.VISIBLE);
                if (actualSub4 != null) actualSub4.setVisibility(View.VISIBLE);
                if (actualSub5 != null) actualSub5.setVisibility(View.VISIBLE);
                if (actualSub6 != null) actualSub6.setVisibility(View.VISIBLE);
                if (actualSub7 != null) actualSub7.setVisibility(View.VISIBLE);
                if (actualSub8 != null) actualSub8.setVisibility(View.VISIBLE);
                if (actualSub9 != null) actualSub9.setVisibility(View.VISIBLE);
                if (actualSub10 != null) actualSub10.setVisibility(View.VISIBLE);
                checkMotorSpeedWebView();
                checkAnalogInputValueWebview();
            }
        }
    }

	/**
	 * Packs the current speed, range, set speeds and both speed flags into a one-element list that
	 * the bridge turns into JSON.
	 */
	private List<MotorSpeedDataPoint> getMotorSpeedData() {
		List<MotorSpeedDataPoint> motorSpeed = new ArrayList<>();
		motorSpeed.add(new MotorSpeedDataPoint(this.motorSpeed, minSpeed, maxSpeed, minSetSpeed, maxSetSpeed, deviceSettings.isSpeedLimitFlag(), deviceSettings.isMinSpeedCheckFlag()));
		return motorSpeed;
	}

	/**
	 * Queries the day's hourly arrays, swaps in demo arrays for demo pumps, posts the totals
	 * animation to the UI thread and returns the output array for the chart. It runs on the bridge
	 * thread, so the database query stays off the UI thread.
	 */
	private double[] getTodayPerformanceData() {

		double[][] ds = db.queryDayArray(chartDatum, extras.getString("BTMacAddress"), useUsUnits, true); // energy at 0, output at 1
		// Any non-zero demo flag replaces both arrays with the DemoPump values for that mode.
		if (extras.getInt("pump_is_demo_pump", 0) != 0) {
			DemoPump dp = new DemoPump(extras.getInt("pump_is_demo_pump", 0));
			ds[0] = dp.getDayEnergy();
			ds[1] = dp.getDayOutput();
		}

		// View updates are posted because the bridge methods do not run on the UI thread.
		runOnUiThread(() -> {
			// dayEnergy sums the output array and feeds totalFlow; dayEnergyKwh sums the energy
			// array. Savings are taken from the raw energy sum before it is divided by 1000.
			float dayEnergy = 0;
			for (double aDs : ds[1]) {
				dayEnergy += aDs;
			}
			float dayEnergyKwh = 0;
			for (double aDs : ds[0]) {
				dayEnergyKwh += aDs;
			}
			float savings = getSavings(dayEnergyKwh);
			// Example: an energy sum of 4500 gives savings from 4500 and a total of 4.5, shown as
			// '4.50'.
			dayEnergyKwh = dayEnergyKwh / 1000;

			// Half-step bounds choose the decimals so rounding never gains an extra digit: 9.49
			// shows '9.49', 9.5 shows '9.5', 99.5 shows '100' and 9999.5 shows '10,000'.
			if (dayEnergy < 9.5) {//x,xx
				counteringAnimation(totalFlow, dayEnergy, twoDecimal);
			} else if (dayEnergy >= 9.5 && dayEnergy < 99.5) {//xx,x
				counteringAnimation(totalFlow, dayEnergy, oneDecimal);
			} else if (dayEnergy >= 99.5 && dayEnergy < 9999.5) { //xxx.xx
				counteringAnimation(totalFlow, dayEnergy, noDecimal);
			} else { //x.xxx,xx
				counteringAnimation(totalFlow, dayEnergy, bigNumber);
			}

			// The savings total also sets the text size that all three animations read: big below
			// 99.5, medium below 9999.5, small below 9999999.5, extra small above. Example: 12345
			// savings give the small sizes and '12,345'.
			if (savings < 9.5) {//x,xx
				actualPerformanceValueSize = bigValueSize;
				actualPerformanceUnitSize = bigUnitSize;
				counteringAnimation(totalSavings, savings, twoDecimal);
			} else if (savings >= 9.5 && savings < 99.5) {//xx,x
				actualPerformanceValueSize = bigValueSize;
				actualPerformanceUnitSize = bigUnitSize;
				counteringAnimation(totalSavings, savings, oneDecimal);
			} else if (savings >= 99.5 && savings < 9999.5) { //xxx.xx
				actualPerformanceValueSize = mediumValueSize;
				actualPerformanceUnitSize = mediumUnitSize;
				counteringAnimation(totalSavings, savings, noDecimal);
			} else if (savings >= 9999.5 && savings < 9999999.5) { //x.xxx,xx
				actualPerformanceValueSize = smallValueSize;
				actualPerformanceUnitSize = smallUnitSize;
				counteringAnimation(totalSavings, savings, bigNumber);
			} else {
				actualPerformanceValueSize = xsmallValueSize;
				actualPerformanceUnitSize = xsmallUnitSize;
				counteringAnimation(totalSavings, savings, bigNumber);
			}



			// Energy uses the same decimal bounds as flow, after the division by 1000.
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

		// The returned array must hold at least 24 entries; createTodayDataSet reads indices 0 to
		// 23.
		return ds[1];
	}

	/**
	 * Queries 7 or 30 days from the checked button and all days for any other state, stores the
	 * points in set, posts the totals animation and returns the points for the JSON.
	 */
	private List<PerformanceDataPoint> getPerformanceData(){
		if (seven_days.isChecked()) {
			set = db.queryLastDaysArray(chartDatum, extras.getString("BTMacAddress"), useUsUnits, 7, extras.getInt("pump_is_demo_pump", 0));
		} else if (thirty_days.isChecked()) {
			set = db.queryLastDaysArray(chartDatum, extras.getString("BTMacAddress"), useUsUnits, 30, extras.getInt("pump_is_demo_pump", 0));
		} else {
			set = db.queryAllDaysArray(extras.getString("BTMacAddress"), useUsUnits, extras.getInt("pump_is_demo_pump", 0));
		}

		runOnUiThread(() -> {
			float lastdaysPerformanceMaxSpeedSum = 0;
			float lastdaysPerformanceEnergySum = 0;

			// lastdaysPerformanceMaxSpeedSum accumulates d.flow and feeds totalFlow, while the
			// energy sum feeds savings and then the energy total.
			for (PerformanceDataPoint d : set) {
				lastdaysPerformanceMaxSpeedSum += d.flow;
				lastdaysPerformanceEnergySum += d.energy;
			}
			// Savings come from the raw energy sum; the energy total is then shown divided by
			// 1000.
			float savings = getSavings(lastdaysPerformanceEnergySum);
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

			// Same size and decimal rules as the today totals.
			if (savings < 9.5) {//x,xx
				actualPerformanceValueSize = bigValueSize;
				actualPerformanceUnitSize = bigUnitSize;
				counteringAnimation(totalSavings, savings, twoDecimal);
			} else if (savings >= 9.5 && savings < 99.5) {//xx,x
				actualPerformanceValueSize = bigValueSize;
				actualPerformanceUnitSize = bigUnitSize;
				counteringAnimation(totalSavings, savings, oneDecimal);
			} else if (savings >= 99.5 && savings < 9999.5) { //xxx.xx
				actualPerformanceValueSize = mediumValueSize;
				actualPerformanceUnitSize = mediumUnitSize;
				counteringAnimation(totalSavings, savings, noDecimal);
			} else if (savings >= 9999.5 && savings < 9999999.5) { //x.xxx,xx
				actualPerformanceValueSize = smallValueSize;
				actualPerformanceUnitSize = smallUnitSize;
				counteringAnimation(totalSavings, savings, bigNumber);
			} else {
				actualPerformanceValueSize = xsmallValueSize;
				actualPerformanceUnitSize = xsmallUnitSize;
				counteringAnimation(totalSavings, savings, bigNumber);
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

		// Returns the same list the posted summation reads.
		return set;
	}

	/**
	 * Snapshots all analog state into one AnalogDataPoint. Every analog page gets this same
	 * object; before the first broadcast or demo setup the readings are 0.
	 */
	private List<AnalogDataPoint> getAnalogData() {
		List<AnalogDataPoint> analogData = new ArrayList<>();
		analogData.add(new AnalogDataPoint(analog1Unit, analog2Unit, analogCombinationUnit, analogValue1, analogValue2, analogCombinationValue, analogLimitValue1, analogLimitValue2, pressureSwitch, analog1Range, analog2Range, analogCombinationRange,  deviceSettings.getPressureControl1Source(),deviceSettings.isPressureInputControl2Flag(),pumpOffbySensor,analogLimit2Value1,analogLimit2Value2,pressureSwitch2,pumpStopbyConstantValue,deviceSettings.getConstantValueSetting(),deviceSettings.getConstantValueSource(),deviceSettings.getConstantEvoSettings(),maxStopValue));
		return analogData;
	}

	/**
	 * Runs on every resume: reapplies web view settings, clients and the bridge, reloads the
	 * period page, then loads each analog page whose sensor setup applies. With no period button
	 * checked the all-days page loads.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BaseUtils.setWebViewFlags(performanceDataChart);
		performanceDataChart.setWebViewClient(new WebViewClient());
		performanceDataChart.setWebChromeClient(new WebChromeClient());
		performanceDataChart.addJavascriptInterface(new WebAppInterface(this), "Android");
		if (today.isChecked()) {
			performanceDataChart.loadUrl("file:///android_asset/html/todayPerformanceData.html");
		} else if (seven_days.isChecked()) {
			performanceDataChart.loadUrl("file:///android_asset/html/lastDaysPerformanceData.html");
		} else if (thirty_days.isChecked()) {
			performanceDataChart.loadUrl("file:///android_asset/html/lastDaysPerformanceData.html");
		} else {
			performanceDataChart.loadUrl("file:///android_asset/html/allDaysPerformanceData.html");
		}

		// The combination page loads only with pressure control 1 active and two inputs of one
		// kind: two pressure sensors, two absolute level sensors or two WLM sensors. A
		// single-input source hides the combination layout instead.
		if (deviceSettings.isPressureInputControl1Flag() && (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() || deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag() || deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2())) {
			try {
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
					default:
						analogDataCombinationChartLayout.setVisibility(View.GONE);
						break;
				}
			}catch ( ArrayIndexOutOfBoundsException e) {
				// An invalid source index is only logged; the layout keeps its visibility.
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}

		// Constant-value mode with a combination source also loads the combination page, even
		// without matching sensor pairs.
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

		// Each input page loads when its pressure sensor or absolute level sensor flag is set; its
		// layout visibility was decided earlier.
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

	/**
	 * Both receivers are final and set in the constructor, so both are always unregistered;
	 * removeWebViews runs first and destroys the charts.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		removeWebViews();

		if (connectStateReceiver != null) {
			unregisterReceiver(connectStateReceiver);
		}
		if (actualDataReceiver != null) {
			unregisterReceiver(actualDataReceiver);
		}

	}

	/**
	 * Raises the current switch-off reset trigger in the shared settings and sends settings
	 * message 65. Any exception is only logged, so the user sees no failure.
	 */
	private void sendPumpSettings() {
		try {
			deviceSettings.setCurrentSwitchOffResetTrigger(true);
			protocolOutputStreamV2.sendSettingsMessage(65);

		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
	}

	private void startLeasingMode() {
		// The flag is put into the shared extras bundle itself, so it also travels with later
		// launches from this activity, such as a restart after configuration.
		extras.putBoolean("leasingCodeDashboard", true);
		Intent vc = new Intent(this, LeasingModeConfig.class);
		vc.putExtras(extras);
		// The request code is the enum ordinal; onActivityResult maps it back through values().
		startActivityForResult(vc, Global.connectionCode.LEASING_MODE.ordinal());
	}

	private void startNewDash() {
		Intent vc = new Intent(this, DashboardConfig.class);
		vc.putExtras(extras);
		// The config screen's result triggers a restart in onActivityResult.
		startActivityForResult(vc, Global.connectionCode.DASH_CONFIG.ordinal());
	}

	/**
	 * A return from the config screen, with any result code, finishes this dashboard and starts a
	 * fresh one with the same extras, so onCreate applies the changed switches. A return from the
	 * leasing screen changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request code outside the enum would throw ArrayIndexOutOfBoundsException here.
		if (Global.connectionCode.values()[requestCode] == Global.connectionCode.DASH_CONFIG) {
			finish();
			Intent vc = new Intent(this, NewDashboard.class);
			vc.putExtras(extras);
			startActivity(vc);
		}
	}

	/**
	 * Grows a view from height 0 to its measured height, switching to WRAP_CONTENT on the last
	 * frame so it can resize later. Duration is 5 ms per density-independent pixel: 300 px at
	 * density 2 takes 750 ms.
	 */
	public static void expand(final View v) {
		v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int targtetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// In between, the height is the target times the interpolated fraction, truncated
				// to an int.
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targtetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the animation framework that the view's bounds change on
				// each frame.
				return true;
			}
		};

		a.setDuration((int)(targtetHeight * 5 / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	/**
	 * Shrinks a view from its measured height to 0 and sets it GONE on the last frame. The height
	 * param stays at the last fractional value, which is why expand resets it to 0 first.
	 */
	public static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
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

		// Same duration rule as expand: 5 ms per density-independent pixel of the start height.
		a.setDuration((int)(initialHeight * 5 / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	// Returns the next id and advances the counter, wrapping back to 1 above 0x00FFFFFF
	private static int generateViewId() {
		// Compare-and-set loop: if another thread changed the counter between get and set, the set
		// fails and the loop retries, so no two callers get the same id. Example: a counter at
		// 0x00FFFFFF returns that value and resets to 1.
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) {
				newValue = 1;
			}
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Animates a total from 0 to value over one second and rewrites the text on every frame. The
	 * view is recognised by reference: totalSavings gets a currency prefix, totalFlow the flow
	 * unit, anything else the energy unit.
	 */
	private void counteringAnimation(final TextView view, float value, final DecimalFormat format) {
		ValueAnimator animator = ValueAnimator.ofFloat(0.0F, value);
		animator.addUpdateListener(animation -> {
			if (view == totalSavings) {
				// The currency code comes from the currency table at the stored index, with 234 as
				// default. EUR, GBP and USD get their symbol; other codes are shown as text. A
				// null code would make the String switch throw NullPointerException.
				String currency = CurrencyDatabases.getInstance().getCurrencyUnit().get(sharedPreferencesHelper.getInt("currency", 234));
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
				// The whole savings text, prefix included, gets the value size; no unit size is
				// applied to it.
				Spannable spannable = new SpannableStringBuilder(view.getText().toString());
				spannable.setSpan(new AbsoluteSizeSpan(actualPerformanceValueSize), 0, view.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				view.setText(spannable);
			} else if (view == totalFlow) {
				String text = format.format(animation.getAnimatedValue()) + totalFlowUnit;
				Spannable spannable = new SpannableStringBuilder(text);
				// split(' ')[0] is the number, since the unit begins with a space. Example: '12.34
				// x' gets the value size on '12.34' and the unit size on ' x'.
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
		// Each call starts its own animator; a later call on the same view overlaps the running
		// one until it ends.
		animator.setDuration(1000L);
		animator.start();
	}

    /**
     * Builds the ordered parameter labels from the flags, the profile and device settings, then
     * fills up to ten two-slot rows, recording labels and values in matching order. It runs once
     * from onCreate; a second call would append duplicates to both lists.
     */
    private void getActualDataLayout()
    {
        List<String > actualDataList = new ArrayList<>();


        // Each switched-on parameter adds one label and raises the count, and all except the input
        // current also mark the section title.
        if (actualPowerFlag)
        {
            actualDataList.add(getString(R.string.actual_input_power));
            numberOfParameters++;
            actualDataTitle = true;
        }
        if (actualFlowFlag)
        {
            // A flow meter makes the label say measured, otherwise calculated.
            if(deviceSettings.isFlowMeterFlag())
                actualDataList.add(getString(R.string.actual_flow_rate) + " (" + getString(R.string.actual_measured) + ")");
            else
                actualDataList.add(getString(R.string.actual_flow_rate) + " (" + getString(R.string.actual_calculated) + ")");

            numberOfParameters++;
            actualDataTitle = true;
        }
        if (actualVoltageFlag)
        {
            actualDataList.add(getString(R.string.actual_input_voltage));
            numberOfParameters++;
            actualDataTitle = true;
        }
        // PSK2 and PSK2A get the second speed label, which the broadcast formats with PSK2_SPEED;
        // unknown profiles fall back to the normal speed label.
        if (actualSpeedFlag) {
            if (pumpDatabase != null) {
                if(pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal())
                    actualDataList.add(getString(R.string.actual_motor_speed2));
                else
                    actualDataList.add(getString(R.string.actual_motor_speed));
            } else
                actualDataList.add(getString(R.string.actual_motor_speed));

            numberOfParameters++;
            actualDataTitle = true;
        }
        if (actualCurrentFlag)
        {
            actualDataList.add(getString(R.string.actual_input_current));
            numberOfParameters++;
        }
        // Motor current exists only for OLD_PS and PS2 appended pumps.
        if (actualMotorCurrentFlag && pumpDatabase != null) {
            if(pumpDatabase.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal() ||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                actualDataList.add(getString(R.string.actual_motor_current));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        // Irradiation needs a sun switch setting of 1 or 2, the switch, a known profile and an
        // appended pump other than OLD_PS.
        if (deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2){
            if(actualIrradiationFlag && pumpDatabase != null) {
                if(pumpDatabase.getAppendedPump() != Global.appendedPump.OLD_PS.ordinal()) {
                    actualDataList.add(getString(R.string.actual_irradiation));
                    numberOfParameters++;
                    actualDataTitle = true;
                }
            }
        }

        if (actualControllerTempFlag)
        {
            actualDataList.add(getString(R.string.actual_controller_temp));
            numberOfParameters++;
            actualDataTitle = true;
        }
        if (actualCableLossFlag)
        {
            actualDataList.add(getString(R.string.actual_cable_loss));
            numberOfParameters++;
            actualDataTitle = true;
        }
        // Suffix rule: calculated for the listed pump types, fixed for other known types,
        // calculated with a flow meter and measured with a pressure TDH override, each later rule
        // overriding the earlier. If none applies the label keeps its initial text.
        if (actualTdhFlag) {
            String string = "";
            if (pumpDatabase != null)
            {
                if (pumpDatabase.getPumpType().equals("HR") ||
                        pumpDatabase.getPumpType().equals("AHR") ||
                        pumpDatabase.getPumpType().equals("AHRE") ||
                        pumpDatabase.getPumpType().equals("HRE") ||
                        pumpDatabase.getPumpType().equals("SHRE") ||
                        pumpDatabase.getPumpType().equals("BOOST"))
                    string = getString(R.string.actual_tdh) + " (" + getString(R.string.actual_calculated) + ")";
                else
                    string = getString(R.string.actual_tdh) + " (" + getString(R.string.actual_tdh_fixed) + ")";
            }

            if(deviceSettings.isFlowMeterFlag())
                string = getString(R.string.actual_tdh) + " (" + getString(R.string.actual_calculated) + ")";

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2())
                string = getString(R.string.actual_tdh) + " (" + getString(R.string.actual_measured) + ")";

            actualDataList.add(string);
            numberOfParameters++;
            actualDataTitle = true;
        }
        // The barometric row also needs the device to allow atmospheric measurement.
        if (actualBaroFlag && deviceSettings.isAtmosphericPossibleFlag()) {
            actualDataList.add(getString(R.string.barometric_sensor));
            numberOfParameters++;
            actualDataTitle = true;
        }

        // Heatsink, PSU voltages, grid frequency and PSU temperatures exist only for PSK2 and
        // PSK2A.
        if(actualHeatsinkTempFlag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() ||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_heatsink_temp));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualPsuVoltage1Flag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_v1));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualPsuVoltage2Flag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_v2));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualPsuVoltage3Flag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_v3));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualGridFreqFlag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_grid_freq));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualPcbTempFlag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_pcb_temp));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualCoolingTempFlag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_cooling_temp));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        // PWM temperature needs a known profile and a high-power controller type.
        if(actualPwmTempFlag){
            if(pumpDatabase != null && Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
                actualDataList.add(getString(R.string.actual_pwm_temp));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        // The analog temperature rows exist only for PS2 pumps with the matching temperature
        // sensor flag set.
        if(actualAnalogInput1Flag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                if(deviceSettings.isTempSensor1Flag()) {
                    actualDataList.add(getString(R.string.temp_sensor_1));
                    numberOfParameters++;
                    actualDataTitle = true;
                }
            }
        }

        if(actualAnalogInput2Flag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                if(deviceSettings.isTempSensor2Flag()) {
                    actualDataList.add(getString(R.string.temp_sensor_2));
                    numberOfParameters++;
                    actualDataTitle = true;
                }
            }
        }

    // Each dashboard row shows up to two parameters; fill the rows in order.
    if(numberOfParameters>0) {
        // Each block takes the next include row, gives its views fresh ids, puts the first
        // remaining label in slot 1 and, if any remain, the next in slot 2, then lowers the count
        // by two. Example: three parameters fill row 1 fully and only slot 1 of row 2.
        View actual_layout_1 = findViewById(R.id.dash_actual_layout_1);
        actualSub1 = actual_layout_1.findViewById(R.id.actual_data_layout);
        // The ten includes share child ids; each view is found through its own row before being
        // renamed, so the lookups stay within that row.
        actualSub1.setId(generateViewId());
        TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
        actualItemValue.setId(generateViewId());
        actualValues.add(actualItemValue);
        TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
        actualLabel.setId(generateViewId());
        actualLabel.setText(actualDataList.get(0));
        actualLabels.add(actualLabel);
        // Removing the used label makes index 0 the next label for the following slot.
        actualDataList.remove(0);
        if(actualDataList.size()>0)
        {
            TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
            actualItemValue1.setId(generateViewId());
            actualValues.add(actualItemValue1);
            TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
            actualLabel1.setId(generateViewId());
            actualLabel1.setText(actualDataList.get(0));
            actualLabels.add(actualLabel1);
            actualDataList.remove(0);
        }
        // An odd count ends below zero, which stops the later blocks just as zero does.
        numberOfParameters = numberOfParameters - 2;
    }


    if(numberOfParameters>0) {
        // Row 2 is used only with three or more parameters.
        View actual_layout_1 = findViewById(R.id.dash_actual_layout_2);
        actualSub2 = actual_layout_1.findViewById(R.id.actual_data_layout);
        actualSub2.setId(generateViewId());
        TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
        actualItemValue.setId(generateViewId());
        actualValues.add(actualItemValue);
        TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
        actualLabel.setId(generateViewId());
        actualLabel.setText(actualDataList.get(0));
        actualLabels.add(actualLabel);
        actualDataList.remove(0);
        if(actualDataList.size()>0)
        {
            TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
            actualItemValue1.setId(generateViewId());
            actualValues.add(actualItemValue1);
            TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
            actualLabel1.setId(generateViewId());
            actualLabel1.setText(actualDataList.get(0));
            actualLabels.add(actualLabel1);
            actualDataList.remove(0);
        }
        numberOfParameters = numberOfParameters - 2;
    }

        // The same local holds each later include row in turn.
        View actual_layout_1;
        // Row 3 is used only with five or more parameters.
        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_3);
            actualSub3 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub3.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }

        // Row 4 is used only with seven or more parameters.
        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_4);
            actualSub4 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub4.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }


        // Row 5 is used only with nine or more parameters.
        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_5);
            actualSub5 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub5.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }


        // Row 6 is used only with eleven or more parameters.
        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_6);
            actualSub6 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub6.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }


        // Row 7 is used only with thirteen or more parameters.
        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_7);
            actualSub7 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub7.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }

        // Row 8 is used only with fifteen or more parameters.
        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_8);
            actualSub8 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub8.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }


        // Row 9 is used only with seventeen or more parameters.
        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_9);
            actualSub9 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub9.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }

        // Row 10 is used only with nineteen or more parameters; labels beyond twenty get no row.
        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_10);
            actualSub10 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub10.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }
    }

    // Shows the motor speed gauge only while the actual data section is expanded.
    private void getMotorSpeedLayout(){
        // Looks up the gauge container; the arrow image, compared by constant state, tells whether
        // the section is expanded.
        motor_speed_webview_layout = findViewById(R.id.motor_speed_webview_layout);
        if(actual_data_arrow.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.expand_less_dash).getConstantState()){

            checkMotorSpeedWebView();

        }else{

            motor_speed_webview_layout.setVisibility(View.GONE);
        }
    }

        /**
         * Looks up the analog chart views, converts the ranges, then sets units, limits,
         * combination ranges and limitation hints from pressure control 1 and 2 and constant-value
         * mode, and finally applies the analog switches and the section title. It runs before any
         * broadcast, so every limitation hint here gets the first string.
         */
        private void getPressureDataLayout() {

            //Get Analog Value layout
            analogDataChart1 = findViewById(R.id.analog_1_webview);
            // These views must exist before checkAnalogInputValueWebview runs, which can happen
            // just below.
            analogDataChart2 = findViewById(R.id.analog_2_webview);
            analogCombinationChart = findViewById(R.id.analog_combination_webview);

            analogDataChart1Layout = findViewById(R.id.analog_1_webview_layout);
            analog_1_range = findViewById(R.id.analog_1_range);
            analog_1_value = findViewById(R.id.analog_1_value);
            analog_1_limitation = findViewById(R.id.analog_1_limitation);

            analogDataChart2Layout = findViewById(R.id.analog_2_webview_layout);
            analog_2_range = findViewById(R.id.analog_2_range);
            analog_2_value = findViewById(R.id.analog_2_value);
            analog_2_limitation = findViewById(R.id.analog_2_limitation);

            analogDataCombinationChartLayout = findViewById(R.id.analog_combination_webview_layout);
            analog_combination_range = findViewById(R.id.analog_combination_range);
            analog_combination_value = findViewById(R.id.analog_combination_value);
            analog_combination_limitation = findViewById(R.id.analog_combination_limitation);

            //Get Analog input ranges
            analog1Range = deviceSettings.getDMAnalogInput1Range();
            analog2Range = deviceSettings.getDMAnalogInput2Range();

            // Ranges use the PRESSURE value type, while readings and limits use PRESSURE_PRECISE.
            if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag())
                analog1Range = Double.parseDouble(output.outputString(analog1Range, Output.ValueType.WATER_LEVEL, true, false));
            else
                analog1Range = Double.parseDouble(output.outputString(analog1Range, Output.ValueType.PRESSURE, true, false));

            if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag())
                analog2Range = Double.parseDouble(output.outputString(analog2Range, Output.ValueType.WATER_LEVEL, true, false));
            else
                analog2Range = Double.parseDouble(output.outputString(analog2Range, Output.ValueType.PRESSURE, true, false));

            // If the section is already open the chart check runs now; the unit assignments that
            // follow then replace the units it set.
            if (actual_data_arrow.getDrawable().getConstantState() == ResourcesCompat.getDrawable(getResources(), R.drawable.expand_less_dash, null).getConstantState()) {
                checkAnalogInputValueWebview();
            } else {
                analogDataChart1Layout.setVisibility(View.GONE);
                analogDataChart2Layout.setVisibility(View.GONE);
                analogDataCombinationChartLayout.setVisibility(View.GONE);
            }

            //Check Control type
            pressureSwitch = deviceSettings.isPressureSwitchControl1Flag();
            pressureSwitch2 = deviceSettings.isPressureSwitchControl2Flag();

            //Check Existing enabled pressure input
            if (((deviceSettings.getDeviceClass() == 4) && Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) ||
                    (deviceSettings.getDeviceClass() == 3 && Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27)) {
                // Newer software: limits and units for pressure control 1 by source, with the same
                // version test as the broadcast.
                if (deviceSettings.isPressureInputControl1Flag()) {

                    try {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            // Input 1 sets a space-prefixed unit by sensor kind and hides the
                            // combination chart.
                            case INPUT_1: // pressure input control measures analog pressure or wlm sensor 1
                                if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                    analog1Unit = " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analog1Unit = " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true);
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                }

                                if (pumpOffbySensor == 0)
                                    analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_1_limitation.setText(getString(R.string.new_dash_hint2));

                                analogDataCombinationChartLayout.setVisibility(View.GONE);
                                break;

                            // The sum's range adds both ranges; the unit is bracketed.
                            case INPUT_1_PLUS_2:
                                analogCombinationRange = analog1Range + analog2Range;
                                if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                }

                                if (pumpOffbySensor == 0)
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                break;

                            // Input 2 minus 1 uses input 2's range and a space-prefixed unit;
                            // limits follow the same sensor-pair rule as the broadcast.
                            case INPUT_2_MINUS_1:
                                analogCombinationRange = analog2Range;
                                if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                    analogCombinationUnit = " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                    analogCombinationUnit = " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analogCombinationUnit = " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true);
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                }

                                if (pumpOffbySensor == 0)
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                break;

                            // Input 1 minus 2 uses input 1's range.
                            case INPUT_1_MINUS_2:
                                analogCombinationRange = analog1Range;
                                if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                    analogCombinationUnit = " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                    analogCombinationUnit = " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analogCombinationUnit = " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true);
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                }

                                if (pumpOffbySensor == 0)
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                break;
                            // Sources with no case leave units, ranges and limits unchanged.
                            default:
                                break;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }

                // An active pressure control 2 sets input 2's bracketed unit and limits and hides
                // the combination chart, even when control 1 uses a combination source.
                if (deviceSettings.isPressureInputControl2Flag()) {
                    if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                        analog2Unit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                        analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else {
                        analog2Unit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                        analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                        analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                    }

                    if (pumpOffbySensor == 0)
                        analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                    else
                        analog_2_limitation.setText(getString(R.string.new_dash_hint2));

                    analogDataCombinationChartLayout.setVisibility(View.GONE);
                }
            } else {
                //Older device software
                if (deviceSettings.isPressureInputControl1Flag()) {

                    // Older software adds an INPUT_2 case for control 1 and uses bracketed units
                    // in every case.
                    try {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1: // pressure input control measures analog pressure or wlm sensor 1
                                if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                    analog1Unit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analog1Unit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                }

                                if (pumpOffbySensor == 0)
                                    analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_1_limitation.setText(getString(R.string.new_dash_hint2));

                                analogDataCombinationChartLayout.setVisibility(View.GONE);

                                break;
                            // Control 1 routed to input 2 writes the input-2 unit, limits and hint
                            // and hides the combination chart.
                            case INPUT_2: // pressure input control measures analog pressure or wlm sensor 2
                                if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                    analog2Unit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analog2Unit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                                    analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                }

                                if (pumpOffbySensor == 0)
                                    analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_2_limitation.setText(getString(R.string.new_dash_hint2));

                                analogDataCombinationChartLayout.setVisibility(View.GONE);
                                break;

                            // The combination cases match the newer-software ones except for the
                            // bracketed units.
                            case INPUT_1_PLUS_2:
                                analogCombinationRange = analog1Range + analog2Range;
                                if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                }

                                if (pumpOffbySensor == 0)
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                break;
                            case INPUT_2_MINUS_1:
                                analogCombinationRange = analog2Range;
                                if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                }

                                if (pumpOffbySensor == 0)
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                break;
                            case INPUT_1_MINUS_2:
                                analogCombinationRange = analog1Range;
                                if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                }

                                if (pumpOffbySensor == 0)
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                break;
                            default:
                                break;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }

            // Constant-pressure settings use precise pressure units and limits whatever the sensor
            // kind. Input cases hide the combination chart; combination cases set its range as
            // above.
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                    || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()
                    || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                try {
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                        case INPUT_1:
                            analog1Unit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                            if (pumpStopbyConstantValue == 0)
                                analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                            else
                                analog_1_limitation.setText(getString(R.string.new_dash_hint2));

                            analogDataCombinationChartLayout.setVisibility(View.GONE);
                            break;

                        // Input 2 writes the input-2 unit and limits, the same fields control 2
                        // uses.
                        case INPUT_2:
                            analog2Unit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                            analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                            if (pumpStopbyConstantValue == 0)
                                analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                            else
                                analog_2_limitation.setText(getString(R.string.new_dash_hint2));

                            analogDataCombinationChartLayout.setVisibility(View.GONE);
                            break;

                        // Combination sources share the range rules of pressure control.
                        case INPUT_1_PLUS_2:
                            analogCombinationRange = analog1Range + analog2Range;
                            analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                            if (pumpStopbyConstantValue == 0)
                                analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                            else
                                analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                            break;

                        case INPUT_2_MINUS_1:
                            analogCombinationRange = analog2Range;
                            analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                            if (pumpStopbyConstantValue == 0)
                                analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                            else
                                analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                            break;

                        case INPUT_1_MINUS_2:
                            analogCombinationRange = analog1Range;
                            analogCombinationUnit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                            if (pumpStopbyConstantValue == 0)
                                analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                            else
                                analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                            break;

                        default:
                            break;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
        }

            // The switches have the last word: a switched-off chart is hidden even if a step above
            // showed it, and any switched-on chart marks the section title.
            if (actualAnalogInput1Flag == false) {
                analogDataChart1Layout.setVisibility(View.GONE);
            } else {
                actualDataTitle = true;
            }
            if (actualAnalogInput2Flag == false) {
                analogDataChart2Layout.setVisibility(View.GONE);
            } else {
                actualDataTitle = true;
            }
            if (actualAnalogInputCombiFlag == false) {
                analogDataCombinationChartLayout.setVisibility(View.GONE);
            } else {
                actualDataTitle = true;
            }
            // The title shows when any parameter or analog switch set actualDataTitle; with
            // neither, the title and separator are hidden.
            if (actualDataTitle == true) {
                actual_title_layout.setVisibility(View.VISIBLE);
                actual_listSeparator.setVisibility(View.VISIBLE);
            } else {
                actual_title_layout.setVisibility(View.GONE);
                actual_listSeparator.setVisibility(View.GONE);
            }
        }

	/**
	 * Turns a summed energy value, which both callers pass, into a saving. Price and efficiency
	 * are stored as strings (defaults 1.17 and 30 percent); a non-numeric string throws
	 * NumberFormatException.
	 */
	private float getSavings(float flow) {
		double price = Double.parseDouble(sharedPreferencesHelper.getString("price_per_unit", "1.17"));
		double normalEfficiency = Double.parseDouble(sharedPreferencesHelper.getString("efficiency", "30")) / 100;
		float savings;
		if (sharedPreferencesHelper.getInt("power_source", 0) == 0) {
			// Example with defaults, power source 0 and metric units: 1000 / 0.3 / 9.29 ≈ 358.8,
			// times 1.17 ≈ 419.8, divided by 1000 ≈ 0.42. An efficiency of 0 makes the power
			// infinite.
			double power = flow / normalEfficiency / 9.29d;
			// With US units the price is divided by 0.264 before multiplying.
			if (sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false))
				price /= 0.264d;
			savings = (float) (power * price);
		} else {
			// Any other power source multiplies the sum by the price directly.
			savings = (float) (flow * price);
		}
		return savings / 1000f;
	}

	// removes and destroys the chart web views
	private void removeWebViews() {
		// Each chart is removed from its parent before destroy(). Afterwards the fields still
		// point at destroyed web views, which must not be loaded again.
		performance_data_layout.removeView(performanceDataChart);
		performanceDataChart.removeAllViews();
		performanceDataChart.destroy();

		// Each parent container is found by id at this point, so the layout must still be
		// attached.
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

	/**
	 * Sets actualDataTitle when the speed switch is on; the gauge container ends GONE either way.
	 */
	private void checkMotorSpeedWebView() {
		if (actualSpeedFlag) {
			motor_speed_webview_layout.setVisibility(View.GONE);
			actualDataTitle = true;
		} else {
			motor_speed_webview_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Decides which analog charts are visible and their range texts and units: chart 1 from sensor
	 * 1, chart 2 only for PSK2A or PS2, the combination chart for matching sensor pairs or a
	 * constant-value combination source. The switches are applied last and mark the section title.
	 */
	private void checkAnalogInputValueWebview() {
		//set analog sensor names and units -> changed, if the sensors can also give out water level
		analog1Unit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);
		analog2Unit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);
		analogCombinationUnit = " " + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true);

		//Water Level Sensor or Presssure Sensor 1 active ?
		if (deviceSettings.isPressureSensorFlag() && actualAnalogInput1Flag) {
			// Sensor 1 as pressure or WLM sensor: WLM uses water level and the level sensor text,
			// otherwise pressure.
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
			// An absolute level sensor counts only when no pressure sensor flag is set for input
			// 1.
			analog1Unit = " " + output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true);
			analog_1_range.setText(getString(R.string.profile_absolute_level_sensor) + " \n" + getString(R.string.new_dash_hint16));
		} else {
			analogDataChart1Layout.setVisibility(View.GONE);
		}

		// PSK2A or PS2 appended ?
		if (pumpDatabase != null) {
			// Other known appended pumps leave chart 2's visibility untouched; an unknown profile
			// hides it.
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
		try {
		// Three sensor pairings are tried in order: two plain pressure sensors, two WLM sensors,
		// two absolute level sensors; otherwise constant-value mode decides. In the
		// pressure-control branches a single-input source leaves the combination chart as it was,
		// while the constant-value branch hides it.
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
				// Single-input constant-value sources hide the combination chart.
				default:
					analogDataCombinationChartLayout.setVisibility(View.GONE);
					break;
			}
		} else {
			// No matching control setup hides the combination chart.
			analogDataCombinationChartLayout.setVisibility(View.GONE);
		}
		} catch (ArrayIndexOutOfBoundsException ex) {
			// An invalid source index is only logged, leaving the combination chart as it was.
			Log.e(TAG, "Exception: " + ex.getMessage(), ex);
		}

		//do not show analog chart1, if flag not active from pump signal
		if (!actualAnalogInput1Flag) {
			// Switched-off charts are hidden whatever the branches above chose.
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
	 * Splits at the first space: the text before it gets the value size, the rest, space included,
	 * the unit size. Example: '64.0 x' gives '64.0' the value size and ' x' the unit size. Text
	 * without a space gets the value size throughout.
	 */
	private Spannable getSpannableString(String formattedString) {
		Spannable spannable = new SpannableStringBuilder(formattedString);
		spannable.setSpan(new AbsoluteSizeSpan(actualValueSize), 0, formattedString.split(" ")[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new AbsoluteSizeSpan(actualUnitSize), formattedString.split(" ")[0].length(), formattedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * Rebuilds the text from its plain string with one bullet span over all of it. Since
	 * toString() drops earlier spans, calling this on every broadcast never stacks bullets.
	 */
	private void setBulletPoint(TextView textView) {
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText()
				.toString());
		// The bullet uses a 15 px gap and black colour.
		BulletSpan span = new BulletSpan(15, Color.BLACK);
		builder.setSpan(span, 0, textView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	public class WebAppInterface {
		@JavascriptInterface
		public String loadTodayData() {
			return createTodayDataSet();
		}

		@JavascriptInterface
		public String loadLastDaysData() {
			return createLastDaysDataSet();
		}

		/**
		 * All three analog loaders return the same one-element data set.
		 */
		@JavascriptInterface
		public String loadAnalog1Data() {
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

		/**
		 * The context argument is not stored; the helpers use the enclosing activity.
		 */
		public WebAppInterface(Context c) {

		}

		/**
		 * Builds 24 hourly points labelled 'H:00' from the output array. Example: index 7 gives
		 * '7:00' with that hour's value.
		 */
		private String createTodayDataSet() {
			double[] dataExport = getTodayPerformanceData();
			List<DataPoint> elements = new ArrayList<>();
			for (int i = 0; i < 24; i++) {
				String time = i + ":00";
				// The series label carries the volume unit in brackets, formatted with the current
				// unit setting.
				elements.add(new DataPoint(time, dataExport[i], "Flow [" + output.outputString(0.0, Output.ValueType.VOLUME, false, true) + "]"));
			}
			DataPoint[] data = elements.toArray(new DataPoint[0]);
			Gson gson = new Gson();
			return gson.toJson(data, DataPoint[].class);
		}

		/**
		 * Serialises the points chosen by getPerformanceData.
		 */
		private String createLastDaysDataSet() {
			List<PerformanceDataPoint> elements = getPerformanceData();
			PerformanceDataPoint[] data = elements.toArray(new PerformanceDataPoint[0]);
			Gson gson = new Gson();
			return gson.toJson(data, PerformanceDataPoint[].class);
		}

		/**
		 * Serialises the current analog snapshot.
		 */
		private String createAnalogDataSet() {
			List<AnalogDataPoint> elements = getAnalogData();
			AnalogDataPoint[] data = elements.toArray(new AnalogDataPoint[0]);
			Gson gson = new Gson();
			return gson.toJson(data, AnalogDataPoint[].class);
		}

		/**
		 * Serialises the current motor speed snapshot.
		 */
		private String createMotorSpeedDataSet() {
			List<MotorSpeedDataPoint> elements = getMotorSpeedData();
			MotorSpeedDataPoint[] data = elements.toArray(new MotorSpeedDataPoint[0]);
			Gson gson = new Gson();
			return gson.toJson(data, MotorSpeedDataPoint[].class);
		}
	}

}
