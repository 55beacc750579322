package com.gq.jsph.mobile.manager.download.loadtask.task;

/**
 * 任务管理器
 */
public interface ITaskManager {
	/**
	 * 新建任务，并为其分配ID
	 */
	public void createTask(TaskOperation task) throws TaskException;

	/**
	 * 启动任务
	 */
	public void startTask(int taskId) throws TaskException;
}
