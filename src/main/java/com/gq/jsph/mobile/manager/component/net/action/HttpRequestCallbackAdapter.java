/*
 * Implements every HttpRequestCallback method as a no-op. A caller can subclass it and override
 * only the notifications it needs; any callback left alone is ignored quietly.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import java.util.List;

/**
 * 描述:请求回调适配器
 */
public class HttpRequestCallbackAdapter<T> implements
        AbstractAsyncRequest.HttpRequestCallback<T> {

	@Override
	public void notifySingleObject(int code, T object) {

	}

	@Override
	public void notifyError(int code, String desc) {

	}

	@Override
	public void notifySuccess() {

	}


    @Override
    public void notifySingleObject(T responseObject) {

    }

    @Override
    public void notifyObjectList(int page, int resultCount,
            int totalRecords, List<T> objectList) {

    }

    @Override
    public void notifyObjectList(int code, int page, int resultCount, int totalRecords, List<T> objectList) {

    }

}
