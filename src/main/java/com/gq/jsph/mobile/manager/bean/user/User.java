package com.gq.jsph.mobile.manager.bean.user;

import com.gq.jsph.mobile.manager.bean.BaseInfo;

/**
 * Reply of the change-password request: only the status fields of BaseInfo.
 */
public class User extends BaseInfo {
}
