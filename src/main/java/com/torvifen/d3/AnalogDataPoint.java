/*
 * Carries one snapshot of both analog inputs and their related settings to the dashboard gauges as
 * a single immutable object. A caller supplies every value at once, Gson turns it into JSON, and
 * nothing changes it afterwards.
 */
package com.torvifen.d3;

/**
 * Both analog inputs, their combination and the settings that act on them, for the analog gauges
 * in the dashboard WebView, serialised by Gson. The JSON keys are the field names below, in
 * constructor order.
 */
public class AnalogDataPoint {

    /**
     * Units are strings passed through as given. A null stays null here, and Gson by default
     * leaves null fields out of the JSON.
     */
    public final String analog1Unit;
    public final String analog2Unit;
    public final String combinationUnit;
    /**
     * Measured values are kept as doubles with no rounding or range check, so the caller decides
     * precision and scale.
     */
    public final double value1;
    public final double value2;
    public final double combinationValue;
    public final double limit1;
    public final double limit2;
    public final boolean pressureSwitch;
    public final double range1;
    public final double range2;
    public final double combinationRange;
    /**
     * The int fields carry setting codes exactly as the caller passes them; nothing here maps or
     * checks them.
     */
    public final int pressureControl1Source;
    public final boolean pressureInputControl2Flag;
    public final int pumpOffBySensor;
    public final double limit2Value1;
    public final double limit2Value2;
    public final boolean pressureSwitch2;
    public final int pumpStopByConstantValue;
    public final int constantValueSetting;
    public final int constantValueSource;
    public final int constantEvoSettings;
    public final double maxStopValue;

    /**
     * Parameters are positional, and many neighbouring ones share a type (value1, value2,
     * combinationValue), so swapped arguments still compile. Keep calls in this exact order.
     */
    public AnalogDataPoint(String analog1Unit, String analog2Unit, String combinationUnit, double value1,
                           double value2, double combinationValue, double limit1, double limit2,
                           boolean pressureSwitch, double range1, double range2, double combinationRange,
                           int pressureControl1Source, boolean pressureInputControl2Flag, int pumpOffBySensor,
                           double limit2Value1, double limit2Value2, boolean pressureSwitch2,
                           int pumpStopByConstantValue, int constantValueSetting, int constantValueSource,
                           int constantEvoSettings, double maxStopValue) {
        // Each parameter goes to the field of the same name. Adding a field needs both a parameter
        // and an assignment, and renaming one changes its JSON key.
        this.analog1Unit = analog1Unit;
        this.analog2Unit = analog2Unit;
        this.combinationUnit = combinationUnit;
        this.value1 = value1;
        this.value2 = value2;
        this.combinationValue = combinationValue;
        this.limit1 = limit1;
        this.limit2 = limit2;
        this.pressureSwitch = pressureSwitch;
        this.range1 = range1;
        this.range2 = range2;
        this.combinationRange = combinationRange;
        this.pressureControl1Source = pressureControl1Source;
        this.pressureInputControl2Flag = pressureInputControl2Flag;
        this.pumpOffBySensor = pumpOffBySensor;
        this.limit2Value1 = limit2Value1;
        this.limit2Value2 = limit2Value2;
        this.pressureSwitch2 = pressureSwitch2;
        this.pumpStopByConstantValue = pumpStopByConstantValue;
        this.constantValueSetting = constantValueSetting;
        this.constantValueSource = constantValueSource;
        this.constantEvoSettings = constantEvoSettings;
        this.maxStopValue = maxStopValue;
    }
}
