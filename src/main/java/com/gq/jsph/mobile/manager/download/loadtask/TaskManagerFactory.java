/*
 * Lazily creates one shared task manager over a proxied download database adapter, capped at five
 * tasks; init must store a context before the first getTaskManager call.
 */
package com.gq.jsph.mobile.manager.download.loadtask;

import android.content.Context;

import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadDbAdapter;
import com.gq.jsph.mobile.manager.download.loadtask.db.ITaskDataAdapter;
import com.gq.jsph.mobile.manager.download.loadtask.db.TaskDataProxy;
import com.gq.jsph.mobile.manager.download.loadtask.task.ITaskManager;
import com.gq.jsph.mobile.manager.download.loadtask.task.TaskManager;

/**
 * 任务管理器工厂类
 */
public class TaskManagerFactory {

	private static final int MAX_TASK_NUMBER = 5;
	private static ITaskManager taskmanager;
	private static Context mContext;
	public static void init(Context context){
		mContext = context;
	}
	public static ITaskManager getTaskManager(){
		if(taskmanager==null){
			ITaskDataAdapter adapter = new TaskDataProxy(new DownloadDbAdapter(mContext));
			// Built only once; later init calls change mContext but not this cached manager or its
			// adapter.
			taskmanager = new TaskManager(adapter,null,MAX_TASK_NUMBER);
		}
		return taskmanager;
	}
}
