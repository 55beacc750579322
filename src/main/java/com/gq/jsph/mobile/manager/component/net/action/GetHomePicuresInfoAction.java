/*
 * Fetches home page picture info without a request body. The constructor starts an HttpThread
 * right away, and the result arrives on onFinish or onError. Both end in one setData call on the
 * listener, carrying a status and either a PictureInfoList or null.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;

import com.gq.jsph.mobile.manager.bean.picture.PictureInfoList;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;
import com.gq.jsph.mobile.manager.component.xml.XMLParserHelper;
import com.gq.jsph.mobile.manager.component.xml.handler.PictureInfoListHandler;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 描述:首页图片信息请求
 */
public class GetHomePicuresInfoAction implements HttpListener {

	/* call request callback method */
	HttpDataListener mListener;
	/* XML handler */
	PictureInfoListHandler mHandler = new PictureInfoListHandler();

	/* object request info */
	private static final String sRequestUrl = HttpConstants.GET_HOME_PICTURES_INFO;

	public GetHomePicuresInfoAction(HttpDataListener listener,
			HashMap<String, String> values, Context context) {
		// The listener must be non-null, since both callbacks use it without a check.
		mListener = listener;

		HttpThread ht = new HttpThread(sRequestUrl, this,
				null, context);
		ht.start();
	}
	@Override
	public void onSetSize(int size) {
	}

	@Override
	public void onFinish(byte[] data) {
		PictureInfoList pictureInfoList = null;
		try {
			// Any of the three parse exceptions is printed and leaves the list null, which reports
			// ERROR_PARSEXML_FALIED.
			pictureInfoList = (PictureInfoList) XMLParserHelper.xmlParser(
					data, mHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (pictureInfoList == null) {
			mListener.setData(HttpConstants.ERROR_PARSEXML_FALIED, null);
		} else {
			mListener.setData(HttpConstants.SUCCESS, pictureInfoList);
		}
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onError(int code, String msg) {
		// The thread's code and message are not passed on; the listener only sees
		// ERROR_CONNECT_FAILED.
		mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
	}

}
