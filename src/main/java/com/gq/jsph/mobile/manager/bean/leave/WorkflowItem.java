/*
 * Holds one workflow record, read by Gson from upper-case keys such as BIZ_ID, STATE and
 * PROCESS_ID, with a getter and a setter for each field. Times, flags, steps and states stay as
 * the raw strings received; nothing here parses or checks them. Being Serializable, a whole record
 * can be handed between components that accept Serializable values.
 */
package com.gq.jsph.mobile.manager.bean.leave;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkflowItem implements Serializable {
	/**
	 * Fixed stream version id; changing it makes instances serialized under the old id fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 6458977683253932780L;

	@Expose
	@SerializedName("BIZ_ID")
    private String mBussinessId; //Business Id.
	
	@Expose
	@SerializedName("CREATED_BY")
    private String mCreateBy;// User's create who.
	
	@Expose
	@SerializedName("MODIFIED_BY")
    private String mModifyiedBy;// User's modify who.
	
	@Expose
	@SerializedName("CREATE_TIME")
    private String mCreateTime;// User's create when.
	
	@Expose
	@SerializedName("MODIFY_TIME")
    private String mModifyTime;// User's mdified when.
	
	@Expose
	@SerializedName("CLOSE_FLAG")
    private String mCloseFlag;// Workflow close flag.
	
	@Expose
	@SerializedName("CURRENT_STEP")
    private String mCurrentStep;// Workflow current step.
	
	@Expose
	@SerializedName("PRE_STEP")
    private String mPreStep;// Workflow previous step.
	
	@Expose
	@SerializedName("STATE")
    private String mCurrentState;// Workflow current state.
	
	@Expose
	@SerializedName("PRE_STATE")
    private String mPreState;// Workflow previous state.

	@Expose
	@SerializedName("WIT_ID")
    private String mWitId;// Workflow item id.
	
	@Expose
	@SerializedName("PROCESS_ID")
    private String mProcessId;// Workflow process id.
	
	/**
	 * Taken from the KEY entry as-is; nothing in this class reads or interprets it.
	 */
	@Expose
	@SerializedName("KEY")
    private String mKey;
	
	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public String getProcessId() {
		// Returns "" in place of null, so callers can compare or concatenate the process id
		// without a null check; the setter still stores null, e.g. setProcessId(null) then
		// getProcessId() gives "".
		return mProcessId!=null?mProcessId:"";
	}

	public void setProcessId(String processId) {
		this.mProcessId = processId;
	}

	public String getWitId() {
		return mWitId;
	}

	public void setWitId(String witId) {
		this.mWitId = witId;
	}

	public String getBussinessId() {
		// Same null-to-empty rule as getProcessId: a missing BIZ_ID reads back as "", while the
		// other getters here can return null.
		return mBussinessId!=null?mBussinessId:"";
	}

	public void setBussinessId(String bussinessId) {
		this.mBussinessId = bussinessId;
	}

	public String getCreateBy() {
		return mCreateBy;
	}

	public void setCreateBy(String createBy) {
		this.mCreateBy = createBy;
	}
	
	
	public String getModifyiedBy() {
		return mModifyiedBy;
	}

	public void setModifyiedBy(String modifyiedBy) {
		this.mModifyiedBy = modifyiedBy;
	}

	public String getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(String createTime) {
		this.mCreateTime = createTime;
	}

	public String getModifyTime() {
		return mModifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.mModifyTime = modifyTime;
	}

	public String getCloseFlag() {
		return mCloseFlag;
	}

	public void setCloseFlag(String closeFlag) {
		this.mCloseFlag = closeFlag;
	}

	public String getPreviousStep() {
		return mPreStep;
	}

	public void setPreviousStep(String preStep) {
		this.mPreStep = preStep;
	}
	
	public String getCurrentStep() {
		return mCurrentStep;
	}

	public void setCurrentStep(String currentStep) {
		this.mCurrentStep = currentStep;
	}

	public String getPreviousState() {
		return mPreState;
	}

	public void setPreviousState(String previousState) {
		this.mPreState = previousState;
	}

	public String getCurrentState() {
		return mCurrentState;
	}

	public void setCurrentState(String currentState) {
		this.mCurrentState = currentState;
	}
 
}
