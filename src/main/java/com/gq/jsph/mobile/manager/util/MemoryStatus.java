/*
 * Reports whether external storage is mounted and writable.
 */
package com.gq.jsph.mobile.manager.util;

import android.os.Environment;

/**
 * 存储状态
 */
public class MemoryStatus {

	/**
	 * True when the external storage is mounted for reading and writing.
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
