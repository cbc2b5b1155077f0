// Stand-in for the AChartEngine library (org.achartengine), written from the app's calls.
package org.achartengine.renderer;

/**
 * A series renderer for lines, with the line width in pixels.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private float lineWidth = 1f;

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
