/*
 * Shows the notice list page by page. onCreate shows a progress dialog and requests page
 * currentPage; NotifyDocumentListAction fetches and parses it, and HttpDataUiListener relays the
 * result to mCallback. A non-empty page is appended to mBordList, the adapter's backing list, the
 * page counter advances and pull-from-end is enabled, so each later pull at the bottom requests
 * the next page. Tapping a row opens ArticleDetail with that BordInfo. currentPage is static, so
 * it outlives the activity and is reset to 1 in onCreate and on back.
 */
package com.gq.jsph.mobile.manager.ui.document;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.document.BordInfo;
import com.gq.jsph.mobile.manager.bean.document.BordInfoList;
import com.gq.jsph.mobile.manager.bean.user.LoginInfo;
import com.gq.jsph.mobile.manager.component.UserHelper;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyDocumentListActivity extends Activity implements View.OnClickListener {

    private PullToRefreshListView mDocumentList;

    /**
     * The same list object is given to the adapter by setList, so appending here and calling
     * notifyDataSetChanged updates the rows.
     */
    private ArrayList<BordInfo> mBordList = new ArrayList<BordInfo>();

    private BordListAdapter mBordsAdapter;

    private ProgressDialog dialog;

    /**
     * Static, so every instance shares it; onCreate and the back button both reset it to 1.
     */
    private static int currentPage = 1;

    private HttpDataUiListener mDataUiListener;

    private HttpDataUiListener.Callback mCallback = new HttpDataUiListener.Callback() {

        @Override
        public void onSucceed(Object data) {
            // Null or non-BordInfoList data is ignored without a message, though the dialog and
            // pull indicator are still closed below.
            if (data != null && (data instanceof BordInfoList)) {
                BordInfoList bordInfoList = (BordInfoList) data;
                // The counter advances only when a page has items; an empty page shows a
                // no-notices toast and leaves it, so the next pull asks for the same page again,
                // e.g. after pages 1 and 2 loaded, currentPage is 3, and an empty page 3 keeps it
                // at 3.
                if(!bordInfoList.getList().isEmpty()) {
                    mBordList.addAll(bordInfoList.getList());
                    mBordsAdapter.notifyDataSetChanged();
                    currentPage++;
                    // Pulling starts DISABLED in setupView and is enabled from the bottom only
                    // after the first non-empty page; pulling from the top is never enabled.
                    mDocumentList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    Toast.makeText(NotifyDocumentListActivity.this, "当前没有通知公告", Toast.LENGTH_LONG).show();
                }
            }
            // Every outcome closes the dialog and ends the pull indicator, so neither keeps
            // spinning after a reply.
            dialog.cancel();
            mDocumentList.onRefreshComplete();
        }

        @Override
        public void onParseFailed() {
            dialog.cancel();
            mDocumentList.onRefreshComplete();
            Log.d("TAG", "onParseFailed");
            Toast.makeText(NotifyDocumentListActivity.this, R.string.parse_data_failed, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onConnectFailed() {
            dialog.cancel();
            mDocumentList.onRefreshComplete();
            Log.d("TAG", "onConnectFailed");
            Toast.makeText(NotifyDocumentListActivity.this, R.string.net_connect_failed, Toast.LENGTH_LONG).show();
        }

    };

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.innerdocument_layout);
        setupView();
        // The listener must exist before loadDocumentData hands it to the action.
        mDataUiListener = new HttpDataUiListener(mCallback);
        // The list starts empty, so paging starts over from the first page
        currentPage = 1;
        // The dialog must exist before loadDocumentData, whose empty-user branch cancels it.
        dialog = new ProgressDialog(this);
        dialog.setMessage(this.getResources().getString(R.string.loading));
        dialog.show();
        loadDocumentData();
    }

    private void setupView() {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.home_grid_notify));
        findViewById(R.id.back).setOnClickListener(this);
        mDocumentList = (PullToRefreshListView) findViewById(R.id.documentlist);
        mDocumentList.setMode(PullToRefreshBase.Mode.DISABLED);
        mDocumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The BordInfo is sent as a Serializable extra under the key ArticleDetail reads.
                BordInfo bordInfo = (BordInfo) parent.getItemAtPosition(position);
                Intent i = new Intent();
                i.setClass(NotifyDocumentListActivity.this, ArticleDetail.class);
                i.putExtra("artical_detail", bordInfo);
                startActivity(i);
            }
        });

        mDocumentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadDocumentData();

            }
        });
        // The adapter is bound to mBordList before any page loads, so the list starts empty and
        // grows as pages arrive.
        mBordsAdapter = new BordListAdapter(this);
        mBordsAdapter.setList(mBordList);
        mDocumentList.setAdapter(mBordsAdapter);
    }

    private void loadDocumentData() {
        HashMap<String, String> map = new HashMap<String, String>();
        LoginInfo info = UserHelper.getLoginInfo(this);
        // An empty user name aborts with a toast and sends no request; the user name itself must
        // not be null.
        if(info.getmUserName().isEmpty()) {
            Toast.makeText(NotifyDocumentListActivity.this, R.string.get_user_failed, Toast.LENGTH_SHORT).show();
            dialog.cancel();
        } else {
            map.put("LoginID", info.getmUserName());
            map.put("Page", String.valueOf(currentPage));
            // The action starts its own thread in its constructor, so no reference is kept; the
            // application context is passed to it.
            new NotifyDocumentListAction(mDataUiListener, map, getApplicationContext());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Reset here as well as in onCreate.
                currentPage = 1;
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
