/*
 * Builds the request for one page of employee contacts. getRequestUri fills the GET_EMP_LIST
 * template with the rows-per-page count and the current page. makeRequestParams adds nothing, so
 * the URI carries all of the request's input. The Type values returned to the base class let a
 * response be parsed either as one EmpContactInfo or as a list of them.
 */
package com.gq.jsph.mobile.manager.component.net.action.contact;

import com.gq.jsph.mobile.manager.component.net.HttpConstants;
import com.google.gson.reflect.TypeToken;
import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;
import com.gq.jsph.mobile.manager.component.net.HttpErrorHandler;
import com.gq.jsph.mobile.manager.component.net.action.AbstractJsonHttpRequest;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class GetContactListRequest extends AbstractJsonHttpRequest<EmpContactInfo> {
    private static final String REQUEST_URI = HttpConstants.GET_EMP_LIST;
    /**
     * Collections.emptyList gives one shared immutable list, so callers that receive it must not
     * add to it.
     */
    public static final List<EmpContactInfo> EMPTY_LIST = Collections.emptyList();

    private static Type mSingleResultType = EmpContactInfo.class;
    /**
     * The anonymous TypeToken subclass keeps the generic List<EmpContactInfo> type at runtime,
     * which a class literal cannot express because of erasure.
     */
    private static Type mCollectionResultType = new TypeToken<List<EmpContactInfo>>(){}.getType();

    private int mCurrentPage;
    /**
     * The page size is 200 unless setRowsPerPage changes it before the URI is built.
     */
    private int mRows = 200;
    
    
	public int getmCurrentPage() {
		return mCurrentPage;
	}

	public void setmCurrentPage(int mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}

	public GetContactListRequest(int currentPage) {
        this.mCurrentPage = currentPage;
    }
    
    @Override
    protected String getRequestUri() {
        // The arguments go rows first, then page, so the template's placeholders must expect them
        // in that order.
        return String.format(REQUEST_URI, mRows, mCurrentPage);
    }

    @Override
    protected String makeRequestParams() {
        return "";
    }

    @Override
    protected Type singleResultType() {
        return mSingleResultType;
    }

    @Override
    protected Type complexResultType() {
        return mCollectionResultType;
    }

    /**
     * The new size takes effect only in URIs built after this call.
     */
    public void setRowsPerPage(int rowsPerPage) {
        this.mRows = rowsPerPage;
    }

	@Override
	protected void parseErrorMessage(HttpErrorHandler.ErrorContext ctx, String respBody) {
		
	}

}
