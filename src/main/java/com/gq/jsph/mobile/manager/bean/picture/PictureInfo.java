/*
 * Serializable pair of an index string and a URL string, compared and hashed by both fields
 * together.
 */
package com.gq.jsph.mobile.manager.bean.picture;

import android.text.TextUtils;

import java.io.Serializable;

public class PictureInfo implements Serializable {

    private static final long serialVersionUID = 4524321682526298096L;

    private String mIndex;

    private String mUrl;

    public String getmIndex() {
        return mIndex;
    }

    public void setmIndex(String mIndex) {
        this.mIndex = mIndex;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public boolean equals(Object object) {
        // Two objects match only when both fields match; TextUtils.equals treats two nulls as
        // equal.
        if (object instanceof PictureInfo) {
            PictureInfo info = (PictureInfo) object;
            return TextUtils.equals(info.getmIndex(), getmIndex()) && TextUtils.equals(info.getmUrl(), getmUrl());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counted as 0, so equal objects always
        // share a hash.
        return (mIndex == null ? 0 : mIndex.hashCode()) * 31 + (mUrl == null ? 0 : mUrl.hashCode());
    }
}
