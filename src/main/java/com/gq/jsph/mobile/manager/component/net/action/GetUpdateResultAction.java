/*
 * Checks for a new app version. The constructor sends CurrentVersion and a fixed ApkType in a
 * GetUpdateResult XML body on a new HttpThread, which starts immediately. The listener gets one
 * setData call from onFinish or onError, carrying either the parsed UpdateResult or null with an
 * error status.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;

import com.gq.jsph.mobile.manager.bean.ParameteInfo;
import com.gq.jsph.mobile.manager.bean.UpdateResult;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;
import com.gq.jsph.mobile.manager.component.xml.ProductXml;
import com.gq.jsph.mobile.manager.component.xml.XMLParserHelper;
import com.gq.jsph.mobile.manager.component.xml.handler.UpdateResultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 描述:版本升级检查请求
 */
public class GetUpdateResultAction implements HttpListener {

	/* call request callback method */
	HttpDataListener mListener;
	/* XML handler */
	UpdateResultHandler mHandler = new UpdateResultHandler();

	/* object request info */
	private static final String sRequestUrl = HttpConstants.CHECK_UPDATE_URL;

	public GetUpdateResultAction(HttpDataListener listener,
			HashMap<String, String> values, Context context) {
		// The listener must be non-null, since both callbacks call it without a check.
		mListener = listener;

		HttpThread ht = new HttpThread(sRequestUrl, this,
				productRequestHeader(values), context);
		ht.start();
	}

	private String productRequestHeader(HashMap<String, String> values) {
		// With no map the thread gets a null body, and a missing CurrentVersion is sent as a null
		// value.
		if (values != null) {
			String versionName = values.get("CurrentVersion");
			ArrayList<ParameteInfo> list = new ArrayList<ParameteInfo>();
			list.add(new ParameteInfo("CurrentVersion", versionName));
			// ApkType is a fixed constant and is not read from the map.
			list.add(new ParameteInfo("ApkType", "2"));
			return ProductXml.produceXml("GetUpdateResult", list);
		}

		return null;
	}

	@Override
	public void onSetSize(int size) {
	}

	@Override
	public void onFinish(byte[] data) {
		UpdateResult updateResult = null;
		try {
			// Exceptions are printed and swallowed. A parse failure and a null parse result
			// therefore both report ERROR_PARSEXML_FALIED.
			updateResult = (UpdateResult) XMLParserHelper.xmlParser(data,
					mHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (updateResult == null) {
			mListener.setData(HttpConstants.ERROR_PARSEXML_FALIED, null);
		} else {
			mListener.setData(HttpConstants.SUCCESS, updateResult);
		}
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onError(int code, String msg) {
		// Every connection error maps to ERROR_CONNECT_FAILED; code and msg are ignored.
		mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
	}

}
