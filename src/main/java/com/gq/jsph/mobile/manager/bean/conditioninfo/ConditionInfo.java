/*
 * Plain mutable bean; the no-argument constructor leaves all three fields null until the setters
 * run, while the other constructor sets id, name and date type in that order.
 */
package com.gq.jsph.mobile.manager.bean.conditioninfo;

/**
 * A query condition: its id (sent as Index), its name and its date type ("0" is a single date).
 */
public class ConditionInfo {
	private String mId;
	private String mName;
	/**
	 * Kept as a string; "0" is the only value the class comment explains.
	 */
	private String mDateType;

	public ConditionInfo() {
	}

	public ConditionInfo(String id, String name, String dateType) {
		mId = id;
		mName = name;
		mDateType = dateType;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmDateType() {
		return mDateType;
	}

	public void setmDateType(String mDateType) {
		this.mDateType = mDateType;
	}
}
