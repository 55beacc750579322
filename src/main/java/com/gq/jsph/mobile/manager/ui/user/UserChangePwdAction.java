/*
 * Sends a change-password request and turns the reply into a status for an HttpDataListener. The
 * constructor builds an XML body from the given map and starts an HttpThread immediately, so
 * creating the object is what sends the request. The thread then reports back through the
 * HttpListener methods here. onFinish parses the reply with a UserChangePwdHandler and passes the
 * resulting User on, and onError reports a connection failure.
 */
package com.gq.jsph.mobile.manager.ui.user;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;

import com.gq.jsph.mobile.manager.bean.ParameteInfo;
import com.gq.jsph.mobile.manager.bean.user.User;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;
import com.gq.jsph.mobile.manager.component.xml.ProductXml;
import com.gq.jsph.mobile.manager.component.xml.XMLParserHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UserChangePwdAction implements HttpListener {
	HttpDataListener mListener;
	/**
	 * One handler per action is enough, since each action sends exactly one request from its
	 * constructor.
	 */
	UserChangePwdHandler mHandler = new UserChangePwdHandler();

	public UserChangePwdAction(HttpDataListener listener, HashMap<String, String> params, Context context) {
		// Set before the thread starts, because onError and onFinish both report through it.
		mListener = listener;
		HttpThread thread = new HttpThread(HttpConstants.USER_CHANGE_PWD_URL, this,
				productRequestHeader(params), context);
		thread.start();
	}

	private String productRequestHeader(HashMap<String, String> params) {
		// A null map leaves the body null. Otherwise the three values go out under the operation
		// name "ChangeDoctorPassword".
		String content = null;
		if (params != null) {
			ArrayList<ParameteInfo> parameterData = new ArrayList<ParameteInfo>();
			parameterData.add(new ParameteInfo("UserName", params.get("UserName")));
			parameterData.add(new ParameteInfo("Password", params.get("Password")));
			parameterData.add(new ParameteInfo("NewPassword", params.get("NewPassword")));
			content = ProductXml.produceXml("ChangeDoctorPassword", parameterData);
		}
		return content;
	}

	@Override
	public void onSetSize(int length) {

	}

	@Override
	public void onError(int what, String msg) {
		// Every error is reported the same way, whatever its code or message.
		mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onFinish(byte[] response) {
		User object = null;
		try {
			object = (User) XMLParserHelper.xmlParser(response, mHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// SUCCESS only means the reply parsed. Whether the password actually changed is in the
		// User's resultCode, which the caller checks.
		if (object == null)
			mListener.setData(HttpConstants.ERROR_PARSEXML_FALIED, null);
		else
			mListener.setData(HttpConstants.SUCCESS, object);
	}

}
