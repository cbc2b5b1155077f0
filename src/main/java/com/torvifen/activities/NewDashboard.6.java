package com.torvifen.activities;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Dashboard activity. This part fills the analog input charts with ranges, limits and units taken
 * from the device settings.
 */
public class NewDashboard extends AppCompatActivity {

        /**
         * Tag for the error logs written when a source index is out of range.
         */
        private static final String TAG;

        private Output output;
        private DeviceSettings deviceSettings;

        private boolean pressureSwitch, pressureSwitch2;
        /**
         * Becomes true as soon as any analog chart is enabled, and controls whether the section
         * title is shown.
         */
        private Boolean actualDataTitle = false;

        private ImageView actual_data_arrow, actual_listSeparator;
        /**
         * Boxed flags, so an unset value is null rather than false.
         */
        private Boolean actualAnalogInput1Flag, actualAnalogInput2Flag, actualAnalogInputCombiFlag;
        private LinearLayout actual_title_layout, analogDataChart1Layout, analogDataChart2Layout, analogDataCombinationChartLayout;
        private WebView analogDataChart1, analogDataChart2, analogCombinationChart;
        /**
         * Ranges and limits are stored in display units after formatting and parsing. The
         * analogLimitValue pair serves input 1 and the combined source, and the analogLimit2Value
         * pair serves input 2.
         */
        private double analog1Range, analog2Range, analogCombinationRange, analogLimitValue1, analogLimitValue2, analogLimit2Value1, analogLimit2Value2;
        /**
         * Set only from the constant-value maximum stop setting; no other path writes it.
         */
        private double maxStopValue;
        /**
         * Zero and non-zero choose between the two limitation hints for pressure-input control.
         */
        private int pumpOffbySensor;
        private TextView analog_1_range, analog_1_value, analog_2_range, analog_2_value, analog_combination_range, analog_combination_value;
        private TextView analog_1_limitation, analog_2_limitation, analog_combination_limitation;
        private String analog1Unit, analog2Unit, analogCombinationUnit;
        /**
         * Zero and non-zero choose between the two limitation hints for constant-value control.
         */
        private int pumpStopbyConstantValue;

        /**
         * Looks up the analog chart views, converts both input ranges to display units, and picks
         * unit labels, limit values and limitation hints from the device's control and
         * constant-value settings. It then hides the charts whose flags are off. deviceSettings,
         * output, actual_data_arrow, actual_title_layout, actual_listSeparator and the three
         * actual flags must be set before this is called, or the first use of a missing one throws
         * NullPointerException.
         */
        private void getPressureDataLayout() {

            //Get Analog Value layout
            analogDataChart1 = findViewById(R.id.analog_1_webview);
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

            // The ranges go through the display formatter and are parsed back. This keeps them in
            // the same unit the charts and labels use. Inputs with the water-level or
            // absolute-level flag use WATER_LEVEL; all others use PRESSURE.
            if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag())
                analog1Range = Double.parseDouble(output.outputString(analog1Range, Output.ValueType.WATER_LEVEL, true, false));
            else
                analog1Range = Double.parseDouble(output.outputString(analog1Range, Output.ValueType.PRESSURE, true, false));

            if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag())
                analog2Range = Double.parseDouble(output.outputString(analog2Range, Output.ValueType.WATER_LEVEL, true, false));
            else
                analog2Range = Double.parseDouble(output.outputString(analog2Range, Output.ValueType.PRESSURE, true, false));

            // Comparing ConstantState values, not drawable references, tells whether the arrow
            // currently shows the expand_less_dash resource, because getDrawable returns a new
            // Drawable object on each call. The charts are only filled while the section shows
            // that arrow; otherwise all three chart layouts are hidden.
            if (actual_data_arrow.getDrawable().getConstantState() == ResourcesCompat.getDrawable(getResources(), R.drawable.expand_less_dash, null).getConstantState()) {
                checkAnalogInputValueWebview();
            } else {
                // Collapsed section: all three charts are hidden before the flags are checked. The
                // flag checks at the end only hide charts and never show them again.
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
                if (deviceSettings.isPressureInputControl1Flag()) {

                    try {
                        // The source index reported by the device is used directly as an ordinal
                        // of Global.source. An index that is negative or past the end throws
                        // ArrayIndexOutOfBoundsException. The catch below then skips the whole
                        // switch, so units, limits and limitation texts keep whatever values they
                        // already had.
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1: // pressure input control measures analog pressure or wlm sensor 1
                                if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                    // The unit label comes from the same value type as the limits
                                    // below, so the label and the limits read in one unit.
                                    analog1Unit = " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true);
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                } else {
                                    analog1Unit = " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true);
                                    // Double.parseDouble rejects commas, so they are removed from
                                    // the formatted PRESSURE_PRECISE text before parsing. The
                                    // WATER_LEVEL paths parse their text unchanged.
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                }

                                // A pumpOffbySensor of 0 selects hint1, and any other value
                                // selects hint2.
                                if (pumpOffbySensor == 0)
                                    analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_1_limitation.setText(getString(R.string.new_dash_hint2));

                                // A single-input source drives only chart 1, so the combination
                                // chart is hidden.
                                analogDataCombinationChartLayout.setVisibility(View.GONE);
                                break;

                            case INPUT_1_PLUS_2:
                                // A summed source can span both full scales, so the chart range is
                                // their sum. For example, a 10 range plus a 6 range gives a
                                // combination range of 16.
                                analogCombinationRange = analog1Range + analog2Range;
                                // Water-level units are used only when both inputs are water-level
                                // sensors or both are absolute level sensors. Any mixed pair falls
                                // back to PRESSURE_PRECISE.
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

                                // Combined sources report their hint on the combination chart
                                // instead of on chart 1 or chart 2.
                                if (pumpOffbySensor == 0)
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                else
                                    analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                break;

                            case INPUT_2_MINUS_1:
                                // For a difference source, the chart scale is input 2's range
                                // alone. For example, with ranges 10 and 6 the combination range
                                // is 6.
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

                            case INPUT_1_MINUS_2:
                                // For input 1 minus input 2, the chart scale is input 1's range
                                // alone. For example, with ranges 10 and 6 the combination range
                                // is 10.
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
                            // In this branch control 1 has no INPUT_2 case. An INPUT_2 source
                            // falls through here and changes nothing, so input 2 gets its limits
                            // only from control 2 below.
                            default:
                                break;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // A logged out-of-range source index leaves the control 1 fields
                        // unchanged, and the rest of the method still runs.
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }

                // Control 2 is evaluated after control 1 and independently of it. Hiding the
                // combination chart here overrides a combined source chosen for control 1 above.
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

                    // Control 2 always reads input 2 on its own, so the combined chart is hidden
                    // whenever control 2 is active.
                    analogDataCombinationChartLayout.setVisibility(View.GONE);
                }
            } else {
                //Older device software
                if (deviceSettings.isPressureInputControl1Flag()) {

                    try {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1: // pressure input control measures analog pressure or wlm sensor 1
                                if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                    // Older software labels the unit in brackets, while the newer
                                    // branch uses a leading space for single-input and difference
                                    // sources.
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
                            case INPUT_2: // pressure input control measures analog pressure or wlm sensor 2
                                if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                    analog2Unit = "[" + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true) + "]";
                                    // In this case control 1's source is input 2, so control 1's
                                    // two values are stored as the input 2 limits.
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

            // This block runs after the pressure-input control blocks, so for the same input it
            // overwrites the units and limits set there. It always formats values as
            // PRESSURE_PRECISE, whatever the water-level or absolute-level flags say. It is the
            // only place that sets maxStopValue.
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                    || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()
                    || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                try {
                    // The constant-value source is used as an ordinal of Global.source, just like
                    // the control source. A bad index is caught below and leaves the
                    // constant-value limits unset.
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                        case INPUT_1:
                            analog1Unit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                            // analogLimitValue1 holds the set point and analogLimitValue2 holds
                            // the minimum stop value for this source.
                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                            // The choice of hint follows pumpStopbyConstantValue here: 0 selects
                            // hint1, and any other value selects hint2.
                            if (pumpStopbyConstantValue == 0)
                                analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                            else
                                analog_1_limitation.setText(getString(R.string.new_dash_hint2));

                            analogDataCombinationChartLayout.setVisibility(View.GONE);
                            break;

                        case INPUT_2:
                            analog2Unit = "[" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]";
                            // For input 2, the set point and minimum stop value go into the input
                            // 2 limit fields instead of the input 1 fields.
                            analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                            if (pumpStopbyConstantValue == 0)
                                analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                            else
                                analog_2_limitation.setText(getString(R.string.new_dash_hint2));

                            // Constant-value control on a single input leaves nothing to combine,
                            // so the combined chart is hidden.
                            analogDataCombinationChartLayout.setVisibility(View.GONE);
                            break;

                        case INPUT_1_PLUS_2:
                            // The combined scale is the sum of both ranges, just like the
                            // pressure-input case. For example, 10 and 6 give 16.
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
                            // For a difference source, the scale is taken from input 2's range
                            // alone.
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
                            // For a difference source, the scale is taken from input 1's range
                            // alone.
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

            // These are boxed Booleans declared without an initial value. If any of them is still
            // null when this runs, unboxing it for the comparison throws NullPointerException.
            if (actualAnalogInput1Flag == false) {
                analogDataChart1Layout.setVisibility(View.GONE);
            } else {
                // This method only ever sets actualDataTitle to true and never clears it. Once a
                // chart has been shown, the title stays visible on later calls even if every chart
                // is then hidden.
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
            // The title row and the separator are shown when at least one of the three analog
            // charts is enabled.
            if (actualDataTitle == true) {
                actual_title_layout.setVisibility(View.VISIBLE);
                actual_listSeparator.setVisibility(View.VISIBLE);
            } else {
                actual_title_layout.setVisibility(View.GONE);
                actual_listSeparator.setVisibility(View.GONE);
            }
        }

    }
