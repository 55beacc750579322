/*
 * Response wrapper extending BaseInfo that holds a list of ConditionInfo; the list starts empty,
 * and setmInfoList replaces it with the given reference.
 */
package com.gq.jsph.mobile.manager.bean.conditioninfo;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.util.ArrayList;

public class ConditionInfoList extends BaseInfo {

	private ArrayList<ConditionInfo> mInfoList = new ArrayList<ConditionInfo>();

	public ArrayList<ConditionInfo> getmInfoList() {
		return mInfoList;
	}

	public void setmInfoList(ArrayList<ConditionInfo> mInfoList) {
		this.mInfoList = mInfoList;
	}
	
	

}
