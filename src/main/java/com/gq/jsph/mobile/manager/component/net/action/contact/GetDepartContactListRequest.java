/*
 * Builds the request for one page of organisation or department contacts, in the same way as the
 * employee list request. The GET_ORG_CONTACT_LIST template is filled with rows per page and then
 * the current page. The request parameters are empty. The Type values tell the base class to parse
 * the response as OrgContactInfo or as a List of them.
 */
package com.gq.jsph.mobile.manager.component.net.action.contact;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import com.google.gson.reflect.TypeToken;
import com.gq.jsph.mobile.manager.bean.contact.OrgContactInfo;
import com.gq.jsph.mobile.manager.component.net.action.AbstractJsonHttpRequest;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class GetDepartContactListRequest extends AbstractJsonHttpRequest<OrgContactInfo> {
    private static final String REQUEST_URI = HttpConstants.GET_ORG_CONTACT_LIST;
    public static final List<OrgContactInfo> EMPTY_LIST = Collections.emptyList();

    private static Type mSingleResultType = OrgContactInfo.class;
    /**
     * The TypeToken keeps the List<OrgContactInfo> element type, which erasure would otherwise
     * lose.
     */
    private static Type mCollectionResultType = new TypeToken<List<OrgContactInfo>>(){}.getType();

    private int mCurrentPage;
    /**
     * Defaults to 200 rows per page until setRowsPerPage is called.
     */
    private int mRows = 200;
    
    
	public int getmCurrentPage() {
		return mCurrentPage;
	}

	public void setmCurrentPage(int mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}

	public GetDepartContactListRequest(int currentPage) {
        this.mCurrentPage = currentPage;
    }
    
    @Override
    protected String getRequestUri() {
        // The argument order, rows then page, must match the placeholder order in the template.
        return String.format(REQUEST_URI, mRows, mCurrentPage);
    }

    @Override
    protected Type singleResultType() {
        return mSingleResultType;
    }

    @Override
    protected Type complexResultType() {
        return mCollectionResultType;
    }

    public void setRowsPerPage(int rowsPerPage) {
        this.mRows = rowsPerPage;
    }

	@Override
	protected String makeRequestParams() {
		return "";
	}

}
