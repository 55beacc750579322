/*
 * Fills one OutpatientWorkBean from a flat SAX stream. The closing FCZRS, FFZRS, FJZRS and FZJRS
 * tags store their trimmed currentValue in the same-named fields, and ResultCode, errorCode and
 * errorDesc record the reply status. getInfo returns the bean.
 */
package com.gq.jsph.mobile.manager.component.xml.handler.hospitalwork;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.hospitalwork.OutpatientWorkBean;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MenZhenWorkHandler extends DataHandler{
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
		// A tag name outside these seven is ignored, and a repeated one overwrites, so two FJZRS
		// elements leave only the second value.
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
		// Done after every closing tag, matched or not.
		reset();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
