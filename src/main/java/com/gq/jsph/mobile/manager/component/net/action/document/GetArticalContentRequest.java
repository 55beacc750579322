/*
 * Fetches one article's full content by its id. A custom Gson TypeAdapter reads the flat,
 * upper-case JSON object by hand. CONTENT is Base64-decoded as UTF-8, and the metadata keys are
 * collected into an ArticalDesc. Both results are written into Article's private fields through
 * reflection. parseObject and parseObjectList both go through the one Gson instance that has this
 * adapter registered, and the list form wraps the single article.
 */
package com.gq.jsph.mobile.manager.component.net.action.document;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.gq.jsph.mobile.manager.bean.document.ArticalDesc;
import com.gq.jsph.mobile.manager.bean.document.Article;
import com.gq.jsph.mobile.manager.component.net.action.AbstractJsonHttpRequest;
import com.gq.jsph.mobile.manager.util.reflection.Reflector;
import com.gq.jsph.mobile.manager.util.reflection.invoker.FieldInvoker;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public class GetArticalContentRequest extends AbstractJsonHttpRequest<Article> {

    private static final String REQUEST_URI = "/OAGetArticalDetail.do";

    private static Type mSingleResultType = Article.class;
    private static Type mCollectionResultType = new TypeToken<List<Article>>(){}.getType();

    private static TypeAdapter<Article> mArticleContentTypeHandler = new TypeAdapter<Article>(){
        @Override
        public void write(JsonWriter out, Article value) throws IOException {
        }

        // Keys may come in any order, and each branch must consume exactly one value so the reader
        // stays aligned; unknown keys are skipped for the same reason.
        @Override
        public Article read(JsonReader in) throws IOException {
            Article article = new Article();
            ArticalDesc desc = new ArticalDesc();

            String key = "";
            in.beginObject();
            while (in.hasNext()) {
                key = in.nextName();
                if ("CONTENT".equals(key)) {
                    String encodedData = in.nextString();
                    try {
						// The setter is reached by reflection on the private mContent field; if
						// that field is missing, the error is only logged and the article keeps no
						// content.
						Reflector.getFieldInvoker("mContent", Article.class, String.class).threadInvokeType(FieldInvoker.InvokeType.SET).invoke(article, new String(Base64.decode(encodedData, Base64.NO_WRAP), "UTF-8"));
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
                } else if ("ARTICLE_ID".equals(key)) {
                    desc.setArticalId(in.nextString());
                } else if ("TITLE".equals(key)) {
                    desc.setTitle(in.nextString());
                } else if ("COLUMN_ID".equals(key)) {
                    desc.setColumnId(in.nextString());
                } else if ("COLUMN_NAME".equals(key)) {
                    desc.setColumnName(in.nextString());
                } else if ("PUBLISH_DATE".equals(key)) {
                    desc.setPublishDate(in.nextString());
                } else if ("AUTHOR".equals(key)) {
                    desc.setAuthor(in.nextString());
                } else if ("SOURCE".equals(key)) {
                    desc.setSource(in.nextString());
                } else if ("TAGS".equals(key)) {
                    // skipValue consumes a value of any shape, so TAGS and VIEWS may be arrays or
                    // objects without upsetting the parse.
                    in.skipValue();
                } else if ("VIEWS".equals(key)) {
                    in.skipValue();
                } else if ("ATTACHMENTS".equals(key)) {
                    String value = in.nextString();
                    // Only all-digit strings are converted: "3" gives 3, while "" or "3 files"
                    // leaves the count at its default.
                    if (! TextUtils.isEmpty(value) && value.matches("\\d+")) {
                        desc.setAttachmentCount(Integer.parseInt(value));
                    }
                } else {
                    in.skipValue();
                }
            }
            in.endObject();

            try {
				// The description is attached once the whole object has been read, so it is set
				// even when none of its keys appeared.
				Reflector.getFieldInvoker("mDesc", Article.class, ArticalDesc.class).threadInvokeType(FieldInvoker.InvokeType.SET).invoke(article, desc);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
            return article;
        }
    };

    /**
     * The adapter is registered for Article.class, so this Gson uses it wherever an Article is
     * read.
     */
    private static final Gson mGson = new GsonBuilder().registerTypeAdapter(mSingleResultType, mArticleContentTypeHandler).create();

	private String mArticalId;
    
    public GetArticalContentRequest(String articalId) {
        mArticalId = articalId;
    }

    @Override
    protected String getRequestUri() {
        return REQUEST_URI;
    }

    /**
     * String.valueOf turns a null id into the text "null", so the body becomes
     * {"ARTICLE_ID":"null"}; an id abc gives {"ARTICLE_ID":"abc"}.
     */
    @Override
	protected String makeRequestParams() {
    	// the id is written as an escaped JSON string literal
    	return String.format("{\"ARTICLE_ID\":%s}", mGson.toJson(String.valueOf(mArticalId)));
	}
    
    @Override
    protected Type singleResultType() {
        return mSingleResultType;
    }

    @Override
    protected Type complexResultType() {
        return mCollectionResultType;
    }

    @Override
	public List<Article> parseObjectList(String body, Type type) {
		// The body holds a single article object, so it is parsed once and wrapped in a fixed-size
		// list of one element.
		Article article = mGson.fromJson(body, type);
		return Arrays.asList(article);
	}
    
    @Override
    public Article parseObject(String json, Type type) {
    	return mGson.fromJson(json, type);
    }
}
