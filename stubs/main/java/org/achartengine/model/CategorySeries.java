// Stand-in for the AChartEngine library (org.achartengine), written from the app's calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of values, one per category.
 */
public class CategorySeries {

    private final String title;
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        values.add(value);
    }

    /**
     * The values as x/y points; the categories are numbered from 1, so the n-th value added is
     * at x = n.
     */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
