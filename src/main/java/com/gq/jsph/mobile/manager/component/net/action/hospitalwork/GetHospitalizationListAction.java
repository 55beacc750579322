/*
 * Fetches the hospitalization department list from GET_HOSPITALIZATION_URL. The constructor starts
 * an HttpThread with this object as its listener and a null request body, so parames has no effect
 * on the request. onFinish parses the reply with GetHospitalizationListHandler into a
 * DeptListBean. The result, or an error code from onFinish or onError, is handed once to the
 * HttpDataListener.
 */
package com.gq.jsph.mobile.manager.component.net.action.hospitalwork;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;

import com.gq.jsph.mobile.manager.bean.hospitalwork.DeptListBean;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;
import com.gq.jsph.mobile.manager.component.xml.XMLParserHelper;
import com.gq.jsph.mobile.manager.component.xml.handler.hospitalwork.GetHospitalizationListHandler;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 获取住院科室列表
 */
public class GetHospitalizationListAction implements HttpListener{
	
	GetHospitalizationListHandler mHandler = new GetHospitalizationListHandler();
	
	HttpDataListener mListener;
	
	 public GetHospitalizationListAction(HttpDataListener mListener,
			HashMap<String, String> parames, Context context) {
		 // The listener must be set before the thread starts, because both callbacks call it.
		 this.mListener = mListener;
		 
		 // No request XML is built here; null is passed as the body whatever parames holds.
		 HttpThread ht = new HttpThread(HttpConstants.GET_HOSPITALIZATION_URL, this, null, context);
		 ht.start();
	}
	
	
	
	private String productRequestHeader(HashMap<String, String> parames)
	{
		String requestHeader = null;
		if(parames != null)
		{
			return "";
		}
		return requestHeader;
	}


	@Override
	public void onSetSize(int totalSize) {

	}

	@Override
	public void onFinish(byte[] data) {
		// Parse exceptions are printed and leave this null, which is reported as
		// ERROR_PARSEXML_FALIED. A non-null DeptListBean is reported as SUCCESS.
		DeptListBean mResultBean = null;
		try {
			mResultBean = (DeptListBean)XMLParserHelper.xmlParser(data, mHandler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mResultBean == null)
		{
			mListener.setData(HttpConstants.ERROR_PARSEXML_FALIED, null);
		}
		else
		{
			mListener.setData(HttpConstants.SUCCESS, mResultBean);
		}
	}

	@Override
	public void onProgress(int process) {

	}

	@Override
	public void onError(int errorCode, String info) {
		// Every failure is reported the same way: errorCode and info are ignored and no data is
		// sent.
		mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
	}

}
