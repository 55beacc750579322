/*
 * Requests the attachment list of one article, sending its id inside a one-key JSON object. The
 * response parses into Attachment or List<Attachment>.
 */
package com.gq.jsph.mobile.manager.component.net.action.document;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gq.jsph.mobile.manager.bean.document.Attachment;
import com.gq.jsph.mobile.manager.component.net.action.AbstractJsonHttpRequest;

import java.lang.reflect.Type;
import java.util.List;

public class GetAttachmentsRequest extends AbstractJsonHttpRequest<Attachment> {
    private static final String REQUEST_URI = "/OAGetArticalAttachList.do";

    private static final Type mType = Attachment.class;
    private static final Type mCollectionType = new TypeToken<List<Attachment>>(){}.getType();

    private String mArticalId;

    public GetAttachmentsRequest(String articleId) {
        mArticalId = articleId;
    }

    /**
     * A fresh Gson is used only to quote the id. A null id is sent as the string "null" because
     * String.valueOf is applied first.
     */
    @Override
	protected String makeRequestParams() {
    	// the id is written as an escaped JSON string literal
    	return String.format("{\"ARTICLE_ID\":%s}", new Gson().toJson(String.valueOf(mArticalId)));
	}
    
    @Override
    protected String getRequestUri() {
        return REQUEST_URI;
    }

    @Override
    protected Type singleResultType() {
        return mType;
    }

    @Override
    protected Type complexResultType() {
        return mCollectionType;
    }
}
