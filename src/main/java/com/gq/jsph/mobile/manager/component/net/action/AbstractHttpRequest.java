/*
 * Base class for one kind of HTTP request. It forwards sending and cancelling to an attached async
 * handle and declares the hooks that subclasses must fill: the URI, the request body, the success
 * test, error parsing and the result types. The parse methods here all return null, so a subclass
 * that expects results must override them.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import com.gq.jsph.mobile.manager.component.net.HttpErrorHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

/**
 * 描述:封装HTTP请求相关的逻辑
 */
public abstract class AbstractHttpRequest<T> {

	/* a handle to send request instance */
	protected AbstractAsyncRequest<?, ?, T> mRequestHandle;
	
	/**
	 * Call this before sendRequest or cancel; until a handle is set, both do nothing.
	 */
	public void setRequestHandle(AbstractAsyncRequest<?, ?, T> handle) {
		mRequestHandle = handle;
	}

    public AbstractAsyncRequest<?, ?, T> getRequestHandle() {
        return mRequestHandle;
    }


	/**
	 * 发送HTTP请求
	 */
	public void sendRequest() {
		// With no handle attached, the call is skipped quietly instead of failing.
		if (null != mRequestHandle)
			mRequestHandle.sendRequest();
	}

    /**
	 * 子类实现此方法以提供请求服务器的URI
	 * 
	 * @return 请求服务器URI
	 */
	protected abstract String getRequestUri();

	/**
	 * 取消HTTP请求
	 */
	public void cancel() {
		if (null != mRequestHandle)
			mRequestHandle.cancel();
	}

    /**
     * 子类实现此方法以提供请求参数
     *
     * @return 请求参数
     */
    protected abstract String makeRequestParams();

	/**
	 * 子类实现此方法以判断响应结果是否正确
	 * 
	 * @return 响应结果是否正确
	 */
	protected abstract boolean isResultSuccess(int statusCode, String respBody,
											   Header[] headers);

	/**
	 * 子类实现此方法以解析响应数据中的错误信息
	 */
	protected abstract void parseErrorMessage(
			HttpErrorHandler.ErrorContext ctx, String respBody);

	/**
	 * 子类实现此方法以提供框架反序列化多条响应数据所必需的类型
	 *
	 * @return 响应数据中数组类型的反射Type
	 */
	protected abstract Type complexResultType();

	/**
	 * 子类实现此方法以提供框架反序列化单条响应数据所必需的类型
	 *
	 * @return 响应数据中单个结果类型的反射Type
	 */
	protected abstract Type singleResultType();

	/**
	 * 子类实现此方法以解析响应数据数组中各个item
	 *
	 * @return 解析后的对象
	 */
	public List<T> parseObjectList(String respBody, Type typeOfObject) {
		// The default gives no list; a format-specific subclass overrides the variant it uses, as
		// the XML request does with the context variant.
		return null;
	}

	/**
	 * 子类实现此方法以解析响应数据数组中各个item
	 *
	 * @return 解析后的对象
	 */
	public List<T> parseObjectList(AbstractAsyncRequest.ParseContext<T> context, String respBody, Type typeOfObject) {
		return null;
	}

	/**
	 * 子类实现此方法以解析响应数据中非数组类型的请求结果
	 */
	public T parseObject(String respBody, Type typeOfObject) {
		// Returns null unless overridden, so a caller cannot tell a missing override from an empty
		// result.
		return null;
	}
}
