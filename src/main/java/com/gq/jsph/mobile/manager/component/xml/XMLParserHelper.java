/*
 * Runs a SAX parse of a reply byte array with a given DataHandler and returns the object that
 * handler filled. Each call builds its own parser, turns off external entities where the reader
 * supports that, and feeds the bytes through an InputSource. Parse and configuration errors are
 * logged and rethrown to the caller, and the stream is closed in every case. Only a completed
 * parse reaches getInfo.
 */
package com.gq.jsph.mobile.manager.component.xml;

import android.util.Log;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class XMLParserHelper {
	private static final String TAG = "XMLParserHelper";

	public static BaseInfo xmlParser(byte[] byteData, DataHandler handler)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Handlers match localName, which a SAX parser reports only when namespace-aware.
		factory.setNamespaceAware(true);
		InputStream is = null;
		try {
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// do not resolve external entities; ignored where unsupported
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				Log.e(TAG, e.toString());
			}
			xmlReader.setContentHandler(handler);
			is = new ByteArrayInputStream(byteData);
			// The handler's callbacks run inside this call, so getInfo below sees the fully
			// populated result.
			xmlReader.parse(new InputSource(is));
		} catch (ParserConfigurationException e) {
			Log.e(TAG, e.toString());
			throw e;
		} catch (SAXException e) {
			Log.e(TAG, e.toString());
			throw e;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			throw e;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
		}
		return handler.getInfo();
	}
}
