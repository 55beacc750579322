/*
 * Represents one selectable processor, filled by Gson from the Value and Text keys and passed
 * between Android components as a Parcelable. Only the name and id cross the parcel, name first,
 * so the selection flag starts as false on the receiving side. Equality and hashing treat null and
 * empty fields as the same empty string.
 */
package com.gq.jsph.mobile.manager.bean.leave;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkflowProcessorInfo implements Parcelable {

	@Expose
	@SerializedName("Value")
	private String mProcessorId;//id
	
	@Expose
	@SerializedName("Text")
	private String mProcessorName;//name
	
	/**
	 * Selection state only; it is not written to the parcel and takes no part in equals or
	 * hashCode.
	 */
	private boolean mSelected=false;

	public WorkflowProcessorInfo(){
		
	}
	
	/**
	 * Reads in the order writeToParcel writes, name then id; changing either order alone would
	 * swap the two fields.
	 */
	private WorkflowProcessorInfo(Parcel parcel){
		mProcessorName=parcel.readString();
		mProcessorId=parcel.readString();
	}
	
	public String getProcessorName() {
		return mProcessorName;
	}

	public String getProcessorId() {
		return mProcessorId;
	}
	
	public final boolean isSelected() {
		return mSelected;
	}

	public final void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	public  void setProcessorName(String processorName) {
		this.mProcessorName = processorName;
	}

	public  void setProcessorId(String processorId) {
		this.mProcessorId = processorId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		//write name
		dest.writeString(mProcessorName);
		//write id
		dest.writeString(mProcessorId);
	}
	
	public static final Creator<WorkflowProcessorInfo> CREATOR=new Creator<WorkflowProcessorInfo>() {

		@Override
		public WorkflowProcessorInfo createFromParcel(Parcel source) {
			return new WorkflowProcessorInfo(source);
		}

		@Override
		public WorkflowProcessorInfo[] newArray(int size) {
			return new WorkflowProcessorInfo[size];
		}
	};
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof WorkflowProcessorInfo){
			WorkflowProcessorInfo other=(WorkflowProcessorInfo) o;
			// Rewrites this object's own null fields to "" in place before comparing, so calling
			// equals changes a null name or id into an empty string.
			mProcessorName=!TextUtils.isEmpty(mProcessorName)?mProcessorName:"";
			mProcessorId=!TextUtils.isEmpty(mProcessorId)?mProcessorId:"";
			// The other side's empty fields count as "" too, so equals is symmetric.
			return mProcessorName.equals(!TextUtils.isEmpty(other.mProcessorName)?other.mProcessorName:"")
					&&mProcessorId.equals(!TextUtils.isEmpty(other.mProcessorId)?other.mProcessorId:"");
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Same in-place rewrite as equals, so objects differing only by null versus "" hash alike;
		// e.g. name "A" (65) and an empty id give 65*37+0 = 2405.
		mProcessorName=!TextUtils.isEmpty(mProcessorName)?mProcessorName:"";
		mProcessorId=!TextUtils.isEmpty(mProcessorId)?mProcessorId:"";
		return mProcessorName.hashCode()*37+mProcessorId.hashCode();
	}
}
