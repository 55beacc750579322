package com.gq.jsph.mobile.manager.bean.leave;

import com.google.gson.JsonObject;

public class WorkflowFormValue {
	private JsonObject mJson;
	
	/**
	 * Call setJsonObject first, and check this before getFormStringValue, because a missing name
	 * makes get return null.
	 */
	public final boolean hasFormName(String formName){
		return mJson.has(formName);
	}
	
    /**
     * Strips one leading and one trailing quote, so the JSON string "abc" gives abc, while a
     * number keeps its JSON text.
     */
    public final String getFormStringValue(String formName){
    	return mJson.get(formName).toString().replaceFirst("^\"", "").replaceFirst("\"$", "");
    }
    
    public void setJsonObject(JsonObject json){
    	mJson=json;
    }
}
