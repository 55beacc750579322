/*
 * Serializes a PictureInfoList to an XML file at the given path. The root holds one resultCode
 * element and then a PictureInfo element for each picture, giving its index and its URL.
 */
package com.gq.jsph.mobile.manager.util;

import android.util.Xml;

import com.gq.jsph.mobile.manager.bean.picture.PictureInfo;
import com.gq.jsph.mobile.manager.bean.picture.PictureInfoList;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the home picture list in the form PictureInfoListHandler reads back.
 */
public class XmlUtil {

	public static void saveInfoToXml(PictureInfoList list, String path) {
		OutputStream out = null;
		try {
			// The file at path is created or overwritten.
			out = new FileOutputStream(path);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			// true is passed as the standalone flag of the XML declaration.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "PictureInfoList");
			serializer.startTag(null, "resultCode").text(list.resultCode).endTag(null, "resultCode");
			// The entries are written in the list's own order.
			for (PictureInfo info : list.getmInfos()) {
				serializer.startTag(null, "PictureInfo");
				serializer.startTag(null, "PictureIndex").text(info.getmIndex()).endTag(null, "PictureIndex");
				serializer.startTag(null, "PicturePath").text(info.getmUrl()).endTag(null, "PicturePath");
				serializer.endTag(null, "PictureInfo");
			}
			serializer.endTag(null, "PictureInfoList");
			serializer.endDocument();
		} catch (IOException e) {
			// The IOException is only printed. The caller gets no signal, and the file may be left
			// partly written.
			e.printStackTrace();
		} finally {
			// The output stream is closed on both the success path and the failure path.
			IOUtils.closeQuietly(out);
		}
	}
}
