/*
 * Runs one HTTP request on its own thread and hands the result to an HttpListener. run calls
 * sendRequest, which opens a connection through openConnection, going through an HTTP proxy when
 * NetworkControl reports a WAP network. When data is non-null it is POSTed as GBK, and a 200 body
 * is read as UTF-8 lines. run rejects bodies containing "cache-control", then calls onFinish with
 * the bytes or onError(-1, "") otherwise. cancel sets a volatile flag that is checked before
 * sending and again before the callback.
 */
package com.gq.jsph.mobile.manager.component.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;

/**
 * 获取数据请求单元，负责将URL转换成下载的byte数据。
 * 调用时，开启一个独立的线程，由HttpListener接收回调数据，建议内部不要有UI操作.
 */
public final class JsphHttpThread extends Thread {
	private static final String TAG = "HttpThread";
	public static final int READ_TIMEOUT = 30000;
	public static final int CONNECTION_TIMEOUT = 30000;
	private HttpListener listener;
	private String url;
	private String data;
	private Context mContext;
	/**
	 * Volatile because cancel is called from another thread while run reads the flag.
	 */
	private volatile boolean canceled = false;
	/**
	 * A value of -1 means run decodes the whole buffer; any other value limits decoding to that
	 * many bytes.
	 */
	private int realLen = -1;
	private final static int MAX_LENGTH = 40960;

	/**
	 * constructor
	 */
	public JsphHttpThread(String aUrl, HttpListener aListener, String data,
			Context aContext) {
		url = aUrl;
		this.data = data;
		listener = aListener;
		mContext = aContext;
	}

	/**
	 * 开启数据提交
	 */
	@Override
	public void run() {
		byte[] buf = null;
		if (!canceled) {
			long startTime = System.currentTimeMillis();
			buf = sendRequest();
			Log.d(TAG, "cost ->" + (System.currentTimeMillis() - startTime));
			if (buf != null) {
				String tempStr = null;
				boolean isBody = false;
				try {
					int len = buf.length;
					if (realLen != -1) { // 有效数据
						len = realLen;
					}
					tempStr = new String(buf, 0, len, "utf-8");
					// Reset so a later run does not reuse a stale length.
					realLen = -1;
					// A response mentioning cache-control is taken as a WAP gateway page rather
					// than the real body.
					isBody = checkResponse(tempStr);
					buf = tempStr.getBytes("utf-8");
				} catch (final Exception e) {
					Log.e(TAG, "run e:" + e.toString());
					isBody = false;
				}
				// A rejected body or a decoding exception both end up as null, which is reported
				// through onError.
				if (!isBody) {
					buf = null;
				}
			}
		}
		if (!canceled) {
			// Exceptions thrown by the listener are caught and logged so they do not escape the
			// thread.
			try {
				if (buf == null) { // 无数据
					listener.onError(-1, "");
				} else {
					listener.onFinish(buf);
				}
			} catch (final Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * 发送请求
	 * 
	 * @return 响应数据或错误数据
	 */
	private byte[] sendRequest() {
		byte[] mResult = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		InputStreamReader isr = null;
		try {
			conn = openConnection(url);
			if (null != conn) {
				String resBuffer = null;
				conn.setConnectTimeout(CONNECTION_TIMEOUT); // 连接超时时间
				conn.setReadTimeout(READ_TIMEOUT); // 读取结果超时时间
				if (null != data) {
					conn.setRequestMethod("POST");
					conn	// 任意格式的二进制数据
							.setRequestProperty("content-type",
									"application/octet-stream");
					conn.setRequestProperty("accept-charset", "gbk");
					conn.setDoInput(true);
					conn.setDoOutput(true); // conn.getOutputStream()会自动将METHOD设为POST
					conn.setUseCaches(false);
					OutputStream out = conn.getOutputStream();
					// The body is encoded as GBK to match the accept-charset header set above.
					out.write(data.getBytes("gbk"));
					out.flush();
				}
				// This is where the request is actually sent, and it blocks up to the timeouts;
				// any code other than 200 leaves mResult null.
				final int responseCode = conn.getResponseCode();
				Log.i(TAG, "http response code is " + responseCode);
				if (responseCode == HttpURLConnection.HTTP_OK) {// 接收数据
					is = conn.getInputStream();
					if (null != is) {
						resBuffer = new String();
						isr = new InputStreamReader(is, "UTF-8");
						BufferedReader br = new BufferedReader(isr);
						String line = "";
						// readLine drops line terminators, so "a\nb" is stored as "ab".
						while ((line = br.readLine()) != null) {
							resBuffer += line;
						}
						Log.i(TAG, "http response ==" + resBuffer);
					}
					// An empty body is treated the same as no data.
					if (!TextUtils.isEmpty(resBuffer)) {
						mResult = resBuffer.getBytes();
					}
				}
			}
		} catch (final Exception e) { // 其它连接错误
			Log.e(TAG, e.toString());
		} finally { // 关闭资源
			if (null != is) {
				try {
					is.close();
				} catch (final IOException e) {
					Log.e(TAG, "close inputstream " + e.toString());
				}
			}
			if (null != isr) {
				try {
					isr.close();
				} catch (final IOException e) {
					Log.e(TAG, "close InputStreamReader " + e.toString());
				}
			}
			if (null != conn) {
				conn.disconnect();
			}
		}
		return mResult;
	}

	/**
	 * Returns null for a malformed URL or when opening the connection fails.
	 */
	public HttpURLConnection openConnection(final String url) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(new URL(url));
		} catch (final Exception e) {
			// do nothing
		}
		return conn;
	}

	public HttpURLConnection openConnection(final URL url) {
		HttpURLConnection conn = null;
		final NetworkControl.NetType netWorkType = NetworkControl.getNetworkType(mContext);
		// On WAP, traffic goes through the carrier proxy host and port reported by NetworkControl.
		if (netWorkType != null && netWorkType.getType() == NetworkControl.TYPE_WAP) { // 当前是WAP类型
			final InetSocketAddress isa = new InetSocketAddress(
					netWorkType.getProxy(), netWorkType.getPort());
			final Proxy proxy = new Proxy(Proxy.Type.HTTP, isa);
			try {
				conn = (HttpURLConnection) url.openConnection(proxy);
			} catch (final IOException e) {
				// do nothing
			}
		} else { // 使用cmwap模式以外的方式取数据
			try {
				conn = (HttpURLConnection) url.openConnection();
			} catch (final IOException e) {
				// do nothing
			}
		}
		return conn;
	}

	/**
	 * 验证 响应正确性
	 */
	private boolean checkResponse(final String data) {
		boolean isOK = true;
		// Lowercasing with the English locale makes "Cache-Control" match too.
		if (data.toLowerCase(Locale.ENGLISH).indexOf("cache-control") != -1) {
			Log.i(TAG, "the http response is wap report!");
			isOK = false;
		}
		return isOK;
	}

	/**
	 * 请求中断
	 */
	public void cancel() {
		canceled = true;
		// Interrupting only wakes interruptible waits; the flag is what stops the callback.
		this.interrupt();
	}
}
