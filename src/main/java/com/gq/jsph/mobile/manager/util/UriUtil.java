/*
 * Resolves server-relative addresses against the configured server address, and builds intents
 * that open a local file in whatever app handles its type.
 */
package com.gq.jsph.mobile.manager.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;

import java.io.File;
import java.net.URI;
import java.util.Locale;

/**
 * 地址与文件打开方式
 */
public class UriUtil {

	/**
	 * An absolute URL is returned as it is; a relative one is resolved against the server address.
	 */
	public static String formatUri(String uri) {
		try {
			// Any parse failure, or a URI with no scheme, falls through and is treated as
			// relative.
			if (new URI(uri).isAbsolute()) {
				return uri;
			}
		} catch (Exception e) {
			// not a plain URI: treat it as a relative path
		}
		String base = HttpConstants.SERVER_ADDRESS;
		if (base.endsWith("/") && uri.startsWith("/")) {
			return base + uri.substring(1);
		}
		return base.endsWith("/") || uri.startsWith("/") ? base + uri : base + "/" + uri;
	}

	/**
	 * A view intent for the file, typed by its extension, that can be started from any context.
	 */
	public static Intent createOpenfileIntent(File file) {
		String name = file.getName();
		// With no dot in the name, lastIndexOf gives -1 and the whole name becomes the extension:
		// "README" is looked up as "readme".
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		// The apk type is always set here, whatever the lookup returned, so the package installer
		// handles the file.
		if ("apk".equals(extension)) {
			type = "application/vnd.android.package-archive";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The flag is needed because the intent may be started from a service or the application
		// context, not only from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		return intent;
	}
}
