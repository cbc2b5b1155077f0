package com.torvifen.data.chart;

import android.content.Context;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.DateFormatSymbols;

/**
 * Renderers of the year charts: one bar per month (x 1 to 12), running time in hours and output.
 * With a context the months are labelled with their short names in the app's language; without
 * one they are numbered.
 */
public class RendererYear extends PeriodRenderer {

    private static RendererYear instance;

    private RendererYear() {
    }

    public static synchronized RendererYear getInstance() {
        if (instance == null) {
            instance = new RendererYear();
        }
        return instance;
    }

    /**
     * Labels the months in the locale of the context's resources, which BaseUtils.updateResources
     * sets to the app's language; the application context is enough.
     */
    public void setContext(Context context) {
        String[] months = new DateFormatSymbols(context.getResources().getConfiguration().locale).getShortMonths();
        for (XYMultipleSeriesRenderer renderer : new XYMultipleSeriesRenderer[]{running, output}) {
            renderer.clearXTextLabels();
            for (int m = 0; m < 12; m++) {
                renderer.addXTextLabel(m + 1, months[m]);
            }
        }
    }

    public XYMultipleSeriesRenderer getRendererYearRunning() {
        return running;
    }

    public XYMultipleSeriesRenderer getRendererYearOutput() {
        return output;
    }

    @Override
    String runningUnit() {
        return "h";
    }

    @Override
    int landscapeXLabels() {
        return 12;
    }

    @Override
    int portraitXLabels() {
        return 12;
    }
}
