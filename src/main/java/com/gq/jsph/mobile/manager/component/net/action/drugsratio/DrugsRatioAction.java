/*
 * Requests drugs-ratio figures from GET_DRUGSRATIO_URL. The constructor builds an XML request from
 * the Index, BeginTime and EndTime entries of parames and starts an HttpThread, passing this
 * object as its listener. The reply comes back through onFinish, which parses it with
 * DrugsRatioHandler into a ResultBean, or through onError. Either callback makes one call to the
 * HttpDataListener with a status code and the bean or null. Each instance sends exactly one
 * request, started from its constructor.
 */
package com.gq.jsph.mobile.manager.component.net.action.drugsratio;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;

import com.gq.jsph.mobile.manager.bean.ParameteInfo;
import com.gq.jsph.mobile.manager.bean.hospitalwork.ResultBean;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;
import com.gq.jsph.mobile.manager.component.xml.ProductXml;
import com.gq.jsph.mobile.manager.component.xml.XMLParserHelper;
import com.gq.jsph.mobile.manager.component.xml.handler.drugsratio.DrugsRatioHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 抗菌药物使用率
 *
 */
public class DrugsRatioAction implements HttpListener {
	
	DrugsRatioHandler mHandler = new DrugsRatioHandler();
	
	HttpDataListener mListener;
	
	 public DrugsRatioAction(HttpDataListener mListener,
			HashMap<String, String> parames, Context context) {
		 // The listener is assigned before the thread starts because onFinish and onError both
		 // report through it.
		 this.mListener = mListener;
		 
		 HttpThread ht = new HttpThread(HttpConstants.GET_DRUGSRATIO_URL, this,productRequestHeader(parames), context);
		 ht.start();
	}
	
		private String productRequestHeader(HashMap<String, String> parames)
		{
			
			ArrayList<ParameteInfo> parameters = new ArrayList<ParameteInfo>();
			    // parames must be non-null, since there is no null check here. A missing key gives
			    // its ParameteInfo a null value. The entries are handed to produceXml in the fixed
			    // order Index, BeginTime, EndTime.
			    ParameteInfo parameInfo = new ParameteInfo("Index", parames.get("Index"));
			    parameters.add(parameInfo);
			    parameInfo = new ParameteInfo("BeginTime", parames.get("BeginTime"));
			    parameters.add(parameInfo);
			    parameInfo = new ParameteInfo("EndTime", parames.get("EndTime"));
			    parameters.add(parameInfo);
			    
			    return ProductXml.produceXml("GetDurgsRatio", parameters);
			
		}
	
	
	@Override
	public void onSetSize(int totalSize) {

	}

	@Override
	public void onFinish(byte[] data) {
		// This stays null when parsing throws, because each exception is only printed. That null,
		// like a null returned by xmlParser, is reported as ERROR_PARSEXML_FALIED with no data.
		ResultBean mResultBean = null;
		try {
			mResultBean = (ResultBean)XMLParserHelper.xmlParser(data, mHandler);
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
		// errorCode and info are dropped, so every transport failure reaches the listener as
		// ERROR_CONNECT_FAILED with no data.
		mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
	}

}
