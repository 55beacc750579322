/*
 * Holds the XML root RESULT of a paged response: the result code, current page, total pages and
 * item list. mResults has no alias here; the XML request maps it to its array tag.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("RESULT")
public class AbstractResponse<T> {
	@XStreamAlias("RESULTCODE")
	private int mResultCode;
	@XStreamAlias("PAGENUM")
	private int mCurrentPage;
	@XStreamAlias("TOTALPAGE")
	private int mTotalPages;
	private List<T> mResults;

	public int getResultCode() {
		return mResultCode;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public int getTotalPages() {
		return mTotalPages;
	}

    public final List<T> getResultList() {
        return mResults;
    }
}
