/*
 * Describes one downloadable attachment read from JSON, and turns its saved path and byte count
 * into a download address and a readable size.
 */
package com.gq.jsph.mobile.manager.bean.document;

import android.text.format.Formatter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.gq.jsph.mobile.manager.component.GqJsphApplication;
import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import com.gq.jsph.mobile.manager.util.UriUtil;

public class Attachment {
	@Expose
	@SerializedName("ATTACH_ID")
	private String mAttachmentId;
	@Expose
	@SerializedName("NAME_DISPLAY")
	private String mName;
	@Expose
	@SerializedName("NAME_SAVE")
	private String mPath;
	@Expose
	@SerializedName("ATTACH_SIZE")
	private int mSize;
	@Expose
	@SerializedName("SUFFIX")
	private String mSuffix;

	/**
	 * @param name the name to set
	 */
	final public void setName(String name) {
		mName = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return the size
	 */
	public long getSize() {
		// Widens the int byte count to long for callers.
		return mSize;
	}

	/**
	 * @return the path
	 */
	final public String getPath() {
		return mPath;
	}

	/**
	 * @return the full download path
	 */
	final public String getFullDownloadPath() {
		// The saved path is appended directly, with no separator added, so any slash between the
		// two parts must already be in one of them.
		return UriUtil.formatUri(HttpConstants.IMAGE_SERVER_CONTEXT_PATH.concat(mPath));
	}

	/**
	 * 将应用附件文件尺寸转换为字符串输出
	 */
	public String getSizeString() {
		// Uses the application context so the size text comes with locale-aware units such as KB
		// or MB.
		return Formatter.formatFileSize(GqJsphApplication.getApplication(), mSize);
	}
}
