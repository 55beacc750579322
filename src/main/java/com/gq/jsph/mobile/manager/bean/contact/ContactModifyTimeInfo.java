/*
 * Holds one string that Gson reads from and writes to the JSON key "ModifyTime" through the
 * private field.
 */
package com.gq.jsph.mobile.manager.bean.contact;

import com.google.gson.annotations.SerializedName;

public class ContactModifyTimeInfo {
    @SerializedName("ModifyTime")
    private String mModifyTime;
    public String getmModifyTime() {
        return mModifyTime;
    }
    public void setmModifyTime(String mModifyTime) {
        this.mModifyTime = mModifyTime;
    }
    
    
}
