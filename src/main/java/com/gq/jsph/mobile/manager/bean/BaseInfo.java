/*
 * Response base: starts with resultCode "0" and empty error code and description.
 */
package com.gq.jsph.mobile.manager.bean;

public abstract class BaseInfo{
	public String resultCode;
	public String errcode;
	public String errdesc;
	public BaseInfo(){
		resultCode = "0";
		errcode = "";
		errdesc = "";
	}
}
