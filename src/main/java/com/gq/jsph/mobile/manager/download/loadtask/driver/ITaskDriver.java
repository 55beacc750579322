/*
 * Contract a task driver implements: connect and read may throw TaskException, while close
 * declares no checked exception.
 */
package com.gq.jsph.mobile.manager.download.loadtask.driver;

import com.gq.jsph.mobile.manager.download.loadtask.task.TaskException;

public interface ITaskDriver {
	/**
	 * 连接
	 */
	public void connect() throws TaskException;
	/**
	 * 读取
	 */
	public void read() throws TaskException;
	/**
	 * 关闭
	 */
	public void close();
}
