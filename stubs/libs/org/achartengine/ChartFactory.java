/*
 * Stand-in for AChartEngine (a chart renderer no registry serves here): makes the views that draw
 * a bar or a pie chart.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        // Ignores type and skips AChartEngine's check that the dataset and renderer hold the same
        // number of series.
        return new GraphicalView(context, dataset, null, renderer);
    }

    public static GraphicalView getPieChartView(Context context, CategorySeries dataset,
            DefaultRenderer renderer) {
        return new GraphicalView(context, null, dataset, renderer);
    }
}
