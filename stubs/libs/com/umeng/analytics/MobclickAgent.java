/*
 * Stand-in for the Umeng analytics SDK, which no registry serves here: the calls the activities
 * make, doing nothing. Nothing is collected or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
