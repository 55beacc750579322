/*
 * Registers tasks in the store and in memory, then runs them on a fixed thread pool. createTask
 * stores a task and gives it its row id, and startTask queues it. Each run marks the task running,
 * lets its driver connect, read and close, and ends finished or failed. The in-memory entry is
 * removed either way, so once a run ends startTask no longer finds the task.
 */
package com.gq.jsph.mobile.manager.download.loadtask.task;

import com.gq.jsph.mobile.manager.download.loadtask.db.ITaskDataAdapter;
import com.gq.jsph.mobile.manager.download.loadtask.driver.ITaskDriver;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs at most maxTasks tasks at once; each status change is stored through the adapter and told
 * to the task's listeners and to the manager's listener.
 */
public class TaskManager implements ITaskManager {

	private final ITaskDataAdapter mAdapter;
	private final ITaskStatusListener mListener;
	private final ExecutorService mExecutor;
	/**
	 * Concurrent because startTask reads it on caller threads while runTask removes entries on
	 * pool threads.
	 */
	private final Map<Integer, TaskOperation> mTasks = new ConcurrentHashMap<Integer, TaskOperation>();

	public TaskManager(ITaskDataAdapter adapter, ITaskStatusListener listener, int maxTasks) {
		mAdapter = adapter;
		mListener = listener;
		// maxTasks must be at least 1, or newFixedThreadPool throws IllegalArgumentException;
		// tasks beyond it wait in the pool's queue.
		mExecutor = Executors.newFixedThreadPool(maxTasks);
	}

	@Override
	public void createTask(TaskOperation task) throws TaskException {
		int id = mAdapter.addTask(task);
		// Stores return -1 when an insert fails, so only positive ids are accepted.
		if (id <= 0) {
			throw new TaskException("task not stored: " + task.getName());
		}
		// The id is set before the task enters the map, so lookups and later store updates use the
		// stored row id.
		task.setId(id);
		mTasks.put(id, task);
	}

	@Override
	public void startTask(int taskId) throws TaskException {
		final TaskOperation task = mTasks.get(taskId);
		if (task == null) {
			throw new TaskException("no task " + taskId);
		}
		// A queued task keeps STATUS_WAIT until a pool thread picks it up.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				runTask(task);
			}
		});
	}

	private void runTask(TaskOperation task) {
		ITaskDriver driver = task.getDriver();
		changeStatus(task, ITask.STATUS_RUNNING);
		try {
			driver.connect();
			// The size learned during connect is stored before reading, so the row keeps it even
			// if the read then fails.
			mAdapter.updateTotalSize(task.getId(), task.getTotalSize(), task.getClass());
			driver.read();
			driver.close();
			changeStatus(task, ITask.STATUS_FINISHED);
			// A task not marked to save has its row deleted once finished, including the finished
			// status just written.
			if (!task.isSave()) {
				mAdapter.deleteTask(task.getId(), task.getClass());
			}
		} catch (TaskException e) {
			// Closed on failure too; DownloadHttpTask's close does nothing when no connection is
			// open.
			driver.close();
			// Removes the stored file when the task asks for it; a file that does not exist makes
			// delete return false without error.
			if (task.isDeleteFile() && task.getStorePath() != null) {
				new File(task.getStorePath()).delete();
			}
			changeStatus(task, ITask.STATUS_FAILED);
		} finally {
			mTasks.remove(task.getId());
		}
	}

	/**
	 * Order: store first, then the task's own listeners through setStatus, then the manager's
	 * listener, all on the calling thread.
	 */
	private void changeStatus(TaskOperation task, int status) {
		mAdapter.updateTaskStatus(task.getId(), status, task.getClass());
		task.setStatus(status);
		if (mListener != null) {
			mListener.onChangeStatus(task);
		}
	}
}
