/*
 * Only the attribute constructor exists, so this view is inflated from layout XML.
 */
package com.gq.jsph.mobile.manager.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 公告正文的 WebView
 */
public class ArticleWebView extends WebView {

	public ArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
