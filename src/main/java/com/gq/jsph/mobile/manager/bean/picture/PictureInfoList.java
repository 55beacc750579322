/*
 * Result object holding a list of PictureInfo; the list starts empty rather than null, but the
 * setter may replace it with any list.
 */
package com.gq.jsph.mobile.manager.bean.picture;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

import java.util.ArrayList;

public class PictureInfoList extends BaseInfo {

    private ArrayList<PictureInfo> mInfos = new ArrayList<PictureInfo>();

    public ArrayList<PictureInfo> getmInfos() {
        return mInfos;
    }

    public void setmInfos(ArrayList<PictureInfo> mInfos) {
        this.mInfos = mInfos;
    }
}
