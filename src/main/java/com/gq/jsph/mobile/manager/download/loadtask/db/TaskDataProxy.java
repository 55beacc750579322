/*
 * Presents several task stores as one. Per-task calls go to the first adapter whose task class is
 * the call's class or a superclass of it. getAllTask and getMaxTaskId combine the results of every
 * adapter. Adapters are tried in constructor order, so a general one placed first would take calls
 * meant for a more specific one.
 */
package com.gq.jsph.mobile.manager.download.loadtask.db;

import com.gq.jsph.mobile.manager.download.loadtask.task.TaskOperation;

import java.util.LinkedList;

/**
 * Routes each call to the adapter whose task class matches the call's class.
 */
public class TaskDataProxy implements ITaskDataAdapter {

	private final ITaskDataAdapter[] mAdapters;

	public TaskDataProxy(ITaskDataAdapter... adapters) {
		mAdapters = adapters;
	}

	private ITaskDataAdapter adapterFor(Class<?> clazz) {
		for (ITaskDataAdapter adapter : mAdapters) {
			// isAssignableFrom matches subclasses, so an adapter for DownloadHttpTask also takes
			// any subclass of it.
			if (adapter.getTaskClass().isAssignableFrom(clazz)) {
				return adapter;
			}
		}
		// A class with no matching adapter fails here rather than letting the write go nowhere.
		throw new IllegalArgumentException("no task data for " + clazz);
	}

	@Override
	public LinkedList<TaskOperation> getAllTask() {
		LinkedList<TaskOperation> all = new LinkedList<TaskOperation>();
		for (ITaskDataAdapter adapter : mAdapters) {
			all.addAll(adapter.getAllTask());
		}
		return all;
	}

	@Override
	public TaskOperation getTask(int taskId, Class<?> clazz) {
		return adapterFor(clazz).getTask(taskId, clazz);
	}

	@Override
	public int addTask(TaskOperation task) {
		// Routed by the task's runtime class, not its declared type.
		return adapterFor(task.getClass()).addTask(task);
	}

	@Override
	public void deleteTask(int taskId, Class<?> clazz) {
		adapterFor(clazz).deleteTask(taskId, clazz);
	}

	@Override
	public void updateTaskStatus(int taskId, int status, Class<?> clazz) {
		adapterFor(clazz).updateTaskStatus(taskId, status, clazz);
	}

	@Override
	public void updateTotalSize(int taskId, long totalSize, Class<?> clazz) {
		adapterFor(clazz).updateTotalSize(taskId, totalSize, clazz);
	}

	@Override
	public int getMaxTaskId() {
		// Starts at 0, so with no adapters or only empty stores the result is 0; maxima of 7 and
		// 12 give 12.
		int max = 0;
		for (ITaskDataAdapter adapter : mAdapters) {
			max = Math.max(max, adapter.getMaxTaskId());
		}
		return max;
	}

	@Override
	public Class<?> getTaskClass() {
		// Matches every task type, so a proxy placed inside another proxy would take all its
		// calls.
		return TaskOperation.class;
	}
}
