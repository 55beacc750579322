/*
 * Carries results from a network thread to the thread that built the listener. setData packages
 * the result code and payload into a Message, and handleMessage unpacks it on the Handler's looper
 * and calls the matching Callback method. A shared lock plus the cancel flag make
 * unregisterCallback final: once it returns, no further callback can run, even for a message
 * already queued.
 */
package com.gq.jsph.mobile.manager.component.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Listener of http results to be called in main thread.
 * 
 * @see HttpDataListener
 * 
 * 
 */
public class HttpDataUiListener implements HttpDataListener, Handler.Callback
{

    private Object mSync = new Object();

    private Handler mHandler;

    private boolean mCancled = false;

    private Callback mCallback = null;

    /**
     * The callback to be executed in main thread.
     */
    public static interface Callback
    {
        public void onSucceed(Object obj);

        public void onParseFailed();

        public void onConnectFailed();
    }

    /**
     * Construct a http data listener which post data to the specified callback
     * 
     * @param callback
     */
    public HttpDataUiListener(Callback callback)
    {
        // Handler(this) binds to the constructing thread's looper, so handleMessage and every
        // Callback method run on that thread.
        Handler handler = new Handler(this);
        if (!Looper.myLooper().equals(handler.getLooper()))
        {
            throw new RuntimeException(
                    "Attach to wrong thread! You should create HttpResultListener in main thread!");
        }
        mHandler = handler;
        mCallback = callback;
    }

    /**
     * Unregister for the callback.
     */
    public void unregisterCallback()
    {
        synchronized (mSync)
        {
            mHandler.removeCallbacksAndMessages(null);
            mCallback = null;
            mCancled = true;
        }
    }

    public void setData(int result, Object data)
    {
        synchronized (mSync)
        {
            if (mHandler != null)
            {
                // The message's what carries the result code, and the obj set here is replaced by
                // data on the next line; for example, setData(1, null) later calls
                // onConnectFailed.
                Message msg = mHandler.obtainMessage(result, this);
                msg.obj = data;
                mHandler.sendMessage(msg);
            }
        }

    }

    public boolean handleMessage(Message msg)
    {
        synchronized (mSync)
        {
            // Messages already dequeued when unregisterCallback ran are dropped here instead of
            // reaching a cleared callback.
            if (mCancled || mCallback == null)
            {
                return false;
            }
            switch (msg.what)
            {
            case HttpConstants.SUCCESS:
                mCallback.onSucceed(msg.obj);
                break;
            case HttpConstants.ERROR_CONNECT_FAILED:
                mCallback.onConnectFailed();
                break;
            case HttpConstants.ERROR_PARSEXML_FALIED:
                mCallback.onParseFailed();
                break;
            default:
                break;
            }
            // Returning false lets Handler run its own handleMessage as well; codes other than
            // SUCCESS and the two errors produce no callback.
            return false;
        }
    }
}
