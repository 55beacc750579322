/*
 * Base SAX handler for server replies. It gathers element text into currentBuffer and exposes it
 * as currentValue, which subclasses read in endElement and then clear with reset. Subclasses
 * supply getInfo, the object the parse fills, and getRequestWhat, the path appended to the server
 * address when building a GET URL. getRequestData gives a request body, which is <Body></Body>
 * unless a subclass overrides getRequestDataBody.
 */
package com.gq.jsph.mobile.manager.component.xml;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 处理网络返回数据XML结构的Handler
 * 
 */
public abstract class DataHandler extends DefaultHandler {

	protected StringBuffer currentBuffer = new StringBuffer();
	protected String currentValue;
	protected String currentElement;

	public abstract BaseInfo getInfo();

	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended and
	 * currentValue holds all text since the last reset.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentBuffer.append(ch, start, length);
		currentValue = currentBuffer.toString();
	}

	public void reset() {
		if (currentBuffer != null) {
			currentBuffer.delete(0, currentBuffer.length());
			currentValue = "";
		}
	}

	/**
	 * Clears the text before each element. Subclasses that override this without calling super
	 * must reset elsewhere, as the handlers here do at the end of endElement.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		reset();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * 返回XML请求操作信息
	 * 
	 * @return
	 */
	abstract public String getRequestWhat();

	/**
	 * Builds the host, then getRequestWhat(), then '?' and key=value pairs in the map's key order,
	 * so {a=1, b=2} gives ...?a=1&b=2. A null or empty map gives the URL with no query part.
	 */
	final public String getRequestUrl(Map<String, String> params) {
		String host = HttpConstants.SERVER_ADDRESS;
		String url = "";
		StringBuffer buffer = new StringBuffer(host);
		buffer.append(getRequestWhat());
		if (params == null || params.isEmpty()) {
			url = buffer.toString();
		} else {
			Set<String> key = params.keySet();
			buffer.append('?');
			for (String p : key) {
				buffer.append(p).append('=').append(params.get(p))
						.append('&');
			}
			// drop the trailing '&'
			url = buffer.toString().substring(0, buffer.length() - 1);
		}
		return url;
	}
	
	/**
	 * Null params give null, but an empty map still yields the body from getRequestDataBody.
	 */
	final public String getRequestData(Map<String, String> params) {
		if (params == null)
			return null;
		else {
			return getRequestDataBody(params);
		}
	}
	
	protected String getRequestDataBody(Map<String, String> params) {
		return "<Body></Body>";
	}
}
