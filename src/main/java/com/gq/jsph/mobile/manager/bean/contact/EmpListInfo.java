/*
 * Serializable pair of employee id and name that Gson reads from the EmpID and EmpName keys.
 * Despite their names, getmEmpOrgId and setmEmpOrgId read and write the employee id, and
 * getmEmpOrgName and setmEmpOrgName read and write the employee name.
 */
package com.gq.jsph.mobile.manager.bean.contact;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmpListInfo implements Serializable {
    private static final long serialVersionUID = 7401920194295802724L;
    @SerializedName("EmpID")
    private String mEmpId;
    @SerializedName("EmpName")
    private String mEmpName;

    
    public String getmEmpOrgId() {
        return mEmpId;
    }

    public void setmEmpOrgId(String mEmpOrgId) {
        this.mEmpId = mEmpOrgId;
    }

    public String getmEmpOrgName() {
        return mEmpName;
    }

    public void setmEmpOrgName(String mEmpOrgName) {
        this.mEmpName = mEmpOrgName;
    }

}
