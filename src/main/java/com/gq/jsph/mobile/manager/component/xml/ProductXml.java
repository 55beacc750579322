/*
 * Serializes request parameters into a small GBK-declared XML document whose root element is the
 * request tag and whose children are the parameters. The first produceXml reuses a lazily created
 * static factory and serializer, and both methods are synchronized on the class so calls never
 * write through the shared serializer at the same time. The second builds a fresh factory and
 * serializer on each call and also supports nested lists. Both catch serializer errors, print
 * them, and return whatever the StringWriter holds, which can then be partial or empty.
 */
package com.gq.jsph.mobile.manager.component.xml;

import android.text.TextUtils;

import com.gq.jsph.mobile.manager.bean.ParameteInfo;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ProductXml {
	/**
	 * Created on first use by getXmlPullParserFactory and kept from then on. It stays null if
	 * creation fails, so the next call tries again.
	 */
	private static XmlPullParserFactory factory;
	/**
	 * Shared by every call to the first produceXml; each call's setOutput points it at that call's
	 * new writer.
	 */
	private static XmlSerializer xmlSerializer;

	private static XmlPullParserFactory getXmlPullParserFactory(){
		if (factory == null)
			try {
				factory = XmlPullParserFactory.newInstance();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		return factory;
	}
	
	private static XmlSerializer getXmlSerializer(XmlPullParserFactory xpf){
		if (xmlSerializer == null)
			try {
				xmlSerializer = xpf.newSerializer();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		return xmlSerializer;
	}
	/**
	 * 从传输数据解析成xml
	 * 
	 * @param requestTag
	 *            请求的xml头
	 * @param parameterArray
	 *            传输数据
	 * @return
	 */
	synchronized public static String produceXml(String requestTag,
			ArrayList<ParameteInfo> parameterArray) {
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = getXmlSerializer(getXmlPullParserFactory());
			serializer.setOutput(writer);
			serializer.startDocument("GBK", true);
			serializer.startTag(null, requestTag);

			// Entries are written in list order. A null or empty value still produces an empty
			// element, so every key appears: [DoctorID=7, Password=null] gives
			// <DoctorID>7</DoctorID><Password />.
			for (ParameteInfo info : parameterArray) {
				if (!TextUtils.isEmpty(info.value)) {
					serializer.startTag(null, info.key);
					serializer.text(info.value);
					serializer.endTag(null, info.key);
				}else{
					serializer.startTag(null, info.key);
					serializer.endTag(null, info.key);
				}
			}
			serializer.endTag(null, requestTag);

			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writer.toString();
	}

	/**
	 * 从传输数据解析成xml
	 * 
	 * @param requestTag
	 *            请求的xml头
	 * @param dataMap
	 *            传输数据
	 * @param keyArray
	 *            传输数据的keys数组
	 * @return
	 */
	@SuppressWarnings("unchecked")
	synchronized public static String produceXml(String requestTag,
			HashMap<String, Object> dataMap, ArrayList<String> keyArray) {
		StringWriter writer = new StringWriter();
		try {
			XmlPullParserFactory fac;
			fac = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = fac.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("GBK", true);
			serializer.startTag(null, requestTag);

			// Only keys listed in keyArray are written, in that order. Keys absent from dataMap or
			// mapped to null are skipped entirely.
			for (String key : keyArray) {
				Object temp = dataMap.get(key);
				if (temp != null) {
					if (temp instanceof String) {
						String value = (String) temp;
						serializer.startTag(null, key);
						serializer.text(value);
						serializer.endTag(null, key);
					} else {
						// Any non-String value must be an ArrayList<ParameteInfo>; any other type
						// throws ClassCastException, which none of the catch blocks handle.
						ArrayList<ParameteInfo> data = (ArrayList<ParameteInfo>) temp;
						serializer.startTag(null, key);
						// The length attribute counts only entries with a non-empty value, while
						// the loop below writes every entry, so [a=x, b=""] gives length="1" and
						// two child elements.
						int count = 0;
						for (ParameteInfo info : data) {
							if(!TextUtils.isEmpty(info.value))
								count++;
						}
						serializer.attribute(null, "length", String.valueOf(count));
						for (ParameteInfo info : data) {
							serializer.startTag(null, info.key);
							// A null value gives an empty element, as in the other overload.
							if (info.value != null)
								serializer.text(info.value);
							serializer.endTag(null, info.key);
						}
						serializer.endTag(null, key);
					}
				}
			}
			serializer.endTag(null, requestTag);

			serializer.endDocument();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writer.toString();
	}
}
