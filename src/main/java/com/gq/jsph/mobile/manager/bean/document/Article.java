/*
 * Holds one article's body text and view count, filled from the CONTENT and VIEWS JSON keys. mDesc
 * has no @Expose annotation and no setter in this class.
 */
package com.gq.jsph.mobile.manager.bean.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Article {
	@Expose
	@SerializedName("CONTENT")
	private String mContent;
	@Expose
	@SerializedName("VIEWS")
	private String mReadCount;

	private ArticalDesc mDesc;

	public ArticalDesc getDesc() {
		return mDesc;
	}

	public String getContent() {
		return mContent;
	}

	public String getReadCount() {
		return mReadCount;
	}
}
