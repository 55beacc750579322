/*
 * Serializable department record with four string fields (id, code, name and mInputCode1), each
 * exposed through a getter and setter. Unlike the other contact beans it has no @SerializedName
 * annotations, so any Gson mapping uses raw field names such as mDeptId as JSON keys.
 */
package com.gq.jsph.mobile.manager.bean.contact;

import java.io.Serializable;

public class DepartmentInfo implements Serializable {
    private static final long serialVersionUID = 5128040640267650665L;
    private String mDeptId;
    private String mDeptCode;
    private String mDeptName;
    private String mInputCode1;

    public String getmDeptId() {
        return mDeptId;
    }

    public void setmDeptId(String mId) {
        this.mDeptId = mId;
    }

    public String getmDeptCode() {
        return mDeptCode;
    }

    public void setmDeptCode(String mDeptCode) {
        this.mDeptCode = mDeptCode;
    }

    public String getmDeptName() {
        return mDeptName;
    }

    public void setmDeptName(String mName) {
        this.mDeptName = mName;
    }

    public String getmInputCode1() {
        return mInputCode1;
    }

    public void setmInputCode1(String mInputCode1) {
        this.mInputCode1 = mInputCode1;
    }

}
