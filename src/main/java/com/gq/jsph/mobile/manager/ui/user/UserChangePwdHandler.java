/*
 * Collects the result fields of a change-password reply into one User as the SAX parser reports
 * each closing element. Matching tags copy the trimmed text gathered by DataHandler into
 * resultCode, errcode or errdesc. getInfo hands out that same User instance.
 */
package com.gq.jsph.mobile.manager.ui.user;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.user.User;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserChangePwdHandler extends DataHandler {
	private User user;

	public UserChangePwdHandler() {
		super();
		user = new User();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Tag names are matched exactly, including case: "ResultCode" with a capital R, but
		// "errorCode" and "errorDesc" in lower camel case.
		if (localName.equals("ResultCode")) {
			user.resultCode = currentValue.trim();
		} else if (localName.equals("errorCode")) {
			user.errcode = currentValue.trim();
		} else if (localName.equals("errorDesc")) {
			user.errdesc = currentValue.trim();
		}
		reset();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public String getRequestWhat() {
		return null;
	}

	@Override
	public BaseInfo getInfo() {
		return user;
	}

}
