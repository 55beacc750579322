/*
 * Holds a processor's id and name in the outgoing form, written by Gson as user_id and user_name,
 * and can be built from a received WorkflowProcessorInfo. It is Parcelable with the same
 * name-then-id layout as WorkflowProcessorInfo but carries no selection flag. As in that class,
 * equals and hashCode treat null and empty fields as "".
 */
package com.gq.jsph.mobile.manager.bean.leave;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkflowProcessorInfoForSend implements Parcelable {

	@Expose
	@SerializedName("user_id")
	private String mProcessorId;//id
	
	@Expose
	@SerializedName("user_name")
	private String mProcessorName;//name

	public WorkflowProcessorInfoForSend(){
		
	}
	
	/**
	 * Copies the id and name current at construction, so later setters on info do not reach this
	 * object; a null info throws NullPointerException.
	 */
	public WorkflowProcessorInfoForSend(WorkflowProcessorInfo info){
		mProcessorId=info.getProcessorId();
		mProcessorName=info.getProcessorName();
	}
	
	/**
	 * Must read name then id to mirror writeToParcel below, or the two fields come back swapped.
	 */
	private WorkflowProcessorInfoForSend(Parcel parcel){
		mProcessorName=parcel.readString();
		mProcessorId=parcel.readString();
	}
	
	public String getProcessorName() {
		return mProcessorName;
	}

	public String getProcessorId() {
		return mProcessorId;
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
	
	public static final Creator<WorkflowProcessorInfoForSend> CREATOR=new Creator<WorkflowProcessorInfoForSend>() {

		@Override
		public WorkflowProcessorInfoForSend createFromParcel(Parcel source) {
			return new WorkflowProcessorInfoForSend(source);
		}

		@Override
		public WorkflowProcessorInfoForSend[] newArray(int size) {
			return new WorkflowProcessorInfoForSend[size];
		}
	};
	
	/**
	 * Stores an empty string back into this object's null or empty fields. The other object's
	 * null or empty fields are compared as empty strings too.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof WorkflowProcessorInfoForSend){
			WorkflowProcessorInfoForSend other=(WorkflowProcessorInfoForSend) o;
			mProcessorName=!TextUtils.isEmpty(mProcessorName)?mProcessorName:"";
			mProcessorId=!TextUtils.isEmpty(mProcessorId)?mProcessorId:"";
			// The other side's empty fields count as "" too, so equals is symmetric.
			return mProcessorName.equals(!TextUtils.isEmpty(other.mProcessorName)?other.mProcessorName:"")
					&&mProcessorId.equals(!TextUtils.isEmpty(other.mProcessorId)?other.mProcessorId:"");
		}
		// Null and every other type compare unequal, even a WorkflowProcessorInfo holding the same
		// name and id.
		return false;
	}
	
	@Override
	public int hashCode() {
		// Rewrites null fields to "" in place as equals does, so the hash agrees with equals on
		// null versus ""; e.g. an empty name and id "1" (49) give 0*37+49 = 49.
		mProcessorName=!TextUtils.isEmpty(mProcessorName)?mProcessorName:"";
		mProcessorId=!TextUtils.isEmpty(mProcessorId)?mProcessorId:"";
		return mProcessorName.hashCode()*37+mProcessorId.hashCode();
	}
}
