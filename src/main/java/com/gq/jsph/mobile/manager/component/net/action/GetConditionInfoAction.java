/*
 * Fetches query condition info. The constructor builds an XML body from the FunctionType value and
 * at once starts an HttpThread, with this object as its listener. The thread answers through
 * onFinish or onError. Each outcome reaches the given HttpDataListener as one setData call
 * carrying a status code and either a ConditionInfoList or null.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;

import com.gq.jsph.mobile.manager.bean.ParameteInfo;
import com.gq.jsph.mobile.manager.bean.conditioninfo.ConditionInfoList;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;
import com.gq.jsph.mobile.manager.component.xml.ProductXml;
import com.gq.jsph.mobile.manager.component.xml.XMLParserHelper;
import com.gq.jsph.mobile.manager.component.xml.handler.ConditionInfoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 描述:内容查询条件信息请求
 */
public class GetConditionInfoAction implements HttpListener {

	/* call request callback method */
	HttpDataListener mListener;
	/* XML handler */
	ConditionInfoHandler mHandler = new ConditionInfoHandler();

	/* object request info */
	private static final String sRequestUrl = HttpConstants.GET_FUNCTION_INDEX;

	public GetConditionInfoAction(HttpDataListener listener,
			HashMap<String, String> values, Context context) {
		// The listener must be non-null, since onFinish and onError call it without a check.
		mListener = listener;

		HttpThread ht = new HttpThread(sRequestUrl, this,
				productRequestHeader(values), context);
		ht.start();
	}

	private String productRequestHeader(HashMap<String, String> values) {
		// A null map sends no body. A map without FunctionType still sends the parameter, with a
		// null value.
		if (values != null) {
			String functionType = values.get("FunctionType");
			ArrayList<ParameteInfo> list = new ArrayList<ParameteInfo>();
			list.add(new ParameteInfo("FunctionType", functionType));
			return ProductXml.produceXml("GetFuntionIndex", list);
		}

		return null;
	}

	@Override
	public void onSetSize(int size) {
	}

	@Override
	public void onFinish(byte[] data) {
		ConditionInfoList conditionInfoList = null;
		try {
			// Parse exceptions are only printed and leave the list null. They therefore report the
			// same status as a parser that returns null.
			conditionInfoList = (ConditionInfoList) XMLParserHelper.xmlParser(
					data, mHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (conditionInfoList == null) {
			mListener.setData(HttpConstants.ERROR_PARSEXML_FALIED, null);
		} else {
			mListener.setData(HttpConstants.SUCCESS, conditionInfoList);
		}
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onError(int code, String msg) {
		// The code and message are dropped, so every transport error becomes this single status.
		mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
	}

}
