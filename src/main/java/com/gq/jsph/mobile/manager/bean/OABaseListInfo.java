/*
 * Paging metadata for list results, kept in three plain ints (mPage, mTotal, mRecords) with
 * getters and setters; each is 0 until set.
 */
package com.gq.jsph.mobile.manager.bean;

public class OABaseListInfo {

    private int mPage;
    private int mTotal;
    private int mRecords;
    public int getmPage() {
        return mPage;
    }
    public void setmPage(int mPage) {
        this.mPage = mPage;
    }
    public int getmTotal() {
        return mTotal;
    }
    public void setmTotal(int mTotal) {
        this.mTotal = mTotal;
    }
    public int getmRecords() {
        return mRecords;
    }
    public void setmRecords(int mRecords) {
        this.mRecords = mRecords;
    }
   
    

}
