package com.torvifen.d3;

/**
 * Output and energy of one day or one month for the performance charts in the dashboard WebView,
 * serialised by Gson. The JSON keys are date ("ddMMyyyy" for days, "MMyyyy" for months), flow (the
 * output volume), energy (Wh) and unit (the axis text, for example "Flow [m³]"). The dashboard
 * sums flow and energy for its totals.
 */
public class PerformanceDataPoint {

    public final String date;
    public final double flow;
    public final double energy;
    public final String unit;

    public PerformanceDataPoint(String date, double flow, double energy, String unit) {
        this.date = date;
        this.flow = flow;
        this.energy = energy;
        this.unit = unit;
    }
}
