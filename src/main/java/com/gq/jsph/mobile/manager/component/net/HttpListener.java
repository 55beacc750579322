/*
 * Receives a request's outcome, either the body bytes or an error code and text, plus size and
 * progress updates.
 */
package com.gq.jsph.mobile.manager.component.net;

public interface HttpListener {
	
   public void onFinish(byte[] data);
   public void onError(int errorCode, String errorMsg);
   public void onSetSize(int totalSize);
   public void onProgress(int progress);
   
}
