/*
 * Update-check result extending BaseInfo; its four string fields start empty rather than null, and
 * it is Serializable with a fixed serialVersionUID.
 */
package com.gq.jsph.mobile.manager.bean;

import java.io.Serializable;

public class UpdateResult extends BaseInfo implements Serializable {
    private static final long serialVersionUID = 6264650641445266798L;
    public String isUpdateNeeded;// 是否需要更新
    public String updateDescription;// 升级描述
    public String latestVersion;// 当前最新版本
    public String latestVersionUrl;// 更新链接

    public UpdateResult() {
        isUpdateNeeded = "";
        updateDescription = "";
        latestVersion = "";
        latestVersionUrl = "";
    }
}
