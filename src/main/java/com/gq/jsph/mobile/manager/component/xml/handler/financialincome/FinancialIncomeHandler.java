/*
 * Fills one ResultBean from a flat SAX stream. On each closing PNum, HBNum, TBNum, Unit,
 * ResultCode, errorCode or errorDesc tag, the trimmed currentValue is stored in the matching
 * field. getInfo returns that bean.
 */
package com.gq.jsph.mobile.manager.component.xml.handler.financialincome;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.hospitalwork.ResultBean;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FinancialIncomeHandler extends DataHandler{
	private ResultBean result = new ResultBean();
	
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
			// Only surrounding whitespace is dropped, so " 3.5 " is stored as "3.5" and the value
			// stays a String. A tag not in this chain is skipped.
			if (localName.equals("PNum")) {
			result.pnum = currentValue.trim();
		} else if (localName.equals("HBNum")) {
			result.hb_num = currentValue.trim();
		} else if (localName.equals("TBNum")) {
			result.tb_num = currentValue.trim();
		} else if (localName.equals("Unit")) {
			result.unit = currentValue.trim();
		} else if (localName.equals("ResultCode")) {
			result.resultCode = currentValue.trim();
		} else if (localName.equals("errorCode")) {
			result.errcode = currentValue.trim();
		} else if (localName.equals("errorDesc")) {
			result.errdesc = currentValue.trim();
		}
		
		// Called after every closing tag, matched or not, so each element ends the same way before
		// the next one starts.
		reset();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
