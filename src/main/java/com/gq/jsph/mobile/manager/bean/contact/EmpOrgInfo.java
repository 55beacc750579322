/*
 * Serializable organization entry for the contact structure, holding an id and a name that Gson
 * maps from the EmpOrgID and EmpOrgName keys; both start null and are reached through plain
 * getters and setters.
 */
package com.gq.jsph.mobile.manager.bean.contact;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 获取通讯录人员结构类
 */
public class EmpOrgInfo implements Serializable {

    private static final long serialVersionUID = -9033492684589016754L;
    @SerializedName("EmpOrgID")
    private String mEmpOrgId;
    @SerializedName("EmpOrgName")
    private String mEmpOrgName;

    public String getmEmpOrgId() {
        return mEmpOrgId;
    }

    public void setmEmpOrgId(String mEmpOrgId) {
        this.mEmpOrgId = mEmpOrgId;
    }

    public String getmEmpOrgName() {
        return mEmpOrgName;
    }

    public void setmEmpOrgName(String mEmpOrgName) {
        this.mEmpOrgName = mEmpOrgName;
    }

}
