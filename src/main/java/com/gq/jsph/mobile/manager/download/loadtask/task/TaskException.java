/*
 * Checked failure of a task step; TaskManager catches it to mark the task failed.
 */
package com.gq.jsph.mobile.manager.download.loadtask.task;

/**
 * 任务执行失败
 */
public class TaskException extends Exception {
	private static final long serialVersionUID = 1L;

	public TaskException(String message) {
		super(message);
	}

	public TaskException(String message, Throwable cause) {
		super(message, cause);
	}
}
