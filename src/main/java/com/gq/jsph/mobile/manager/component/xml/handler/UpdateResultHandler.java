/*
 * Reads a version check reply into a single UpdateResult. When the end tag of IsUpdateNeeded,
 * UpdateDescription, LatestVersion, LatestVersionUrl, ResultCode, errorCode or errorDesc is seen,
 * its trimmed text is stored as a string field. The result is flat, so no start tag needs handling
 * and unknown tags are ignored.
 */
package com.gq.jsph.mobile.manager.component.xml.handler;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.UpdateResult;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpdateResultHandler extends DataHandler {

	private UpdateResult result = new UpdateResult();

	@Override
	public BaseInfo getInfo() {
		return result;
	}

	/**
	 * Empty, so the base reset does not run here. The reset at the end of endElement alone keeps
	 * one value out of the next.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// If a tag repeats, the last occurrence wins, since each end tag overwrites its field.
		if (localName.equals("IsUpdateNeeded")) {
			result.isUpdateNeeded = currentValue.trim();
		} else if (localName.equals("UpdateDescription")) {
			result.updateDescription = currentValue.trim();
		} else if (localName.equals("LatestVersion")) {
			result.latestVersion = currentValue.trim();
		} else if (localName.equals("LatestVersionUrl")) {
			result.latestVersionUrl = currentValue.trim();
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

	@Override
	public String getRequestWhat() {
		return null;
	}
}
