/*
 * Turns a server error code string into a message to show. A code it does not know gives an empty
 * string.
 */
package com.gq.jsph.mobile.manager.util;

/**
 * 公共类，用以存放常用常量
 * 
 */
public class ErrorCodeConstants {
    
    /**
     * Default Constructor.
     * 
     */
    private ErrorCodeConstants() {
    }

    /**
     * 
     * 根据错误码, 返回错误详细文字描述
     * @param errorCode
     * @return
     */
    public static String geterrorMsgByCode(String errorCode) {
        // Stays empty for any code not listed, so callers can test isEmpty to fall back to their
        // own text.
        String errorString = "";
        // errorCode must not be null, since equals is called on it.
        if (errorCode.equals("10011")) {
            errorString = "用户名或密码为空";
        } else if (errorCode.equals("11012")) {
            errorString = "用户名或密码错误";
        } else if (errorCode.equals("11009")) {
            errorString = "系统维护中，请稍后再试！";
        } else if (errorCode.equals("11006")) {
            errorString = "原密码错误！";
        } else if (errorCode.equals("9999")) {
            errorString = "系统维护中，请稍后再试！";
        } else if (errorCode.equals("11003")) {
            errorString = "请求参数有误，请稍后再试！";
        } else if (errorCode.equals("1001")) {
            errorString = "系统维护中，请稍后再试！";
        } else if (errorCode.equals("1003")) {
            errorString = "系统维护中，请稍后再试！";
        }
        
        return errorString;
    }
    
}
