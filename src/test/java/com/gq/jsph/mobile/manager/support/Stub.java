/*
 * Holds the single stub HospitalServer that the tests share, saves logins, and pumps the main
 * looper while waiting for a condition.
 */
package com.gq.jsph.mobile.manager.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.gq.jsph.mobile.manager.bean.user.LoginInfo;
import com.gq.jsph.mobile.manager.component.UserHelper;

import com.gq.jsph.stub.HospitalServer;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The stub server for the tests: started once, on a free port of this machine, before the app
 * reads its server setting; reset to its data for each test.
 */
public final class Stub {
    private static HospitalServer sServer;

    public static synchronized HospitalServer server() throws Exception {
        if (sServer == null) {
            // Port 0 picks a free port. The data directory is resolved against the working
            // directory.
            sServer = new HospitalServer(0, new File("stubs/data"));
            // The address is set only once, when the server is first created, so that it is in
            // place before the app reads it.
            System.setProperty("jsph.server.address", sServer.getAddress());
        }
        // Every call resets the data, even when the server already exists, so no test sees another
        // test's changes.
        sServer.reset();
        // Marking external storage as mounted lets storage checks pass, and lets downloads and
        // logs be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return sServer;
    }

    /** Saves a login as the login screen does after the server accepted it. */
    public static void loggedIn(Context context, String user, String name, String permissions) {
        LoginInfo info = new LoginInfo();
        info.setmUserName(user);
        info.setmPassword("abc123");
        info.setmName(name);
        info.setmPermissions(permissions);
        info.setmRemeberPwd(true);
        info.setmAutoLogin(true);
        // Remember-password and auto-login are both turned on, with a fixed password.
        UserHelper.saveLoginInfo(context, info);
    }

    /** Runs the main looper until the condition holds, while background requests go on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // There is a 15-second deadline, after which the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // A bounded number of tasks: some screens ask for a new layout pass in every one.
            for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (condition.call()) {
                return;
            }
            // The short sleep gives background threads time to post their results before the
            // looper is pumped again.
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
