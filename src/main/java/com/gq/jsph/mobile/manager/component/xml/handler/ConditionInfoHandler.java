/*
 * Turns a condition list reply into a ConditionInfoList. Each ConditionInfo start tag opens a new
 * entry, the ID, Name and DateType end tags fill it from the collected text, and the ConditionInfo
 * end tag appends it to the list. ResultCode, errorCode and errorDesc set status fields on the
 * list itself.
 */
package com.gq.jsph.mobile.manager.component.xml.handler;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.conditioninfo.ConditionInfo;
import com.gq.jsph.mobile.manager.bean.conditioninfo.ConditionInfoList;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConditionInfoHandler extends DataHandler {

	private ConditionInfo info;
	/**
	 * Created once per handler, so parsing twice with the same instance appends to the same list.
	 */
	private ConditionInfoList result = new ConditionInfoList();

	@Override
	public BaseInfo getInfo() {
		return result;
	}

	/**
	 * Overrides the base without calling reset, so text keeps collecting from the previous end
	 * tag. A newline and indent before <Name>abc gives "\n  abc", which trim reduces to abc.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("ConditionInfo")) {
			info = new ConditionInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("ID")) {
			info.setmId(currentValue.trim());
		} else if (localName.equals("Name")) {
			info.setmName(currentValue.trim());
		} else if (localName.equals("DateType")) {
			info.setmDateType(currentValue.trim());
		} else if (localName.equals("ConditionInfo")) {
			result.getmInfoList().add(info);
			info = null;
		} else if (localName.equals("ResultCode")) {
			result.resultCode = currentValue.trim();
		} else if (localName.equals("errorCode")) {
			result.errcode = currentValue.trim();
		} else if (localName.equals("errorDesc")) {
			result.errdesc = currentValue.trim();
		}
		// Clearing after every end tag keeps one element's text out of the next field.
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
}
