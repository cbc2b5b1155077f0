// Stand-in for the AChartEngine library (org.achartengine), written from the app's calls.
package org.achartengine.chart;

/**
 * Bar chart kinds; the series of a DEFAULT bar chart are drawn side by side.
 */
public final class BarChart {

    public enum Type {
        DEFAULT
    }

    private BarChart() {
    }
}
