// Stand-in for AChartEngine (org.achartengine:achartengine 1.2.0, not served here):
// org.achartengine.renderer.XYSeriesRenderer.
package org.achartengine.renderer;

/**
 * This class adds nothing here, unlike AChartEngine, whose class adds line and point settings.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
