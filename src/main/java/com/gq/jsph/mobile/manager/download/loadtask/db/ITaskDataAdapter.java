package com.gq.jsph.mobile.manager.download.loadtask.db;

import com.gq.jsph.mobile.manager.download.loadtask.task.TaskOperation;

import java.util.LinkedList;

/**
 * Lookup, delete and update calls all take a class with the task id; getTaskClass reports the task
 * type this adapter handles.
 */
public interface ITaskDataAdapter {

	/**
	 * 得到全部任务
	 */
	public LinkedList<TaskOperation> getAllTask();
	/**
	 * 获取任务
	 * @param taskId
	 */
	public TaskOperation getTask(int taskId,Class<?> clazz);
	/**
	 * 新增一个下载任务
	 * @return 任务的ID
	 */
	public int addTask(TaskOperation task);
	/**
	 * 删除任务
	 * @param taskId
	 * @param clazz 驱动的类
	 */
	public void deleteTask(int taskId,Class<?> clazz);
	/**
	 * 更新任务状态
	 * @param status
	 * @param clazz 驱动的类
	 */
	public void updateTaskStatus(int taskId,int status,Class<?> clazz);
	/**
	 * 更新整体大小
	 * @param totalSize
	 * @param clazz 驱动的类
	 */
	public void updateTotalSize(int taskId,long totalSize,Class<?> clazz);
	
	public int getMaxTaskId();
	/**
	 * 任务的类型
	 */
	public Class<?> getTaskClass();
}
