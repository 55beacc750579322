/*
 * Carries a form column's id and name, read by Gson from COL_ID and COL_NAME; unlike
 * WorkflowFormData it has no value and keeps Object identity for equality.
 */
package com.gq.jsph.mobile.manager.bean.leave;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkflowFormItem{

	@Expose
	@SerializedName("COL_ID")
	private String mColumnId;//column id
	
	@Expose
	@SerializedName("COL_NAME")
	private String mColumnName; //column name
	
	public String getmColumnId() {
		return mColumnId;
	}
	
	public void setmColumnId(String mColumnId) {
		this.mColumnId = mColumnId;
	}
	
	public String getmColumnName() {
		return mColumnName;
	}
	
	public void setmColumnName(String mColumnName) {
		this.mColumnName = mColumnName;
	}
	
}
