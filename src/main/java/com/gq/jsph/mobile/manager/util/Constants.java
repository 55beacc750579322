/*
 * Holds app-wide switches, HTTP timeouts in milliseconds and the string codes that responses carry
 * for success or a forced password change.
 */
package com.gq.jsph.mobile.manager.util;

/**
 * 公共类，用以存放常用常量
 * 
 */
public class Constants {

    /**************************** debug **************************************/
    public static final boolean IS_LOG_DEBUG = true;
    
    public static final boolean IS_FIND_CONTATION = false;

    /**************************** 系统 **************************************/
    
    public static final int HTTP_CONNECT_TIMEOUT = 20 * 1000; // http链接超时时间，单位为毫秒
	
	/**
	 * 30 * 1000 is 30000 ms.
	 */
	public static final int HTTP_REQUEST_TIMEOUT = 30 * 1000; // http通讯超时时间，单位为毫秒
	
	/**
	 * Held as strings, so compare them with equals against the response field.
	 */
	public static final String RESULT_CODE_SUCCESS = "0";
	
	public static final String OA_FLAG_SUCCESS = "0";
	
	public static final String FORCE_CHANGE_PASSWORD_CODE = "0";
	

    /**
     * Default Constructor.
     * 
     */
    private Constants() {
    }
}
