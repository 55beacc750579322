/*
 * Drives the contact screens against the stub hospital server. Every test first replays the app's
 * start: the splash starts the contact service, which merges the bundled database and then stops
 * itself. The tests then open the staff and department lists, search them, open the detail and
 * dial intents, and run syncs. start() must run before any screen that binds the service, because
 * it is what registers the service's binder. staff() returns only once rows are loaded, so later
 * counts see real data. The paged-sync tests call the facade directly on a worker thread.
 */
package com.gq.jsph.mobile.manager.ui.contact;

import static com.gq.jsph.mobile.manager.support.Screens.count;
import static com.gq.jsph.mobile.manager.support.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.WelcomeActivity;
import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;
import com.gq.jsph.mobile.manager.component.net.HttpErrorHandler;
import com.gq.jsph.mobile.manager.service.ContactServiceFacade2;
import com.gq.jsph.mobile.manager.service.ContactSynchronousService;
import com.gq.jsph.mobile.manager.support.Stub;
import com.gq.jsph.stub.HospitalServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Starts the app's splash, runs the service it starts (the bundled database merge) until the
     * service stops itself, and lets screens bind to the service as Android would.
     */
    @Before
    public void setUp() throws Exception {
        // The stub server is set up before the splash or any screen starts.
        Stub.server();
        start();
    }

    private static void start() throws Exception {
        // only the splash's own start request (screens bind to the service too)
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // getNextStartedService pops the oldest recorded start; the clear above makes sure this is
        // the splash's merge request and not one left over from an earlier call to start().
        Intent merge = shadowOf(welcome).getNextStartedService();
        assertEquals(ContactSynchronousService.ACTION_MERGE_DBFILE, merge.getAction());
        ServiceController<ContactSynchronousService> service = Robolectric.buildService(ContactSynchronousService.class, merge).create();
        // The service has to stop itself before any screen reads contacts, so the merge must be
        // finished before the test continues.
        service.startCommand(0, 1);
        Stub.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Robolectric does not bind services on its own. Registering the binder from onBind makes
        // every later bindService by a screen reach this same service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ContactSynchronousService.class),
                service.get().onBind(new Intent()));
    }

    /**
     * Counts and positions come from the inner list inside the pull-to-refresh wrapper, and that
     * list may carry header views before the data rows.
     */
    private static ListView rows(ContactListActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.contact_info_list)).getRefreshableView();
    }

    /**
     * The first load is asynchronous, so this returns only once at least one row shows.
     */
    private static ContactListActivity staff() throws Exception {
        ContactListActivity screen = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        Stub.waitFor(() -> count(rows(screen)) > 0);
        return screen;
    }

    @Test
    public void staffListSearchesByNameOrInitials() throws Exception {
        ContactListActivity screen = staff();
        // The merged bundled database gives three staff rows.
        assertEquals(3, count(rows(screen)));
        EditText query = screen.findViewById(R.id.query_condition);
        query.setText("Z");
        Stub.waitFor(() -> count(rows(screen)) == 1);
        // The first data row sits after the header views, so its position is the header count.
        assertEquals("张三", ((EmpContactInfo) rows(screen).getItemAtPosition(rows(screen).getHeaderViewsCount())).getMEmpName());
        query.setText("王");
        // The previous filter already left one row, so a check on the count alone could pass
        // before this filter applies; the name check pins the new result.
        Stub.waitFor(() -> count(rows(screen)) == 1
                && ((EmpContactInfo) rows(screen).getItemAtPosition(rows(screen).getHeaderViewsCount())).getMEmpName().equals("王五"));
        query.setText("");
        Stub.waitFor(() -> count(rows(screen)) == 3);
    }

    @Test
    public void detailDialsANumberAndMarksAnEmptyOne() throws Exception {
        ContactListActivity screen = staff();
        ListView rows = rows(screen);
        // The second data row is at header count plus one.
        int second = rows.getHeaderViewsCount() + 1;
        rows.performItemClick(rows.getAdapter().getView(second, null, rows), second, second);
        // The list only records the detail intent, so that intent is handed to buildActivity to
        // open the detail.
        Intent open = shadowOf(screen).getNextStartedActivity();
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
        assertEquals("李四", text(detail, R.id.name_content));
        assertEquals("骨科", text(detail, R.id.depart_content));
        assertEquals("13900000002", text(detail, R.id.mobile_2_content));

        // This dials the first mobile number, which differs from the second one shown above.
        detail.findViewById(R.id.mobile_1_dial).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        // no short number: not callable
        assertFalse(detail.findViewById(R.id.short_1_dial).isClickable());
    }

    @Test
    public void departmentTabsOpenLowerLevelsWhichFilterByName() throws Exception {
        OrgContactMainActivity main = Robolectric.buildActivity(OrgContactMainActivity.class).setup().get();
        ListView top = main.findViewById(R.id.org_contact_list_1);
        Stub.waitFor(() -> top.getAdapter().getCount() == 2);
        // The third tab loads its own list, which then has one entry.
        main.findViewById(R.id.org_contact_main_sub3).performClick();
        ListView admin = main.findViewById(R.id.org_contact_list_3);
        Stub.waitFor(() -> admin.getAdapter().getCount() == 1);

        // Row 0 of the top level is built straight from the adapter.
        View internal = top.getAdapter().getView(0, null, top);
        // a department with phones carries its arrow on each phone line
        ((android.view.ViewGroup) internal.findViewById(R.id.org_list_item_phones)).getChildAt(0)
                .findViewById(R.id.org_list_item_sub).performClick();
        Intent deeper = shadowOf(main).getNextStartedActivity();
        // The lower-level screen receives the department's id as "pid".
        assertEquals("11", deeper.getStringExtra("pid"));
        OrgContactListActivity list = Robolectric.buildActivity(OrgContactListActivity.class, deeper).setup().get();
        ListView rows = list.findViewById(R.id.org_contact_info_list);
        Stub.waitFor(() -> rows.getAdapter().getCount() == 2);
        View heart = null;
        // The row is found by name rather than by position; if no row matches, heart stays null
        // and the test fails at the next line.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (text(row, R.id.org_list_item_name).equals("心内科")) {
                heart = row;
            }
        }
        android.view.ViewGroup phones = heart.findViewById(R.id.org_list_item_phones);
        assertEquals(2, phones.getChildCount());
        // Tapping the second phone line's number starts an intent whose data is the tel: URI; only
        // the data is checked.
        phones.getChildAt(1).findViewById(R.id.phone_num).performClick();
        assertEquals("tel:0571-8000112", shadowOf(list).getNextStartedActivity().getDataString());

        ((EditText) list.findViewById(R.id.query_condition)).setText("呼吸");
        Stub.waitFor(() -> rows.getAdapter().getCount() == 1);
        ((EditText) list.findViewById(R.id.query_condition)).setText("骨科");
        Stub.waitFor(() -> rows.getAdapter().getCount() == 0);
    }

    /**
     * The title's right button opens a confirmation dialog, and tapping yes starts the sync. This
     * relies on that dialog being the latest AlertDialog.
     */
    private static void confirmSync(android.app.Activity screen) {
        screen.findViewById(R.id.title_right_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.contact_sync_yes).performClick();
    }

    @Test
    public void staffSyncStoresTheServersListKeptAtTheNextStart() throws Exception {
        ContactListActivity screen = staff();
        confirmSync(screen);
        Stub.waitFor(() -> screen.getString(R.string.sync_all_contact_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server's list has five staff, against three in the bundled database.
        Stub.waitFor(() -> count(rows(screen)) == 5);
        // the bundled database is merged at the first start only
        start();
        // After the splash is replayed, the synced five rows are still there.
        ContactListActivity next = staff();
        assertEquals(5, count(rows(next)));
    }

    @Test
    public void departmentSyncRunsOnlyWhenTheServerIsNewer() throws Exception {
        OrgContactMainActivity main = Robolectric.buildActivity(OrgContactMainActivity.class).setup().get();
        ListView admin = main.findViewById(R.id.org_contact_list_3);
        // The first sync is newer than the local data, so it reports success.
        confirmSync(main);
        Stub.waitFor(() -> main.getString(R.string.sync_org_contact_success).equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the third tab reloads its list, which grows from one entry to two.
        main.findViewById(R.id.org_contact_main_sub3).performClick();
        Stub.waitFor(() -> admin.getAdapter().getCount() == 2);

        // A second sync against the same server shows the no-need message.
        confirmSync(main);
        Stub.waitFor(() -> main.getString(R.string.sync_contact_no_need).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pagedSyncFetchesEveryPage() throws Exception {
        // as the service does, off the main thread, here with 2 rows a page: 3 pages
        HttpErrorHandler.ErrorContext result = new HttpErrorHandler.ErrorContext();
        // The last argument is the page size; five server rows at two a page give pages of 2, 2
        // and 1.
        Thread sync = new Thread(() -> ContactServiceFacade2.syncRemoteContacts(RuntimeEnvironment.getApplication(), result, 2));
        sync.start();
        // Once isAlive returns false, everything the thread wrote happens-before this point, so
        // mIsSuccess is read safely.
        Stub.waitFor(() -> !sync.isAlive());
        assertTrue(result.mIsSuccess);
        ContactListActivity screen = staff();
        Stub.waitFor(() -> count(rows(screen)) == 5);
    }

    @Test
    public void pagedSyncGivesUpOnALaterPageThatKeepsFailing() throws Exception {
        HospitalServer server = Stub.server();
        // The request count before the sync lets the loop below see the first page request arrive.
        int before = server.requests();
        HttpErrorHandler.ErrorContext result = new HttpErrorHandler.ErrorContext();
        Thread sync = new Thread(() -> ContactServiceFacade2.syncRemoteContacts(RuntimeEnvironment.getApplication(), result, 2));
        sync.start();
        // the server takes page 1 up, then is down before page 2 is asked for
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (server.requests() == before && System.currentTimeMillis() < end) {
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        // Taking the server offline after the first request makes the later page requests fail, so
        // the sync ends unsuccessfully.
        server.setOffline(true);
        Stub.waitFor(() -> !sync.isAlive());
        assertFalse(result.mIsSuccess);
    }
}
