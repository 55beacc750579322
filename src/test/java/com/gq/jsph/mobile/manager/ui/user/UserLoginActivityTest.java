/*
 * Tests the login screen against the server set up before each test. A good login saves the user's
 * name and permissions through UserHelper, and with auto-login on, a later WelcomeActivity goes
 * straight to HomeActivity. A wrong password is shown as a readable message, and empty fields are
 * refused before anything is started. An account flagged for a password change is sent to
 * UserChangePwdActivity. The remember and auto-login boxes keep each other consistent.
 */
package com.gq.jsph.mobile.manager.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.WelcomeActivity;
import com.gq.jsph.mobile.manager.component.UserHelper;
import com.gq.jsph.mobile.manager.support.Stub;
import com.gq.jsph.mobile.manager.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    private UserLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.server();
        activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and presses login. Answers from the server arrive later, so callers that
     * expect one must wait.
     */
    private void login(String name, String password) {
        ((EditText) activity.findViewById(R.id.et_username)).setText(name);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void rightPasswordSavesTheLoginAndOpensHome() throws Exception {
        ((CheckBox) activity.findViewById(R.id.auto_login)).setChecked(true);
        login("doctor1", "abc123");
        // The wait ends on either a started screen or finishing; the assertion then demands that
        // the screen finished.
        Stub.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
        // Name and permissions come from the login answer and are read back through UserHelper, so
        // they outlive this screen.
        assertEquals("张医生", UserHelper.getLoginInfo(activity).getmName());
        assertEquals("0|1|2", UserHelper.getLoginInfo(activity).getmPermissions());
        // remember and auto-login both on: the next start goes straight home
        assertTrue(UserHelper.isLogin(activity));
        // A new WelcomeActivity has to finish and open HomeActivity without going through login,
        // because the saved login counts as logged in.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Stub.waitFor(() -> welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheMappedError() throws Exception {
        login("doctor1", "wrong1");
        Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server answers with an error code, and the screen shows this text in place of the
        // code.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // The name is checked before the password, and each toast is read without waiting; no
        // started activity shows that neither attempt went further.
        login("", "abc123");
        assertEquals(activity.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
        login("doctor1", "");
        assertEquals(activity.getString(R.string.password_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstLoginMustChangeThePassword() throws Exception {
        // newbie is flagged to change its password, so a correct login opens the change screen
        // instead of home, passing the account in UserName.
        login("newbie", "123456");
        // peek leaves the intent queued for the get call below.
        Stub.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserChangePwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("newbie", next.getStringExtra("UserName"));
        // the change screen opens a new login: this one must not stay under the home screen
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoLoginNeedsARememberedPassword() {
        // The boxes are coupled both ways: ticking auto-login ticks remember, and unticking
        // remember clears auto-login.
        CheckBox remember = activity.findViewById(R.id.remember_pwd);
        CheckBox auto = activity.findViewById(R.id.auto_login);
        auto.setChecked(true);
        assertTrue(remember.isChecked());
        remember.setChecked(false);
        assertTrue(!auto.isChecked());
    }
}
