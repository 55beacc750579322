/*
 * Stand-in for AChartEngine (a chart renderer no registry serves here): how one bar series is
 * drawn, with the text shown beside its bars.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private boolean mDisplayChartValues;
    private float mChartValuesTextSize = 10;
    private String mChartValuesText;
    private boolean mGradientEnabled;
    private int mGradientStartColor;
    private int mGradientStopColor;

    public boolean isDisplayChartValues() {
        return mDisplayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public float getChartValuesTextSize() {
        return mChartValuesTextSize;
    }

    public void setChartValuesTextSize(float size) {
        mChartValuesTextSize = size;
    }

    /** The text drawn beside the series' bars; null draws the values themselves. */
    public String getChartValuesText() {
        return mChartValuesText;
    }

    public void setChartValuesText(String text) {
        mChartValuesText = text;
    }

    public boolean isGradientEnabled() {
        return mGradientEnabled;
    }

    public void setGradientEnabled(boolean enabled) {
        mGradientEnabled = enabled;
    }

    public void setGradientStart(double value, int color) {
        // The value is dropped, unlike AChartEngine, which keeps it as the point where the
        // gradient starts.
        mGradientStartColor = color;
    }

    public void setGradientStop(double value, int color) {
        mGradientStopColor = color;
    }

    public int getGradientStartColor() {
        return mGradientStartColor;
    }

    public int getGradientStopColor() {
        return mGradientStopColor;
    }
}
