/*
 * Tests the password-change screen, opened for the account newbie through the UserName extra,
 * against the server set up before each test. submit fills the old, new and confirm fields and
 * presses the submit button. It returns the toast shown at that moment, which only captures checks
 * made on the device. The tests cover a good change (result OK, then a login screen that accepts
 * the new password), a wrong old password reported after the request, and each local rule.
 */
package com.gq.jsph.mobile.manager.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.support.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserChangePwdActivityTest {
    private UserChangePwdActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.server();
        // The screen takes the account from this extra; newbie is also the account that the login
        // tests see forced to change its password.
        Intent intent = new Intent().putExtra("UserName", "newbie");
        activity = Robolectric.buildActivity(UserChangePwdActivity.class, intent).setup().get();
    }

    private String submit(String old, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.password_config)).setText(confirm);
        activity.findViewById(R.id.registration).performClick();
        // This is read right after the click, so it holds a server's answer only if that answer
        // came back synchronously; tests that need the server's reply wait for it instead.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void goodChangeIsStoredAndLeadsBackToLogin() throws Exception {
        // 123456 is newbie's current password, the same one the login test signs in with.
        submit("123456", "new789", "new789");
        // Finishing with RESULT_OK and starting UserLoginActivity together mark a change the
        // server accepted.
        Stub.waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh login with the new password has to finish, which proves the server kept the
        // change rather than only answering OK.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("newbie");
        ((EditText) login.findViewById(R.id.et_password)).setText("new789");
        login.findViewById(R.id.btn_login).performClick();
        Stub.waitFor(() -> login.isFinishing());
    }

    @Test
    public void wrongOldPasswordShowsItsMessage() throws Exception {
        submit("999999", "new789", "new789");
        // The refusal comes back from the request, so this waits for its message rather than using
        // submit's return value.
        Stub.waitFor(() -> "原密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void eachRuleShowsItsMessageAndSendsNothing() {
        // The rules are checked in order: old password present; new present; new no shorter than
        // six (ab12 fails); new mixing letters and digits (abcdefg and 1234567 fail); confirmation
        // present and no shorter than six (n7 fails); both equal (new788 fails).
        assertEquals(activity.getString(R.string.old_password_notnull), submit("", "new789", "new789"));
        assertEquals(activity.getString(R.string.new_password_notnull), submit("123456", "", ""));
        assertEquals(activity.getString(R.string.new_password_not6), submit("123456", "ab12", "ab12"));
        assertEquals(activity.getString(R.string.new_password_nottrue), submit("123456", "abcdefg", "abcdefg"));
        assertEquals(activity.getString(R.string.new_password_nottrue), submit("123456", "1234567", "1234567"));
        assertEquals(activity.getString(R.string.ok_password_notnull), submit("123456", "new789", ""));
        assertEquals(activity.getString(R.string.ok_password_not6), submit("123456", "new789", "n7"));
        assertEquals(activity.getString(R.string.two_password_unanimous), submit("123456", "new789", "new788"));
        // None of the refused attempts closes the screen.
        assertTrue(!activity.isFinishing());
    }
}
