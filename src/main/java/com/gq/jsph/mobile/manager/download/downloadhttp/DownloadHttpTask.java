/*
 * A task that is its own driver: TaskManager calls connect, read and close on the same instance,
 * and the open HttpURLConnection is the state carried between them. connect checks for HTTP 200
 * and records the content length. read streams the body to disk. close releases the connection and
 * is also called after a failure.
 */
package com.gq.jsph.mobile.manager.download.downloadhttp;

import com.gq.jsph.mobile.manager.download.loadtask.driver.ITaskDriver;
import com.gq.jsph.mobile.manager.download.loadtask.task.TaskException;
import com.gq.jsph.mobile.manager.download.loadtask.task.TaskOperation;
import com.gq.jsph.mobile.manager.util.IOUtils;
import com.gq.jsph.mobile.manager.util.LocalFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 下载任务：把 downloadUrl 的内容存到 storePath
 */
public class DownloadHttpTask extends TaskOperation implements ITaskDriver {

	/**
	 * In milliseconds (30 s), applied separately to connecting and to each wait for data.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private String mDownloadUrl;
	/**
	 * Set by connect and cleared by close; read must follow a successful connect, since it uses
	 * this connection.
	 */
	private HttpURLConnection mConnection;

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	@Override
	public ITaskDriver getDriver() {
		return this;
	}

	@Override
	public void connect() throws TaskException {
		try {
			mConnection = (HttpURLConnection) new URL(mDownloadUrl).openConnection();
			mConnection.setConnectTimeout(TIMEOUT);
			mConnection.setReadTimeout(TIMEOUT);
			// getResponseCode sends the request; any final code but 200, such as 206 or 404,
			// becomes a TaskException.
			int code = mConnection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new TaskException("HTTP " + code + " for " + mDownloadUrl);
			}
			// getContentLength is -1 when the server sends no length, so the stored total size can
			// be -1.
			setTotalSize(mConnection.getContentLength());
		} catch (IOException e) {
			// Wrapping keeps the cause; the TaskException from the status check is not an
			// IOException, so it passes through unchanged.
			throw new TaskException("cannot connect to " + mDownloadUrl, e);
		}
	}

	/**
	 * Reads into a temporary file beside storePath, which takes its name once all is read.
	 */
	@Override
	public void read() throws TaskException {
		File target = new File(getStorePath());
		// Writing to storePath plus ".tmp" means storePath never holds a partial file: a/b.apk is
		// filled as a/b.apk.tmp and then renamed.
		File temp = new File(target.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			LocalFileManager.getInstance().ensureDirExists(target);
			in = mConnection.getInputStream();
			out = new FileOutputStream(temp);
			IOUtils.copyStream(in, out);
			// Closed before the rename so every byte is written; nulling it keeps the finally
			// block from closing it again.
			out.close();
			out = null;
			// A failed rename becomes an IOException so the catch below removes the temporary
			// file.
			if (!temp.renameTo(target)) {
				throw new IOException("cannot store " + target);
			}
		} catch (IOException e) {
			// No .tmp file is left behind; the target path is not touched on failure.
			temp.delete();
			throw new TaskException("cannot read " + mDownloadUrl, e);
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}
	}

	@Override
	public void close() {
		if (mConnection != null) {
			// Nulling the field makes a second call do nothing.
			mConnection.disconnect();
			mConnection = null;
		}
	}
}
