/*
 * Stand-in for AChartEngine (a chart renderer no registry serves here): the settings of a whole
 * chart and its series renderers. Settings for touch, labels and the legend are taken but have no
 * effect: the chart is drawn plainly.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private String mChartTitle = "";
    private float mChartTitleTextSize = 15;
    private float mLabelsTextSize = 10;
    /**
     * Dark grey by default, unlike AChartEngine, whose labels default to light grey.
     */
    private int mLabelsColor = 0xFF333333;
    private float mStartAngle;
    private boolean mDisplayValues;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public String getChartTitle() {
        return mChartTitle;
    }

    public void setChartTitle(String title) {
        mChartTitle = title;
    }

    public float getChartTitleTextSize() {
        return mChartTitleTextSize;
    }

    public void setChartTitleTextSize(float size) {
        mChartTitleTextSize = size;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public float getStartAngle() {
        return mStartAngle;
    }

    public void setStartAngle(float angle) {
        mStartAngle = angle;
    }

    public boolean isDisplayValues() {
        return mDisplayValues;
    }

    public void setDisplayValues(boolean display) {
        mDisplayValues = display;
    }

    public void setShowLabels(boolean show) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setInScroll(boolean inScroll) {
    }
}
