/*
 * Runs contact synchronisation as a bound, messenger-driven service. When started with
 * ACTION_MERGE_DBFILE, it also merges a database bundled in the assets into the contact store,
 * once. Clients send MSG_SYNCHRONOUS_ORG_CONTACT or MSG_SYNCHRONOUS_EMP_CONTACT with a replyTo;
 * ContactHandler records that Messenger and starts the matching sync, whose IN_PROGRESS, SUCCESS
 * or FAILURE codes go back through notifyMessage. Work runs on a thread pool, and a one-permit
 * semaphore keeps each kind of work to one task. A lock path in the cache directory marks a merge
 * in progress, so syncs wait for its deletion instead of running. mTaskCount counts running tasks,
 * and whichever task ends last stops the service.
 */
package com.gq.jsph.mobile.manager.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import com.gq.jsph.mobile.manager.component.net.HttpErrorHandler;
import com.gq.jsph.mobile.manager.util.IOUtils;
import com.gq.jsph.mobile.manager.util.LocalFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactSynchronousService extends Service {
	/**
	 * 用来处理服务的消息响应
	 */
	private final ContactHandler mHandler = new ContactHandler();

	/**
	 * 保存消息接收方信息，以实现将响应消息进行单播
	 */
	private SparseArray<Messenger> mClients = new SparseArray<Messenger>();
	/**
	 * 服务端持有的信使，生成 client 端的iBinder 所用
	 */
	private final Messenger mMessenger = new Messenger(mHandler);
	/**
	 * Task 计数器
	 */
	private AtomicInteger mTaskCount = new AtomicInteger(0);

	/**
	 * Three worker threads let a merge and both kinds of sync run at once. The one-permit gates
	 * keep each kind to a single task, and mTaskCount is incremented before each task and
	 * decremented when it ends.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * 合并数据库文件的同步许可门
	 */
	private Semaphore mMergeDBGate = new Semaphore(1);
	/**
	 * 同步联系人信息的同步许可门
	 */
	private Semaphore mContactSyncGate = new Semaphore(1);
	/**
	 * 同步部门联系人信息的同步许可门
	 */
	private Semaphore mDepartContactSyncGate = new Semaphore(1);

	private static final String SP_MERGE_DB = "sp_merge_db";
	public static final String ACTION_MERGE_DBFILE = "android.intent.action.MERGE_DBFILE";
	private static final String ASSET_DBFILE = "JsphMobileManager-Android.db";
	/**
	 * Name of the cache-directory path whose existence marks a merge in progress. doMergeDbFile
	 * creates it and deletes it in its finally block, and both syncs wait for its deletion while
	 * it exists.
	 */
	private static final String DB_LOCKFILE = ".dblock";

	/**
	 * Request codes a client puts in msg.what; they also key mClients, so each reply goes to the
	 * latest client of its own kind.
	 */
	public static final int MSG_SYNCHRONOUS_ORG_CONTACT = (1 << 30) - 1;
	public static final int MSG_SYNCHRONOUS_EMP_CONTACT = 1 << 30;

	/**
	 * Reply codes sent back in msg.what; all are distinct and lie below both request codes.
	 */
	public static final int CODE_SYNCHRONOUS_ORG_CONTACT_IN_PROGRESS = (1 << 29) - 1;
	public static final int CODE_SYNCHRONOUS_EMAIL_CONTACT_IN_PROGRESS = (1 << 29) + 1;
	public static final int CODE_SYNCHRONOUS_EMP_CONTACT_IN_PROGRESS = 1 << 29;
	public static final int CODE_SYNCHRONOUS_ORG_CONTACT_SUCCESS = (1 << 29) + 2;
	public static final int CODE_SYNCHRONOUS_ORG_CONTACT_FAILURE = (1 << 29) + 3;
	public static final int CODE_SYNCHRONOUS_EMP_CONTACT_SUCCESS = (1 << 29) + 4;
	public static final int CODE_SYNCHRONOUS_EMP_CONTACT_FAILURE = (1 << 29) + 5;

	@Override
	public void onCreate() {
		super.onCreate();
		// Removes any lock that exists before this instance does any work; otherwise a sync would
		// wait on it with no merge running to delete it.
		File dbLockFile = new File(this.getCacheDir(), DB_LOCKFILE);
		if (dbLockFile.exists()) {
			dbLockFile.delete();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_MERGE_DBFILE.equals(intent.getAction())) {
			// 内置数据库只在首次启动时合并，之后保留同步得到的联系人
			if (getSharedPreferences(SP_MERGE_DB, MODE_PRIVATE).getBoolean(SP_MERGE_DB, false)) {
				// The flag is written only after a merge completes, so a merge that threw is
				// retried on the next ACTION_MERGE_DBFILE.
				stopSelf(startId);
				return START_NOT_STICKY;
			}
			// Merging runs on the pool, so onStartCommand returns at once.
			executor.execute(new Runnable() {

				@Override
				public void run() {
					doMergeDbFile();
				}
			});
		}
		return START_NOT_STICKY;
	}

	/**
	 * 合并数据库文件
	 */
	private void doMergeDbFile() {
		// A second merge request fails tryAcquire while one is running and returns without doing
		// anything.
		if (mMergeDBGate.tryAcquire()) {
			try {
				String[] dbfiles = getAssets().list(ASSET_DBFILE);
				if (dbfiles == null) {
					// The gate is released before returning; the task count has not been
					// incremented yet, so it is not decremented here.
					this.releaseSyncGate(mMergeDBGate);
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			File lockFile = new File(getCacheDir(), DB_LOCKFILE);

			// Synchronised on the service, the same monitor both syncs hold while they test for
			// the lock.
			synchronized (this) {
				if (!lockFile.exists()) {
					// mkdirs creates the lock as a directory; only its existence is tested, and
					// the delete in the finally block removes it.
					lockFile.mkdirs();
				}
			}
			InputStream in = null;
			FileOutputStream out = null;
			File source = null;
			SQLiteDatabase sqlite = null;
			// Counted only once the gate is held, matching the decrement in the finally block.
			mTaskCount.addAndGet(1);
			try {
				// 复制文件
				source = new File(this.getCacheDir(), ASSET_DBFILE);
				in = getAssets().open(ASSET_DBFILE, AssetManager.ACCESS_UNKNOWN);
				out = new FileOutputStream(source);
				// The asset is copied to a real file because openOrCreateDatabase takes a File;
				// out is closed before the database is opened so the copy is complete on disk.
				IOUtils.copyStream(in, out);
				IOUtils.closeQuietly(out);
				// 执行合并
				sqlite = SQLiteDatabase.openOrCreateDatabase(source, null);
				ContactServiceFacade2.mergeDB(sqlite);
				// commit writes the flag synchronously, and this line is reached only if the copy
				// and mergeDB threw no IOException.
				getSharedPreferences(SP_MERGE_DB, MODE_PRIVATE).edit().putBoolean(SP_MERGE_DB, true).commit();
			} catch (IOException e) {
				e.printStackTrace();

			} finally {
				// Cleanup always runs. It deletes the temporary copy and the lock, which fires the
				// DELETE listeners of waiting syncs, then releases the gate and the task count.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
				if (sqlite != null) {
					sqlite.close();
				}
				if (source != null) {
					source.delete();
				}
				lockFile.delete();
				this.releaseSyncGate(mMergeDBGate);
				if (mTaskCount.addAndGet(-1) == 0) {
					this.stopSelf();
				}
			}
		}
	}

	private void syncDepartContacts() {
		// IN_PROGRESS goes out first, even when the request then waits on the lock or finds a sync
		// already running.
		notifyMessage(MSG_SYNCHRONOUS_ORG_CONTACT,
				Message.obtain(null, CODE_SYNCHRONOUS_ORG_CONTACT_IN_PROGRESS));
		final ContactSynchronousService service = this;
		final File lockFile = new File(getCacheDir(), DB_LOCKFILE);
		synchronized (this) {
			// While a merge holds the lock, no remote sync runs. A one-shot listener reports
			// SUCCESS when a DELETE event arrives for a path starting with the lock path, then
			// removes itself.
			if (lockFile.exists()) {
				LocalFileManager
						.registerFileSystemEventListener(
								LocalFileManager.FileSystemChangeEventType.DELETE,
								new LocalFileManager.FileSystemChangeListener() {

									@Override
									public void fileSystemChange(
											LocalFileManager.FileSystemChangeEvent e) {
										if (e.getPath() != null
												&& e.getPath().startsWith(
														lockFile
																.getAbsolutePath())) {
											LocalFileManager
													.unregisterFileSystemEventListener(
															LocalFileManager.FileSystemChangeEventType.DELETE,
															this);
											notifyMessage(
													MSG_SYNCHRONOUS_ORG_CONTACT,
													Message.obtain(
															null,
															CODE_SYNCHRONOUS_ORG_CONTACT_SUCCESS));

										}
									}
								});
				LocalFileManager.startMonitorFileSystem(lockFile
						.getAbsolutePath());
				return;
			}
		}
		// If a department sync is already running, tryAcquire fails and nothing more is done. That
		// task's result goes to the client now in mClients, which handleMessage has just replaced.
		if (mDepartContactSyncGate.tryAcquire()) {
			mTaskCount.getAndAdd(1);
			executor.execute(new Runnable() {
				@Override
				public void run() {

					HttpErrorHandler.ErrorContext errorContext = new HttpErrorHandler.ErrorContext();
					// errorContext.mIsSuccess, set by this call, decides whether SUCCESS or
					// FAILURE is sent.
					ContactServiceFacade2.syncRemoteDepartContacts(service,
							errorContext, 200);
					if (errorContext.mIsSuccess) {
						notifyMessage(
								MSG_SYNCHRONOUS_ORG_CONTACT,
								Message.obtain(null,
										CODE_SYNCHRONOUS_ORG_CONTACT_SUCCESS));
					} else {
						notifyMessage(
								MSG_SYNCHRONOUS_ORG_CONTACT,
								Message.obtain(null,
										CODE_SYNCHRONOUS_ORG_CONTACT_FAILURE));
					}
					// The gate is released before the count drops, so the task that reaches 0
					// leaves no gate held.
					releaseSyncGate(mDepartContactSyncGate);
					if (mTaskCount.addAndGet(-1) == 0) {
						stopSelf();
					}
				}
			});
		}
	}

	/**
	 * 
	 * <p>
	 * Function: 同步部门和联系人信息
	 * 
	 * </p>
	 */
	private void syncAllContacts() {
		// Same flow as syncDepartContacts, but with the employee codes, mContactSyncGate and
		// syncRemoteContacts.
		notifyMessage(MSG_SYNCHRONOUS_EMP_CONTACT,
				Message.obtain(null, CODE_SYNCHRONOUS_EMP_CONTACT_IN_PROGRESS));
		final File lockFile = new File(getCacheDir(), DB_LOCKFILE);
		synchronized (this) {
			if (lockFile.exists()) {
				// As for the departments, only the deletion of the lock ends the wait.
				LocalFileManager
						.registerFileSystemEventListener(
								LocalFileManager.FileSystemChangeEventType.DELETE,
								new LocalFileManager.FileSystemChangeListener() {

									@Override
									public void fileSystemChange(
											LocalFileManager.FileSystemChangeEvent e) {
										if (e.getPath() != null
												&& e.getPath().startsWith(
														lockFile.getAbsolutePath())) {
											LocalFileManager
													.unregisterFileSystemEventListener(
															LocalFileManager.FileSystemChangeEventType.DELETE,
															this);
											notifyMessage(
													MSG_SYNCHRONOUS_EMP_CONTACT,
													Message.obtain(null,
															CODE_SYNCHRONOUS_EMP_CONTACT_SUCCESS));
										}
									}
								});
				LocalFileManager.startMonitorFileSystem(lockFile
						.getAbsolutePath());
				return;
			}
		}
		final ContactSynchronousService service = this;
		if (mContactSyncGate.tryAcquire()) {
			mTaskCount.getAndAdd(1);
			executor.execute(new Runnable() {

				@Override
				public void run() {
					HttpErrorHandler.ErrorContext errorContext = new HttpErrorHandler.ErrorContext();
					ContactServiceFacade2.syncRemoteContacts(service, errorContext, 200);
					if (errorContext.mIsSuccess) {
						notifyMessage(
								MSG_SYNCHRONOUS_EMP_CONTACT,
								Message.obtain(mHandler,
										CODE_SYNCHRONOUS_EMP_CONTACT_SUCCESS));
					} else {
						notifyMessage(
								MSG_SYNCHRONOUS_EMP_CONTACT,
								Message.obtain(mHandler,
										CODE_SYNCHRONOUS_EMP_CONTACT_FAILURE));
					}
					releaseSyncGate(mContactSyncGate);
					if (mTaskCount.addAndGet(-1) == 0) {
						stopSelf();
					}
				}
			});
		}
	}

	/**
	 * Created in a field initializer, so it runs on the main looper that constructs the service.
	 * It stores msg.replyTo before starting the sync, so the IN_PROGRESS reply can already reach
	 * the client.
	 */
	private final class ContactHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SYNCHRONOUS_ORG_CONTACT:
				mClients.put(MSG_SYNCHRONOUS_ORG_CONTACT, msg.replyTo);
				syncDepartContacts();
				break;
			case MSG_SYNCHRONOUS_EMP_CONTACT:
				mClients.put(MSG_SYNCHRONOUS_EMP_CONTACT, msg.replyTo);
				syncAllContacts();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	private void notifyMessage(int msg, Message message) {
		// A missing entry, from a client that sent no replyTo, drops the message; a
		// RemoteException from a dead client is only printed.
		Messenger replyTo = mClients.get(msg);
		if (replyTo != null) {
			try {
				replyTo.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 释放当前请求锁
	 */
	private void releaseSyncGate(Semaphore gate) {
		// Releases only when no permit is left, so a one-permit gate never exceeds one: with 0
		// permits a call raises it to 1, and a second call finds 1 and does nothing.
		if (gate.availablePermits() <= 0) {
			gate.release();
		}
	}

}
