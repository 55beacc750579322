package com.gq.jsph.mobile.manager.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.text.NumberFormat;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class CustomPieChart extends AbstractChart {
	private final double nullValue = Double.MAX_VALUE;
	private CategorySeries mDataset;
	private DefaultRenderer mRenderer;
	
	@Override
	public String getName() {
		return "Sales horizontal bar chart";
	}
	
	@Override
	public String getDesc() {
		return "The monthly sales for the last 2 years (horizontal bar chart)";
	}

	/**
	 *医院比例饼状图
	 */
	public GraphicalView execute(Context context,String percentStr,int[] colors,String title,int textSize) {
		// An empty string gives 0, and unparseable text gives nullValue.
		double percent = getDoubleValue(percentStr);
		//存最大值
		if(percent >= 1 || percent == 0){
			percent = nullValue;
		}
		// For 0.25 the slices are 0.25 and 0.75, the rate first in the chart's own colour, as in
		// refreshData. No value draws the whole pie as the remainder.
		double shown = percent == nullValue ? 0 : percent;
		double[] values = new double[] {shown, 1 - shown};
		//数据集
		mDataset = buildCategoryDataset("Pie Chart", values);
		//渲染器
		mRenderer = buildCategoryRenderer(colors);
		setChartSettings(mRenderer);
		//渲染器再配置
		mRenderer.setLabelsTextSize(textSize);
		mRenderer.setChartTitle(title);
		mRenderer.setChartTitleTextSize(textSize);
		mRenderer.setStartAngle(180);
		//百分比显示
		if (TextUtils.isEmpty(percentStr) || percent == nullValue ) {
			mRenderer.setChartTitle(title + "为空"); 
			// Only renderer 0 had its values turned on in setChartSettings, so hiding it hides all
			// slice values.
			SimpleSeriesRenderer r = mRenderer.getSeriesRendererAt(0);
			r.setDisplayValues(false);
		}
		return ChartFactory.getPieChartView(context, mDataset, mRenderer);
	}
	
	 /**
     * 饼状图渲染配置
     * @param renderer
     */
    private void setChartSettings(DefaultRenderer renderer) {
    	if(renderer != null){
	        renderer.setZoomEnabled(false);
	        renderer.setInScroll(false);
	        //显示值
	        renderer.setDisplayValues(true);
	        // 外标
	        renderer.setShowLabels(false);
	        //图例
	        renderer.setShowLegend(false);
	        //饼图文本颜色
	        renderer.setLabelsColor(Color.WHITE);
	        //拖动
	        renderer.setPanEnabled(false);
	        //百分比
	        SimpleSeriesRenderer r = renderer.getSeriesRendererAt(0);
	        // Values show as percentages with two decimals, e.g. 0.25 as "25.00%".
	        NumberFormat format = NumberFormat.getPercentInstance();
	        format.setMinimumFractionDigits(2);
	        r.setChartValuesFormat(format);
	        r.setHighlighted(true);
	        r.setDisplayValues(true);
    	}
    }

	/**
	 * 刷新该饼状图
	 * @param rateStr ：百分比数据
	 * @param title ：标题
	 * @return true
	 */
    public boolean refreshData(String rateStr,String title)throws NumberFormatException {
    	// This needs an earlier call to execute. mDataset and mRenderer are used below without a
    	// null check.
    	if(mDataset != null ){
    		mDataset.clear();
    	}
		double rate = getDoubleValue(rateStr);
		//存最大值
		if(rate >= 1){
			rate = nullValue;
		}
		// The order here is rate first, then the remainder, as in execute. A rate of 0 is not
		// mapped to nullValue here; nullValue itself draws as 0.
		double shown = rate == nullValue ? 0 : rate;
		double[] values = new double[] {shown , 1 - shown};
		int count = 0;
		for (double value : values) {
			mDataset.add("Project " + (++count), value); 
		}
		// An empty string already parses to 0, so only the title differs between the branches.
		if (TextUtils.isEmpty(rateStr) || rate == 0 ) {
			//为空时
			mRenderer.setChartTitle("暂无\n" + title);
			SimpleSeriesRenderer r = mRenderer.getSeriesRendererAt(1);
			r.setDisplayValues(false);
		} else {
			mRenderer.setChartTitle(title);
			SimpleSeriesRenderer r = mRenderer.getSeriesRendererAt(1);
			r.setDisplayValues(false);
			// The rate's value shows again after execute or an earlier refresh had no value.
			mRenderer.getSeriesRendererAt(0).setDisplayValues(true);
		}
		return true;
    }

	@Override
	public GraphicalView execute(Context context) {
		return null;
	}
	
	
	/**
	 * 把环比或同比 String 转成Double
	 * @param str
	 * @return 解析失败时返回 nullValue
	 */
	double getDoubleValue(String str){
		// Empty or null input gives 0.0, and non-numeric text gives nullValue.
		double rate = 0;
		try {
			if(TextUtils.isEmpty(str)){
				str = "0.0";
			}
			rate = Double.parseDouble(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			rate = nullValue;
		}
		return rate;
	}
}
