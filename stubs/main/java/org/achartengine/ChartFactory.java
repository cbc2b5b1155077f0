// Stand-in for the AChartEngine library (org.achartengine), written from the app's calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Makes chart views.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    /** A bar chart; the series are drawn side by side at each x. */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, true, null);
    }

    /**
     * A line chart over time: x values are dates in milliseconds, and the x labels are written
     * with the SimpleDateFormat pattern given (for example "HH:mm").
     */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer, false, format);
    }
}
