/*
 * Stand-in for AChartEngine (a chart renderer no registry serves here): the bar chart types that
 * the app names.
 */
package org.achartengine.chart;

public class BarChart {
    public enum Type {
        DEFAULT, STACKED
    }
}
