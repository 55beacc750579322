/*
 * Shows an organization contact directory as three tabs in a ViewFlipper, each filled by
 * ContactServiceFacade2.loadDepartContacts with a fixed parent id "1", "2" or "3". A tab loads
 * when it is first built (tab 1) or when it is shown while its adapter is empty, and each load
 * stamps a fresh UUID so only the newest request may touch the UI. Confirming the sync dialog
 * fetches the server's modify time, and only when it is newer than the stored update time does the
 * activity bind ContactSynchronousService and send it a sync message. The service answers through
 * a reply Messenger into handleMessage, where success saves the time, empties all three lists and
 * reloads the visible one.
 */
package com.gq.jsph.mobile.manager.ui.contact;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gq.jsph.mobile.manager.BaseActivity;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.contact.ContactModifyTimeInfo;
import com.gq.jsph.mobile.manager.bean.contact.OrgContactInfo;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.component.net.action.contact.GetContactUpdateTimeAction;
import com.gq.jsph.mobile.manager.service.ContactServiceFacade2;
import com.gq.jsph.mobile.manager.service.ContactSynchronousService;
import com.gq.jsph.mobile.manager.ui.contact.adapter.OrgListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 描述：组织机构 入口
 */
public class OrgContactMainActivity extends BaseActivity implements Handler.Callback {

    /**
     * Each id is sent as the "pid" request parameter and also selects which adapter receives the
     * result; id n belongs to flipper child n-1 and header n.
     */
    private static final String ORG_CONTACT_SUB_1_ID = "1";
    private static final String ORG_CONTACT_SUB_2_ID = "2";
    private static final String ORG_CONTACT_SUB_3_ID = "3";

    private TextView mTitle;
    private ListView mOrgContactList1;
    private ListView mOrgContactList2;
    private ListView mOrgContactList3;
    private Button mBackButton;
    private ViewFlipper mListSwitcher;
    private View mSub1Header;
    private View mSub2Header;
    private View mSub3Header;
    private View mSyncView;
    private AlertDialog mSyncDialog;

    /**
     * Adapters exist from construction, but their lists are only set in initData; later loads
     * clear and refill getList() in place instead of replacing it.
     */
    private OrgListAdapter mContactAdapter1 = new OrgListAdapter(this);
    private OrgListAdapter mContactAdapter2 = new OrgListAdapter(this);
    private OrgListAdapter mContactAdapter3 = new OrgListAdapter(this);
    private Handler mHandler;
    private ServiceConnection mConnection;
    private Messenger mMessenger;
    /**
     * True from onServiceConnected until onServiceDisconnected; while true, ensureServiceStarted
     * reuses mMessenger instead of binding again.
     */
    private boolean mServiceConnected;
    private Messenger mReplyMessenger;
    private HttpDataUiListener mGetModifyTime;
    /**
     * Sentinel held before any load; every loadContactListData overwrites it with a UUID, so a
     * callback from an older load finds a mismatch and is dropped whole, progress dismissal
     * included.
     */
    private static final String THREAD_SEARCH_INVALID_TRANSACTION = "invalid_search_transaction";
    private String mThreadSearchContactTransaction = THREAD_SEARCH_INVALID_TRANSACTION;
    /**
     * Server modify time from the last successful update-time request; it is written as the stored
     * update time only when a sync reply reports success.
     */
    long mModifyTime = 0;

    @Override
    protected void initView() {
        // The activity is the Handler's callback, so every message on mHandler, including service
        // replies wrapped by mReplyMessenger, ends in handleMessage on the main thread.
        mHandler = new Handler(this);
        mReplyMessenger = new Messenger(mHandler);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getString(R.string.department_content_title));

        // The title's right button becomes the sync trigger and, like the back button and the
        // headers, is routed by id through mClickListener.
        mSyncView = findViewById(R.id.title_right_btn);
        mSyncView.setVisibility(View.VISIBLE);
        mSyncView.setBackgroundResource(R.drawable.contact_sync);
        mSyncView.setOnClickListener(mClickListener);

        mOrgContactList1 = (ListView) findViewById(R.id.org_contact_list_1);
        mOrgContactList2 = (ListView) findViewById(R.id.org_contact_list_2);
        mOrgContactList3 = (ListView) findViewById(R.id.org_contact_list_3);
        mBackButton = (Button) findViewById(R.id.back);
        mBackButton.setOnClickListener(mClickListener);

        mListSwitcher = (ViewFlipper) findViewById(R.id.listswitcher);


        // The three headers act as tab buttons; showList1..3 recolor them to mark the focused one.
        mSub1Header = findViewById(R.id.org_contact_main_sub1);
        mSub2Header = findViewById(R.id.org_contact_main_sub2);
        mSub3Header = findViewById(R.id.org_contact_main_sub3);
        mSub1Header.setOnClickListener(mClickListener);
        mSub2Header.setOnClickListener(mClickListener);
        mSub3Header.setOnClickListener(mClickListener);
    }

    /**
     * The dialog is built once and reused; its yes and cancel buttons share mClickListener, which
     * dismisses it by id.
     */
    protected void showSyncDialog() {
        if (mSyncDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mSyncDialog = builder.create();
            final LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(
                    R.layout.dialog_contact_sync, null, false);
            view.findViewById(R.id.contact_sync_yes).setOnClickListener(mClickListener);
            view.findViewById(R.id.contact_sync_cancel).setOnClickListener(mClickListener);
            mSyncDialog.setView(view, 0, 0, 0, 0);
        }
        mSyncDialog.show();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_org_contact_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mConnection is null if no sync ever bound the service or after a disconnect, so unbind
        // is only attempted for a live connection.
        if (mConnection != null) {
            unbindService(mConnection);
        }
        // Drops sync replies still queued for the handler so handleMessage does not touch adapters
        // or toasts after destruction.
        mHandler.removeMessages(ContactSynchronousService.CODE_SYNCHRONOUS_ORG_CONTACT_SUCCESS);
        mHandler.removeMessages(ContactSynchronousService.CODE_SYNCHRONOUS_ORG_CONTACT_IN_PROGRESS);
        mHandler.removeMessages(ContactSynchronousService.CODE_SYNCHRONOUS_ORG_CONTACT_FAILURE);
        if (mGetModifyTime != null) {
            mGetModifyTime.unregisterCallback();
        }
    }

    @Override
    protected void initData() {
        // Empty lists make getList() non-null for the in-place clear and addAll done by
        // loadContactListData and handleMessage.
        mContactAdapter1.setList(new ArrayList<OrgContactInfo>());
        mContactAdapter2.setList(new ArrayList<OrgContactInfo>());
        mContactAdapter3.setList(new ArrayList<OrgContactInfo>());
        // initData relies on the ListViews found in initView.
        mOrgContactList1.setAdapter(mContactAdapter1);
        mOrgContactList2.setAdapter(mContactAdapter2);
        mOrgContactList3.setAdapter(mContactAdapter3);

        mOrgContactList1.setOnItemClickListener(mItemClickListener);
        mOrgContactList2.setOnItemClickListener(mItemClickListener);
        mOrgContactList3.setOnItemClickListener(mItemClickListener);

        // Only the first tab is loaded here; the other two are loaded by showList2 and showList3
        // when first shown.
        refreshList1();
    }

    @Override
    protected void initProcess() {

    }


    /**
     * Runs once mMessenger is usable, either at once or after the bind completes.
     */
    private interface ContactServiceCallback {
        void onServiceConnected();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.org_contact_main_sub1:
                    showList1();
                    break;
                case R.id.org_contact_main_sub2:
                    showList2();
                    break;
                case R.id.org_contact_main_sub3:
                    showList3();
                    break;
                case R.id.title_right_btn:
                    showSyncDialog();
                    break;
                case R.id.contact_sync_yes:
                    // mSyncDialog is non-null here since these buttons exist only inside it; it
                    // closes before the update-time request starts.
                    mSyncDialog.dismiss();
                    getOrgContactModifyTime();
                    break;
                case R.id.contact_sync_cancel:
                    mSyncDialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OrgContactInfo orgContactInfo = (OrgContactInfo) parent.getItemAtPosition(position);
            // Only entries flagged "N" (any case) open a sub-list; leaf entries do nothing, and a
            // null flag compares false without throwing.
            if("N".equalsIgnoreCase(orgContactInfo.getMIsLeaf())){
                OrgContactListActivity.launch(OrgContactMainActivity.this, orgContactInfo);
            }
        }
    };

    private void showList1() {
        // Tapping the tab already shown does nothing; a shown tab reloads only when its adapter is
        // empty, e.g. after an empty or failed load or after a sync cleared it.
        if (mListSwitcher.getDisplayedChild() != 0) {

            mSub1Header.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_focus));
            mSub2Header.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
            mSub3Header.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));

            mListSwitcher.setDisplayedChild(0);
            if (mContactAdapter1.getCount() == 0) {
                refreshList1();
            }
        }
    }

    /**
     * Same as showList1 for child 1 and id "2"; the flip happens before the recoloring, which does
     * not change the outcome.
     */
    private void showList2() {
        if (mListSwitcher.getDisplayedChild() != 1) {
            mListSwitcher.setDisplayedChild(1);

            mSub1Header.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
            mSub2Header.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_focus));
            mSub3Header.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
            if (mContactAdapter2.getCount() == 0) {
                refreshList2();
            }
        }
    }

    /**
     * Same as showList1 for child 2 and id "3".
     */
    private void showList3() {
        if (mListSwitcher.getDisplayedChild() != 2) {
            mListSwitcher.setDisplayedChild(2);

            mSub1Header.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
            mSub2Header.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_normal));
            mSub3Header.setBackgroundColor(getResources().getColor(R.color.org_contact_main_header_focus));

            if (mContactAdapter3.getCount() == 0) {
                refreshList3();
            }
        }
    }

    private void refreshList1() {
        loadContactListData(ORG_CONTACT_SUB_1_ID);
    }

    private void refreshList2() {
        loadContactListData(ORG_CONTACT_SUB_2_ID);
    }

    private void refreshList3() {
        loadContactListData(ORG_CONTACT_SUB_3_ID);
    }

    /**
     * Shows a progress dialog, requests departments under pid, and routes the result to the
     * adapter chosen by pid; overlapping loads are resolved by the transaction id.
     */
    private void loadContactListData(String pid) {
        showProgressDialog(getString(R.string.loading));

        Map<String, String> paramMap = new HashMap<String, String>() {
            {
                put("pid", pid);
            }
        };

        final String pidFinal = pid;

        // Overwriting the id invalidates any load still running; e.g. load A for tab 1, then load
        // B for tab 2: A's result is ignored, tab 1 stays empty and reloads when shown again.
        mThreadSearchContactTransaction = UUID.randomUUID().toString();
        final String transactionId = mThreadSearchContactTransaction;
        ContactServiceFacade2.loadDepartContacts(this, paramMap, new ContactServiceFacade2.DepartContactCallback() {
            @Override
            public void onDepartContactsLoaded(int currentPage, int totalRecords, int totalPages, List<OrgContactInfo> contacts) {
                if (transactionId.equals(mThreadSearchContactTransaction)) {
                    dismissProgressDialog();
                    // A null or empty result leaves the old list content in place, so an empty tab
                    // remains empty and is retried on its next show.
                    if (contacts != null && !contacts.isEmpty()) {
                        // A pid matching none of the three ids updates no adapter.
                        if(ORG_CONTACT_SUB_1_ID.equals(pidFinal)){
                            mContactAdapter1.getList().clear();
                            mContactAdapter1.getList().addAll(contacts);
                            mContactAdapter1.notifyDataSetChanged();
                        }else if(ORG_CONTACT_SUB_2_ID.equals(pidFinal)){
                            mContactAdapter2.getList().clear();
                            mContactAdapter2.getList().addAll(contacts);
                            mContactAdapter2.notifyDataSetChanged();
                        }else if(ORG_CONTACT_SUB_3_ID.equals(pidFinal)){
                            mContactAdapter3.getList().clear();
                            mContactAdapter3.getList().addAll(contacts);
                            mContactAdapter3.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(int error, String note) {
                if (transactionId.equals(mThreadSearchContactTransaction)) {
                    dismissProgressDialog();
                    // The progress dialog is dismissed on every current error; a toast only
                    // appears when the note has text.
                    if (!TextUtils.isEmpty(note)) {
                        Toast.makeText(OrgContactMainActivity.this, note, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * If already connected the callback runs synchronously; otherwise it binds with
     * BIND_AUTO_CREATE and the callback runs from onServiceConnected.
     */
    private void ensureServiceStarted(final ContactServiceCallback callback) {
        if (mServiceConnected) {
            callback.onServiceConnected();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ContactSynchronousService.class);
            mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder localService) {
                    // Messenger over the service binder, used by doSyncDepartContact to send the
                    // sync request.
                    mMessenger = new Messenger(localService);
                    mServiceConnected = true;
                    callback.onServiceConnected();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Clearing both fields makes the next sync bind again and makes onDestroy skip
                    // unbinding.
                    mServiceConnected = false;
                    mConnection = null;
                }
            };
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void getOrgContactModifyTime(){
        mGetModifyTime = new HttpDataUiListener(new HttpDataUiListener.Callback() {
            @Override
            public void onSucceed(Object dataObj) {
                // Results of any other type, null included, are ignored without a toast.
                if(dataObj != null && dataObj instanceof ContactModifyTimeInfo){
                    ContactModifyTimeInfo dataInfo = (ContactModifyTimeInfo) dataObj;
                    // A modify time that is not a decimal long makes Long.parseLong throw
                    // NumberFormatException inside this callback.
                    mModifyTime = Long.parseLong(dataInfo.getmModifyTime());
                    // Sync only when the server time is strictly newer; e.g. server 1700 against
                    // stored 1500 syncs, while 1500 against 1500 shows the no-need toast.
                    if(mModifyTime > ContactServiceFacade2.getUpdateTime(ContactServiceFacade2.ORG_CONTACT_UPDATE_KEY)){
                        doSyncDepartContact();
                    }else{
                        Toast.makeText(OrgContactMainActivity.this, R.string.sync_contact_no_need, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onParseFailed() {
                Toast.makeText(OrgContactMainActivity.this, R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectFailed() {
                Toast.makeText(OrgContactMainActivity.this, R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
            }
        });
        // The action is handed mGetModifyTime, and its outcome returns through the three callbacks
        // above.
        new GetContactUpdateTimeAction(mGetModifyTime, false, this);
    }

    private void doSyncDepartContact() {
        ensureServiceStarted(new ContactServiceCallback() {
            @Override
            public void onServiceConnected() {
                // replyTo carries mReplyMessenger so the service's answer lands on mHandler and is
                // handled in handleMessage.
                Message msg = Message.obtain(mHandler);
                msg.what = ContactSynchronousService.MSG_SYNCHRONOUS_ORG_CONTACT;
                msg.replyTo = mReplyMessenger;
                try {
                    mMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message message) {
        // Unknown codes return false so the Handler can handle them itself.
        boolean handled = true;
        switch (message.what) {
            case ContactSynchronousService.CODE_SYNCHRONOUS_ORG_CONTACT_SUCCESS: {
                //保存升级时间
                ContactServiceFacade2.setUpdateTime(ContactServiceFacade2.ORG_CONTACT_UPDATE_KEY, mModifyTime);
                // All three lists are emptied so the hidden tabs, having count 0, reload the
                // synced data the next time they are shown.
                mContactAdapter1.getList().clear();
                mContactAdapter2.getList().clear();
                mContactAdapter3.getList().clear();
                mContactAdapter1.notifyDataSetChanged();
                mContactAdapter2.notifyDataSetChanged();
                mContactAdapter3.notifyDataSetChanged();
                Toast.makeText(this, getString(R.string.sync_org_contact_success), Toast.LENGTH_SHORT).show();
                // Only the tab on screen reloads now; the others wait for their showList call.
                switch (this.mListSwitcher.getDisplayedChild()){
                    case 0:
                        this.refreshList1();
                        break;
                    case 1:
                        this.refreshList2();
                        break;
                    case 2:
                        this.refreshList3();
                        break;
                }
                break;
            }
            case ContactSynchronousService.CODE_SYNCHRONOUS_ORG_CONTACT_IN_PROGRESS: {
                Toast.makeText(this, getString(R.string.sync_org_contact_inprogress), Toast.LENGTH_SHORT).show();
                break;
            }
            case ContactSynchronousService.CODE_SYNCHRONOUS_ORG_CONTACT_FAILURE: {
                Toast.makeText(this, getString(R.string.sync_org_contact_failure), Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session start, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
