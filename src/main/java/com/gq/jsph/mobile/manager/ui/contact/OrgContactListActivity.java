/*
 * Lists the child units of one organisation unit, with a name search box. The unit's id and name
 * arrive as the "pid" and "orgname" extras set by launch. Tapping a unit whose leaf flag is "N"
 * opens another instance of this screen for that unit, so the hierarchy is walked as a stack of
 * activities; tapping a leaf does nothing. Each request is tagged with a random id, and only the
 * latest request's reply updates the list. Without a pid no request is made and the list stays
 * empty.
 */
package com.gq.jsph.mobile.manager.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.BaseActivity;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.contact.OrgContactInfo;
import com.gq.jsph.mobile.manager.service.ContactServiceFacade2;
import com.gq.jsph.mobile.manager.ui.contact.adapter.OrgListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OrgContactListActivity extends BaseActivity implements Handler.Callback {

	private ListView mOrgContactListView;
	private EditText mQueryText;
	private Button mBackButton;
	private String mConSearchUserKey = "";
	private TextWatcher mWatcher;
	private OrgListAdapter mContactAdapter = new OrgListAdapter(this);
	private final static String THREAD_SEARCH_INVALID_TRANSACTION = "invalid_search_transaction";
	/**
	 * Id of the latest request; replies compare their captured id against it.
	 */
	private String mThreadSearchContactTransaction = THREAD_SEARCH_INVALID_TRANSACTION;
	private TextView mTitle;
	private String mPid;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			OrgContactInfo item = (OrgContactInfo)parent.getItemAtPosition(position);
			// The comparison ignores case, so "n" also counts as non-leaf.
			if("N".equalsIgnoreCase(item.getMIsLeaf())){
				OrgContactListActivity.launch(OrgContactListActivity.this,item);
			}
		}
	};
	
	/**
	 * The new instance reads both extras back: orgname becomes the title in initView, and pid is
	 * read in initData.
	 */
	public static void launch(Context ctx,OrgContactInfo item){
		Intent i = new Intent(ctx,OrgContactListActivity.class);
		i.putExtra("pid", item.getMOrgID());
		i.putExtra("orgname", item.getMOrgName());
		ctx.startActivity(i);
	}

	@Override
	protected void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getIntent().getStringExtra("orgname"));
		mOrgContactListView = (ListView) findViewById(R.id.org_contact_info_list);
		mBackButton = (Button) findViewById(R.id.back);
		mQueryText = (EditText) findViewById(R.id.query_condition);
		mBackButton.setOnClickListener(mClickListener);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_org_contact_list;
	}

	@Override
	protected void initData() {
		mPid = getIntent().getStringExtra("pid");
		mContactAdapter.setList(new ArrayList<OrgContactInfo>());
		mOrgContactListView.setAdapter(mContactAdapter);
		mOrgContactListView.setOnItemClickListener(mItemClickListener);
		// The spinner is shown only when a request will be made, since loadContactListData sends
		// nothing when mPid is empty.
		if(!TextUtils.isEmpty(mPid)){
			showProgressDialog(getResources().getString(R.string.loading));
		}
		loadContactListData();
	}
	
	private void loadContactListData(){
		// With an empty pid nothing is sent and the list is left as it is.
		if(!TextUtils.isEmpty(mPid)){
			Map<String,String> paramMap = new HashMap<String,String>(){
				{
					put("pid", mPid);
					// An empty name means no filter.
					put("name",mConSearchUserKey);
				}			
			};
			mThreadSearchContactTransaction = UUID.randomUUID().toString();
			final String transactionId = mThreadSearchContactTransaction;
			ContactServiceFacade2.loadDepartContacts(this, paramMap, new ContactServiceFacade2.DepartContactCallback(){
	
				@Override
				public void onError(int statusCode, String msg) {
					// Errors from a replaced request are dropped; otherwise the spinner stops and
					// a non-empty message is shown, and the current rows stay.
					if (transactionId.equals(mThreadSearchContactTransaction)) {
						dismissProgressDialog();
						if(!TextUtils.isEmpty(msg)){
							Toast.makeText(OrgContactListActivity.this, msg, Toast.LENGTH_SHORT).show();
						}						
					}
				}
	
				@Override
				public void onDepartContactsLoaded(int currPage, int totalRows,
						int totalPages, List<OrgContactInfo> list) {
					if (transactionId.equals(mThreadSearchContactTransaction)) {
						dismissProgressDialog();
						// Each result replaces the whole list. A null list (no match) empties it.
						mContactAdapter.getList().clear();
						if(null != list){
							mContactAdapter.getList().addAll(list);
						}
						mContactAdapter.notifyDataSetChanged();
					}
				}
	
				
			});
		}
		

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
				// Every edit, including clearing the box, reloads the whole list with the trimmed
				// text; this screen has no paging.
				mConSearchUserKey = "";
				mConSearchUserKey = (s.toString().trim().length() > 0) ? s
						.toString().trim() : "";
				loadContactListData();
			}
		};
		mQueryText.addTextChangedListener(mWatcher);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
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
