/*
 * Serializable holder of one account's login state. UserHelper.getLoginInfo fills it from
 * SharedPreferences and UserHelper.saveLoginInfo writes it back. The application also casts a
 * server reply to this type and copies selected fields from it.
 */
package com.gq.jsph.mobile.manager.bean.user;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.io.Serializable;

public class LoginInfo extends BaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mUserName;  //用户名称
    private String mPassword;  //用户登录密码
    /**
     * Pipe-separated permission codes, stored under the permissions key and split into an array by
     * UserHelper.getUserPermissions.
     */
    private String mPermissions;
    private boolean mRemeberPwd;
    private boolean mAutoLogin;
    /**
     * Display name, persisted under the real_name key; saveUserInfo fills it from the reply's
     * mUserName.
     */
    private String mName;

    /**
     * A reply is saved only when this equals "0"; the value itself is never written to
     * preferences.
     */
    private String isNeedChangePwd;

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getmPermissions() {
        return mPermissions;
    }

    public void setmPermissions(String mPermissions) {
        this.mPermissions = mPermissions;
    }

    public boolean getmRemeberPwd() {
        return mRemeberPwd;
    }

    public void setmRemeberPwd(boolean mRemeberPwd) {
        this.mRemeberPwd = mRemeberPwd;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public boolean getmAutoLogin() {
        return mAutoLogin;
    }

    public void setmAutoLogin(boolean mAutoLogin) {
        this.mAutoLogin = mAutoLogin;
    }

    public String getIsNeedChangePwd() {
        return isNeedChangePwd;
    }

    public void setIsNeedChangePwd(String isNeedChangePwd) {
        this.isNeedChangePwd = isNeedChangePwd;
    }
}
