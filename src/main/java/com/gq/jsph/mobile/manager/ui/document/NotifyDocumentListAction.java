/*
 * Fetches one page of notices for a login and reports the parsed result to an HttpDataListener.
 * The constructor builds the GET URL and starts an HttpThread at once, which calls back onFinish
 * with the response bytes or onError. Each of those callbacks makes one setData call with a status
 * code, passing the BordInfoList only on success; size and progress callbacks are ignored.
 */
package com.gq.jsph.mobile.manager.ui.document;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import android.content.Context;

import com.gq.jsph.mobile.manager.bean.document.BordInfoList;
import com.gq.jsph.mobile.manager.component.net.HttpDataListener;
import com.gq.jsph.mobile.manager.component.net.HttpListener;
import com.gq.jsph.mobile.manager.component.net.HttpThread;
import com.gq.jsph.mobile.manager.component.xml.XMLParserHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NotifyDocumentListAction implements HttpListener {

    HttpDataListener mListener;

    /**
     * The handler collects records into a single BordInfoList, so one action object serves one
     * request.
     */
    NotifyDocumentListHandler mHandler = new NotifyDocumentListHandler();

    public NotifyDocumentListAction(HttpDataListener listener, HashMap<String, String> paramsMap, Context context) {
        mListener = listener;

        String userName = paramsMap.get("LoginID");
        String page = paramsMap.get("Page");

        // Encode the login id so it cannot inject extra query parameters
        String encodedUserName = userName;
        // A null login ID skips encoding and is concatenated as the text "null"; if encoding
        // throws, the raw value is used.
        if (userName != null) {
            try {
                encodedUserName = URLEncoder.encode(userName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // URLEncoder uses form encoding, so for example a space in the login ID becomes "+"; the
        // page value is appended as given.
        String url = HttpConstants.GET_BORD_INFO + "?LoginID="
                     + encodedUserName + "&Page=" + page;

        HttpThread ht = new HttpThread(url, this, null, context);
        ht.start();
    }

    @Override
    public void onSetSize(int size) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFinish(byte[] data) {
        BordInfoList bordInfoList = null;
        try {
            // Any parser exception leaves bordInfoList null, which is reported as a parse failure
            // instead of being thrown.
            bordInfoList = (BordInfoList) XMLParserHelper.xmlParser(data, mHandler);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bordInfoList == null) {
            mListener.setData(HttpConstants.ERROR_PARSEXML_FALIED, null);
        } else {
            mListener.setData(HttpConstants.SUCCESS, bordInfoList);
        }
    }

    @Override
    public void onError(int id, String reason) {
        // The id and reason are dropped, so every transport error reaches the listener as the same
        // connect-failed code.
        mListener.setData(HttpConstants.ERROR_CONNECT_FAILED, null);
    }

}
