/*
 * Turns a failed request into a user-facing message stored in an ErrorContext. Two tables, filled
 * once in the static block from the application's string resources, map HTTP status codes and
 * exception classes to text. The full handleError overload tries the status mapping first, then
 * the exception mapping, then the caller's message, then a generic no-data text. It writes the
 * chosen text and the status code into the context, and the shorter overloads only fill in
 * defaults. Callers own the ErrorContext and read it back through its getters.
 */
package com.gq.jsph.mobile.manager.component.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.JsonSyntaxException;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.component.GqJsphApplication;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

/**
 * HTTP请求错误处理器，有以下错误需要处理：
 * <li>Http bad request
 * <li>Connect to web exceptions
 * 
 * 
 */
public class HttpErrorHandler
{

	/** The global context. */
	private static final Context sAppContext = GqJsphApplication.getApplication()
			.getApplicationContext();

	/** Error mappings. */
	private static final Map<Class<?>, String> sErrorMappings = new HashMap<Class<?>, String>();
	
	/** Http error mappings. */
	private static final SparseArray<String> sHttpErrorMappings = new SparseArray<String>();

	/**
	 * 错误上下文信息
	 * 
	 * 
	 */
	public static final class ErrorContext
	{

		/** Is success. */
		public boolean mIsSuccess;

		/** Error code. */
		private int mErrorCode;

		/** Error message. */
		private String mErrorMessage;
		
		/** Exception. */
		private Throwable mException;

		/**
		 * @return Error code.
		 */
		public int getErrorCode()
		{
			return mErrorCode;
		}

		/**
		 * @return Error message.
		 */
		public String getErrorMessage()
		{
			return mErrorMessage;
		}
		
		/**
		 * @param exception
		 *            to be set
		 */
		public final void setException(Throwable exception)
		{
			mException = exception;
		}

		/**
		 * @return Exception.
		 */
		public final Throwable getException()
		{
			return mException;
		}
		
		/**
		 * @param isSuccess
		 *            to be set
		 */
		public final void setSuccess(boolean isSuccess)
		{
			mIsSuccess = isSuccess;
		}

		/**
		 * Reset error context, set success to false, error code to 0, error
		 * message to empty and exception to null.
		 */
		public final void reset()
		{
			// reset leaves an empty string rather than null as the message, and handleError never
			// touches mIsSuccess, so callers set success themselves.
			mIsSuccess = false;
			mErrorCode = 0;
			mErrorMessage = "";
			mException = null;
		}
	}

	/**
	 * Static initializers run in source order, so this block runs after sAppContext is assigned
	 * above; every lookup below depends on that context existing at first use of the class.
	 */
	static
	{
		// Initialize the error mappings.
		sErrorMappings.put(URISyntaxException.class,
				sAppContext.getString(R.string.error_malformed_uri));
		sErrorMappings.put(JsonSyntaxException.class,
				sAppContext.getString(R.string.error_parse_response));
		// handleError looks up the exact runtime class, so this entry matches only a plain
		// RuntimeException; a NullPointerException, for example, finds no entry and falls through
		// to the caller's message.
		sErrorMappings.put(RuntimeException.class,
				sAppContext.getString(R.string.error_system_busy));
		sErrorMappings.put(SocketException.class,
				sAppContext.getString(R.string.error_network_unavailable));
		sErrorMappings
				.put(SocketTimeoutException.class,
						sAppContext.getString(R.string.error_network_connect_timeout));
		sErrorMappings
				.put(ConnectTimeoutException.class,
						sAppContext.getString(R.string.error_server_conn_timeout));
		sErrorMappings.put(HttpHostConnectException.class,
				sAppContext.getString(R.string.error_unable_connect_server));
		sErrorMappings.put(IllegalStateException.class,
				sAppContext.getString(R.string.error_request_timeout));
		sErrorMappings.put(ClientProtocolException.class,
				sAppContext.getString(R.string.error_unsupported_protocol));
		// Several exception classes share one text: URISyntaxException, MalformedURLException and
		// UnknownServiceException all map to error_malformed_uri.
		sErrorMappings.put(MalformedURLException.class,
				sAppContext.getString(R.string.error_malformed_uri));
		sErrorMappings.put(UnknownHostException.class,
				sAppContext.getString(R.string.error_unknown_host));
		sErrorMappings.put(UnknownServiceException.class,
				sAppContext.getString(R.string.error_malformed_uri));
		sErrorMappings.put(JSONException.class,
				sAppContext.getString(R.string.error_server_responde_incorrect));
		sErrorMappings.put(NoHttpResponseException.class,
				sAppContext.getString(R.string.error_server_not_responde));
		// This is the only entry with literal text rather than a string resource.
		sErrorMappings.put(OutOfMemoryError.class,
				"内存溢出");

		// Initialize the http error mappings.
		sHttpErrorMappings.put(HttpStatus.SC_BAD_REQUEST,
				sAppContext.getString(R.string.error_http_bad_request));
		sHttpErrorMappings.put(HttpStatus.SC_FORBIDDEN,
				sAppContext.getString(R.string.error_permission_denied));
		sHttpErrorMappings.put(HttpStatus.SC_NOT_FOUND,
				sAppContext.getString(R.string.error_resource_not_found));
		sHttpErrorMappings.put(HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED,
				sAppContext.getString(R.string.error_authorize_required));
		sHttpErrorMappings.put(HttpStatus.SC_INTERNAL_SERVER_ERROR,
				sAppContext.getString(R.string.server_internal_error));
		sHttpErrorMappings.put(HttpStatus.SC_BAD_GATEWAY,
				sAppContext.getString(R.string.error_bad_gateway));
		// Gateway timeout reuses the bad-gateway text, so 502 and 504 read the same to the user.
		sHttpErrorMappings.put(HttpStatus.SC_GATEWAY_TIMEOUT,
				sAppContext.getString(R.string.error_bad_gateway));
	}

	/**
	 * To handle the error with the text of <code>httpStatusCode</code>.
	 * 
	 * @param httpStatusCode
	 *            error code
	 * @param context
	 *            error context
	 */
	public static final void handleError(int httpStatusCode, ErrorContext context)
	{
		// With an empty message and null exception, an unmapped status such as 418 ends with the
		// error_temporarily_no_data text.
		handleError(httpStatusCode, "", null, null, context);
	}

	/**
	 * To handle the error with the text of <code>t</code>.
	 * 
	 * @param t
	 *            the exception
	 * @param context
	 *            the error context
	 */
	public static final void handleError(Throwable t, ErrorContext context)
	{
		// -1 has no entry in sHttpErrorMappings, so the text always comes from the exception or
		// the fallback, and -1 is stored as the error code.
		handleError(-1, "", t, null, context);
	}

	/**
	 * To handle the error, text will be mapped with <code>httpStatusCode</code>
	 * first if it exists, or it will be mapped with <code>t</code> if
	 * <code>httpStatusCode</code> does not exist, then will use
	 * <code>message</code>.
	 * 
	 * @param httpStatusCode
	 *            error code of http
	 * @param t
	 *            http request exception
	 * @param context
	 *            error context
	 */
	public static final void handleError(int httpStatusCode, Throwable t, ErrorContext context)
	{
		handleError(httpStatusCode, "", t, null, context);
	}

	/**
	 * To handle the error, text will be mapped with <code>httpStatusCode</code>
	 * first if it exists, or it will be mapped with <code>t</code> if
	 * <code>httpStatusCode</code> does not exist, then will use
	 * <code>message</code>.
	 * 
	 * @param httpStatusCode
	 *            error code of http
	 * @param message
	 *            message to be shown only in case that <b>httpStatusCode</b> and
	 *            <b>t</b> does not need to be handle.
	 * @param t
	 *            http request exception
	 * @param context
	 *            error context
	 */
	public static final void handleError(int httpStatusCode, String message, Throwable t,
			ErrorContext context)
	{
		handleError(httpStatusCode, message, t, null, context);
	}

	/**
	 * To handle the error, text will be mapped with <code>httpStatusCode</code>
	 * first if it exists, or it will be mapped with <code>t</code> if
	 * <code>httpStatusCode</code> does not exist, then will use
	 * <code>message</code>.
	 * 
	 * @param httpStatusCode
	 *            error code of http
	 * @param message
	 *            message to be shown only in case that <b>httpStatusCode</b> and
	 *            <b>t</b> does not need to be handle.
	 * @param t
	 *            http request exception
	 * @param context
	 *            error context
	 */
	public static final void handleError(int httpStatusCode, String message, Throwable t,
			Header[] httpheaders, ErrorContext context)
	{
		// Mapping the http status code or exception to error message.
		String errorMessage = sHttpErrorMappings.get(httpStatusCode);
		// TextUtils.isEmpty treats null as empty, so a status with no mapping (SparseArray.get
		// returns null) moves on to the exception. A mapped status wins even when an exception is
		// also given.
		if (TextUtils.isEmpty(errorMessage) && null != t)
		{
			errorMessage = sErrorMappings.get(t.getClass());
		}
		// Example: status -1, message "timeout" and an UnknownHostException give the unknown-host
		// text; with a null exception the text becomes "timeout"; with an empty message as well it
		// becomes error_temporarily_no_data.
		if (TextUtils.isEmpty(errorMessage))
		{
			if (TextUtils.isEmpty(message))
			{
				errorMessage = sAppContext.getString(R.string.error_temporarily_no_data);
			} else
			{
				errorMessage = message;
			}
		}

		// The code is stored exactly as passed, even -1 or an unmapped value, and a null context
		// throws NullPointerException here.
		context.mErrorCode = httpStatusCode;
		context.mErrorMessage = errorMessage;
	}
}
