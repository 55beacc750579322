/*
 * Holds one named group of processors read by Gson: GROUP_ID and GROUP_NAME become strings, and
 * each element of the LIST array becomes a WorkflowProcessorInfo.
 */
package com.gq.jsph.mobile.manager.bean.leave;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupWorkflowProcessorInfo {
	@Expose
	@SerializedName("GROUP_ID")
	private String mGroupId;
	@Expose
	@SerializedName("GROUP_NAME")
	private String mGroupName;
	@Expose
	@SerializedName("LIST")
	private List<WorkflowProcessorInfo> mProcessors;
	
	public String getGroupId() {
		return mGroupId;
	}
	
	public String getGroupName() {
		return mGroupName;
	}
	
	public List<WorkflowProcessorInfo> getProcessors() {
		return mProcessors;
	}
}
