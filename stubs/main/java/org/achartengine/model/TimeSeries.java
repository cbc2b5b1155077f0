// Stand-in for the AChartEngine library (org.achartengine), written from the app's calls.
package org.achartengine.model;

import java.util.Date;

/**
 * A series over time: x is the date in milliseconds.
 */
public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date x, double y) {
        add(x.getTime(), y);
    }
}
