/*
 * Wraps a list of notice entries with their total count kept as text. The list starts empty, not
 * null, so it can be iterated before setList is called.
 */
package com.gq.jsph.mobile.manager.bean.document;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.util.ArrayList;

/**
 * 群告
 * 
 */
public class BordInfoList extends BaseInfo {
	private ArrayList<BordInfo> list = new ArrayList<BordInfo>();
	private String bordCount; // 群告数量

	public ArrayList<BordInfo> getList() {
		return list;
	}

	public void setList(ArrayList<BordInfo> list) {
		this.list = list;
	}

	public String getBordCount() {
		return bordCount;
	}

	public void setBordCount(String bordCount) {
		this.bordCount = bordCount;
	}
}
