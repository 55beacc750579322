package com.gq.jsph.mobile.manager.download.loadtask.task;

/**
 * 任务状态监听
 */
public interface ITaskStatusListener {
	/**
	 * 任务状态改变
	 */
	public void onChangeStatus(ITask task);
}
