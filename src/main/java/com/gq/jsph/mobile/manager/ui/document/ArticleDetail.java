/*
 * Shows one notice received through the "artical_detail" extra: title, publisher, reformatted date
 * and the HTML body in a web view, plus an attachments entry that forwards the same BordInfo to
 * DownloadListActivity. onCreate fills the views only when the extra is present, and initViews
 * must run before loadArticalDetail because the latter uses mWebView, which initViews looks up.
 * Umeng analytics session tracking is paired in onResume and onPause.
 */
package com.gq.jsph.mobile.manager.ui.document;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.document.BordInfo;
import com.gq.jsph.mobile.manager.ui.widget.ArticleWebView;
import com.gq.jsph.mobile.manager.ui.widget.SwitchView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

public class ArticleDetail extends Activity {

	private View mArticleContentView;
	private ArticleWebView mWebView;
	private SwitchView mSwitchView;
	private View mRootView;
	private BordInfo mBordInfo;

	private RelativeLayout mDownloadAttachment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRootView = View.inflate(this, R.layout.artical_content, null);
		setContentView(mRootView);
		// When the extra is missing, the inflated layout stays on screen unfilled, since neither
		// initViews nor loadArticalDetail runs.
		mBordInfo = (BordInfo) getIntent().getSerializableExtra("artical_detail");
		if (mBordInfo != null) {
			initViews();
			loadArticalDetail();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("SimpleDateFormat")
	private void initViews() {
		mSwitchView = (SwitchView) findViewById(R.id.switchview);
		mArticleContentView = mSwitchView.getLeftView();
		mWebView = (ArticleWebView) mArticleContentView.findViewById(R.id.webview);
		mDownloadAttachment = (RelativeLayout) findViewById(R.id.download_attachment);
		// The attachments entry becomes visible only when the attachment string is non-empty;
		// otherwise it keeps the layout's own visibility.
		if (!TextUtils.isEmpty(mBordInfo.getmAttfile())) {
			mDownloadAttachment.setVisibility(View.VISIBLE);
		}
		// The received yyyy/MM/dd value is re-rendered with year, month and day characters; if
		// parsing fails, date stays null and the raw string is shown unchanged.
		SimpleDateFormat receivedFormat = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat shownFormat = new SimpleDateFormat("yyyy年MM月dd日");
		String date = null;
		try {
			date = shownFormat.format(receivedFormat.parse(mBordInfo.getmCdate()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		((TextView) findViewById(R.id.title)).setText(getString(R.string.article_detail));

		((TextView) findViewById(R.id.article_title)).setText(mBordInfo.getmTitle());
		((TextView) findViewById(R.id.author)).setText(String.format(getResources().getString(R.string.bord_publisher),
				mBordInfo.getmEmpName()));
		((TextView) findViewById(R.id.publishdate)).setText(date == null ? mBordInfo.getmCdate() : date);

		// The whole BordInfo is passed on, so the download screen splits the attachment names and
		// URLs itself.
		mDownloadAttachment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(ArticleDetail.this, DownloadListActivity.class);
				// This key must match the one DownloadListActivity reads in onCreate.
				i.putExtra("ArticalDetail", mBordInfo);
				startActivity(i);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void loadArticalDetail() {
		if (mBordInfo == null) {
			Toast.makeText(ArticleDetail.this, R.string.load_bord_failed, Toast.LENGTH_SHORT).show();
			finish();
		}
		// The body is loaded as inline HTML with no base URL, and a null body becomes an empty
		// page.
		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadDataWithBaseURL(null, mBordInfo.getmContent() == null ? "" : mBordInfo.getmContent(), "text/html",
				"UTF8", null);

	}

	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below so analytics sees the screen's visible time.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
