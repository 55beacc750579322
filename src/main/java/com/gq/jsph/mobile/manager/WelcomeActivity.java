/*
 * Splash screen: on create it asks ContactSynchronousService to merge its database file, then
 * posts a fade-in on the splash view. When the fade ends, the listener opens the login screen or
 * HomeActivity depending on UserHelper.isLogin, then finishes the splash. onResume and onPause
 * forward to MobclickAgent for analytics.
 */
package com.gq.jsph.mobile.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.gq.jsph.mobile.manager.component.UserHelper;
import com.gq.jsph.mobile.manager.service.ContactSynchronousService;
import com.gq.jsph.mobile.manager.ui.home.HomeActivity;
import com.gq.jsph.mobile.manager.ui.user.UserLoginActivity;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {
    private Animation mEndAnimation;
    private Runnable mEndAnimationRunnable;
    private View mSplashLayout;

    /**
     * 动画结束后根据登录状态进入登录页或HomeActivity
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mSplashLayout = findViewById(R.id.welcome_view);
        mEndAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Keeps the faded-in state after the animation ends, so the view does not snap back before
        // the next screen opens.
        mEndAnimation.setFillAfter(true);
        mEndAnimationRunnable = new Runnable() {
            @Override
            public void run() {
                mSplashLayout.startAnimation(mEndAnimation);
            }
        };

        mEndAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!UserHelper.isLogin(WelcomeActivity.this)) {
                    UserLoginActivity.launch(WelcomeActivity.this);
                } else {
                    HomeActivity.launch(WelcomeActivity.this);
                }
                // Finishing after the launch call takes the splash off the back stack, so Back
                // from the next screen does not return here.
                WelcomeActivity.this.finish();
            }
        });

        // 进行数据库融合
        Intent i = new Intent();
        i.setClass(this, ContactSynchronousService.class);
        i.setAction(ContactSynchronousService.ACTION_MERGE_DBFILE);
        // startService does not wait for the merge, so the animation and navigation run without
        // waiting for it to finish.
        startService(i);
        // The fade is started on the UI thread once the view is attached.
        mSplashLayout.post(mEndAnimationRunnable);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
