/*
 * Status values are stored in the database as integers, so stored rows depend on these exact
 * numbers.
 */
package com.gq.jsph.mobile.manager.download.loadtask.task;

/**
 * 任务
 */
public interface ITask {
	int STATUS_WAIT = 1;
	int STATUS_RUNNING = 2;
	int STATUS_FAILED = 4;
	/** 任务完成 */
	int STATUS_FINISHED = 5;

	public int getId();

	public int getStatus();
}
