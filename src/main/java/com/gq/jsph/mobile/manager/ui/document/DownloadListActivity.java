/*
 * Lists the attachments of one notice for download. The BordInfo arrives via the "ArticalDetail"
 * extra; its comma-separated attachment names and URLs are paired by index into DownloadInfo
 * entries and handed to DownloadlistAdapter, shown in a pull-to-refresh list with pulling turned
 * off. The adapter's observer registration is released in onDestroy.
 */
package com.gq.jsph.mobile.manager.ui.document;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.document.BordInfo;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadInfoManager;
import com.gq.jsph.mobile.manager.ui.base.adapter.DownloadlistAdapter;
import com.gq.jsph.mobile.manager.util.MD5;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends Activity implements View.OnClickListener {

    private BordInfo mBordInfo;

    private DownloadlistAdapter mAttachmentsAdapter;

    private TextView mTitleTextView;

    private Button mBackBtn;

    private PullToRefreshListView mAttachList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBordInfo = (BordInfo) getIntent().getSerializableExtra("ArticalDetail");

        setContentView(View.inflate(this, R.layout.download_attachment_list, null));
        if (mBordInfo != null) {
            initViews();
        }

    }

    private void initViews() {
        mTitleTextView = (TextView) findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.back);
        mAttachList = (PullToRefreshListView) findViewById(R.id.attachment_list);
        mAttachmentsAdapter = new DownloadlistAdapter(this);
        mAttachList.setAdapter(mAttachmentsAdapter);
        // The list class is used only for its look; DISABLED turns off both pull gestures.
        mAttachList.setMode(PullToRefreshBase.Mode.DISABLED);
        mTitleTextView.setText(getString(R.string.download_attachment));
        mBackBtn.setOnClickListener(this);

        // Names and URLs are matched by position, so the i-th name goes with the i-th URL; urls
        // needs at least as many entries as files or urls[i] runs past its end.
        String[] files = mBordInfo.getmAttfile().split(",");
        String[] urls = mBordInfo.getmAttUrl().split(",");
        List<DownloadInfoManager.DownloadInfo> infos = new ArrayList<DownloadInfoManager.DownloadInfo>(files.length);
        for(int i = 0; i < files.length; i ++) {
            DownloadInfoManager.DownloadInfo info = new DownloadInfoManager.DownloadInfo();
            info.mName = files[i];
            info.mDownloadUrl = urls[i];
            // The local file name is the MD5 of the URL followed by the last segment of the name,
            // e.g. name "docs/plan.pdf" gives the hash plus "plan.pdf", so same-named files from
            // different URLs get different local names.
            info.setmFileName(MD5.getMD5(urls[i]) + lastPathSegment(files[i]));
            info.setmCdate(mBordInfo.getmCdate());
            infos.add(info);
        }
        mAttachmentsAdapter.setDownloadInfos(infos);

    }

    /**
     * Takes whichever of '/' or '\\' comes last; with neither, both lastIndexOf calls give -1, idx
     * + 1 is 0 and the whole name is returned, and a name ending in a separator yields "".
     */
    private static String lastPathSegment(String name) {
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(idx + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter receiving download updates once the screen is gone.
        mAttachmentsAdapter.unregisterObserber();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
