package com.gq.jsph.mobile.manager.bean.leave;

import com.google.gson.JsonElement;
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
     * The JSON string "a\"b" gives a"b and a number its text; JSON null gives null, and an
     * object or array keeps its JSON text.
     */
    public final String getFormStringValue(String formName){
    	JsonElement value = mJson.get(formName);
    	return value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
    
    public void setJsonObject(JsonObject json){
    	mJson=json;
    }
}
