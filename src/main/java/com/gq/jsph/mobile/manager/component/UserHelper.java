/*
 * Static helpers over the private "data" SharedPreferences file, which holds saved credentials,
 * permissions, real name, the remember and auto-login flags, and separate OA login keys.
 * saveLoginInfo and getLoginInfo are a write/read pair over the same keys. isLogin and
 * getUserPermissions read from them, and exit clears only part of them. hideSoft is an unrelated
 * keyboard helper.
 */
package com.gq.jsph.mobile.manager.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.gq.jsph.mobile.manager.bean.user.LoginInfo;
import com.gq.jsph.mobile.manager.bean.user.OALoginInfo;

public class UserHelper {

    /**
     * Counts as logged in only when user name and password are non-empty and both remeber_psw and
     * auto_login are true; e.g. a saved password with auto_login false still returns false.
     */
    public static boolean isLogin(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        if (sharedata.getString("user_name", "").equals("")
                || sharedata.getString("password", "").equals("")
                || !sharedata.getBoolean("remeber_psw", false)
                || !sharedata.getBoolean("auto_login", false)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads a flag set only by saveOALoginInfo; exit leaves it and the OA user keys untouched.
     */
    public static boolean isOALogin(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedata.getBoolean("isOaLogin", false);
    }

    public static void saveOALoginInfo(Context context, OALoginInfo mOALoginInfo) {
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putBoolean("isOaLogin", true);
        editor.putString("oa_user_id", mOALoginInfo.getmUserId());
        editor.putString("oa_user_name", mOALoginInfo.getmUserName());
        editor.commit();
    }

    /**
     * Returns null, not an empty string, when no OA login was saved.
     */
    public static String getOAUserId(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedata.getString("oa_user_id", null);
    }

    public static String getOAUserName(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        return sharedata.getString("oa_user_name", null);
    }

    /**
     * Keeps the user name, keeps the password only when remeber_psw is set, and clears permissions
     * and auto_login, which makes isLogin false afterwards.
     */
    public static void exit(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sp.edit();
        if (!sp.getBoolean("remeber_psw", false)) {
            sharedata.putString("password", "");
        }
        sharedata.putString("permissions", "");
        sharedata.putBoolean("auto_login", false);
        sharedata.commit();
    }

    /**
     * Writes all six fields in one commit, so readers see either the old set or the new set
     * together.
     */
    public static void saveLoginInfo(Context context, LoginInfo mLoginInfo) {
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putString("user_name", mLoginInfo.getmUserName());
        editor.putString("password", mLoginInfo.getmPassword());
        editor.putString("permissions", mLoginInfo.getmPermissions());
        editor.putString("real_name", mLoginInfo.getmName());
        editor.putBoolean("remeber_psw", mLoginInfo.getmRemeberPwd());
        editor.putBoolean("auto_login", mLoginInfo.getmAutoLogin());
        editor.commit();
    }

    /**
     * Builds a new object on every call; missing keys come back as empty strings and false.
     */
    public static LoginInfo getLoginInfo(Context context) {
        LoginInfo mLoginInfo = new LoginInfo();
        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        mLoginInfo.setmUserName(sharedata.getString("user_name", ""));
        mLoginInfo.setmPassword(sharedata.getString("password", ""));
        mLoginInfo.setmPermissions(sharedata.getString("permissions", ""));
        mLoginInfo.setmRemeberPwd(sharedata.getBoolean("remeber_psw", false));
        mLoginInfo.setmAutoLogin(sharedata.getBoolean("auto_login", false));
        mLoginInfo.setmName(sharedata.getString("real_name", ""));
        return mLoginInfo;
    }

    public static String[] getUserPermissions(Context context) {
        LoginInfo mLoginInfo = getLoginInfo(context);
        if (TextUtils.isEmpty(mLoginInfo.getmPermissions())) {
            return null;
        }
        // split takes a regex, so the pipe is escaped; "a|b|" yields [a, b] because trailing empty
        // strings are dropped.
        return mLoginInfo.getmPermissions().split("\\|");
    }

    /***
     * 隐藏虚拟键盘
     */
    public static void hideSoft(Context mContext) {
        // With no focused view there is no keyboard to hide.
        if (((Activity) mContext).getCurrentFocus() == null) {
            return;
        }
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
