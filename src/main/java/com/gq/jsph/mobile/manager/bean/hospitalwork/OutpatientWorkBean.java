/*
 * Holds outpatient workload counts as public string fields with getters and setters. Each starts
 * at "0", so an unset count reads as zero text instead of null, and the setters accept any string
 * unchanged.
 */
package com.gq.jsph.mobile.manager.bean.hospitalwork;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

public class OutpatientWorkBean extends BaseInfo{
	
	public String FCZRS = "0" ;//	常住人数
	public String FFZRS = "0" ;//	副住人数

	public String FJZRS = "0" ;//	急诊人数 
	public String FZJRS = "0" ;//	症辅人数 
		
	public String getFCZRS() {
		return FCZRS;
	}
	public void setFCZRS(String fCZRS) {
		FCZRS = fCZRS;
	}
	public String getFFZRS() {
		return FFZRS;
	}
	public void setFFZRS(String fFZRS) {
		FFZRS = fFZRS;
	}
	public String getFJZRS() {
		return FJZRS;
	}
	public void setFJZRS(String fJZRS) {
		FJZRS = fJZRS;
	}
	public String getFZJRS() {
		return FZJRS;
	}
	public void setFZJRS(String fZJRS) {
		FZJRS = fZJRS;
	}
	
	
}
