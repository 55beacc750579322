/*
 * Holds inpatient workload figures as public string fields, each defaulting to "0", so a figure
 * the data never supplies still reads as zero instead of null. The fields are public and also have
 * getters and setters, so callers can read or write them either way. Values stay text, and any
 * arithmetic needs the caller to parse them.
 */
package com.gq.jsph.mobile.manager.bean.hospitalwork;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

public class HospitalizationWorkBean extends BaseInfo{
	
	public String FYYRS = "0" ;//	当前医院人数
	public String FRYRS = "0" ;//	当前在册人员

	/**
	 * The setters do no validation, so a caller can replace the "0" default with null or with
	 * non-numeric text.
	 */
	public String FZRRS = "0" ;//	入院人数 
	public String FZCRS = "0" ;//	出院人数 
	public String FCYRSJ = "0" ;// 出院人数 
	public String FXYRS = "0" ;// 	费用欠款未清人数 
	
	public String FPRS = "0" ;// 	VIP病人在院总数 
	public String FKFCS = "0" ;// 	护理请求次数 
	public String FSJCS = "0" ;// 	手机自助申请次数
	public String FSJCSJ = "0" ;//	出院结算单人数
	
	public String FBRKC = "0" ;//	护理请求次数
	public String FREF5 = "0" ;// 	留院观察申请次数
	public String FREF6 = "0" ;//  自助出院授权
	
	public String getFYYRS() {
		return FYYRS;
	}
	public void setFYYRS(String fYYRS) {
		FYYRS = fYYRS;
	}
	public String getFRYRS() {
		return FRYRS;
	}
	public void setFRYRS(String fRYRS) {
		FRYRS = fRYRS;
	}
	public String getFZRRS() {
		return FZRRS;
	}
	public void setFZRRS(String fZRRS) {
		FZRRS = fZRRS;
	}
	public String getFZCRS() {
		return FZCRS;
	}
	public void setFZCRS(String fZCRS) {
		FZCRS = fZCRS;
	}
	public String getFCYRSJ() {
		return FCYRSJ;
	}
	public void setFCYRSJ(String fCYRSJ) {
		FCYRSJ = fCYRSJ;
	}
	public String getFXYRS() {
		return FXYRS;
	}
	public void setFXYRS(String fXYRS) {
		FXYRS = fXYRS;
	}
	public String getFPRS() {
		return FPRS;
	}
	public void setFPRS(String fPRS) {
		FPRS = fPRS;
	}
	public String getFKFCS() {
		return FKFCS;
	}
	public void setFKFCS(String fKFCS) {
		FKFCS = fKFCS;
	}
	public String getFSJCS() {
		return FSJCS;
	}
	public void setFSJCS(String fSJCS) {
		FSJCS = fSJCS;
	}
	public String getFSJCSJ() {
		return FSJCSJ;
	}
	public void setFSJCSJ(String fSJCSJ) {
		FSJCSJ = fSJCSJ;
	}
	public String getFBRKC() {
		return FBRKC;
	}
	public void setFBRKC(String fBRKC) {
		FBRKC = fBRKC;
	}
	public String getFREF5() {
		return FREF5;
	}
	public void setFREF5(String fREF5) {
		FREF5 = fREF5;
	}
	public String getFREF6() {
		return FREF6;
	}
	public void setFREF6(String fREF6) {
		FREF6 = fREF6;
	}
	
}
