package com.torvifen.d3;

/**
 * One bar of the today chart in the dashboard WebView, serialised by Gson. The field names are
 * the JSON keys that assets/html/todayPerformanceData.html reads: time ("0:00" to "23:00"), value
 * (the output of that hour) and label (the axis text, for example "Flow [m³]").
 */
public class DataPoint {

    public final String time;
    public final double value;
    public final String label;

    public DataPoint(String time, double value, String label) {
        this.time = time;
        this.value = value;
        this.label = label;
    }
}
