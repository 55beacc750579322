/*
 * Names the four transition kinds and maps their wire names back to constants through a lookup
 * table.
 */
package com.gq.jsph.mobile.manager.bean.leave;

import java.util.HashMap;

public enum WorkflowProcessType {
	next("next"),jump("jump"),back("back"), end("end");
	private String mTypeName;
	private static final HashMap<String, WorkflowProcessType> sMapping=new HashMap<String, WorkflowProcessType>(4);
	private WorkflowProcessType(String typeName) {
		mTypeName=typeName;
	}
	
	public String getTypeName(){
		return mTypeName;
	}
	
	public static WorkflowProcessType fromTypeName(String typeName){
		return sMapping.get(typeName);
	}
	static{
		for(WorkflowProcessType type : values()){
			sMapping.put(type.mTypeName, type);
		}
	}
}
