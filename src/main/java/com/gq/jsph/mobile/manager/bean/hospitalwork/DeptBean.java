/*
 * Serializable, so a department can be passed in an Intent or Bundle; with no setters, its public
 * fields are assigned directly.
 */
package com.gq.jsph.mobile.manager.bean.hospitalwork;

import java.io.Serializable;

/**
 * A department of the workload lists, with the first and last date that has data.
 */
public class DeptBean implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public String deptID;
	public String deptName;
	public String startTime;
	public String endTime;

	public String getDeptID() {
		return deptID;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
