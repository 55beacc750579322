/*
 * Stand-in for AChartEngine (a chart renderer no registry serves here): how one series is drawn.
 */
package org.achartengine.renderer;

import java.text.NumberFormat;

public class SimpleSeriesRenderer {
    /**
     * This default differs from AChartEngine's, which is Color.BLUE.
     */
    private int mColor = 0xFF1E6FB8;
    private boolean mDisplayValues = true;
    private NumberFormat mFormat;
    private boolean mHighlighted;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public boolean isDisplayValues() {
        return mDisplayValues;
    }

    public void setDisplayValues(boolean display) {
        mDisplayValues = display;
    }

    public NumberFormat getChartValuesFormat() {
        return mFormat;
    }

    public void setChartValuesFormat(NumberFormat format) {
        mFormat = format;
    }

    public void setHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
    }

    public boolean isHighlighted() {
        return mHighlighted;
    }
}
