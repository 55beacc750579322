/*
 * Sends a doctor login request and reports the parsed reply to an HttpDataListener. The
 * constructor builds an XML body from the DoctorID and Password entries, starts an HttpThread to
 * the login URL with this object as its listener, and returns at once. The reply comes back
 * through onFinish, which parses it with UserLoginHandler into a LoginInfo, or through onError.
 * Either path ends in one setData call carrying a status code from HttpConstants.
 */
package com.gq.jsph.mobile.manager.component.net.action.user;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;

import com.gq.jsph.mobile.manager.bean.ParameteInfo;
import com.gq.jsph.mobile.manager.bean.user.LoginInfo;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;
import com.gq.jsph.mobile.manager.component.xml.ProductXml;
import com.gq.jsph.mobile.manager.component.xml.XMLParserHelper;
import com.gq.jsph.mobile.manager.component.xml.handler.user.UserLoginHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UserLoginAction implements HttpListener {

	UserLoginHandler mHandler = new UserLoginHandler();
	HttpDataListener mListener;

	public UserLoginAction(HttpDataListener listener, HashMap<String, String> params,
			Context context) {
		// mListener is set before the thread is built, because the request starts before the
		// constructor returns.
		mListener = listener;
		HttpThread ht = new HttpThread(
				HttpConstants.USER_LOGIN_URL,
				this, productRequestHeader(params), context);
		ht.start();
	}

	private String productRequestHeader(HashMap<String, String> params) {
		String xml = null;
		// Null params give a null body, which is passed on to HttpThread. A missing key gives a
		// null value, which produceXml writes as an empty element: DoctorID=7 with no Password
		// gives <DoctorID>7</DoctorID><Password />.
		if (params != null) {
			ArrayList<ParameteInfo> listContent = new ArrayList<ParameteInfo>();
			listContent.add(new ParameteInfo("DoctorID", params.get("DoctorID")));
			listContent.add(new ParameteInfo("Password", params.get("Password")));
			xml = ProductXml.produceXml("DoctorAccountLoginForMobile", listContent);
		}
		return xml;
	}

	public void onSetSize(int size) {
	}

	public void onFinish(byte[] data) {
		LoginInfo out = null;
		try {
			out = (LoginInfo) XMLParserHelper.xmlParser(data, mHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any parse exception is only printed and leaves out null, so it is reported the same way
		// as a reply that parsed to nothing.
		if (out == null) {
			mListener.setData(HttpConstants.ERROR_PARSEXML_FALIED, null);
		} else {
			mListener.setData(HttpConstants.SUCCESS, out);
		}
	}

	public void onProgress(int progress) {
	}

	/**
	 * The code and message are dropped, and every transport error maps to ERROR_CONNECT_FAILED
	 * with no data.
	 */
	public void onError(int code, String message) {
		mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
	}

}
