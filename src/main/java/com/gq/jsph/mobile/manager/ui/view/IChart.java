package com.gq.jsph.mobile.manager.ui.view;

import android.content.Context;

import org.achartengine.GraphicalView;

/**
 * Defines an interface that all charts must implement.
 */
public interface IChart {
	
	/** The chart name */
	String NAME = "name";
	/** The chart description */
	String DESC = "desc";
	
	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	String getName();
	
	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	String getDesc();
	
	/**
	 * Builds the chart view.
	 * 
	 * @param context the context
	 * @return the chart view
	 */
	GraphicalView execute(Context context);
	
}
