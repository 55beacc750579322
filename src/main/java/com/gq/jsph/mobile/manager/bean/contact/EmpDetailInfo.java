/*
 * Serializable employee detail record mapped by Gson. It uses the same JSON keys as EmpContactInfo
 * but has no EmpID or EmpNamePY. Its seven string fields each have a plain getter and setter with
 * a lowercase m prefix. There is no explicit constructor, so every field starts null.
 */
package com.gq.jsph.mobile.manager.bean.contact;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmpDetailInfo implements Serializable  {
    /**
     * Kept fixed so serialized instances stay compatible while the class keeps its shape.
     */
    private static final long serialVersionUID = -3673071877342648394L;
	@SerializedName("EmpName")
    private String mEmpName;
    @SerializedName("EmpOrgName")
    private String mEmpOrgName;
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
     * Accessors return the stored reference as is, so a key that is missing from the JSON reads
     * back as null.
     */
    public String getmEmpName() {
        return mEmpName;
    }

    public void setmEmpName(String mEmpName) {
        this.mEmpName = mEmpName;
    }

    public String getmEmpOrgName() {
        return mEmpOrgName;
    }

    public void setmEmpOrgName(String mEmpOrgName) {
        this.mEmpOrgName = mEmpOrgName;
    }

    public String getmMobilePhone() {
        return mMobilePhone;
    }

    public void setmMobilePhone(String mMobilePhone) {
        this.mMobilePhone = mMobilePhone;
    }

    public String getmVirtualPhone() {
        return mVirtualPhone;
    }

    public void setmVirtualPhone(String mVirtualPhone) {
        this.mVirtualPhone = mVirtualPhone;
    }

    public String getmMobilePhone2() {
        return mMobilePhone2;
    }

    public void setmMobilePhone2(String mMobilePhone2) {
        this.mMobilePhone2 = mMobilePhone2;
    }

    public String getmFamilyPhone() {
        return mFamilyPhone;
    }

    public void setmFamilyPhone(String mFamilyPhone) {
        this.mFamilyPhone = mFamilyPhone;
    }

    public String getmRemark() {
        return mRemark;
    }

    public void setmRemark(String mRemark) {
        this.mRemark = mRemark;
    }

   

}
