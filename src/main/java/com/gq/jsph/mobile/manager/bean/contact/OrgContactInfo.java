/*
 * Organization entry read from contact JSON: Gson maps the keys OrgID, OrgName, Phone, OrgNamePY,
 * PID and IsLeaf onto six private string fields, each with a capital-M getter and setter. Unlike
 * the employee beans it does not implement Serializable.
 */
package com.gq.jsph.mobile.manager.bean.contact;

import com.google.gson.annotations.SerializedName;

/**
 * 获取下级组织信息类
 */
public class OrgContactInfo {
	@SerializedName("OrgID")
	private String mOrgID;
	@SerializedName("OrgName")
	private String mOrgName;
    @SerializedName("Phone")
	private String mPhone;
    @SerializedName("OrgNamePY")
	private String mOrgNamePY;
    @SerializedName("PID")
    private String mPID;
    /**
     * IsLeaf is kept as a string, so callers compare text rather than test a boolean.
     */
    @SerializedName("IsLeaf")
	private String mIsLeaf;

	public OrgContactInfo() {
	}

	public OrgContactInfo(String id) {
		this.mOrgID = id;
	}

	/**
	 * Arguments follow field order and are stored unchecked; the one-argument form sets only the
	 * id and leaves the rest null.
	 */
	public OrgContactInfo(String mOrgID, String mOrgName, String mPhone,
			String mOrgNamePY, String mPID, String mIsLeaf) {
		this.mOrgID = mOrgID;
		this.mOrgName = mOrgName;
		this.mPhone = mPhone;
		this.mOrgNamePY = mOrgNamePY;
		this.mPID = mPID;
		this.mIsLeaf = mIsLeaf;
	}

	public String getMOrgID() {
		return mOrgID;
	}

	public void setMOrgID(String mOrgID) {
		this.mOrgID = mOrgID;
	}

	public String getMOrgName() {
		return mOrgName;
	}

	public void setMOrgName(String mOrgName) {
		this.mOrgName = mOrgName;
	}

	public String getMPhone() {
		return mPhone;
	}

	public void setMPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getMOrgNamePY() {
		return mOrgNamePY;
	}

	public void setMOrgNamePY(String mOrgNamePY) {
		this.mOrgNamePY = mOrgNamePY;
	}

	public String getMPID() {
		return mPID;
	}

	public void setMPID(String mPID) {
		this.mPID = mPID;
	}

	public String getMIsLeaf() {
		return mIsLeaf;
	}

	public void setMIsLeaf(String mIsLeaf) {
		this.mIsLeaf = mIsLeaf;
	}

}
