/*
 * Fetches the last-modification time of either the employee contacts or the organisation contacts
 * and passes the result to an HttpDataListener. The constructor picks the URL from the isEmployer
 * flag and starts an HttpThread at once, with this object as its callback. onFinish decodes the
 * body with Gson into ContactModifyTimeInfo and reports SUCCESS, or a parse-failure code when
 * nothing usable comes back. onError reports a connection failure.
 */
package com.gq.jsph.mobile.manager.component.net.action.contact;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;

import com.google.gson.GsonBuilder;
import com.gq.jsph.mobile.manager.bean.contact.ContactModifyTimeInfo;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;

public class GetContactUpdateTimeAction implements HttpListener{
	HttpDataListener mListener;

	public GetContactUpdateTimeAction(HttpDataListener mListener,boolean isEmployer,Context context) {
		this.mListener = mListener;
		HttpThread httpThread = new HttpThread(isEmployer?HttpConstants.GET_EMP_MODIFY_TIME:HttpConstants.GET_ORG_MODIFY_TIME,this,null,context);
		// The listener is assigned before start(), so callbacks running on the new thread already
		// see it.
		httpThread.start();
	}

	@Override
	public void onSetSize(int length) {

		
	}
	@Override
	public void onFinish(byte[] data) {
		ContactModifyTimeInfo parseObject = null;
		// Any parse exception is swallowed and leaves parseObject null, so bad JSON and an empty
		// body both take the failure branch below.
		try {
			 parseObject = new GsonBuilder()
					.create().fromJson(new String(data), ContactModifyTimeInfo.class);
		} catch (Exception e) {
		}
		if (parseObject == null) {
			mListener.setData(HttpConstants.ERROR_PARSEXML_FALIED, null);
		} else {
			mListener.setData(HttpConstants.SUCCESS, parseObject);
		}
	}

	@Override
	public void onProgress(int len) {
		
	}

	@Override
	public void onError(int code, String msg) {
		// The code and message are dropped, so every transport error reaches the listener as the
		// same single status.
		mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
	}
}
