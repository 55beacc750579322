/*
 * Tests the home screen under different permission strings. It checks the greeting, the
 * eight-entry menu grid, which entries open which screens, the banner pictures fetched from the
 * server and cached, and the settings popup's logout, exit and update-check entries. start() sets
 * up the server and a logged-in user before building the activity. tap() finds a grid cell by its
 * title and reports which screen started.
 */
package com.gq.jsph.mobile.manager.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.component.UserHelper;
import com.gq.jsph.mobile.manager.support.Stub;
import com.gq.jsph.mobile.manager.ui.document.NotifyDocumentListActivity;
import com.gq.jsph.mobile.manager.ui.drugs.ratio.DrugsRatioActivity;
import com.gq.jsph.mobile.manager.ui.financial.income.FinancialIncomeActivity;
import com.gq.jsph.mobile.manager.ui.hospitalwork.HospitalWorkActivity;
import com.gq.jsph.mobile.manager.ui.hospitalwork.MenZhenWorkActivity;
import com.gq.jsph.mobile.manager.ui.hospitalwork.ZhuYuanWorkActivity;
import com.gq.jsph.mobile.manager.ui.user.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity start(String permissions) throws Exception {
        Stub.server();
        // The permission string is passed through, for example "1" or "0|1|2".
        Stub.loggedIn(RuntimeEnvironment.getApplication(), "nurse2", "王护士", permissions);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the grid entry with this title; the screen it started, or null. */
    private static String tap(HomeActivity home, int title) {
        GridView grid = home.findViewById(R.id.main_menu_grid);
        // Cells are matched by title text, not by position. getNextStartedActivity consumes each
        // intent, so each tap sees only its own.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(R.id.menu_title)).getText().equals(home.getString(title))) {
                grid.performItemClick(cell, i, i);
                Intent next = shadowOf(home).getNextStartedActivity();
                return next == null ? null : next.getComponent().getClassName();
            }
        }
        throw new AssertionError("no grid entry " + home.getString(title));
    }

    @Test
    public void gridGreetingAndPermissionRouting() throws Exception {
        HomeActivity home = start("1");
        assertEquals("医生：王护士", ((TextView) home.findViewById(R.id.tv_user_realname)).getText().toString());
        assertEquals(8, ((GridView) home.findViewById(R.id.main_menu_grid)).getAdapter().getCount());

        // With permission "1", the outpatient and drug-ratio entries are refused with a toast and
        // start nothing, while the other entries open.
        assertNull(tap(home, R.string.home_grid_menzhen));
        assertEquals(home.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(tap(home, R.string.home_grid_dragratio));
        assertEquals(ZhuYuanWorkActivity.class.getName(), tap(home, R.string.home_grid_zhuyuan));
        assertEquals(NotifyDocumentListActivity.class.getName(), tap(home, R.string.home_grid_notify));
        assertEquals(FinancialIncomeActivity.class.getName(), tap(home, R.string.home_grid_income));
        assertEquals(HospitalWorkActivity.class.getName(), tap(home, R.string.home_grid_work));

        // The login is changed after this activity is built, and the taps then route. This shows
        // permissions are read at tap time.
        HomeActivity full = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Stub.loggedIn(full, "doctor1", "张医生", "0|1|2");
        assertEquals(MenZhenWorkActivity.class.getName(), tap(full, R.string.home_grid_menzhen));
        assertEquals(DrugsRatioActivity.class.getName(), tap(full, R.string.home_grid_dragratio));
    }

    @Test
    public void serverPicturesReplaceTheDefaultBanner() throws Exception {
        HomeActivity home = start("0|1|2");
        ViewPager pager = home.findViewById(R.id.viewpager);
        // the server lists 2 pictures: both are downloaded, cached, and the pager is rebuilt
        Stub.waitFor(() -> pager.getAdapter().getCount() == 2);
        // The picture list is cached in the cache directory as homePicInfo.xml.
        assertTrue(new File(home.getCacheDir(), "homePicInfo.xml").length() > 0);
        // There is one scroll indicator for each picture.
        assertEquals(2, ((android.widget.LinearLayout) home.findViewById(R.id.scroll_indicator)).getChildCount());

        // the next start shows the cached pictures at once
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The cached pictures show at once, without any wait.
        assertEquals(2, ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    private static void confirmMenuEntry(HomeActivity home, int entry) {
        home.findViewById(R.id.ib_settings).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirmation posts, such as finishing the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutClearsTheLoginAndExitFinishes() throws Exception {
        HomeActivity home = start("0|1|2");
        // This entry finishes the screen, clears the login (leaving an empty permission string)
        // and starts the login screen.
        confirmMenuEntry(home, R.id.tv_income_1);
        assertTrue(home.isFinishing());
        assertFalse(UserHelper.isLogin(home));
        assertEquals("", UserHelper.getLoginInfo(home).getmPermissions());
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // This entry finishes the screen without starting another one.
        confirmMenuEntry(other, R.id.tv_income_2);
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void settingsCheckUpdateStartsTheUpdateCheck() throws Exception {
        HomeActivity home = start("0|1|2");
        home.findViewById(R.id.ib_settings).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_income_update).performClick();
        assertEquals(home.getString(R.string.new_version_checking), ShadowToast.getTextOfLatestToast());
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Service starts carrying isSilent=true are skipped; the first start without it must be
        // the update start.
        while (check != null && check.getBooleanExtra("isSilent", false)) {
            check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(com.gq.jsph.mobile.manager.service.UpdateService.ACTION_START, check.getAction());
    }
}
