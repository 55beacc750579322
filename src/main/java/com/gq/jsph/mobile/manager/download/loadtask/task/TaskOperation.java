/*
 * Holds the fields a task store saves and restores, plus a status that notifies listeners when
 * set. The subclass supplies the driver that does the work, and TaskManager drives status changes
 * through setStatus.
 */
package com.gq.jsph.mobile.manager.download.loadtask.task;

import com.gq.jsph.mobile.manager.download.loadtask.driver.ITaskDriver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stored record of a task; the task does its work through its ITaskDriver.
 */
public abstract class TaskOperation implements ITask {
	private int mId;
	/**
	 * volatile because a pool thread writes it while other threads may read it.
	 */
	private volatile int mStatus = STATUS_WAIT;
	/**
	 * -1 when the server gave no length.
	 */
	private long mTotalSize;
	private String mName;
	private String mStorePath;
	private boolean mIsDeleteFile;
	private boolean mIsSave;
	/**
	 * Copy-on-write lets listeners be added while setStatus iterates on another thread, without a
	 * ConcurrentModificationException.
	 */
	private final List<ITaskStatusListener> mListeners = new CopyOnWriteArrayList<ITaskStatusListener>();

	/**
	 * The driver that connects, reads and closes this task's source.
	 */
	public abstract ITaskDriver getDriver();

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Sets the status and tells the task's own listeners.
	 */
	public void setStatus(int status) {
		mStatus = status;
		// Listeners run on the thread that sets the status, which is a pool thread while
		// TaskManager runs the task.
		for (ITaskStatusListener listener : mListeners) {
			listener.onChangeStatus(this);
		}
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(long totalSize) {
		mTotalSize = totalSize;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getStorePath() {
		return mStorePath;
	}

	public void setStorePath(String storePath) {
		mStorePath = storePath;
	}

	public boolean isDeleteFile() {
		return mIsDeleteFile;
	}

	/**
	 * Whether a failed task deletes what it stored.
	 */
	public void setIsDeleteFile(boolean isDeleteFile) {
		mIsDeleteFile = isDeleteFile;
	}

	public boolean isSave() {
		return mIsSave;
	}

	/**
	 * Whether the record is kept once the task has finished.
	 */
	public void setIsSave(boolean isSave) {
		mIsSave = isSave;
	}

	public void addOwnerStatusListener(ITaskStatusListener listener) {
		// A null listener is dropped; the same listener added twice is called twice.
		if (listener != null) {
			mListeners.add(listener);
		}
	}
}
