/*
 * Holds the department list and derives a list of names from it.
 */
package com.gq.jsph.mobile.manager.bean.hospitalwork;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class DeptListBean extends BaseInfo implements Serializable{
	private static final long serialVersionUID = -2613755309270860592L;
	private ArrayList<DeptBean> deptList = new ArrayList<DeptBean>() ;

	public ArrayList<DeptBean> getDeptList() {
		return deptList;
	}

	public void setDeptList(ArrayList<DeptBean> deptList) {
		this.deptList = deptList;
	}
	
	/**
	 * Builds a new list with one name per department, in deptList order. An empty deptList gives
	 * an empty result, and changing the returned list leaves deptList untouched.
	 */
	public ArrayList<String> getDeptName(){
		ArrayList<String> deptname = new ArrayList<String>();
		for(DeptBean bean:deptList){
			deptname.add(bean.getDeptName());
		}
		return deptname;
	}

}
