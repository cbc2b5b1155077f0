// Stand-in for the AChartEngine library (org.achartengine), written from the app's calls.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * How a chart is drawn: axis ranges, titles, colours, text sizes, margins, labels and one series
 * renderer per series. An axis bound that was never set is taken from the data. The chart view
 * handles no touch gestures; only its external zoom (zoomIn/zoomOut) changes the x range.
 */
public class XYMultipleSeriesRenderer {

    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();

    private String xTitle = "";
    private String yTitle = "";
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private float labelsTextSize = 10f;
    private float axisTitleTextSize = 12f;
    /** top, left, bottom, right in pixels */
    private int[] margins = {20, 30, 10, 20};
    private int xLabels = 5;
    private int yLabels = 5;
    private double barSpacing = 0;
    private double[] zoomLimits;
    private boolean externalZoomEnabled;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        labelsTextSize = textSize;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setAxisTitleTextSize(float textSize) {
        axisTitleTextSize = textSize;
    }

    public int[] getMargins() {
        return margins;
    }

    /** Margins around the plot area in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int getXLabels() {
        return xLabels;
    }

    /** About how many numeric labels the x axis gets. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    /** How many steps the y axis is labelled in. */
    public void setYLabels(int count) {
        yLabels = count;
    }

    /** A text label at an x value; while there are any, they replace the numeric x labels. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        xTextLabels.clear();
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    /** The gap between neighbouring bars, as a share (0 to 1) of the width of one x step. */
    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    /** Touch panning is not part of this stand-in; the setting is accepted and ignored. */
    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    /** Touch zooming is not part of this stand-in; the setting is accepted and ignored. */
    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
    }

    /** Accepted and ignored, as panning is (see setPanEnabled). */
    public void setPanLimits(double[] limits) {
    }

    public double[] getZoomLimits() {
        return zoomLimits;
    }

    /** Zoom limits: x min, x max, y min, y max. Zooming out stops at the x limits. */
    public void setZoomLimits(double[] limits) {
        zoomLimits = limits;
    }

    public boolean isExternalZoomEnabled() {
        return externalZoomEnabled;
    }

    /** Whether zoomIn and zoomOut of the chart view act. */
    public void setExternalZoomEnabled(boolean enabled) {
        externalZoomEnabled = enabled;
    }

    /** Accepted and ignored: the chart view handles no touch, so it never competes with a scroll parent. */
    public void setInScroll(boolean inScroll) {
    }
}
