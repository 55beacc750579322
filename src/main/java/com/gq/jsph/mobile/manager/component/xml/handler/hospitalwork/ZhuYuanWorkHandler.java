/*
 * Reads a flat SAX stream into an OutpatientWorkBean, handling exactly the tags MenZhenWorkHandler
 * handles. FCZRS, FFZRS, FJZRS and FZJRS fill the same-named fields, and ResultCode, errorCode and
 * errorDesc fill the status fields, each from the trimmed currentValue. getInfo returns the bean.
 */
package com.gq.jsph.mobile.manager.component.xml.handler.hospitalwork;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.hospitalwork.OutpatientWorkBean;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ZhuYuanWorkHandler extends DataHandler{
	/**
	 * One bean per handler instance, never replaced while parsing.
	 */
	private OutpatientWorkBean result = new OutpatientWorkBean();
	
	@Override
	public BaseInfo getInfo() {
		return result;
	}

	@Override
	public String getRequestWhat() {
		return null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attr) throws SAXException {
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		// Comparison is by local name and case-sensitive, so ERRORCODE would not match errorCode.
		if (localName.equals("FCZRS")) {
			result.FCZRS = currentValue.trim();
		} else if (localName.equals("FFZRS")) {
			result.FFZRS = currentValue.trim();
		} else if (localName.equals("FJZRS")) {
			result.FJZRS = currentValue.trim();
		} else if (localName.equals("FZJRS")) {
			result.FZJRS = currentValue.trim();
		} else if (localName.equals("ResultCode")) {
			result.resultCode = currentValue.trim();
		} else if (localName.equals("errorCode")) {
			result.errcode = currentValue.trim();
		} else if (localName.equals("errorDesc")) {
			result.errdesc = currentValue.trim();
		}
		reset();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
