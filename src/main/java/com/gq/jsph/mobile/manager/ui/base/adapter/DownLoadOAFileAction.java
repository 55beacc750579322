/*
 * Sends a DownLoadOAFile request on a background HttpThread as soon as it is constructed, and
 * reports the outcome to the given HttpDataListener as a status code plus the raw response text.
 * The constructor builds an XML request body from four map entries via ProductXml and starts the
 * thread with this object as its HttpListener. The thread then reports back through onFinish or
 * onError. Size and progress callbacks are ignored. mListener is assigned before the thread
 * starts, so any callback can reach it.
 */
package com.gq.jsph.mobile.manager.ui.base.adapter;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;
import android.text.TextUtils;

import com.gq.jsph.mobile.manager.bean.ParameteInfo;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;
import com.gq.jsph.mobile.manager.component.xml.ProductXml;

import java.util.ArrayList;
import java.util.HashMap;

public class DownLoadOAFileAction implements HttpListener
{
    // 数据监听者
    HttpDataListener mListener;

    // 创建者
    public DownLoadOAFileAction(HttpDataListener listener, HashMap<String, String> dataMap, Context con)
    {
        mListener = listener;
        // Passing this as the HttpListener is how the thread's result reaches onFinish or onError.
        HttpThread thread = new HttpThread(HttpConstants.DOWNLOAD_OA_FILE, DownLoadOAFileAction.this, builderData(dataMap),
                con);
        thread.start();
    }

    // 封装数据
    private String builderData(HashMap<String, String> dataMap)
    {
        // A null map yields a null request body, which is handed to the HttpThread as is.
        String data = null;
        if (dataMap != null)
        {
            ArrayList<ParameteInfo> parameteList = new ArrayList<ParameteInfo>();
            // Missing or empty values become "", so all four parameters always appear in the XML;
            // a map holding only LoginID sends AttFile, AttUrl and CDate as empty strings.
            parameteList.add(new ParameteInfo("LoginID", TextUtils.isEmpty(dataMap.get("LoginID")) ? ""
                    : dataMap.get("LoginID")));
            parameteList.add(new ParameteInfo("AttFile", TextUtils.isEmpty(dataMap.get("AttFile")) ? ""
                    : dataMap.get("AttFile")));
            parameteList.add(new ParameteInfo("AttUrl", TextUtils.isEmpty(dataMap.get("AttUrl")) ? "" : dataMap
                    .get("AttUrl")));
            parameteList.add(new ParameteInfo("CDate", TextUtils.isEmpty(dataMap.get("CDate")) ? "" : dataMap
                    .get("CDate")));
            data = ProductXml.produceXml("DownLoadOAFile", parameteList);
        }
        return data;
    }

    @Override
    public void onSetSize(int size)
    {
    }

    // 0: 成功, 2: 无数据
    @Override
    public void onFinish(byte[] data)
    {
        String xmlStr = null;
        if (data != null && data.length > 0)
        {
            // Decodes using the platform default charset.
            xmlStr = new String(data);
        }
        // A null or zero-length response is reported as a parse failure with null data, never as
        // success.
        if (xmlStr == null)
        {
            mListener.setData(HttpConstants.ERROR_PARSEXML_FALIED, null);
        }
        else
        {
            mListener.setData(HttpConstants.SUCCESS, xmlStr);
        }
    }

    @Override
    public void onProgress(int progress)
    {
    }

    // 1: 请求失败
    @Override
    public void onError(int status, String msg)
    {
        // status and msg are discarded, so every error reaches the listener as the same
        // connect-failed code.
        mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
    }
}
