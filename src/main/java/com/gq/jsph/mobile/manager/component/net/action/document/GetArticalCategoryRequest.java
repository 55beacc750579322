/*
 * Requests the list of article categories from a fixed URI with no filter. It parses the response
 * as ArticalCategory or as a List of them.
 */
package com.gq.jsph.mobile.manager.component.net.action.document;

import com.google.gson.reflect.TypeToken;
import com.gq.jsph.mobile.manager.bean.document.ArticalCategory;
import com.gq.jsph.mobile.manager.component.net.action.AbstractJsonHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

public class GetArticalCategoryRequest extends AbstractJsonHttpRequest<ArticalCategory> {
    private static final String REQUEST_URI = "/OAGetArticleColumnList.do";

    private static Type mSingleResultType = ArticalCategory.class;
    private static Type mCollectionResultType = new TypeToken<List<ArticalCategory>>(){}.getType();

    @Override
    protected String getRequestUri() {
        return REQUEST_URI;
    }

	@Override
	protected String makeRequestParams() {
		// The parameters are an empty JSON object, not an empty string.
		return "{}";
	}

    @Override
    protected Type singleResultType() {
        return mSingleResultType;
    }

    @Override
    protected Type complexResultType() {
        return mCollectionResultType;
    }
}
