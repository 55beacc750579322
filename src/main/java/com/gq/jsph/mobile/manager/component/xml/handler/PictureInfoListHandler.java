/*
 * Turns a picture list reply into a PictureInfoList. Each PictureInfo element becomes one
 * PictureInfo, whose index and path come from PictureIndex and PicturePath, and it is appended to
 * the list when its end tag is reached. Status comes from resultCode, with a lower-case r here,
 * and from errorCode and errorDesc.
 */
package com.gq.jsph.mobile.manager.component.xml.handler;

import com.gq.jsph.mobile.manager.bean.BaseInfo;
import com.gq.jsph.mobile.manager.bean.picture.PictureInfo;
import com.gq.jsph.mobile.manager.bean.picture.PictureInfoList;
import com.gq.jsph.mobile.manager.component.xml.DataHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PictureInfoListHandler extends DataHandler {

	private PictureInfo info;
	private PictureInfoList list = new PictureInfoList();

	@Override
	public BaseInfo getInfo() {
		return list;
	}

	/**
	 * Not calling super leaves text from before the start tag in the buffer; the trim calls in
	 * endElement remove that whitespace.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equals("PictureInfo")){
			info = new PictureInfo();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("PictureIndex")){
			info.setmIndex(currentValue.trim());
		}else if(localName.equals("PicturePath")){
			info.setmUrl(currentValue.trim());
		}else if(localName.equals("resultCode")){
			list.resultCode = currentValue.trim();
		}else if(localName.equals("errorCode")){
			list.errcode = currentValue.trim();
		}else if(localName.equals("errorDesc")){
			list.errdesc = currentValue.trim();
		}else if(localName.equals("PictureInfo")){
			list.getmInfos().add(info);
			info = null;
		}
		// Runs for every end tag, matched or not, so each field sees only the text written after
		// the previous closing tag.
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
