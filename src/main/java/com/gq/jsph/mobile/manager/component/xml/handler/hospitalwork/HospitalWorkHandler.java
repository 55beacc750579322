/*
 * Fills one HospitalizationWorkBean from a flat SAX stream. Each closing tag among thirteen
 * F-prefixed names, FYYRS through FREF6, stores the trimmed currentValue in the field of the same
 * name. ResultCode, errorCode and errorDesc carry the reply status, and getInfo returns the bean.
 */
package com.gq.jsph.mobile.manager.component.xml.handler.hospitalwork;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.hospitalwork.HospitalizationWorkBean;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HospitalWorkHandler extends DataHandler{
	/**
	 * Created once with the handler and never reassigned, so parsing a second document with the
	 * same instance keeps writing into this bean.
	 */
	private HospitalizationWorkBean result = new HospitalizationWorkBean();
	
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
		// Every value stays a String with only its whitespace trimmed, so <FPRS> 7 </FPRS> stores
		// "7". An element missing from the reply leaves its field as it was, and a repeated one
		// keeps the last value.
		if (localName.equals("FYYRS")) {
			result.FYYRS = currentValue.trim();
		} else if (localName.equals("FRYRS")) {
			result.FRYRS = currentValue.trim();
		} else if (localName.equals("FZRRS")) {
			result.FZRRS = currentValue.trim();
		} else if (localName.equals("FZCRS")) {
			result.FZCRS = currentValue.trim();
		} else if (localName.equals("FCYRSJ")) {
			result.FCYRSJ = currentValue.trim();
		} else if (localName.equals("FXYRS")) {
			result.FXYRS = currentValue.trim();
		} else if (localName.equals("FPRS")) {
			result.FPRS = currentValue.trim();
		} else if (localName.equals("FKFCS")) {
			result.FKFCS = currentValue.trim();
		} else if (localName.equals("FSJCS")) {
			result.FSJCS = currentValue.trim();
		} else if (localName.equals("FSJCSJ")) {
			result.FSJCSJ = currentValue.trim();
		} else if (localName.equals("FBRKC")) {
			result.FBRKC = currentValue.trim();
		} else if (localName.equals("FREF5")) {
			result.FREF5 = currentValue.trim();
		} else if (localName.equals("FREF6")) {
			result.FREF6 = currentValue.trim();
		} else if (localName.equals("ResultCode")) {
			result.resultCode = currentValue.trim();
		} else if (localName.equals("errorCode")) {
			result.errcode = currentValue.trim();
		} else if (localName.equals("errorDesc")) {
			result.errdesc = currentValue.trim();
		}
		
		// Runs for every closing tag, including ones not listed above.
		reset();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
