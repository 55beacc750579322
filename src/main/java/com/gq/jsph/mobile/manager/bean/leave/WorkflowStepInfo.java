/*
 * Describes one workflow step read by Gson: a title, a transition type whose JSON string such as
 * "next" matches an enum constant's name, and the WorkflowProcessInfo options for that step; a
 * type string that matches no constant leaves the type null.
 */
package com.gq.jsph.mobile.manager.bean.leave;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WorkflowStepInfo implements Serializable {
	private static final long serialVersionUID = 7114088416733760937L;
	@Expose
	@SerializedName("title")
	private String mTitle;
	@Expose
	@SerializedName("type")
	private WorkflowProcessType mType;
	@Expose
	@SerializedName("list")
	private List<WorkflowProcessInfo> mProcessInfos;
	
	public String getTitle() {
		return mTitle;
	}
	
	public WorkflowProcessType getType() {
		return mType;
	}

	public List<WorkflowProcessInfo> getProcessInfos() {
		return mProcessInfos;
	}

}
