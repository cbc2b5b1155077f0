package com.torvifen.data.chart;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Renderers of the day charts: one bar per hour (x 1 to 24), running time in minutes and output.
 */
public class RendererDay extends PeriodRenderer {

    private static RendererDay instance;

    private RendererDay() {
    }

    public static synchronized RendererDay getInstance() {
        if (instance == null) {
            instance = new RendererDay();
        }
        return instance;
    }

    public XYMultipleSeriesRenderer getRendererDayRunning() {
        return running;
    }

    public XYMultipleSeriesRenderer getRendererDayOutput() {
        return output;
    }

    @Override
    String runningUnit() {
        return "min";
    }

    @Override
    int landscapeXLabels() {
        return 24;
    }

    @Override
    int portraitXLabels() {
        return 12;
    }
}
