/*
 * Tests UpdateService against the shared stub server. They cover a silent check that finds no new
 * version and a check that was asked for, an offered update that downloads the APK and opens the
 * installer, and a forced update that is remembered and then blocks the home screen menu. The
 * service is started with the action and the isSilent extra, and the main looper is pumped until a
 * toast or dialog appears.
 */
package com.gq.jsph.mobile.manager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.support.Stub;
import com.gq.jsph.mobile.manager.ui.home.HomeActivity;
import com.gq.jsph.stub.HospitalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private HospitalServer server;

    @Before
    public void setUp() throws Exception {
        // Stub.server resets the server's data, so each test starts from the default version
        // reply.
        server = Stub.server();
    }

    /** Starts the service as the home screen does, and waits for a toast or a dialog. */
    private UpdateService check(boolean silent) throws Exception {
        UpdateService service = start(silent);
        Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return service;
    }

    private UpdateService start(boolean silent) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .setAction(UpdateService.ACTION_START).putExtra("isSilent", silent);
        ServiceController<UpdateService> controller = Robolectric.buildService(UpdateService.class, intent).create();
        // The flags are 0 and the start id is 1, as for a first start.
        controller.startCommand(0, 1);
        return controller.get();
    }

    @Test
    public void upToDateIsToldOnlyWhenAsked() throws Exception {
        // With a latest version code of 1, the check finds nothing newer.
        server.setVersion("latestVersionCode", "1");
        start(true);
        // The sleep gives the background check time to finish. waitFor with a condition that is
        // always true then runs one batch of main-looper tasks, so any toast would already have
        // been posted.
        Thread.sleep(1000);
        Stub.waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The same state, this time checked with silent set to false, has to produce the toast.
        check(false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.has_new_version),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVersionIsOfferedAndAcceptingDownloadsAndOpensTheInstaller() throws Exception {
        // The default stub data offers version 1.1 with the release text checked below.
        UpdateService service = check(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.tv_version_num)).getText().toString());
        assertEquals("修复若干问题，优化通讯录同步", ((TextView) dialog.findViewById(R.id.tv_update_intro)).getText().toString());

        dialog.findViewById(R.id.bt_update_do).performClick();
        // The download runs in the background, so the looper is pumped until the service has
        // started an activity.
        Stub.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
        Intent installer = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        // The file the installer is pointed at holds the stub server's placeholder body, which
        // shows the download was written to disk.
        assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8").contains("placeholder APK"));
    }

    @Test
    public void forcedUpdateIsStoredAndBlocksTheHomeScreen() throws Exception {
        // A minimum version code of 2 makes the update compulsory, and the dialog then shows the
        // force notice.
        server.setVersion("minVersionCode", "2");
        check(true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_force_info).isShown());

        Stub.loggedIn(RuntimeEnvironment.getApplication(), "doctor1", "张医生", "0|1|2");
        // A new home screen shows the stored forced update on its own, without another check.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog force = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.1", ((TextView) force.findViewById(R.id.tv_version_num)).getText().toString());
        GridView grid = home.findViewById(R.id.main_menu_grid);
        // Tapping the third menu entry only shows a toast and starts no screen while the update is
        // still pending.
        grid.performItemClick(grid, 2, 2);
        assertEquals(home.getString(R.string.old_version_unused), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
