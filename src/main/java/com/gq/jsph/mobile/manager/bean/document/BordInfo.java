package com.gq.jsph.mobile.manager.bean.document;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.io.Serializable;

/**
 * 群告
 * 
 */
public class BordInfo extends BaseInfo implements Serializable {
	/**
	 * Changing this id makes instances serialized under the old id fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String mTitle;
	private String mEmpName;
	private String mCdate;
	private String mCdepName;
	private String mContent;
	/**
	 * The attachment file name and its URL are kept as two separate strings.
	 */
	private String mAttfile;
	private String mAttUrl;
	
	/**
	 * @return the mTitle
	 */
	public String getmTitle() {
		return mTitle;
	}
	/**
	 * @param mTitle the mTitle to set
	 */
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	/**
	 * @return the mEmpName
	 */
	public String getmEmpName() {
		return mEmpName;
	}
	/**
	 * @param mEmpName the mEmpName to set
	 */
	public void setmEmpName(String mEmpName) {
		this.mEmpName = mEmpName;
	}
	/**
	 * @return the mCdate
	 */
	public String getmCdate() {
		return mCdate;
	}
	/**
	 * @param mCdate the mCdate to set
	 */
	public void setmCdate(String mCdate) {
		this.mCdate = mCdate;
	}
	/**
	 * @return the mCdepName
	 */
	public String getmCdepName() {
		return mCdepName;
	}
	/**
	 * @param mCdepName the mCdepName to set
	 */
	public void setmCdepName(String mCdepName) {
		this.mCdepName = mCdepName;
	}
	/**
	 * @return the mContent
	 */
	public String getmContent() {
		return mContent;
	}
	/**
	 * @param mContent the mContent to set
	 */
	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	/**
	 * @return the mAttfile
	 */
	public String getmAttfile() {
		return mAttfile;
	}
	/**
	 * @param mAttfile the mAttfile to set
	 */
	public void setmAttfile(String mAttfile) {
		this.mAttfile = mAttfile;
	}
	/**
	 * @return the mAttUrl
	 */
	public String getmAttUrl() {
		return mAttUrl;
	}
	/**
	 * @param mAttUrl the mAttUrl to set
	 */
	public void setmAttUrl(String mAttUrl) {
		this.mAttUrl = mAttUrl;
	}
}
