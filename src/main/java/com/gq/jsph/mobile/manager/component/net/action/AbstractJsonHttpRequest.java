/*
 * Serializes the request object itself to JSON as its body. Only @Expose fields are kept, and no
 * field declared in AbstractHttpRequest, such as the send handle, is written. One Gson is built
 * per concrete request class and shared through a static map. Unless a subclass overrides them,
 * every response counts as successful and error parsing does nothing.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.ModifiedReflectiveTypeAdapterFactory;
import com.gq.jsph.mobile.manager.component.net.HttpErrorHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;

/**
 * 描述:基于JSON格式的HTTP请求
 */
public abstract class AbstractJsonHttpRequest<T> extends AbstractHttpRequest<T> {

	/**
	 * Keyed by getClass(), so each subclass builds its Gson once, and all instances share the map.
	 */
	private static Map<Class<?>, Gson> mMappedGson = new ConcurrentHashMap<Class<?>, Gson>();

    private ExclusionStrategy mDefaultExclusionStrategy = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipClass(Class<?> cls) {
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes attr) {
            // Drops fields of the base class, so mRequestHandle never reaches the JSON, even if it
            // carried @Expose.
            return attr.getDeclaringClass() == AbstractHttpRequest.class;
        }
    };

    protected ModifiedReflectiveTypeAdapterFactory.BoundFieldParser<T> getBoundFieldParser() {
        return null;
    }

	@Override
	protected boolean isResultSuccess(int statusCode, String respBody, Header[] headers) {
		return true;
	}

	@Override
	protected void parseErrorMessage(HttpErrorHandler.ErrorContext ctx, String respBody) {
	}

    @Override
    protected String makeRequestParams() {
        Class<?> requestType = getClass();
        Gson gson = mMappedGson.get(requestType);
        if (null == gson) {
            // This is a double check: the lock is taken only when no Gson is cached yet. The
            // second lookup keeps two threads from both building one.
            synchronized(mMappedGson) {
                gson = mMappedGson.get(requestType);
                if (null == gson) {
                    gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                            .setExclusionStrategies(mDefaultExclusionStrategy)
                            .create();
                    mMappedGson.put(requestType, gson);
                }
            }
        }

        // Passing requestType makes Gson write the subclass's fields rather than those of T.
        return gson.toJson(this, requestType);
    }
}
