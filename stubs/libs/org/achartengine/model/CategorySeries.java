/*
 * Stand-in for AChartEngine (a chart renderer no registry serves here): a titled list of named
 * values.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AChartEngine's, this stub's methods aren't synchronized and it lacks getCategory, set and
 * remove.
 */
public class CategorySeries {
    private final String mTitle;
    private final List<String> mCategories = new ArrayList<String>();
    private final List<Double> mValues = new ArrayList<Double>();

    public CategorySeries(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void add(double value) {
        add(String.valueOf(mValues.size()), value);
    }

    public void add(String category, double value) {
        mCategories.add(category);
        mValues.add(value);
    }

    public void clear() {
        mCategories.clear();
        mValues.clear();
    }

    public int getItemCount() {
        return mValues.size();
    }

    public double getValue(int index) {
        return mValues.get(index);
    }

    /** The values as points (1, v0), (2, v1), ... */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(mTitle);
        for (int i = 0; i < mValues.size(); i++) {
            series.add(i + 1, mValues.get(i));
        }
        return series;
    }
}
