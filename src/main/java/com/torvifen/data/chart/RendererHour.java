package com.torvifen.data.chart;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Renderer of the hour chart: one line over the seconds of the hour for the parameter chosen in
 * the spinner. The caller sets the axis ranges, titles, colours, zoom and pan. Sizes are given in
 * dp and scaled by the screen density.
 */
public class RendererHour {

    private static final float LINE_WIDTH_DP = 1.5f;

    private static RendererHour instance;

    private final XYMultipleSeriesRenderer rendererHourParameter = new XYMultipleSeriesRenderer();
    private final XYSeriesRenderer lineRenderer = new XYSeriesRenderer();

    private RendererHour() {
        lineRenderer.setColor(PeriodRenderer.CHART_BLUE);
        rendererHourParameter.addSeriesRenderer(lineRenderer);
    }

    public static synchronized RendererHour getInstance() {
        if (instance == null) {
            instance = new RendererHour();
        }
        return instance;
    }

    /** Sets text sizes and line width and starts with the portrait layout. */
    public void initiation(float density) {
        rendererHourParameter.setLabelsTextSize(PeriodRenderer.LABELS_TEXT_DP * density);
        rendererHourParameter.setAxisTitleTextSize(PeriodRenderer.AXIS_TITLE_TEXT_DP * density);
        lineRenderer.setLineWidth(LINE_WIDTH_DP * density);
        portrait(density);
    }

    /** The chart fills the screen: narrow top and bottom margins, a time label every 5 minutes. */
    public void landscape(float density) {
        layout(density, PeriodRenderer.LANDSCAPE_MARGINS_DP, 12);
    }

    /** Room above and below the chart, a time label every 10 minutes. */
    public void portrait(float density) {
        layout(density, PeriodRenderer.PORTRAIT_MARGINS_DP, 6);
    }

    public XYMultipleSeriesRenderer getRendererHourParameter() {
        return rendererHourParameter;
    }

    private void layout(float density, int[] marginsDp, int xLabels) {
        rendererHourParameter.setMargins(PeriodRenderer.pixels(marginsDp, density));
        rendererHourParameter.setXLabels(xLabels);
    }
}
