/*
 * Holds one form column as an id, a name and a value, filled through plain setters. Two instances
 * count as equal when their column ids match, whatever their names or values, and hashCode follows
 * the same id, so sets and maps keep one entry per column id.
 */
package com.gq.jsph.mobile.manager.bean.leave;

public class WorkflowFormData {
	private String mColumnId;//column id
	private String mColumnName; //column name
	private String mColumnValue;//column value
	
	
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
	
	public String getmColumnValue() {
		return mColumnValue;
	}
	
	public void setmColumnValue(String mColumnValue) {
		this.mColumnValue = mColumnValue;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof WorkflowFormData) {
			return ((WorkflowFormData)o).mColumnId.equals(mColumnId);
		}
		// The argument is not a WorkflowFormData here, so this falls back to identity and any
		// other type, including null, compares unequal.
		return super.equals(o);
	}
	
	/**
	 * From the column id, as equals.
	 */
	@Override
	public int hashCode() {
		return mColumnId == null ? 0 : mColumnId.hashCode();
	}
}
