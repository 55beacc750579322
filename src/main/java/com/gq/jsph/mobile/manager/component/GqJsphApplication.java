/*
 * Application entry point that sets up process-wide services on start: a static instance handle,
 * the local file manager, the download task manager and the crash handler. It lazily builds one
 * database session object on demand. When the stored preferences do not count as logged in, it
 * creates an HTTP listener whose callback merges a successful reply with the stored credentials
 * and saves them through UserHelper.
 */
package com.gq.jsph.mobile.manager.component;

import android.app.Application;

import com.gq.jsph.mobile.manager.bean.user.LoginInfo;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.database.dao.DaoMaster;
import com.gq.jsph.mobile.manager.download.loadtask.TaskManagerFactory;
import com.gq.jsph.mobile.manager.util.CrashHandler;
import com.gq.jsph.mobile.manager.util.LocalFileManager;

public class GqJsphApplication extends Application {
    private DaoMaster mDaoMaster;

    private HttpDataUiListener mDataUiListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getApplication returns this instance to anything the following init calls
        // reach.
        sInstance = this;
        LocalFileManager.initContext(getApplicationContext());
        TaskManagerFactory.init(this.getApplicationContext());
        registerCrashHandler();

        try {
            // Passing true makes the JVM run AsyncTask's static initialization now, on the thread
            // running onCreate; a missing class is only printed.
            Class.forName("android.os.AsyncTask", true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (!UserHelper.isLogin(this)) {
            mDataUiListener = new HttpDataUiListener(mLoginCallback);
        }
    }

    private static GqJsphApplication sInstance;

    public static GqJsphApplication getApplication() {
        return sInstance;
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the writable database is
     * opened on the first call and reused afterwards.
     */
    public synchronized final DaoMaster getDaoMaster() {
        if (mDaoMaster == null) {
            // 创建Dao操作对象
            DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(getApplicationContext(), "JsphMobileManager-Android.db", null);

            mDaoMaster = new DaoMaster(devOpenHelper.getWritableDatabase());
        }

        return mDaoMaster;
    }

    private void registerCrashHandler() {
        CrashHandler.getInstance().init(this.getApplicationContext());
    }

    /**
     * Every outcome unregisters the callback, so it reacts to a single reply.
     */
    private HttpDataUiListener.Callback mLoginCallback = new HttpDataUiListener.Callback() {

        @Override
        public void onSucceed(Object data) {
            LoginInfo mLoginInfo = (LoginInfo) data;
            // Saves only when the reply exists, its resultCode is "0" and its password-change
            // marker is "0"; any other reply is dropped.
            if (mLoginInfo != null && "0".equals(mLoginInfo.resultCode) && "0".equals(mLoginInfo.getIsNeedChangePwd())) {
                saveUserInfo(mLoginInfo);
            }
            mDataUiListener.unregisterCallback();
        }

        @Override
        public void onParseFailed() {
            mDataUiListener.unregisterCallback();
        }

        @Override
        public void onConnectFailed() {
            mDataUiListener.unregisterCallback();
        }

    };

    private void saveUserInfo(LoginInfo loginInfo) {

        LoginInfo mLoginInfo = new LoginInfo();
        // The reply carries the real name in mUserName and no password, so the account and the
        // password stay as stored.
        mLoginInfo.setmUserName(UserHelper.getLoginInfo(this).getmUserName());
        // If the stored remember flag is false the password is saved as empty, so
        // UserHelper.isLogin returns false on the next start.
        if (UserHelper.getLoginInfo(this).getmRemeberPwd()) {
            mLoginInfo.setmPassword(UserHelper.getLoginInfo(this).getmPassword());
        } else {
            mLoginInfo.setmPassword("");
        }
        mLoginInfo.setmPermissions(loginInfo.getmPermissions());
        mLoginInfo.setmRemeberPwd(UserHelper.getLoginInfo(this).getmRemeberPwd());
        mLoginInfo.setmName(loginInfo.getmUserName());
        mLoginInfo.setmAutoLogin(UserHelper.getLoginInfo(this).getmAutoLogin());
        UserHelper.saveLoginInfo(this, mLoginInfo);
    }
}
