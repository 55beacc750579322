/*
 * Pairs the paging fields from OABaseListInfo with a DepartmentInfo list that starts empty and
 * that setmInfoList replaces by reference.
 */
package com.gq.jsph.mobile.manager.bean.contact;

import com.gq.jsph.mobile.manager.bean.OABaseListInfo;

import java.util.ArrayList;

public class DepartmentInfoList extends OABaseListInfo {
	private ArrayList<DepartmentInfo> mInfoList = new ArrayList<DepartmentInfo>();

	public ArrayList<DepartmentInfo> getmInfoList() {
		return mInfoList;
	}

	public void setmInfoList(ArrayList<DepartmentInfo> mInfoList) {
		this.mInfoList = mInfoList;
	}
	
	

}
