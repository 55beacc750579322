/*
 * Describes one transition option read by Gson: FROM and TO endpoints, a GROUPS string and a NAME
 * shown in the UI. It has only getters, so its fields are fixed after deserialization, and it is
 * Serializable so it can travel inside WorkflowStepInfo.
 */
package com.gq.jsph.mobile.manager.bean.leave;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkflowProcessInfo implements Serializable {
	private static final long serialVersionUID = 7780625097014841498L;
	@Expose
	@SerializedName("FROM")
	private String mFrom;
	@Expose
	@SerializedName("TO")
	private String mTo;
	@Expose
	@SerializedName("GROUPS")
	private String mGroups;
	@Expose
	@SerializedName("NAME")
	private String mProcessName;//processName,to show in ui
	
	public String getFrom() {
		return mFrom;
	}
	
	public String getTo() {
		return mTo;
	}
	
	public String getGroups() {
		return mGroups;
	}

	public String getProcessName() {
		return mProcessName;
	}
}
