// Stand-in for the AChartEngine library (org.achartengine), written from the app's calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A view that draws one chart: the plot area inside the renderer's margins, the two axes with
 * their labels and titles, and the series as bars or as lines. It reads the dataset and the
 * renderer at every draw, so changes to them show after invalidate().
 */
public class GraphicalView extends View {

    /** Each zoomIn shows this much less of the x range, each zoomOut this much more. */
    private static final double ZOOM_RATE = 1.5;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean bars;
    private final SimpleDateFormat dateFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                  boolean bars, String dateFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.bars = bars;
        this.dateFormat = dateFormat == null ? null : new SimpleDateFormat(dateFormat, Locale.getDefault());
    }

    /** Shows a smaller part of the x range around its centre, if external zoom is enabled. */
    public void zoomIn() {
        zoom(1 / ZOOM_RATE);
    }

    /** Shows a larger part of the x range, up to the zoom limits, if external zoom is enabled. */
    public void zoomOut() {
        zoom(ZOOM_RATE);
    }

    private void zoom(double factor) {
        if (!renderer.isExternalZoomEnabled()) {
            return;
        }
        double[] range = range();
        double center = (range[0] + range[1]) / 2;
        double half = (range[1] - range[0]) / 2 * factor;
        double min = center - half;
        double max = center + half;
        double[] limits = renderer.getZoomLimits();
        if (limits != null && limits.length >= 2) {
            min = Math.max(min, limits[0]);
            max = Math.min(max, limits[1]);
        }
        renderer.setXAxisMin(min);
        renderer.setXAxisMax(max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] margins = renderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        if (right <= left || bottom <= top) {
            return;
        }
        double[] range = range();
        Plot plot = new Plot(left, top, right, bottom, range);

        drawAxes(canvas, plot);
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            SimpleSeriesRenderer seriesRenderer = i < renderer.getSeriesRendererCount()
                    ? renderer.getSeriesRendererAt(i) : new SimpleSeriesRenderer();
            if (bars) {
                drawBars(canvas, plot, dataset.getSeriesAt(i), seriesRenderer, i, dataset.getSeriesCount());
            } else {
                drawLine(canvas, plot, dataset.getSeriesAt(i), seriesRenderer);
            }
        }
        canvas.restore();
    }

    private void drawAxes(Canvas canvas, Plot plot) {
        float labelSize = renderer.getLabelsTextSize();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(labelSize);

        // y labels, right-aligned left of the axis, with fewer decimals the larger the range
        paint.setTextAlign(Paint.Align.RIGHT);
        int yLabels = Math.max(1, renderer.getYLabels());
        double yStep = (plot.yMax - plot.yMin) / yLabels;
        numberFormat.setMaximumFractionDigits(yStep >= 10 ? 0 : yStep >= 1 ? 1 : 2);
        for (int k = 0; k <= yLabels; k++) {
            double y = plot.yMin + k * (plot.yMax - plot.yMin) / yLabels;
            canvas.drawText(numberFormat.format(y), plot.left - 4, plot.py(y) + labelSize / 3, paint);
        }

        // x labels, centred under their value
        paint.setTextAlign(Paint.Align.CENTER);
        float xLabelBase = plot.bottom + labelSize + 4;
        Map<Double, String> textLabels = renderer.getXTextLabels();
        if (!textLabels.isEmpty()) {
            for (Map.Entry<Double, String> label : textLabels.entrySet()) {
                if (label.getKey() >= plot.xMin && label.getKey() <= plot.xMax) {
                    canvas.drawText(label.getValue(), plot.px(label.getKey()), xLabelBase, paint);
                }
            }
        } else if (dateFormat != null) {
            int xLabels = Math.max(1, renderer.getXLabels());
            for (int k = 0; k <= xLabels; k++) {
                double x = plot.xMin + k * (plot.xMax - plot.xMin) / xLabels;
                canvas.drawText(dateFormat.format(new Date((long) x)), plot.px(x), xLabelBase, paint);
            }
        } else {
            // whole numbers, thinned out to about the number of labels asked for
            long first = (long) Math.ceil(plot.xMin);
            long last = (long) Math.floor(plot.xMax);
            long step = Math.max(1, (long) Math.ceil((last - first + 1) / (double) Math.max(1, renderer.getXLabels())));
            for (long x = first; x <= last; x += step) {
                canvas.drawText(Long.toString(x), plot.px(x), xLabelBase, paint);
            }
        }

        // axis titles: x under its labels, y turned upwards at the left edge
        float titleSize = renderer.getAxisTitleTextSize();
        paint.setTextSize(titleSize);
        canvas.drawText(renderer.getXTitle(), (plot.left + plot.right) / 2, xLabelBase + titleSize + 4, paint);
        float yTitleX = titleSize;
        float yTitleY = (plot.top + plot.bottom) / 2;
        canvas.save();
        canvas.rotate(-90, yTitleX, yTitleY);
        canvas.drawText(renderer.getYTitle(), yTitleX, yTitleY, paint);
        canvas.restore();
    }

    /** The series of a bar chart share each x step side by side; bars grow up from the x axis. */
    private void drawBars(Canvas canvas, Plot plot, XYSeries series, SimpleSeriesRenderer seriesRenderer,
                          int seriesIndex, int seriesCount) {
        float slot = (float) ((plot.right - plot.left) / (plot.xMax - plot.xMin) * (1 - renderer.getBarSpacing()));
        float barWidth = slot / seriesCount;
        for (int i = 0; i < series.getItemCount(); i++) {
            double y = series.getY(i);
            if (y <= plot.yMin) {
                continue;
            }
            float barLeft = plot.px(series.getX(i)) - slot / 2 + seriesIndex * barWidth;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(seriesRenderer.getColor());
            canvas.drawRect(barLeft, plot.py(y), barLeft + barWidth, plot.bottom, paint);
            if (seriesRenderer.isDisplayChartValues()) {
                drawValue(canvas, y, barLeft + barWidth / 2, plot.py(y) - 4);
            }
        }
    }

    /** The points of a line series are joined in the order they were added. */
    private void drawLine(Canvas canvas, Plot plot, XYSeries series, SimpleSeriesRenderer seriesRenderer) {
        if (series.getItemCount() == 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(plot.px(series.getX(0)), plot.py(series.getY(0)));
        for (int i = 1; i < series.getItemCount(); i++) {
            path.lineTo(plot.px(series.getX(i)), plot.py(series.getY(i)));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(seriesRenderer instanceof XYSeriesRenderer
                ? ((XYSeriesRenderer) seriesRenderer).getLineWidth() : 1);
        paint.setColor(seriesRenderer.getColor());
        canvas.drawPath(path, paint);
        if (seriesRenderer.isDisplayChartValues()) {
            for (int i = 0; i < series.getItemCount(); i++) {
                drawValue(canvas, series.getY(i), plot.px(series.getX(i)), plot.py(series.getY(i)) - 4);
            }
        }
    }

    private void drawValue(Canvas canvas, double value, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(numberFormat.format(value), x, y, paint);
    }

    /**
     * The shown range as x min, x max, y min, y max. Bounds the renderer leaves unset come from
     * the data: bar charts get half a step of room at the sides and start at 0. An empty range
     * is widened to 1.
     */
    private double[] range() {
        double dataXMin = Double.POSITIVE_INFINITY;
        double dataXMax = Double.NEGATIVE_INFINITY;
        double dataYMin = Double.POSITIVE_INFINITY;
        double dataYMax = Double.NEGATIVE_INFINITY;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                dataXMin = Math.min(dataXMin, series.getX(i));
                dataXMax = Math.max(dataXMax, series.getX(i));
                dataYMin = Math.min(dataYMin, series.getY(i));
                dataYMax = Math.max(dataYMax, series.getY(i));
            }
        }
        if (dataXMin > dataXMax) {
            dataXMin = 0;
            dataXMax = 0;
            dataYMin = 0;
            dataYMax = 0;
        }
        if (bars) {
            dataXMin -= 0.5;
            dataXMax += 0.5;
            dataYMin = Math.min(dataYMin, 0);
        }
        double xMin = Double.isNaN(renderer.getXAxisMin()) ? dataXMin : renderer.getXAxisMin();
        double xMax = Double.isNaN(renderer.getXAxisMax()) ? dataXMax : renderer.getXAxisMax();
        double yMin = Double.isNaN(renderer.getYAxisMin()) ? dataYMin : renderer.getYAxisMin();
        double yMax = Double.isNaN(renderer.getYAxisMax()) ? dataYMax : renderer.getYAxisMax();
        if (!(xMax > xMin)) {
            xMax = xMin + 1;
        }
        if (!(yMax > yMin)) {
            yMax = yMin + 1;
        }
        return new double[]{xMin, xMax, yMin, yMax};
    }

    /** The plot area in pixels with the value range it shows. */
    private static final class Plot {
        final float left;
        final float top;
        final float right;
        final float bottom;
        final double xMin;
        final double xMax;
        final double yMin;
        final double yMax;

        Plot(float left, float top, float right, float bottom, double[] range) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            xMin = range[0];
            xMax = range[1];
            yMin = range[2];
            yMax = range[3];
        }

        float px(double x) {
            return (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
        }

        float py(double y) {
            return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
        }
    }
}
