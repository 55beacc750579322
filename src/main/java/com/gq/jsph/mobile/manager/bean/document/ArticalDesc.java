/*
 * Holds the summary of one article, mapped from JSON keys by Gson's @Expose and @SerializedName,
 * and lets it pass between Android components as a Parcelable. The private Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and CREATOR connects the two.
 * Identity for equals and hashCode rests only on the article id, so two summaries with the same id
 * compare equal whatever their other fields hold.
 */
package com.gq.jsph.mobile.manager.bean.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArticalDesc implements Parcelable {
	/**
	 * Starts as an empty string rather than null, so equals and hashCode can call methods on it
	 * for objects built with the no-argument constructor.
	 */
	@Expose
	@SerializedName("ARTICLE_ID")
	private String mArticalId = "";	//id
	@Expose
	@SerializedName("TITLE")
	private String mTitle; // 标题
	@Expose
	@SerializedName("COLUMN_ID")
	private String mColumnId; // 专题id
	@Expose
	@SerializedName("COLUMN_NAME")
	private String mColumnName; // 专题名
	@Expose
	@SerializedName("PUBLISH_DATE")
	private String mPublishDate; // 发布时间
	@Expose
	@SerializedName("AUTHOR")
	private String mAuthor; // 作者
	@Expose
	@SerializedName("SOURCE")
	private String mSource; // 来源
	@Expose
	@SerializedName("TAGS")
	private String mTags; // 标签
	@Expose
	@SerializedName("VIEWS")
	private int mViews; // 阅读数
	/**
	 * Stored as a count, but the class only exposes whether it is above zero.
	 */
	@Expose
	@SerializedName("ATTACHMENTS")
	private int mAttachments; // 附件数

	public ArticalDesc() {
	}

	/**
	 * Reads eight strings and then two ints in the same sequence writeToParcel wrote them.
	 * Changing the order on one side but not the other shifts every later field.
	 */
	private ArticalDesc(Parcel parcel) {
		mArticalId = parcel.readString();
		mTitle = parcel.readString();
		mColumnId = parcel.readString();
		mColumnName = parcel.readString();
		mPublishDate = parcel.readString();
		mAuthor = parcel.readString();
		mSource = parcel.readString();
		mTags = parcel.readString();
		mViews = parcel.readInt();
		mAttachments = parcel.readInt();
	}

	public String getArticalId() {
		return mArticalId;
	}

	public void setArticalId(String pArticalId) {
		mArticalId = pArticalId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String pTitle) {
		mTitle = pTitle;
	}

	public String getColumnId() {
		return mColumnId;
	}

	public void setColumnId(String colId) {
		mColumnId = colId;
	}

	public String getColumnName() {
		return mColumnName;
	}

	public void setColumnName(String pColName) {
		mColumnName = pColName;
	}

	public String getPublishDate() {
		return mPublishDate;
	}

	public void setPublishDate(String pDate) {
		mPublishDate = pDate;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String pAuthor) {
		mAuthor = pAuthor;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String pSource) {
		mSource = pSource;
	}

	public String getTags() {
		return mTags;
	}

	public int getViews() {
		return mViews;
	}

	/**
	 * True only for a positive count; zero and negative values both give false.
	 */
	public boolean hasAttachments() {
		return mAttachments > 0;
	}

	public void setAttachmentCount(int count) {
		mAttachments = count;
	}

	@Override
	public int describeContents() {
		// The parcel holds only strings and ints and no file descriptors, so no content flags are
		// set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mArticalId);
		out.writeString(mTitle);
		out.writeString(mColumnId);
		out.writeString(mColumnName);
		out.writeString(mPublishDate);
		out.writeString(mAuthor);
		out.writeString(mSource);
		out.writeString(mTags);
		out.writeInt(mViews);
		out.writeInt(mAttachments);
	}

	/**
	 * Android looks up this static field to rebuild instances. createFromParcel hands off to the
	 * private constructor, and newArray allocates an array of nulls.
	 */
	public static final Parcelable.Creator<ArticalDesc> CREATOR = new Parcelable.Creator<ArticalDesc>() {
		@Override
		public ArticalDesc createFromParcel(Parcel in) {
			return new ArticalDesc(in);
		}

		@Override
		public ArticalDesc[] newArray(int size) {
			return new ArticalDesc[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		boolean ret;
		// Null also lands here, because instanceof is false for null.
		if (!(o instanceof ArticalDesc)) {
			ret = false;
		} else {
			ArticalDesc anotherDesc = (ArticalDesc) o;
			ret = mArticalId.equals(anotherDesc.mArticalId);
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Hashes only the id, which matches equals, so instances behave consistently in hash-based
		// collections.
		return mArticalId.hashCode();
	}

}
