/*
 * Stand-in for AChartEngine (a chart renderer no registry serves here): the settings of an XY
 * chart. Axis colours, label counts and tick marks are kept but not drawn.
 */
package org.achartengine.renderer;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private Orientation mOrientation = Orientation.HORIZONTAL;
    /**
     * Axis bounds default to 0 and are used exactly as set, unlike AChartEngine, which computes
     * bounds that were never set from the data.
     */
    private double mXAxisMin;
    private double mXAxisMax;
    private double mYAxisMin;
    private double mYAxisMax;
    private double mBarSpacing;
    private int mXLabelsColor = 0xFF333333;
    private final Map<Double, String> mXTextLabels = new HashMap<Double, String>();

    public Orientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public double getBarSpacing() {
        return mBarSpacing;
    }

    public void setBarSpacing(double spacing) {
        mBarSpacing = spacing;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public String getXTextLabel(double x) {
        return mXTextLabels.get(x);
    }

    public void setXAxisColor(int color) {
    }

    public void setYAxisColor(int color) {
    }

    public void setXLabels(int count) {
    }

    public void setYLabels(int count) {
    }

    public void setShowAxes(boolean show) {
    }

    public void setShowTickMarks(boolean show) {
    }
}
