/*
 * Employee contact record, Serializable and mapped by Gson. Each private field carries
 * @SerializedName, so JSON keys such as EmpID and MobilePhone fill the m-prefixed fields. Three
 * constructors build it empty, with only the id, or with all nine values, and every field has a
 * getter and setter named with a capital M.
 */
package com.gq.jsph.mobile.manager.bean.contact;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 根据组织机构id查询所有员工信息
 */

public class EmpContactInfo implements Serializable {
    /**
     * Kept fixed so Java serialization still accepts stored or passed instances after compatible
     * class changes.
     */
    private static final long serialVersionUID = 4998847932756352866L;
    @SerializedName("EmpID")
    private String mEmpID;
    @SerializedName("EmpName")
    private String mEmpName;
    @SerializedName("EmpNamePY")
    private String mEmpNamePY;
    @SerializedName("EmpOrgName")
    private String mEmpOrgName;
    /**
     * The JSON key MobilePhone2 fills a separate second mobile number, kept apart from
     * MobilePhone.
     */
    @SerializedName("MobilePhone")
    private String mMobilePhone;
    @SerializedName("VirtualPhone")
    private String mVirtualPhone;
    @SerializedName("MobilePhone2")
    private String mMobilePhone2;
    @SerializedName("FamilyPhone")
    private String mFamilyPhone;
    @SerializedName("Remark")
    private String mRemark;

    /**
     * Gives Gson and other callers an empty instance; every field stays null until set.
     */
    public EmpContactInfo() {
    }

    /**
     * Sets only the id; the other eight fields stay null.
     */
    public EmpContactInfo(String id) {
        this.mEmpID = id;
    }

    /**
     * Arguments go in field declaration order, from mEmpID through mRemark, and are stored without
     * checks, so null or empty values pass straight through.
     */
    public EmpContactInfo(String mEmpID, String mEmpName, String mEmpNamePY,
            String mEmpOrgName, String mMobilePhone, String mVirtualPhone,
            String mMobilePhone2, String mFamilyPhone, String mRemark) {
        super();
        this.mEmpID = mEmpID;
        this.mEmpName = mEmpName;
        this.mEmpNamePY = mEmpNamePY;
        this.mEmpOrgName = mEmpOrgName;
        this.mMobilePhone = mMobilePhone;
        this.mVirtualPhone = mVirtualPhone;
        this.mMobilePhone2 = mMobilePhone2;
        this.mFamilyPhone = mFamilyPhone;
        this.mRemark = mRemark;
    }

    /**
     * Gson reads and writes the fields directly, so these accessors serve only Java callers.
     */
    public String getMEmpID() {
        return mEmpID;
    }

    public void setMEmpID(String mEmpID) {
        this.mEmpID = mEmpID;
    }

    public String getMEmpName() {
        return mEmpName;
    }

    public void setMEmpName(String mEmpName) {
        this.mEmpName = mEmpName;
    }

    public String getMEmpNamePY() {
        return mEmpNamePY;
    }

    public void setMEmpNamePY(String mEmpNamePY) {
        this.mEmpNamePY = mEmpNamePY;
    }

    public String getMEmpOrgName() {
        return mEmpOrgName;
    }

    public void setMEmpOrgName(String mEmpOrgName) {
        this.mEmpOrgName = mEmpOrgName;
    }

    public String getMMobilePhone() {
        return mMobilePhone;
    }

    public void setMMobilePhone(String mMobilePhone) {
        this.mMobilePhone = mMobilePhone;
    }

    public String getMVirtualPhone() {
        return mVirtualPhone;
    }

    public void setMVirtualPhone(String mVirtualPhone) {
        this.mVirtualPhone = mVirtualPhone;
    }

    public String getMMobilePhone2() {
        return mMobilePhone2;
    }

    public void setMMobilePhone2(String mMobilePhone2) {
        this.mMobilePhone2 = mMobilePhone2;
    }

    public String getMFamilyPhone() {
        return mFamilyPhone;
    }

    public void setMFamilyPhone(String mFamilyPhone) {
        this.mFamilyPhone = mFamilyPhone;
    }

    public String getMRemark() {
        return mRemark;
    }

    public void setMRemark(String mRemark) {
        this.mRemark = mRemark;
    }

}
