/*
 * Stores HTTP download tasks in their own SQLite database, one row per DownloadHttpTask, and
 * toTask rebuilds a task from a row. The row id assigned on insert becomes the task's id, and
 * later status and size updates find the row by that id. Every data method is synchronized on the
 * adapter, so one instance serializes all its database access. The helper opens or creates the
 * database on first use, not in the constructor.
 */
package com.gq.jsph.mobile.manager.download.downloadhttp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gq.jsph.mobile.manager.download.loadtask.db.ITaskDataAdapter;
import com.gq.jsph.mobile.manager.download.loadtask.task.TaskOperation;

import java.util.LinkedList;

/**
 * HTTP 下载任务的存储（download_task 表）
 */
public class DownloadDbAdapter implements ITaskDataAdapter {

	private static final String DB_NAME = "download_task.db";
	private static final String TABLE = "download_task";
	/**
	 * Order matters: toTask reads by index, so 0 is _id, 5 total_size and 7 is_save; a change here
	 * must be mirrored there.
	 */
	private static final String[] COLUMNS = { "_id", "name", "store_path", "url", "status",
			"total_size", "is_delete_file", "is_save" };

	private final SQLiteOpenHelper mHelper;

	public DownloadDbAdapter(Context context) {
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so a removed task's
				// id is never given to a new task.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
						+ " store_path TEXT, url TEXT, status INTEGER, total_size INTEGER,"
						+ " is_delete_file INTEGER, is_save INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	private static DownloadHttpTask toTask(Cursor c) {
		DownloadHttpTask task = new DownloadHttpTask();
		task.setId(c.getInt(0));
		task.setName(c.getString(1));
		task.setStorePath(c.getString(2));
		task.setDownloadUrl(c.getString(3));
		task.setStatus(c.getInt(4));
		task.setTotalSize(c.getLong(5));
		// Booleans are stored as 0 or 1; any non-zero value reads back as true.
		task.setIsDeleteFile(c.getInt(6) != 0);
		task.setIsSave(c.getInt(7) != 0);
		return task;
	}

	@Override
	public synchronized LinkedList<TaskOperation> getAllTask() {
		LinkedList<TaskOperation> tasks = new LinkedList<TaskOperation>();
		// Ordered by _id, which with AUTOINCREMENT is insertion order.
		Cursor c = mHelper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				tasks.add(toTask(c));
			}
		} finally {
			// Closed in finally, so the cursor is released even if building a task throws.
			c.close();
		}
		return tasks;
	}

	@Override
	public synchronized TaskOperation getTask(int taskId, Class<?> clazz) {
		Cursor c = mHelper.getReadableDatabase().query(TABLE, COLUMNS, "_id=?",
				new String[] { String.valueOf(taskId) }, null, null, null);
		try {
			// An unknown id gives null, not an exception; clazz is ignored because this table
			// holds one task type.
			return c.moveToFirst() ? toTask(c) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public synchronized int addTask(TaskOperation task) {
		// Any other task type fails here with ClassCastException; behind TaskDataProxy only
		// DownloadHttpTask and its subclasses are routed here.
		DownloadHttpTask httpTask = (DownloadHttpTask) task;
		ContentValues values = new ContentValues();
		// The task's own id is not written; _id is generated and returned.
		values.put("name", httpTask.getName());
		values.put("store_path", httpTask.getStorePath());
		values.put("url", httpTask.getDownloadUrl());
		values.put("status", httpTask.getStatus());
		values.put("total_size", httpTask.getTotalSize());
		values.put("is_delete_file", httpTask.isDeleteFile() ? 1 : 0);
		values.put("is_save", httpTask.isSave() ? 1 : 0);
		// insert returns the new row id, or -1 on failure, which TaskManager.createTask rejects
		// because it is not positive.
		return (int) mHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	@Override
	public synchronized void deleteTask(int taskId, Class<?> clazz) {
		// Deleting an id that has no row changes nothing.
		mHelper.getWritableDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(taskId) });
	}

	@Override
	public synchronized void updateTaskStatus(int taskId, int status, Class<?> clazz) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		mHelper.getWritableDatabase().update(TABLE, values, "_id=?", new String[] { String.valueOf(taskId) });
	}

	@Override
	public synchronized void updateTotalSize(int taskId, long totalSize, Class<?> clazz) {
		ContentValues values = new ContentValues();
		values.put("total_size", totalSize);
		mHelper.getWritableDatabase().update(TABLE, values, "_id=?", new String[] { String.valueOf(taskId) });
	}

	@Override
	public synchronized int getMaxTaskId() {
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT MAX(_id) FROM " + TABLE, null);
		try {
			// MAX over an empty table still returns one row holding NULL, so the 0 fallback
			// applies only when no row comes back.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	@Override
	public Class<?> getTaskClass() {
		// TaskDataProxy matches calls against this class to route them here.
		return DownloadHttpTask.class;
	}
}
