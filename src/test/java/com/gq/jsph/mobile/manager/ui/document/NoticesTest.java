/*
 * Tests the notice list, the notice detail and attachment downloads against the stub server. The
 * list tests log a user in, open the list, and wait for the loading dialog to close. Paging is
 * driven by calling the pull-to-refresh listener directly. The attachment tests build the download
 * screen from an intent that carries a BordInfo, the same way the detail opens it. They then click
 * the row's operate button and watch its label change to open or retry. One test uses a local
 * socket that accepts connections and never answers, to fill the download manager's concurrent
 * slots.
 */
package com.gq.jsph.mobile.manager.ui.document;

import static com.gq.jsph.mobile.manager.support.Screens.count;
import static com.gq.jsph.mobile.manager.support.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.document.BordInfo;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadInfoManager;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadInfoManager.DownloadInfo;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadInfoManager.DownloadStatus;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadTaskManager;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadTaskManager.DownloadTask;
import com.gq.jsph.mobile.manager.support.Stub;
import com.gq.jsph.mobile.manager.ui.widget.SwitchView;
import com.gq.jsph.stub.HospitalServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * This field is kept so a test can take the server offline.
     */
    private HospitalServer server;

    @Before
    public void setUp() throws Exception {
        server = Stub.server();
    }

    private static NotifyDocumentListActivity openList() {
        return Robolectric.buildActivity(NotifyDocumentListActivity.class).setup().get();
    }

    private static ListView rows(NotifyDocumentListActivity list) {
        // Counts and positions come from the inner list inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) list.findViewById(R.id.documentlist)).getRefreshableView();
    }

    /** What the list's pull-up gesture ends in: its refresh listener is told. */
    @SuppressWarnings("unchecked")
    private static void pullUp(NotifyDocumentListActivity list) throws Exception {
        PullToRefreshListView ptr = list.findViewById(R.id.documentlist);
        // The listener only means loading more when the list is in pull-from-end mode, so the mode
        // is checked first.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());
        // The listener field is private in the library and is read by reflection, so this helper
        // is tied to that field name.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(ptr)).onRefresh(ptr);
    }

    private static boolean loading() {
        // getLatestDialog is null when no dialog was shown; any showing dialog counts as loading.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void listPagesOnPullUpUntilAnEmptyPage() throws Exception {
        // The user's permission string is "0|1|2".
        Stub.loggedIn(RuntimeEnvironment.getApplication(), "doctor1", "张医生", "0|1|2");
        NotifyDocumentListActivity list = openList();
        Stub.waitFor(() -> !loading());
        // The first page holds five notices, a second pull adds one more, and the third pull gets
        // an empty page and a toast.
        assertEquals(5, count(rows(list)));

        pullUp(list);
        Stub.waitFor(() -> count(rows(list)) == 6);

        pullUp(list);
        Stub.waitFor(() -> "当前没有通知公告".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noSavedUserOrNoServerClosesTheDialogWithAMessage() throws Exception {
        openList();
        // With no saved user, the toast appears during setup and no dialog stays open, so nothing
        // is waited for.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.get_user_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());

        Stub.loggedIn(RuntimeEnvironment.getApplication(), "doctor1", "张医生", "0|1|2");
        // With a user but no server, the dialog still closes, this time with the network failure
        // message.
        server.setOffline(true);
        openList();
        Stub.waitFor(() -> !loading());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_connect_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsTheNoticeAndLeadsToItsAttachments() throws Exception {
        Stub.loggedIn(RuntimeEnvironment.getApplication(), "doctor1", "张医生", "0|1|2");
        NotifyDocumentListActivity list = openList();
        Stub.waitFor(() -> !loading());
        ListView rows = rows(list);
        // The first data row comes after the header views.
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first);
        Intent open = shadowOf(list).getNextStartedActivity();

        ArticleDetail detail = Robolectric.buildActivity(ArticleDetail.class, open).setup().get();
        assertEquals("关于七月排班的通知", text(detail, R.id.article_title));
        assertEquals("发布者：王主任", text(detail, R.id.author));
        assertEquals("2014年06月30日", text(detail, R.id.publishdate));
        // The notice body sits in the SwitchView's left view, in a WebView loaded through
        // loadDataWithBaseURL, which the shadow records.
        View page = ((SwitchView) detail.findViewById(R.id.switchview)).getLeftView();
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview))
                .getLastLoadDataWithBaseURL().data.contains("七月排班表已发布"));
        detail.findViewById(R.id.download_attachment).performClick();
        Intent attachments = shadowOf(detail).getNextStartedActivity();
        assertEquals(DownloadListActivity.class.getName(), attachments.getComponent().getClassName());
        // The attachment screen receives the same BordInfo under the extra key "ArticalDetail",
        // which the screen reads.
        assertEquals("排班表.txt", ((BordInfo) attachments.getSerializableExtra("ArticalDetail")).getmAttfile());
    }

    private static TextView button(DownloadListActivity screen) {
        ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.attachment_list)).getRefreshableView();
        // Each call builds a fresh row view from the adapter. Callers waiting for a label change
        // call this again rather than keep an old view.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        return row.findViewById(R.id.operateBtn);
    }

    /** The attachments screen of a notice with one attachment, as the notice detail opens it. */
    private static Intent attachments(String file) {
        Stub.loggedIn(RuntimeEnvironment.getApplication(), "doctor1", "张医生", "0|1|2");
        BordInfo notice = new BordInfo();
        notice.setmTitle("关于七月排班的通知");
        notice.setmCdate("2014/06/30");
        notice.setmAttfile(file);
        // The attachment URL is the file name under "oafile/", as the stub server serves it.
        notice.setmAttUrl("oafile/" + file);
        return new Intent(RuntimeEnvironment.getApplication(), DownloadListActivity.class)
                .putExtra("ArticalDetail", notice);
    }

    @Test
    public void attachmentDownloadsThenOpensAndIsFoundAgain() throws Exception {
        Intent intent = attachments("排班表.txt");
        DownloadListActivity screen = Robolectric.buildActivity(DownloadListActivity.class, intent).setup().get();
        TextView button = button(screen);
        assertEquals(screen.getString(R.string.download), button.getText().toString());

        button.performClick();
        Stub.waitFor(() -> button(screen).getText().toString().equals(screen.getString(R.string.open)));
        button(screen).performClick();
        // The file is opened through the application context, so the view intent is recorded on
        // the application and not on the screen.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's data path is the downloaded file itself.
        File file = new File(view.getData().getPath());
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("一线：张医生"));

        DownloadListActivity again = Robolectric.buildActivity(DownloadListActivity.class, intent).setup().get();
        // A new screen finds the file already downloaded and offers open right away.
        assertEquals(screen.getString(R.string.open), button(again).getText().toString());
    }

    private static File download(String name) throws Exception {
        DownloadListActivity screen = Robolectric.buildActivity(DownloadListActivity.class, attachments(name)).setup().get();
        button(screen).performClick();
        Stub.waitFor(() -> button(screen).getText().toString().equals(screen.getString(R.string.open)));
        button(screen).performClick();
        // This returns the file that the open button's view intent points at.
        return new File(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void attachmentNamedWithASpaceDownloadsAndEachFinishedNotificationOpensItsOwnFile() throws Exception {
        File first = download("排班表.txt");
        // The second name contains a space.
        File second = download("值班 表.txt");
        assertTrue(new String(Files.readAllBytes(second.toPath()), "UTF-8").contains("夜班：王医生"));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> opened = new HashSet<String>();
        // Each finished notification's contentIntent saves a chooser, and the chooser wraps the
        // view intent in EXTRA_INTENT.
        for (Notification done : shadowOf(notifications).getAllNotifications()) {
            Intent chooser = shadowOf(done.contentIntent).getSavedIntent();
            opened.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getPath());
        }
        // The set of opened paths must be exactly the two files. If both notifications pointed at
        // one file, the set would hold a single path and the check would fail.
        assertEquals(new HashSet<String>(Arrays.asList(first.getPath(), second.getPath())), opened);
    }

    /** Hands a download of the named file on the server to the download manager. */
    private static DownloadInfo submit(ServerSocket server, String name) {
        DownloadInfo info = new DownloadInfo();
        info.mName = name;
        // The URL points at the given local socket's port, so the download connects there.
        info.mDownloadUrl = "http://127.0.0.1:" + server.getLocalPort() + "/" + name;
        info.setmFileName(name);
        DownloadTaskManager.getDownloadManager().submitDownloadTask(new DownloadTask(info));
        return info;
    }

    @Test
    public void aDownloadWaitingForAFreeSlotIsCancelledAndNeverStarts() throws Exception {
        // a server that takes connections and never answers: five downloads hang on it
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The accept thread adds sockets while the test thread reads and iterates them, so the
        // list is copy-on-write.
        List<Socket> held = new CopyOnWriteArrayList<Socket>();
        new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (IOException closed) {
            }
        }).start();
        DownloadInfoManager manager = DownloadInfoManager.getDownloadInfoManager();
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        for (int i = 0; i < 6; i++) {
            infos.add(submit(silent, "slow" + i + ".txt"));
        }
        // Six downloads are submitted, but only five connect: five run and the sixth waits for a
        // slot.
        Stub.waitFor(() -> held.size() == 5);
        manager.cancelTask(infos.get(5));
        // Cancelling the waiting task marks it cancelled immediately.
        assertEquals(DownloadStatus.APP_STATE_DOWNLOAD_CANCELLED, manager.getTaskStatus(infos.get(5)).getAppStatus());
        // the five slots are still taken: a new download waits too
        DownloadInfo next = submit(silent, "slow6.txt");
        long settle = System.currentTimeMillis() + 500;
        // After a 500 ms pause there are still only five connections, so the new task did not
        // start.
        Stub.waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(5, held.size());

        // the hanging five fail and free their slots; the cancelled one is not started
        silent.close();
        for (Socket socket : held) {
            socket.close();
        }
        // Cancelling next as well keeps it from taking a freed slot.
        manager.cancelTask(next);
        Stub.waitFor(() -> {
            for (DownloadInfo info : infos.subList(0, 5)) {
                if (manager.getTaskStatus(info).getAppStatus() != DownloadStatus.APP_STATE_DOWNLOAD_FAIL) {
                    return false;
                }
            }
            return true;
        });
        // The first cancelled task is still cancelled after the slots free up.
        assertEquals(DownloadStatus.APP_STATE_DOWNLOAD_CANCELLED, manager.getTaskStatus(infos.get(5)).getAppStatus());
    }

    @Test
    public void failedDownloadIsOfferedForDownloadAgain() throws Exception {
        // the server has no such file: 404
        Intent intent = attachments("缺失.txt");
        DownloadListActivity screen = Robolectric.buildActivity(DownloadListActivity.class, intent).setup().get();
        button(screen).performClick();
        // The download fails, so the button offers a retry.
        Stub.waitFor(() -> button(screen).getText().toString().equals(screen.getString(R.string.retry_download)));

        DownloadListActivity again = Robolectric.buildActivity(DownloadListActivity.class, intent).setup().get();
        // A new screen offers a plain download again, so the failed file is not treated as
        // downloaded.
        assertEquals(screen.getString(R.string.download), button(again).getText().toString());
    }
}
