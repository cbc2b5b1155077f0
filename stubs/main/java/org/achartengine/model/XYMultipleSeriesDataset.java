// Stand-in for the AChartEngine library (org.achartengine), written from the app's calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart; series i is drawn with series renderer i.
 */
public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
