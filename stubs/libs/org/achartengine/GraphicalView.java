/*
 * Stand-in for AChartEngine (a chart renderer no registry serves here): draws the data it was
 * given in the plainest way. A bar chart draws one horizontal bar per value, with the series'
 * chart-values text beside it; a pie chart draws a slice per value and the title in the middle.
 * Values of Double.MAX_VALUE mark "no value" and are not drawn. What is drawn is also told, as
 * text, in the view's content description.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mXYData;
    private final CategorySeries mPieData;
    private final DefaultRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Takes the data and draws it itself, unlike AChartEngine, whose GraphicalView wraps a chart
     * object that does the drawing.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset xyData, CategorySeries pieData,
            DefaultRenderer renderer) {
        super(context);
        mXYData = xyData;
        mPieData = pieData;
        mRenderer = renderer;
        setContentDescription(describe());
    }

    /** The series' chart-values text on one line, or the value itself. */
    private static String valueText(XYSeriesRenderer r, double y) {
        return (r.getChartValuesText() != null ? r.getChartValuesText() : String.valueOf(y)).replace('\n', ' ');
    }

    private static boolean isValue(double v) {
        // Negative values are skipped too, unlike AChartEngine, which treats only Double.MAX_VALUE
        // as missing and draws negative bars.
        return v < Double.MAX_VALUE && v >= 0;
    }

    /** Draws the view again with the data as it is now. */
    public void repaint() {
        setContentDescription(describe());
        postInvalidate();
    }

    private String describe() {
        StringBuilder sb = new StringBuilder(mRenderer.getChartTitle().replace('\n', ' '));
        if (mXYData != null) {
            XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) mRenderer;
            for (int s = 0; s < mXYData.getSeriesCount(); s++) {
                XYSeries series = mXYData.getSeriesAt(s);
                XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(s);
                for (int i = 0; i < series.getItemCount(); i++) {
                    if (isValue(series.getY(i))) {
                        sb.append(sb.length() > 0 ? "; " : "").append(renderer.getXTextLabel(series.getX(i)))
                                .append(' ').append(valueText(r, series.getY(i)));
                    }
                }
            }
        } else {
            for (int i = 0; i < mPieData.getItemCount(); i++) {
                SimpleSeriesRenderer r = mRenderer.getSeriesRendererAt(i % mRenderer.getSeriesRendererCount());
                double v = mPieData.getValue(i);
                if (isValue(v) && r.isDisplayValues()) {
                    sb.append("; ").append(r.getChartValuesFormat() != null ? r.getChartValuesFormat().format(v) : String.valueOf(v));
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mXYData != null) {
            drawBars(canvas, (XYMultipleSeriesRenderer) mRenderer);
        } else {
            drawPie(canvas);
        }
    }

    private void drawBars(Canvas canvas, XYMultipleSeriesRenderer renderer) {
        // Orientation, bar spacing, Y-axis minimum and gradients are never read, so bars always
        // grow from the label column, unlike AChartEngine, which honours these settings.
        int rows = (int) Math.round(renderer.getXAxisMax() - renderer.getXAxisMin());
        float rowHeight = getHeight() / (float) Math.max(rows, 1);
        double max = renderer.getYAxisMax() > 0 ? renderer.getYAxisMax() : 1;
        float labelWidth = getWidth() / 5f;
        for (int s = 0; s < mXYData.getSeriesCount(); s++) {
            XYSeries series = mXYData.getSeriesAt(s);
            XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double y = series.getY(i);
                if (!isValue(y)) {
                    continue;
                }
                float top = (float) (series.getX(i) - renderer.getXAxisMin() - 0.5) * rowHeight;
                float right = labelWidth + (float) (y / max) * (getWidth() - labelWidth);
                mPaint.setColor(r.getColor());
                canvas.drawRect(labelWidth, top + rowHeight * 0.2f, right, top + rowHeight * 0.8f, mPaint);
                mPaint.setColor(renderer.getXLabelsColor());
                mPaint.setTextSize(r.getChartValuesTextSize());
                String label = renderer.getXTextLabel(series.getX(i));
                if (label != null) {
                    canvas.drawText(label, 0, top + rowHeight / 2, mPaint);
                }
                if (r.isDisplayChartValues()) {
                    canvas.drawText(valueText(r, y), right + 4, top + rowHeight / 2, mPaint);
                }
            }
        }
    }

    private void drawPie(Canvas canvas) {
        double total = 0;
        for (int i = 0; i < mPieData.getItemCount(); i++) {
            if (isValue(mPieData.getValue(i))) {
                total += mPieData.getValue(i);
            }
        }
        float size = Math.min(getWidth(), getHeight()) * 0.9f;
        RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                (getWidth() + size) / 2, (getHeight() + size) / 2);
        float angle = mRenderer.getStartAngle();
        for (int i = 0; total > 0 && i < mPieData.getItemCount(); i++) {
            double v = mPieData.getValue(i);
            if (!isValue(v)) {
                continue;
            }
            float sweep = (float) (360 * v / total);
            SimpleSeriesRenderer r = mRenderer.getSeriesRendererAt(i % mRenderer.getSeriesRendererCount());
            mPaint.setColor(r.getColor());
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            angle += sweep;
        }
        mPaint.setColor(mRenderer.getLabelsColor());
        mPaint.setTextSize(mRenderer.getChartTitleTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mRenderer.getChartTitle().replace('\n', ' '), getWidth() / 2f, getHeight() / 2f, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }
}
