package com.gq.jsph.mobile.manager.component.net;

/**
 * Listener of http results to be set data in net work thread.
 * 
 * 
 */
public interface HttpDataListener {
	/**
	 * Set data in async mode.
	 * 
	 * @param resultCode
	 *            send the result
	 * @param data
	 *            send the data to main thread
	 */
	public void setData(int resultCode, Object data);
}
