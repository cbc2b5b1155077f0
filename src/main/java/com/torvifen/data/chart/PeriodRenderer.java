package com.torvifen.data.chart;

import android.graphics.Color;

import com.torvifen.base.utils.Output;

import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The two bar chart renderers of one period (year, month or day): running time and output. Both
 * hold one series renderer in the app's blue. Sizes are given in dp and scaled by the screen
 * density. The caller sets the axis ranges, the x title and the colours of axes and labels.
 */
abstract class PeriodRenderer {

    static final int CHART_BLUE = Color.rgb(0, 135, 205);
    static final float LABELS_TEXT_DP = 11f;
    static final float AXIS_TITLE_TEXT_DP = 12f;
    /** top, left, bottom, right; the left and bottom margins hold the labels and axis titles */
    static final int[] LANDSCAPE_MARGINS_DP = {10, 55, 40, 15};
    static final int[] PORTRAIT_MARGINS_DP = {20, 55, 45, 15};

    private static final double BAR_SPACING = 0.3;

    final XYMultipleSeriesRenderer running = barRenderer();
    final XYMultipleSeriesRenderer output = barRenderer();

    /**
     * Sets text sizes and y titles: the running-time unit, and the volume unit of the unit
     * system. Zoom is on only in landscape, so zoomable also selects the landscape layout.
     */
    public void initiation(float density, boolean zoomable, boolean useUsUnits) {
        for (XYMultipleSeriesRenderer renderer : new XYMultipleSeriesRenderer[]{running, output}) {
            renderer.setLabelsTextSize(LABELS_TEXT_DP * density);
            renderer.setAxisTitleTextSize(AXIS_TITLE_TEXT_DP * density);
            renderer.setBarSpacing(BAR_SPACING);
        }
        running.setYTitle(runningUnit());
        output.setYTitle(new Output(useUsUnits, false).outputString(0, Output.ValueType.VOLUME, false, true));
        if (zoomable) {
            landscape(density, zoomable);
        } else {
            portrait(density, zoomable);
        }
    }

    /** The chart fills the screen: narrow top and bottom margins, every x step labelled. */
    public void landscape(float density, boolean zoomable) {
        layout(density, zoomable, LANDSCAPE_MARGINS_DP, landscapeXLabels());
    }

    /** Room above and below the chart, and fewer x labels for the narrow width. */
    public void portrait(float density, boolean zoomable) {
        layout(density, zoomable, PORTRAIT_MARGINS_DP, portraitXLabels());
    }

    /** Unit of the running-time values of this period. */
    abstract String runningUnit();

    abstract int landscapeXLabels();

    abstract int portraitXLabels();

    private void layout(float density, boolean zoomable, int[] marginsDp, int xLabels) {
        for (XYMultipleSeriesRenderer renderer : new XYMultipleSeriesRenderer[]{running, output}) {
            renderer.setMargins(pixels(marginsDp, density));
            renderer.setXLabels(xLabels);
            renderer.setZoomEnabled(zoomable, false);
            renderer.setPanEnabled(zoomable, false);
        }
    }

    static int[] pixels(int[] dp, float density) {
        int[] px = new int[dp.length];
        for (int i = 0; i < dp.length; i++) {
            px[i] = Math.round(dp[i] * density);
        }
        return px;
    }

    private static XYMultipleSeriesRenderer barRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
        seriesRenderer.setColor(CHART_BLUE);
        renderer.addSeriesRenderer(seriesRenderer);
        return renderer;
    }
}
