/*
 * Builds an achartengine bar chart of three hospital figures: the current value, the
 * period-on-period value and the year-on-year value. getValues turns a ResultBean into three maps,
 * each holding a numeric string and a display text. execute parses these into a dataset and
 * renderer, styles them and returns the view. refreshData reuses the mDataset and mRenderer that
 * execute stored, so it must run after execute.
 */
package com.gq.jsph.mobile.manager.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.gq.jsph.mobile.manager.bean.hospitalwork.ResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class CustomBarChart extends AbstractChart {
	/**
	 * Fills the positions where a series has no bar, and replaces all three figures when parsing
	 * fails.
	 */
	private final double nullValue = Double.MAX_VALUE;
	/**
	 * Map keys written by createMap and read back in execute and refreshData: the parseable number
	 * and the text drawn on the bar.
	 */
	private final String KEY_DOUBLE = "double";
	private final String KEY_PATTERN = "pattern";
    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    
	@Override
	public String getName() {
		return "Sales horizontal bar chart";
	}

	@Override
	public String getDesc() {
		return "The monthly sales for the last 2 years (horizontal bar chart)";
	}

	/**
	 * 医院数据条形图（当前值、环比值、同比值）
	 * 
	 * @return 数据不足时返回 null
	 */
	public GraphicalView execute(Context context, ResultBean bean, int[] mainColor,int[] gradientColorStart) {
		List<Map<String, String>> valueList = getValues(bean);
		String[] titles = new String[] { "当前值", "环比值", "同比值" };
		// getValues always returns three entries, so this returns null only when mainColor has
		// more than three colours.
		if (valueList.size() < titles.length || valueList.size() < mainColor.length){
            return null;
        }
		double[] values;
		try {
			// One unparseable figure replaces all three with nullValue, not just the bad one.
			values = new double[] { 
				Double.parseDouble(valueList.get(0).get(KEY_DOUBLE)),
				Double.parseDouble(valueList.get(1).get(KEY_DOUBLE)), 
				Double.parseDouble(valueList.get(2).get(KEY_DOUBLE)) 
			};
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			values = new double[] { nullValue, nullValue,nullValue };
		}
		List<double[]> valuesList = new ArrayList<double[]>();
		// Series i holds its value at position i and nullValue elsewhere, so with the STACKED type
		// each category shows one bar in its own series colours.
		valuesList.add(new double[] { values[0], nullValue, nullValue});
		valuesList.add(new double[] { nullValue, values[1],nullValue});
		valuesList.add(new double[] { nullValue, nullValue, values[2]});
		//数据集
		mDataset = buildBarDataset(titles, valuesList);
		//渲染器
		mRenderer = buildBarRenderer(mainColor);
		//渲染器配置
		setChartSettings(mRenderer);
		//设置X轴(0.5 是 1 -0.5 ; 3.5 是 3 + 0.5)
		mRenderer.setXAxisMin(0.5);
		mRenderer.setXAxisMax(3.5);
		//设置Y轴
		double value = 0;
		// Starts from 0, so negative figures never raise the bound, and if every figure is 0 the Y
		// range is 0 to 0.
		for(double d : values){
			if(d > value){
				value = d;
			}
		}
		mRenderer.setYAxisMin(0);
		// The 1.6 factor leaves room above the tallest bar for the value text; for example,
		// figures 10, 20 and 5 give a Y maximum of 32. After a parse failure the largest figure is
		// Double.MAX_VALUE, and the product is Infinity.
		mRenderer.setYAxisMax(1.6d *value);
		mRenderer.addXTextLabel(1, titles[0]);
		mRenderer.addXTextLabel(2, titles[1]);
		mRenderer.addXTextLabel(3, titles[2]);
		int count = mRenderer.getSeriesRendererCount();
		//渲染器的系列渲染器
		XYSeriesRenderer xys;
		// Indexes valueList, gradientColorStart and mainColor by series position, so each needs an
		// entry for every series renderer that buildBarRenderer created.
		for(int i = 0; i < count ; i ++){
			xys = (XYSeriesRenderer)mRenderer.getSeriesRendererAt(i); 
			xys.setDisplayChartValues(true);
			xys.setChartValuesTextSize(30);
			xys.setChartValuesText(valueList.get(i).get(KEY_PATTERN));
			//--------------渐变色
			xys.setGradientEnabled(true);
			xys.setGradientStart(0, gradientColorStart[i]);
			xys.setGradientStop(0, mainColor[i]);
		}
		return ChartFactory.getBarChartView(context, mDataset, mRenderer,BarChart.Type.STACKED);
	}
	
	
	/**
     * 渲染配置
     * @param renderer
     */
    private void setChartSettings(XYMultipleSeriesRenderer renderer) {
    	// Turns off the numeric labels, axes, ticks, legend, pan and zoom, so only the three
    	// category text labels and the bar values are drawn. A null renderer is skipped.
    	if(renderer != null){
	        //水平显示
	        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
	        //X轴颜色
	        renderer.setXAxisColor(0xFFE5E5E5);
	        //不显示X轴刻度
	        renderer.setXLabels(0);
	        //不显示Y轴刻度
	        renderer.setYLabels(0);
	        renderer.setXLabelsColor(0xFF333333);
	        
	        //Y轴颜色
	        renderer.setYAxisColor(Color.TRANSPARENT);
	        renderer.setShowAxes(false);
	        //柱形图的间隔
	        renderer.setBarSpacing(.8);
	        //拖动和缩放
	        renderer.setPanEnabled(false);
	        renderer.setShowTickMarks(false);
	        renderer.setShowLegend(false);
	        renderer.setZoomEnabled(false);
        }
    }
	
    /**
     * 刷新条形图
     * @param bean
     * @return true
     */
    public boolean refreshData(ResultBean bean)throws NumberFormatException{
    	// Only clear is guarded; if execute has not run, mDataset and mRenderer are null and the
    	// calls below throw NullPointerException.
    	if(mDataset!= null ){
    		mDataset.clear();
    	}
    	List<Map<String, String>> valueList = getValues(bean);
    	String[] titles = new String[] { "当前值", "环比值", "同比值" };
    	double[] values;
		try {
			values = new double[] { 
				Double.parseDouble(valueList.get(0).get(KEY_DOUBLE)),
				Double.parseDouble(valueList.get(1).get(KEY_DOUBLE)), 
				Double.parseDouble(valueList.get(2).get(KEY_DOUBLE)) 
			};
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			values = new double[] { nullValue, nullValue,nullValue };
		}
		// Same layout as in execute, added by hand into the cleared dataset, so the renderers
		// already attached keep their colours and gradients.
		List<double[]> valuesList = new ArrayList<double[]>();
		valuesList.add(new double[] { values[0], nullValue, nullValue});
		valuesList.add(new double[] { nullValue, values[1],nullValue});
		valuesList.add(new double[] { nullValue, nullValue, values[2]});
    	int length = titles.length;
    	for (int i = 0; i < length; i++) {
    		CategorySeries series = new CategorySeries(titles[i]);
    		double[] v = valuesList.get(i);
    		int seriesLength = v.length;
    		for (int k = 0; k < seriesLength; k++) {
    			series.add(v[k]);
    		}
    		mDataset.addSeries(series.toXYSeries());
    	}
    	//设置Y轴
		double value = 0;
		for(double d : values){
			if(d > value){
				value = d;
			}
		}
		// Only the Y maximum changes; the minimum, the X range and the text labels stay as execute
		// set them.
		mRenderer.setYAxisMax(1.6d *value);
		int size = mRenderer.getSeriesRendererCount();
		//渲染器的系列渲染器
		XYSeriesRenderer xys = null;
		for(int i = 0 ; i < size ; i++){
			xys = (XYSeriesRenderer)mRenderer.getSeriesRendererAt(i); 
			xys.setChartValuesText(valueList.get(i).get(KEY_PATTERN));
		}
    	return true;
    }

	@Override
	public GraphicalView execute(Context context) {
		// This context-only form builds nothing and returns null; the chart comes from the
		// overload that takes a ResultBean.
		return null;
	}
	
	
	
	/**
	 * 把医院数据转成列表
	 * @param bean
	 * @return 
	 * 长度为3
	 * 格式如下：
	 * 
	 * 当前值(double, pnum+"\n"+unit) ， 环比 (double, hb_num+"\n"+unit)
	 * 同比 (double, tb_num+"\n"+unit)
	 */
	List<Map<String, String>> getValues(ResultBean bean){
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		list.add(createMap(bean.pnum , bean.unit));
		list.add(createMap(bean.hb_num , bean.unit));
		list.add(createMap(bean.tb_num , bean.unit));
		return list;
	}
	
	
	Map<String, String> createMap(String d , String unit ){
		StringBuilder sb = new StringBuilder();
		sb.append(d).append("\n").append(unit == null ? "" : unit);
		String str = "暂无数据";
		Map<String, String> map = new HashMap<String, String>();
		// An empty or null figure becomes 0.0 with the 暂无数据 text. Otherwise the raw string is
		// kept, so a non-numeric value reaches parseDouble and triggers the nullValue fallback.
		// For example, "12.5" with unit "%" gives the text "12.5\n%".
		if(TextUtils.isEmpty(d)){
			map.put(KEY_DOUBLE, "0.0");
			map.put(KEY_PATTERN, str);
		}else{
			map.put(KEY_DOUBLE, d);
			map.put(KEY_PATTERN, sb.toString());
		}
		return map;
	}
}
