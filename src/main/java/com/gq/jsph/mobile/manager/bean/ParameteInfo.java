/*
 * Key and value string pair, both given to the constructor.
 */
package com.gq.jsph.mobile.manager.bean;

public class ParameteInfo {
	public String key;
    public String value;
	public ParameteInfo(String key,String value){
		this.key = key;
		this.value = value;
	}
}
