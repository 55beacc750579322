/*
 * Abstract activity base that fixes the startup order for subclasses: it sets the layout that
 * initLayout returns, builds one spinner ProgressDialog, then calls initView, initProcess and
 * initData in that order. Subclasses show and hide that single dialog through showProgressDialog,
 * which only updates the message if it is already showing, and dismissProgressDialog.
 */
package com.gq.jsph.mobile.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends Activity{

	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(initLayout());

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		initView();
		initProcess();
		initData();
	}

	/**
	 * 初始化视图
	 */
	protected abstract void initView();

	/**
	 * 初始化流程
	 */
	protected abstract void initProcess();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	
	protected abstract int initLayout();
	
	public void showProgressDialog(String msg) {
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
}
