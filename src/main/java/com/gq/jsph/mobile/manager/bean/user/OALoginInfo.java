/*
 * Serializable result of the OA login, carrying flag and message strings, user and department
 * identifiers, a password-change marker and permissions. UserHelper.saveOALoginInfo persists only
 * the user id and user name from it, along with a flag marking the OA login as done. Every other
 * field lives only as long as this object.
 */
package com.gq.jsph.mobile.manager.bean.user;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.io.Serializable;

public class OALoginInfo extends BaseInfo implements Serializable {

    private static final long serialVersionUID = -4637946129195943872L;

    private String mFlag;

    private String mMsg;

    private String mUserId;

    private String mUserCode;  //用户账号

    private String mUserName;  //用户姓名

    private String mDeptId;    //部门编码

    private String mDeptName;  //部门名称

    /**
     * Kept as a string; unlike the other fields it is not read by any shown UserHelper method.
     */
    private String IsNeedChangePwd;

    /**
     * Public as well as exposed through getPermissions and setPermissions, so callers may read or
     * write it either way.
     */
    public String permissions;

    public String getmFlag() {
        return mFlag;
    }

    public void setmFlag(String mFlag) {
        this.mFlag = mFlag;
    }

    public String getmMsg() {
        return mMsg;
    }

    public void setmMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setmUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getmUserCode() {
        return mUserCode;
    }

    public void setmUserCode(String mUserCode) {
        this.mUserCode = mUserCode;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmDeptId() {
        return mDeptId;
    }

    public void setmDeptId(String mDeptId) {
        this.mDeptId = mDeptId;
    }

    public String getmDeptName() {
        return mDeptName;
    }

    public void setmDeptName(String mDeptName) {
        this.mDeptName = mDeptName;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getIsNeedChangePwd() {
        return IsNeedChangePwd;
    }

    public void setIsNeedChangePwd(String isNeedChangePwd) {
        IsNeedChangePwd = isNeedChangePwd;
    }
}
