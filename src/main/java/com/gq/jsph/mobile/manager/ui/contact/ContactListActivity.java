/*
 * Shows the employee contact list page by page with a search box, and runs a full contact sync
 * through a bound service. Each load call tags itself with a fresh random id, and its callback
 * changes the list only while that id is still the current one, so a newer search or page request
 * turns older replies into no-ops. Pulling up from the end of the list fetches the next page, and
 * typing restarts at page 1. The sync path runs from the title button to a confirm dialog, then a
 * modify-time HTTP check, then a bind to ContactSynchronousService, then a message to that service
 * whose replies arrive in handleMessage on mHandler.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.BaseActivity;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.contact.ContactModifyTimeInfo;
import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.component.net.action.contact.GetContactUpdateTimeAction;
import com.gq.jsph.mobile.manager.service.ContactServiceFacade2;
import com.gq.jsph.mobile.manager.service.ContactSynchronousService;
import com.gq.jsph.mobile.manager.ui.contact.adapter.ContactListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContactListActivity extends BaseActivity implements Handler.Callback {

	private PullToRefreshListView mContactListView;
	private EditText mQueryText;
	private Button mBackButton;
	/**
	 * Next page to request, counted from 1. A new search or initData resets it to 1, and after
	 * each non-empty result it becomes one past the page that came back.
	 */
	private int mContactCurrentPage = 1;
	private String mConSearchUserKey = "";
	private Handler mHandler;
	private TextWatcher mWatcher;
	private ContactListAdapter mContactAdapter = new ContactListAdapter(this);
	/**
	 * Page size sent with every load call.
	 */
	private final static int CONTACT_SEARCH_PAGE_ROWS = 200;
	private final static String THREAD_SEARCH_INVALID_TRANSACTION = "invalid_search_transaction";
	/**
	 * Id of the latest load; callbacks compare their captured id to this before touching the list.
	 */
	private String mThreadSearchContactTransaction = THREAD_SEARCH_INVALID_TRANSACTION;
	private TextView mTitle;
	private HttpDataUiListener mGetModifyTime;
	private Messenger mMessenger;
	/**
	 * Set when the bind completes and cleared on disconnect; ensureServiceStarted uses it to skip
	 * binding again.
	 */
	private boolean mServiceConnected;
	private ServiceConnection mConnection;
	private AlertDialog mSyncDialog;
	private Messenger mReplyMessenger;
	private View mSyncView;
	
	/**
	 * Ends the pull-to-refresh indicator after a 1.5 second delay rather than at once; onDestroy
	 * removes the pending task.
	 */
	private void loadContactComplete(){
		mHandler.postDelayed(mRefreshCompleteTask4Contact, 1500);
	}

	private Runnable mRefreshCompleteTask4Contact = new Runnable() {
		@Override
		public void run() {
			mContactListView.onRefreshComplete();
		}
	};

	/**
	 * Serves the back button, the sync title button and both buttons of the sync dialog, told
	 * apart by view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.title_right_btn:
				showSyncDialog();
				break;
			// Confirming starts the modify-time check, which leads on to the service sync when it
			// succeeds.
			case R.id.contact_sync_yes:
				mSyncDialog.dismiss();
				getEmpContactModifyTime();
				break;
			case R.id.contact_sync_cancel:
				mSyncDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mConItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			EmpContactInfo item = (EmpContactInfo)parent.getItemAtPosition(position);
			ContactDetailActivity.launch(ContactListActivity.this, item);
		}
	};

	@Override
	protected void initView() {
		// The same handler receives the service replies, because mReplyMessenger wraps it and is
		// sent as replyTo.
		mHandler = new Handler(this);
		mReplyMessenger = new Messenger(mHandler);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.home_grid_contact));
		mSyncView = findViewById(R.id.title_right_btn);
		mSyncView.setVisibility(View.VISIBLE);
		mSyncView.setBackgroundResource(R.drawable.contact_sync);
		mSyncView.setOnClickListener(mClickListener);
		mContactListView = (PullToRefreshListView) findViewById(R.id.contact_info_list);
		mBackButton = (Button) findViewById(R.id.back);
		mQueryText = (EditText) findViewById(R.id.query_condition);
		mBackButton.setOnClickListener(mClickListener);
	}
	
	/**
	 * Only a successful reply carrying a ContactModifyTimeInfo goes on to doSyncEmpContact; a
	 * reply of any other type is dropped, and parse or connect failures only show a toast.
	 */
	private void getEmpContactModifyTime(){
		mGetModifyTime = new HttpDataUiListener(new HttpDataUiListener.Callback() {
			@Override
			public void onSucceed(Object obj) {
				if(obj != null && obj instanceof ContactModifyTimeInfo){
					Long.parseLong(((ContactModifyTimeInfo)(obj)).getmModifyTime());
					ContactServiceFacade2.getUpdateTime(ContactServiceFacade2.EMP_CONTACT_UPDATE_KEY);
					doSyncEmpContact();
				}
				
			}
			@Override
			public void onParseFailed() {
				Toast.makeText(ContactListActivity.this, R.string.parse_data_failed, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onConnectFailed() {
				Toast.makeText(ContactListActivity.this, R.string.net_connect_failed, Toast.LENGTH_SHORT).show();
			}
		});
		// The listener is kept in mGetModifyTime so onDestroy can call unregisterCallback on it.
		new GetContactUpdateTimeAction(mGetModifyTime, true,this);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_contact_list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mConnection is non-null only after a bind was started and is set back to null on
		// disconnect, so unbinding is skipped in the other cases.
		if (mConnection != null) {
			unbindService(mConnection);
		}
		// Drops the delayed refresh-complete task and any queued service replies so none of them
		// run after the activity is gone.
		mHandler.removeCallbacks(mRefreshCompleteTask4Contact);
		mHandler.removeMessages(ContactSynchronousService.CODE_SYNCHRONOUS_EMP_CONTACT_FAILURE);
		mHandler.removeMessages(ContactSynchronousService.CODE_SYNCHRONOUS_EMP_CONTACT_IN_PROGRESS);
		mHandler.removeMessages(ContactSynchronousService.CODE_SYNCHRONOUS_EMP_CONTACT_SUCCESS);
		
		if(mGetModifyTime != null) mGetModifyTime.unregisterCallback();
	}

	@Override
	protected void initData() {
		// handleMessage runs this again after a sync succeeds, so it must leave the page at 1 and
		// give the adapter a new empty list. It uses the views found in initView. The search key
		// is not reset, so a reload after sync keeps the current filter.
		mContactCurrentPage = 1;
		// Only pull-up from the end is enabled; the pull-down callback below does nothing.
		mContactListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mContactAdapter.setList(new ArrayList<EmpContactInfo>());
		mContactListView.setAdapter(mContactAdapter);
		mContactListView.setOnItemClickListener(mConItemClickListener);
		mContactListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadContactListData();								
			}
			
		});
		showProgressDialog(getResources().getString(R.string.loading));
		loadContactListData();
	}
	
	private void loadContactListData(){
		// A new id on every call; the copy captured in transactionId lets the callbacks detect
		// that a later call has replaced this one.
		mThreadSearchContactTransaction = UUID.randomUUID().toString();
		Map<String,String> paramMap = new HashMap<String,String>(){
			{
				// An empty string means no filter.
				put("USER_KEY", mConSearchUserKey);
			}			
		};
		final String transactionId = mThreadSearchContactTransaction;
		ContactServiceFacade2.loadContacts(this, mContactCurrentPage, CONTACT_SEARCH_PAGE_ROWS, paramMap, new ContactServiceFacade2.ContactCallback(){
			@Override
			public void onContactsLoaded(int currPage, int totalRows,
					int totalPages, List<EmpContactInfo> list) {
				if (transactionId.equals(mThreadSearchContactTransaction)) {
					dismissProgressDialog();
					// On page 1 the old rows are cleared first, so a new search replaces the rows
					// rather than adding to them. Example: a reply for page 1 with 200 rows clears
					// the list, adds the rows and sets the next page to 2. An empty or null page
					// leaves the page number as it is, so pulling up again asks for the same page.
					if(mContactCurrentPage == 1){
						mContactAdapter.getList().clear();
						mContactAdapter.notifyDataSetChanged();
					}
					if(null != list && !list.isEmpty()){
						mContactAdapter.getList().addAll(list);
						mContactAdapter.notifyDataSetChanged();
						mContactListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						mContactCurrentPage = currPage + 1;
						loadContactComplete();
					}else {//没有更多页数
						loadContactComplete();
					}
				}
			}

			@Override
			public void onError(int statusCode, String msg) {
				// Errors from a replaced request are ignored; otherwise the spinner and the
				// refresh indicator stop and a non-empty message is shown.
				if (transactionId.equals(mThreadSearchContactTransaction)) {
					dismissProgressDialog();
					loadContactComplete();
					if(!TextUtils.isEmpty(msg))
						Toast.makeText(ContactListActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void initProcess() {
		mWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change to the text, including clearing it, starts a fresh search from page
				// 1 with the trimmed text.
				mConSearchUserKey = "";
				mConSearchUserKey = (s.toString().trim().length() > 0) ? s
						.toString().trim() : "";
				mContactCurrentPage = 1;
				loadContactListData();
			}
		};
		mQueryText.addTextChangedListener(mWatcher);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ContactSynchronousService.CODE_SYNCHRONOUS_EMP_CONTACT_IN_PROGRESS:
			Toast.makeText(ContactListActivity.this, getString(R.string.sync_all_contact_inprogress), Toast.LENGTH_SHORT).show();
			break;
		case ContactSynchronousService.CODE_SYNCHRONOUS_EMP_CONTACT_SUCCESS:
			initData();
			Toast.makeText(ContactListActivity.this, getString(R.string.sync_all_contact_success), Toast.LENGTH_SHORT).show();
			break;
		case ContactSynchronousService.CODE_SYNCHRONOUS_EMP_CONTACT_FAILURE:
			Toast.makeText(ContactListActivity.this, getString(R.string.sync_all_contact_failure), Toast.LENGTH_SHORT).show();
			break;
		default:
			return false;
		}
		return true;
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
	
	 protected void showSyncDialog() {
			// Built once and reused; the inflated view carries its own yes and cancel buttons,
			// wired to mClickListener.
			if (mSyncDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				mSyncDialog = builder.create();
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_contact_sync, null, false);
				dialogView.findViewById(R.id.contact_sync_yes).setOnClickListener(mClickListener);
				dialogView.findViewById(R.id.contact_sync_cancel).setOnClickListener(mClickListener);
				mSyncDialog.setView(dialogView, 0, 0, 0, 0);
			}
			mSyncDialog.show();
		}
	 
	 /**
	  * Runs the callback at once if the service is already bound. Otherwise it binds with
	  * BIND_AUTO_CREATE and runs the callback from onServiceConnected, after mMessenger is set.
	  * The connection is kept in mConnection so onDestroy can unbind it.
	  */
	 private void ensureServiceStarted(final ContactServiceCallback callback){
			if(mServiceConnected){
				callback.onServiceConnected();
				return;
			}
			Intent i = new Intent();
			i.setClass(this, ContactSynchronousService.class);
			mConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mMessenger = new Messenger(service);
					mServiceConnected = true;
					callback.onServiceConnected();	
				}
				@Override
				public void onServiceDisconnected(ComponentName name) {
					// Clearing both makes the next call bind again instead of sending through the
					// old messenger.
					mServiceConnected = false;
					mConnection = null;
				}
			};
			bindService(i, mConnection,Context.BIND_AUTO_CREATE);
		}
		
		private interface ContactServiceCallback{
			void onServiceConnected();
		}
		
		/**
		 * Sends MSG_SYNCHRONOUS_EMP_CONTACT with replyTo set, so the service's progress, success
		 * and failure codes come back to handleMessage. A RemoteException is only printed.
		 */
		private void doSyncEmpContact() {
			ensureServiceStarted(new ContactServiceCallback(){
				@Override
				public void onServiceConnected() {
					Message msg = Message.obtain(mHandler);
					msg.what = ContactSynchronousService.MSG_SYNCHRONOUS_EMP_CONTACT;
					msg.replyTo = mReplyMessenger;
					try {
						mMessenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}
}
