/*
 * Runs one HTTP request on its own thread. run calls sendRequest, which opens a connection through
 * openConnection (via a proxy on WAP networks), optionally POSTs the data string, and reads a 200
 * response as UTF-8 text. run then decodes the bytes, rejects bodies that checkResponse flags as a
 * WAP gateway report, and calls the listener with the bytes or with onError. The listener runs on
 * this worker thread, not the UI thread. cancel sets a flag checked before the request and before
 * notifying, so a cancelled thread reports nothing.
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
 * Executes an http request in a background thread and reports the response body
 * (or an error) to the given listener.
 * 
 * 
 */
public final class HttpThread extends Thread
{

    private static final String TAG = "HttpThread";

    private static final int MAX_LENGTH = 1024 * 40;

    /**
     * The flag is volatile because cancel is called from another thread while run reads it.
     */
    private volatile boolean canceled = false;

    private String url;

    private String data;

    private HttpListener listener;
    private Context mContext;

    public HttpThread(String url, HttpListener listener, String data, Context context)
    {
        this.url = url;
        this.data = data;
        this.listener = listener;
        mContext = context;

        Log.i(TAG, "url = " + url);
        Log.i(TAG, "post data length = " + (data == null ? 0 : data.length()));

    }

    /**
     * Sends the request and notifies the listener with the result.
     */
    public void run()
    {

        byte[] result = null;
        boolean isBody = false;

        // Both checks matter: this one skips the request, and the one below suppresses the
        // callback when cancel arrives mid-request.
        if (!canceled)
        {

            long t1 = System.currentTimeMillis();

            result = sendRequest();

            long t2 = System.currentTimeMillis();

            Log.d(TAG, "cost ->" + (t2 - t1));

            if (result != null)
            {

                String tmp = "";
                try
                {
                    // With realLen at -1 the whole array is decoded, and realLen is reset to -1
                    // after use.
                    int l = realLen == -1 ? result.length : realLen;
                    tmp = new String(result, 0, l, "utf-8");
                    realLen = -1;

                    isBody = checkResponse(tmp);

                    // Re-encoding as UTF-8 means onFinish always receives UTF-8 bytes, whatever
                    // charset sendRequest used for getBytes.
                    result = tmp.getBytes("utf-8");

                } catch (Exception e)
                {
                    Log.e(TAG, "run e:" + e.toString());
                }

                // A rejected WAP report, or an exception while decoding, leaves isBody false and
                // turns the result into an error.
                if (!isBody)
                {
                    result = null;
                }
            }

        }

        if (!canceled)
        {
            try
            {
                if (result != null)
                {
                    listener.onFinish(result);
                } else
                {
                    // Every failure, whether connection, non-200 status, empty body or WAP report,
                    // reaches the listener as code -1 with empty text.
                    listener.onError(-1, "");
                }
            } catch (Exception e)
            {
                Log.e(TAG, e.toString());
            }
        }
    }

    private int realLen = -1;
    /**
     * This is instance state, so each HttpThread retries at most once.
     */
    private boolean canRetry = true;

    private byte[] sendRequest()
    {
        // If this returns null, the first call on it inside the try throws, the exception is
        // logged, and null is returned.
        HttpURLConnection httpURLConnection = openConnection(url);

        byte[] result = null;
        InputStreamReader inputStreamReader = null;
        InputStream instream = null;
        try
        {
            httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);// 连接超时
            httpURLConnection.setReadTimeout(READ_TIMEOUT);// 读取输入流超时时间

            // A null data string sends the request without a body; any non-null string, even an
            // empty one, switches to POST.
            if (data != null)
            {
                // 以POST方式提交
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("content-type", "application/octet-stream");

                httpURLConnection.setRequestProperty("accept-charset", "gbk");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);

                OutputStream out = httpURLConnection.getOutputStream();
                out.write(data.getBytes());
                out.flush();
            }

            int respCode = httpURLConnection.getResponseCode();
            Log.i(TAG, "http response code is " + respCode);

            // Retry once on request timeout
            if (respCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT && canRetry)
            {
                // canRetry is cleared before recursing, so a second 408 falls through and returns
                // null. The outer call's finally still disconnects the first connection after the
                // retry returns.
                canRetry = false;
                Log.i(TAG, "reCall sendRequest()");
                return sendRequest();
            }
            if (respCode == HttpURLConnection.HTTP_OK)
            {
                instream = httpURLConnection.getInputStream();
                String tmpRes = new String();

                inputStreamReader = new InputStreamReader(instream,
                        "UTF-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = null;
                // readLine strips line terminators, so a multi-line body arrives joined without
                // newlines.
                while ((line = reader.readLine()) != null)
                {
                    tmpRes += line;
                }
                Log.i(TAG, "http response ==" + tmpRes);
                if (!TextUtils.isEmpty(tmpRes))
                {
                    // An empty body leaves result null, which run reports as an error.
                    result = tmpRes.getBytes();
                }

            }

        } catch (Exception e)
        {
            Log.e(TAG, e.toString());

        } finally
        {
            if (instream != null)
            {
                try
                {
                    instream.close();
                } catch (IOException e)
                {
                    Log.e(TAG, "close inputstream " + e.toString());
                }
            }
            if (inputStreamReader != null)
            {
                try
                {
                    inputStreamReader.close();
                } catch (IOException e)
                {
                    Log.e(TAG, "close InputStreamReader " + e.toString());
                }
            }

            if (httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }
        }
        return result;
    }

    public HttpURLConnection openConnection(String url)
    {
        HttpURLConnection c = null;
        try
        {
            // Malformed URLs and other failures are swallowed and yield null.
            c = openConnection(new URL(url));
        } catch (Exception e)
        {
        }
        return c;
    }

    /**
     * Open HttpURLConnection for specified URL, through the proxy on WAP networks.
     *
     * @param url
     * @return the connection, or null if it could not be opened
     */
    public HttpURLConnection openConnection(URL url)
    {
        // A proxy is used only when NetworkControl reports TYPE_WAP; a null network type opens a
        // direct connection.
        NetworkControl.NetType nt = NetworkControl.getNetworkType(mContext);
        HttpURLConnection urlConnection = null;
        // a WAP network needs a proxy
        if (nt != null && nt.getType() == NetworkControl.TYPE_WAP)
        {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(nt.getProxy(),
                    nt.getPort()));
            try
            {
                urlConnection = (HttpURLConnection) url.openConnection(proxy);
            } catch (IOException e)
            {
            }
        } else
        {
            try
            {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e)
            {
            }
        }
        return urlConnection;
    }

    public static final int CONNECTION_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 30000;

    /**
     * Rejects responses that are a WAP gateway report instead of the real body.
     *
     * @param src the response text
     * @return false if the response is a WAP report
     */
    private boolean checkResponse(String src)
    {
        boolean isOK = true;

        String tmp = src.toLowerCase(Locale.ENGLISH);
        // The search is case-insensitive and covers the whole body, so a body containing
        // "Cache-Control: no-cache" is rejected.
        if (tmp.indexOf("cache-control") != -1)
        {
            isOK = false;
            Log.i(TAG, "the http response is wap report!");
        }

        return isOK;
    }

    /**
     * The flag stops the request if run has not started it yet, and stops the callbacks in any
     * case; the listener gets no notice of the cancel.
     */
    public void cancel()
    {
        canceled = true;
        interrupt();
    }
}
