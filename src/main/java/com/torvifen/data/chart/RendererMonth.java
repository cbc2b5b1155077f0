package com.torvifen.data.chart;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Renderers of the month charts: one bar per day (x 1 to 31), running time in hours and output.
 */
public class RendererMonth extends PeriodRenderer {

    private static RendererMonth instance;

    private RendererMonth() {
    }

    public static synchronized RendererMonth getInstance() {
        if (instance == null) {
            instance = new RendererMonth();
        }
        return instance;
    }

    public XYMultipleSeriesRenderer getRendererMonthRunning() {
        return running;
    }

    public XYMultipleSeriesRenderer getRendererMonthOutput() {
        return output;
    }

    @Override
    String runningUnit() {
        return "h";
    }

    @Override
    int landscapeXLabels() {
        return 31;
    }

    @Override
    int portraitXLabels() {
        return 16;
    }
}
