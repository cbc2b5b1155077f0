/*
 * Draws charts through achartengine with the app's RendererDay and RendererHour singletons and
 * DemoPump data, into a canvas that records the rectangles and paths drawn. The day test sets the
 * axis from 0.5 to 24.5 and checks that 13 bars are drawn and that each stands on the x axis. The
 * hour test plots one flow value per second as a time series. It then checks that zooming has no
 * effect while external zoom is disabled, and that zooming in and back out stays inside the zoom
 * limits.
 */
package com.torvifen.data.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The history charts as StoredData builds them: demo values, the project's renderers and the
 * chart views.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {

    private static final int WIDTH = 480;
    private static final int HEIGHT = 320;

    @Test
    public void dayChartDrawsOneBarPerHourWithOutput() {
        RendererDay rendererDay = RendererDay.getInstance();
        rendererDay.initiation(1f, false, false);
        XYMultipleSeriesRenderer renderer = rendererDay.getRendererDayOutput();
        // Half an hour beyond each end keeps the first and last bars, centred on hours 1 and 24,
        // fully on the chart.
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(24.5);
        renderer.setYAxisMin(0);
        CategorySeries series = new CategorySeries("day");
        for (double output : new DemoPump(3).getDayOutput()) {
            series.add(output);
        }
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series.toXYSeries());

        RecordingCanvas canvas = draw(ChartFactory.getBarChartView(RuntimeEnvironment.getApplication(), dataset,
                renderer, BarChart.Type.DEFAULT));

        // the demo pump runs from 6:00 to 19:00; every bar stands on the x axis
        assertEquals(13, canvas.rects.size());
        // The x axis lies at the view height less the bottom margin; with HEIGHT 320 and a bottom
        // margin m, each bar's bottom must be 320 - m.
        float axis = HEIGHT - renderer.getMargins()[2];
        for (RectF bar : canvas.rects) {
            assertEquals(axis, bar.bottom, 0.01);
        }
    }

    @Test
    public void hourChartDrawsALineAndZoomsOnlyWhenAllowed() {
        RendererHour rendererHour = RendererHour.getInstance();
        rendererHour.initiation(1f);
        rendererHour.landscape(1f);
        XYMultipleSeriesRenderer renderer = rendererHour.getRendererHourParameter();
        double[] flow = new DemoPump(4).getFlow();
        TimeSeries series = new TimeSeries("hour");
        for (int s = 0; s < flow.length; s++) {
            // Sample s is placed s / 60 minutes and s % 60 seconds after 12:00, so s = 125 lands
            // at 12:02:05.
            series.add(new GregorianCalendar(0, 0, 0, 12, s / 60, s % 60).getTime(), flow[s]);
        }
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series);
        double start = series.getX(0);
        double end = series.getX(flow.length - 1);
        renderer.setXAxisMin(start);
        renderer.setXAxisMax(end);
        // Zoom limits run from the first to the last sample on x and from 0 to 30 on y.
        renderer.setZoomLimits(new double[]{start, end, 0, 30});
        renderer.setExternalZoomEnabled(false);

        GraphicalView view = ChartFactory.getTimeChartView(RuntimeEnvironment.getApplication(), dataset, renderer,
                "HH:mm:ss");
        // The whole flow is drawn as a single path.
        assertEquals(1, draw(view).paths);

        view.zoomIn();
        // With external zoom disabled, zoomIn leaves the x axis unchanged.
        assertEquals(start, renderer.getXAxisMin(), 0);

        renderer.setExternalZoomEnabled(true);
        view.zoomIn();
        double center = (start + end) / 2;
        // Zooming in divides the span by 1.5 around its centre: a span of 600 000 ms becomes 400
        // 000 ms.
        assertEquals((end - start) / 1.5, renderer.getXAxisMax() - renderer.getXAxisMin(), 1);
        assertEquals(center, (renderer.getXAxisMin() + renderer.getXAxisMax()) / 2, 1);

        // zooming out stops at the zoom limits
        view.zoomOut();
        // Two zoomOut calls would widen past the original span, but the zoom limits clip it back
        // to exactly start and end.
        view.zoomOut();
        assertEquals(start, renderer.getXAxisMin(), 0);
        assertEquals(end, renderer.getXAxisMax(), 0);
        assertEquals(1, draw(view).paths);
    }

    private static RecordingCanvas draw(GraphicalView view) {
        view.layout(0, 0, WIDTH, HEIGHT);
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    /** Keeps the bars and lines drawn, whichever graphics mode Robolectric runs in. */
    private static final class RecordingCanvas extends Canvas {
        /**
         * Bars come through the four-float drawRect and are kept; paths are only counted.
         */
        final List<RectF> rects = new ArrayList<>();
        int paths;

        RecordingCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.add(new RectF(left, top, right, bottom));
            // Records first, then still draws, so the bitmap gets the same output as an ordinary
            // canvas.
            super.drawRect(left, top, right, bottom, paint);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paths++;
            super.drawPath(path, paint);
        }
    }
}
