/*
 * Reads the active connection from ConnectivityManager and returns it as a NetType. As a side
 * effect it rewrites the three HttpConstants flags that other networking code reads. Every call
 * sets all three flags, so they reflect only the latest check.
 */
package com.gq.jsph.mobile.manager.component.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 当前网络类型：WIFI、NET 或需要代理的 WAP
 */
public class NetworkControl {

	public static final int TYPE_WIFI = 1;
	public static final int TYPE_NET = 2;
	public static final int TYPE_WAP = 3;

	/**
	 * Immutable result; proxy and port are filled only for TYPE_WAP, otherwise they are null and
	 * -1.
	 */
	public static class NetType {
		private final int mType;
		private final String mProxy;
		private final int mPort;

		NetType(int type, String proxy, int port) {
			mType = type;
			mProxy = proxy;
			mPort = port;
		}

		public int getType() {
			return mType;
		}

		public String getProxy() {
			return mProxy;
		}

		public int getPort() {
			return mPort;
		}
	}

	/**
	 * The active network, or null when there is none. A mobile network with an APN proxy is WAP.
	 */
	@SuppressWarnings("deprecation")
	public static NetType getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No network and a network still connecting both count as offline; all flags are cleared
		// so no stale proxy state remains.
		if (info == null || !info.isConnected()) {
			HttpConstants.isWifiNetConnected = false;
			HttpConstants.isSIMNetConnected = false;
			HttpConstants.isNeedProxy = false;
			return null;
		}
		HttpConstants.isWifiNetConnected = info.getType() == ConnectivityManager.TYPE_WIFI;
		HttpConstants.isSIMNetConnected = info.getType() == ConnectivityManager.TYPE_MOBILE;
		String proxy = android.net.Proxy.getDefaultHost();
		// A proxy host on WiFi is ignored: only a mobile connection with a non-empty host needs
		// the proxy.
		HttpConstants.isNeedProxy = HttpConstants.isSIMNetConnected && !TextUtils.isEmpty(proxy);
		if (HttpConstants.isNeedProxy) {
			return new NetType(TYPE_WAP, proxy, android.net.Proxy.getDefaultPort());
		}
		// Any other connected type, such as mobile without a proxy or ethernet, is reported as
		// TYPE_NET.
		return new NetType(HttpConstants.isWifiNetConnected ? TYPE_WIFI : TYPE_NET, null, -1);
	}
}
