/*
 * Searches articles with optional filters and pages through the results. A builder sets filter
 * fields that carry @SerializedName and @Expose, which give each one an upper-case JSON key for
 * the request. Page and rows are set on the built request itself. Sorting defaults to
 * PUBLISH_DATE, descending. Results parse into ArticalDesc. getBoundFieldParser supplies a hook
 * for ModifiedReflectiveTypeAdapterFactory that rewrites publish dates sent as /Date(ms)/ into
 * formatted text.
 */
package com.gq.jsph.mobile.manager.component.net.action.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.ModifiedReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.gq.jsph.mobile.manager.bean.document.ArticalDesc;
import com.gq.jsph.mobile.manager.component.net.action.AbstractJsonHttpRequest;
import com.gq.jsph.mobile.manager.util.DateFormatUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class GetArticalsRequest extends AbstractJsonHttpRequest<ArticalDesc> {

    private static final String REQUEST_URI = "/OAGetArticalList.do";

    private static final Type mType = ArticalDesc.class;
    private static final Type mCollectionType = new TypeToken<List<ArticalDesc>>(){}.getType();

    /**
     * Returns true only when it has set the field itself. For every other field, or any value
     * without "Date", it returns false and does nothing.
     */
    private static final ModifiedReflectiveTypeAdapterFactory.BoundFieldParser<ArticalDesc> mBoundFieldParser = new ModifiedReflectiveTypeAdapterFactory.BoundFieldParser<ArticalDesc>(){
        @Override
        public boolean parseField(Field field, ArticalDesc obj, Object value) {
            String fieldName = field.getName();

            boolean handled = false;
            if ("mPublishDate".equals(fieldName) && value != null && value.toString().contains("Date")) {
                handled = true;
                // The regex keeps only the digits between the parentheses. For example,
                // "/Date(1000)/" becomes "1000" and then new Date(1000), which is formatted with
                // the given pattern. A value that contains "Date" but does not match is left as
                // is, so parseLong throws NumberFormatException.
                obj.setPublishDate(DateFormatUtil.formatDate("yyyy/MM/dd HH:mm:ss", new Date(Long.parseLong(value.toString().replaceFirst("^\\/Date\\((\\d+)\\)\\/$", "$1")))));
            }
            return handled;
        }
    };

    /**
     * The builder wraps one request instance, and build returns that same object. Setter calls
     * made after build therefore still change the returned request.
     */
    public static final class ArticalCategoryRequestBuilder {
        private GetArticalsRequest mRequest = new GetArticalsRequest();

        public ArticalCategoryRequestBuilder setLoginID(String value) {
        	mRequest.mLoginID = value;
        	return this;
        }
        public ArticalCategoryRequestBuilder setAuthor(String author) {
            mRequest.mAuthor = author;
            return this;
        }

        public final ArticalCategoryRequestBuilder setKeyword(String keyword) {
            mRequest.mKeyword = keyword;
            return this;
        }

        public final ArticalCategoryRequestBuilder setCategoryId(String categoryId) {
            mRequest.mCategoryId = categoryId;
            return this;
        }

        public final ArticalCategoryRequestBuilder setSource(String source) {
            mRequest.mSource = source;
            return this;
        }

        public final ArticalCategoryRequestBuilder setSortKey(String sortKey) {
            mRequest.mSortKey = sortKey;
            return this;
        }

        public final ArticalCategoryRequestBuilder setAscOrDesc(String ascOrDesc) {
            mRequest.mAscOrDesc = ascOrDesc;
            return this;
        }

        public final ArticalCategoryRequestBuilder setPublishDateStart(String publishDateStart) {
            mRequest.mPublishDateStart = publishDateStart;
            return this;
        }

        public final ArticalCategoryRequestBuilder setPublishDateEnd(String publishDateEnd) {
            mRequest.mPublishDateEnd = publishDateEnd;
            return this;
        }

        public GetArticalsRequest build() {
            return mRequest;
        }
    }

    /**
     * Stays 0 until setRowsPerPage is called, because the builder has no setter for it.
     */
    @SerializedName("ROWS")
    @Expose
    private int mRowsPerPage;
    /**
     * A page set through setCurrentPage is never below 0.
     */
    @SerializedName("PAGE")
    @Expose
    private int mPage;
    @SerializedName("KEYWORD")
    @Expose
    private String mKeyword;
    @SerializedName("COLUMN_ID")
    @Expose
    private String mCategoryId;
    @SerializedName("SOURCE")
    @Expose
    private String mSource;
    /**
     * This default and the descending order below apply unless the builder or a setter replaces
     * them.
     */
    @SerializedName("SIDX")
    @Expose
    private String mSortKey = "PUBLISH_DATE";
    @SerializedName("SORD")
    @Expose
    private String mAscOrDesc = "desc";
    @SerializedName("PUBLISH_DATE_START")
    @Expose
    private String mPublishDateStart;
    @SerializedName("PUBLISH_DATE_END")
    @Expose
    private String mPublishDateEnd;
    
    @SerializedName("AUTHOR")
    @Expose
    private String mAuthor;
    
    
    
    
	@SerializedName("LoginID")
    @Expose
    private String mLoginID;

    /**
     * The constructor is private, so instances come only from ArticalCategoryRequestBuilder.
     */
    private GetArticalsRequest() {
    }

    public int getPage() {
        return mPage;
    }

    public int getRowsPerPage() {
        return mRowsPerPage;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getPublishDateStart() {
        return mPublishDateStart;
    }

    public String getPublishDateEnd() {
        return mPublishDateEnd;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getSource() {
        return mSource;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public String getAscOrDesc() {
        return mAscOrDesc;
    }
    
    public final void setCurrentPage(int currentPage) {
        // Negative pages are clamped, so -1 becomes 0 and 5 stays 5.
        this.mPage = (currentPage < 0) ? 0 : currentPage;
    }

    public String getmLoginID() {
		return mLoginID;
	}

	public void setmLoginID(String mLoginID) {
		this.mLoginID = mLoginID;
	}

	public final void setRowsPerPage(int rowsPerPage) {
        this.mRowsPerPage = rowsPerPage;
    }

    public final void setSortKey(String sortKey) {
        this.mSortKey = sortKey;
    }

    public final void setAscOrDesc(String ascOrDesc) {
        this.mAscOrDesc = ascOrDesc;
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

    /**
     * Hands the shared static parser to the base class, so every request uses the same date
     * handling.
     */
    @Override
    protected ModifiedReflectiveTypeAdapterFactory.BoundFieldParser<ArticalDesc> getBoundFieldParser() {
        return mBoundFieldParser;
    }
}
