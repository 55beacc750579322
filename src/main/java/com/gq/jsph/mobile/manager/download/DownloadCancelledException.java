/*
 * Subclasses IOException so cancellation passes through existing I/O error handling yet stays
 * distinguishable by type.
 */
package com.gq.jsph.mobile.manager.download;

import java.io.IOException;

/**
 * 下载被取消
 */
public class DownloadCancelledException extends IOException {
	private static final long serialVersionUID = 1L;

	public DownloadCancelledException() {
		super("download cancelled");
	}
}
