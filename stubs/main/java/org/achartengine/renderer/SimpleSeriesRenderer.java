// Stand-in for the AChartEngine library (org.achartengine), written from the app's calls.
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * How one series is drawn: its colour and whether each value is written next to its point.
 */
public class SimpleSeriesRenderer {

    private int color = Color.BLUE;
    private boolean displayChartValues;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }
}
