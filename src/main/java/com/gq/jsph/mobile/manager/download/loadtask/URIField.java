/*
 * Content provider URIs under one authority: a base URI plus paths for SQL queries, SQL execution
 * and the download task table.
 */
package com.gq.jsph.mobile.manager.download.loadtask;

import android.net.Uri;

/**
 * 数据库访问URI地址
 */
public interface URIField {
	/**
	 * URI
	 */
	public static final String AUTHORITY = "com.gq.jsph.mobile.manager.database.doctordb";
	public static final String QUERY = "querySql";
	public static final String EXECUTE = "executeSql";
	/**
	 * Each URI joins the content scheme, the authority and an optional path segment.
	 */
	public static final Uri 
		AUTHORITY_URI = Uri.parse("content://" + AUTHORITY), 
		QUERY_SQL_URI = Uri.parse("content://" + AUTHORITY + "/" + QUERY),
		EXECUTE_SQL_URI = Uri.parse("content://" + AUTHORITY + "/" + EXECUTE);
	
	public static final Uri DOWNLOAD_TASK_URI = Uri.parse("content://" + AUTHORITY + "/" + "download_task");
}
