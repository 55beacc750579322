/*
 * Runs file downloads as a singleton that allows at most five transfers at once and queues the
 * rest. submitDownloadTask registers each task with DownloadInfoManager and posts a waiting
 * notification. It then either hands the task to the executor or queues it. DownloadTask.run
 * resolves the output file and calls downloadFile, which opens an HttpURLConnection through
 * DownloadHelper and streams the body to disk in FileStreamResponseHandler. A Progress callback
 * drives the notification and progress events. When a task ends or is cancelled, decline frees its
 * slot and submits the next queued task. mLock guards the slot count, the queue and the future
 * list.
 */
package com.gq.jsph.mobile.manager.download.downloadhttp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.component.GqJsphApplication;
import com.gq.jsph.mobile.manager.download.DownloadCancelledException;
import com.gq.jsph.mobile.manager.util.LocalFileManager;
import com.gq.jsph.mobile.manager.util.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTaskManager {

	private static final String LOG_TAG = "AppDownloadTaskManager";
	/**
	 * Built eagerly when the class loads, so GqJsphApplication.getApplication() must already
	 * return the application at that point; the constructor also fills the static fields the tasks
	 * read.
	 */
	public static final DownloadTaskManager mManager = new DownloadTaskManager();
	/**
	 * Source of per-task notification ids, handed out in creation order starting at 0, so each
	 * task posts, updates and cancels its own notification.
	 */
	private static final AtomicInteger NOTIFY_COUNTER = new AtomicInteger(0);
	
	private static final int MAX_CONCURRENT_TASKS = 5;
	
	private static Handler mHandler;
	private static Context mAppContext;
	private static LocalFileManager mFileMgr;
	private static NotificationManager mNotificationManager;
	private static final Object mLock = new Object();
	
	/**
	 * Number of tasks handed to the executor and not yet released by decline; changed only while
	 * holding mLock.
	 */
	private volatile int mWorkerCount;
	private Queue<DownloadTask> mQueuedTasks = new ConcurrentLinkedQueue<DownloadTask>();
	private List<Future<?>> mDownloadingFutures = new ArrayList<Future<?>>();
	private ExecutorService mExecutor;

	private DownloadTaskManager() {
		mAppContext = GqJsphApplication.getApplication().getApplicationContext();
		mFileMgr = LocalFileManager.getInstance();
		mNotificationManager = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// No core threads and a SynchronousQueue, so each submit runs at once on an idle or new
		// thread; the real limit on concurrency is mWorkerCount against MAX_CONCURRENT_TASKS.
		mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		// Main-thread handler, used for the start toast and for the delayed removal of finished
		// notifications.
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static DownloadTaskManager getDownloadManager() {
		return mManager;
	}

	/**
	 * Runs outside the lock and before the slot decision, so both running and queued tasks appear
	 * in DownloadInfoManager with a waiting notification.
	 */
	protected void onSubmitTask(DownloadTask task) {
		DownloadInfoManager.getDownloadInfoManager().attachDownloadTask(task);
		DownloadInfoManager.getDownloadInfoManager().updateDownloadStatus(task.mDownloadInfo,
				DownloadInfoManager.DownloadStatus.APP_STATE_WAIT_TO_DOWNLOAD);	
		task.prepare4Notification();
	}

	/**
	 * Also called from decline while mLock is held; the lock is reentrant, so this nested entry
	 * does not block.
	 */
	public final void submitDownloadTask(DownloadTask task) {
		task.mTaskManager = this;
		onSubmitTask(task);
		synchronized (mLock) {
			if (mWorkerCount < MAX_CONCURRENT_TASKS) {
				mWorkerCount++;
				// The future is kept on the task so cancel can interrupt the running worker.
				Future<?> future = mExecutor.submit(task, null);
				task.mFuture = future;
				mDownloadingFutures.add(future);
			} else {
				mQueuedTasks.offer(task);
			}
		}
	}

	/**
	 * Releases a task from the manager, either when cancel is called or when run finishes without
	 * a cancellation.
	 */
	private void decline(DownloadTask taskToCancel) {
		synchronized (mLock) {
			// A task cancelled while still queued never took a slot, so there is none to free.
			if (mQueuedTasks.remove(taskToCancel)) {
				return;
			}
			// A running task is leaving: its slot is freed and its future is dropped from the
			// running list.
			mWorkerCount--;
			mDownloadingFutures.remove(taskToCancel.mFuture);
			mQueuedTasks.remove(taskToCancel);

			// One slot has just been freed, so re-submitting the next queued task always takes the
			// running branch. onSubmitTask then re-posts its notification under the same id.
			DownloadTask nextTask = mQueuedTasks.poll();
			if (nextTask != null) {
				submitDownloadTask(nextTask);
			}
		}
	}
	
	private static int getNotifyId() {
		return NOTIFY_COUNTER.getAndIncrement();
	}
	
	/**
	 * Called after each chunk with the bytes written so far and the expected total; an exception
	 * thrown here aborts the transfer.
	 */
	interface Progress {
		void run(long transferred, long total) throws Exception;
	}
	
	public static final class DownloadTask implements Runnable,
			DownloadInfoManager.Cancellable {

		private int notifyId;
		/**
		 * Written by cancel on the caller's thread and read by the worker thread, hence volatile.
		 */
		private volatile boolean mCancelled;
		private Notification mNotification;
		private File mOutputFile;
		/**
		 * Assigned under mLock when the task gets a slot.
		 */
		private Future<?> mFuture;
		private DownloadTaskManager mTaskManager;

		private DownloadInfoManager.DownloadInfo mDownloadInfo;

		public DownloadTask(DownloadInfoManager.DownloadInfo downloadInfo) {
			mDownloadInfo = downloadInfo;
			notifyId = getNotifyId();
		}

		/**
		 * Resolves the file lazily and caches it, so the directory check and ensureDirExists run
		 * once per task.
		 */
		final File getOutputFile() throws IOException {
			if (mOutputFile == null) {
				final String filename = mDownloadInfo.getmFileName();
				final File baseDir = new File(mFileMgr.getArticleAttachDownloadDir(), ".").getCanonicalFile();
				final File outputFile = new File(mFileMgr.getArticleAttachDownloadDir(), filename);
				String basePath = baseDir.getPath();
				// Adding the separator makes the prefix test match only paths inside the
				// directory, not a sibling folder whose name starts the same way.
				if (!basePath.endsWith(File.separator)) {
					basePath = basePath + File.separator;
				}
				// A name such as "../a.pdf" canonicalises to a path outside the download directory
				// and is rejected here with an IOException.
				if (!outputFile.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Invalid file name: " + filename);
				}
				mOutputFile = outputFile;
				mFileMgr.ensureDirExists(mOutputFile);
			}
			return mOutputFile;
		}

		@Override
		public DownloadInfoManager.DownloadInfo getDownloadInfo() {
			return mDownloadInfo;
		}

		/**
		 * The flag is set first so the worker's next checkCancel sees it. The future is then
		 * interrupted, and decline either removes the queued task or frees its slot.
		 */
		@Override
		public final void cancel() {
			mCancelled = true;
			mNotificationManager.cancel(notifyId);
			// mFuture is set only once the task has been handed to the executor; a queued task
			// has none.
			if (mFuture != null) {
				mFuture.cancel(true);
			}
			mTaskManager.decline(this);
		}

		/**
		 * The notification and its RemoteViews are kept in mNotification, so downloadFile and
		 * notifyDownloadFail change the same view and re-post it under notifyId.
		 */
		final void prepare4Notification() {
			int icon = android.R.drawable.stat_sys_download;
			NotificationCompat.Builder nb = new NotificationCompat.Builder(
					mAppContext);
			nb.setWhen(System.currentTimeMillis());
			nb.setContentTitle(mDownloadInfo.mName);
			nb.setSmallIcon(android.R.drawable.stat_sys_download);
			nb.setOngoing(true);
			Intent i = new Intent();
			nb.setContentIntent(PendingIntent.getActivity(mAppContext, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT));

			RemoteViews contentView = new RemoteViews(
					mAppContext.getApplicationContext().getPackageName(),
					R.layout.download_notif);
			contentView.setImageViewResource(R.id.status_icon, icon);

			contentView.setTextViewText(R.id.status_text, String.format(
					mAppContext.getResources().getString(R.string.wait_to_download),
							mDownloadInfo.mName));
			contentView.setProgressBar(R.id.status_progress, 100, 0, false);
			contentView.setViewVisibility(R.id.status_progress_wrapper, View.VISIBLE);
			contentView.setViewVisibility(R.id.progress_tip, View.VISIBLE);
			nb.setContent(contentView);

			mNotification = nb.getNotification();
			// Set explicitly so later code can reach the custom layout through
			// notification.contentView.
			mNotification.contentView = contentView;
			mNotificationManager.notify(notifyId, mNotification);
		}

		/**
		 * Turns the task's notification into a dismissible failure entry and hides the progress
		 * bar.
		 */
		private void notifyDownloadFail(
				final DownloadInfoManager.DownloadInfo info, final Exception e) {

			Notification notification = mNotification;
			if (e != null)
				Log.d("AppDownloadTask", "Exception in download", e);

			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.contentView.setViewVisibility(
					R.id.status_progress_wrapper, View.GONE);
			notification.contentView
					.setTextViewText(
							R.id.status_text,
							String.format(mAppContext.getResources().getString(R.string.download_file_failed),
									info.mName));
			mNotificationManager.notify(notifyId, notification);
		}

		/**
		 * Called before the request, before each read and at each percent change, so a cancel
		 * takes effect within about one 4 KiB buffer.
		 */
		private void checkCancel() throws DownloadCancelledException {
			if (mCancelled) {
				throw new DownloadCancelledException();
			}
		}
		
		private void clearNotificationDelayed() {
			clearNotificationDelayed(2000);
		}
		
		/**
		 * Runs on the main looper; the success path waits 5000 ms, the failure and cancel paths
		 * 2000 ms.
		 */
		private void clearNotificationDelayed(long delay) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mNotificationManager.cancel(notifyId);
				}
			}, delay);
		}

		/**
		 * 执行下载
		 */
		@Override
		public void run() {
			// Order on success: check cancel, toast, parse the URL, grant file permission,
			// download, reset progress, mark complete, store the file, fire the completion event.
			final String downloadUrl = mDownloadInfo.getDownloadUrl();
			try {
				checkCancel();
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {					
						// 下载提示
						Toast.makeText(
								mAppContext, mAppContext.getString(R.string.app_toast_download, mDownloadInfo.mName), Toast.LENGTH_SHORT)
								.show();
					}
				});
				// 得到下载地址
				URL url = new URL(downloadUrl);
				mFileMgr.grantPermission(getOutputFile());
				// 启动下载文件
				downloadFile(url);
				
				// Progress goes back to 0 once the status is complete.
				DownloadInfoManager.getDownloadInfoManager().setDownloadProgress(
					mDownloadInfo, 0);
				DownloadInfoManager.getDownloadInfoManager().updateDownloadStatus(mDownloadInfo,
						DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOAD_COMPLETE);
				// mFile is set before fireDownloadComplete, so listeners see the finished file on
				// the info object.
				mDownloadInfo.mFile = this.getOutputFile();
				DownloadInfoManager.getDownloadInfoManager().fireDownloadComplete(mDownloadInfo,
						this.getOutputFile());
			} catch (MalformedURLException e) {
				DownloadInfoManager.getDownloadInfoManager().updateDownloadStatus(mDownloadInfo,
						DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOAD_FAIL);
				notifyDownloadFail(mDownloadInfo, e);
				DownloadInfoManager.getDownloadInfoManager().fireDownloadError(mDownloadInfo);
				clearNotificationDelayed();
				e.printStackTrace();
			} catch (DownloadCancelledException e) {
				mNotificationManager.cancel(notifyId);
				DownloadInfoManager.getDownloadInfoManager().updateDownloadStatus(mDownloadInfo,
						DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOAD_CANCELLED);
				DownloadInfoManager.getDownloadInfoManager().fireDownloadCancelled(mDownloadInfo);
				clearNotificationDelayed();
				e.printStackTrace();
			} catch (IOException e) {
				DownloadInfoManager.getDownloadInfoManager().updateDownloadStatus(mDownloadInfo,
						DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOAD_FAIL);
				notifyDownloadFail(mDownloadInfo, e);
				DownloadInfoManager.getDownloadInfoManager().fireDownloadError(mDownloadInfo);
				clearNotificationDelayed();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				DownloadInfoManager.getDownloadInfoManager().updateDownloadStatus(mDownloadInfo,
						DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOAD_FAIL);
				notifyDownloadFail(mDownloadInfo, e);
				DownloadInfoManager.getDownloadInfoManager().fireDownloadError(mDownloadInfo);
				clearNotificationDelayed();
				e.printStackTrace();
			} catch (RuntimeException e) {
				DownloadInfoManager.getDownloadInfoManager().updateDownloadStatus(mDownloadInfo,
						DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOAD_FAIL);
				notifyDownloadFail(mDownloadInfo, e);
				DownloadInfoManager.getDownloadInfoManager().fireDownloadError(mDownloadInfo);
				clearNotificationDelayed();
				e.printStackTrace();
			}
			finally {
				// cancel() has already called decline for a cancelled task, so skipping it here
				// frees the slot once, not twice.
				if (!mCancelled) {
					mTaskManager.decline(this);
				}
				DownloadInfoManager.getDownloadInfoManager().dettachDownloadTask(this);
			}
		}

		/**
		 * Registers the output file with DownloadInfoManager and switches the notification text to
		 * the in-progress message before connecting.
		 */
		final void downloadFile(URL url) throws IOException {
			DownloadInfoManager.getDownloadInfoManager().updateDownloadStatus(mDownloadInfo,
					DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOADING);

			final Notification notification = mNotification;
			final NotificationManager notificationManager = mNotificationManager;
			notification.contentView.setTextViewText(R.id.status_text, String
					.format(mAppContext.getResources().getString(
							R.string.download_file_progress), mDownloadInfo.mName));
			DownloadInfoManager.getDownloadInfoManager().attachDownloadFile(this.getOutputFile(),
					mDownloadInfo);

			final HttpResponseHandler<Boolean> responseHandler = new FileStreamResponseHandler(
					mDownloadInfo, getOutputFile(), new Progress() {

						private int oldState = 0;
						private DownloadInfoManager mDownloadInfoManager = DownloadInfoManager.getDownloadInfoManager();

						public void run(long transferred, long total) throws Exception {
							// The percentage is rounded: 1,500 of 4,000 bytes gives 37.5, which
							// becomes 38. The work below runs only when this whole percent
							// changes.
							int newState = Math.round((float) transferred * 100 / total);
							if (oldState != newState) {
								notification.contentView.setProgressBar(
										R.id.status_progress, 100, newState,
										false);
								notification.contentView.setTextViewText(
										R.id.progress_tip,
										String.format("%%%d", newState));
								notificationManager.notify(notifyId, notification);
								checkCancel(); // check cancel status

								mDownloadInfoManager.setDownloadProgress(
										mDownloadInfo, newState);
								mDownloadInfoManager.fireDownloadProgressUpdate(
										mDownloadInfo, oldState, newState);
								oldState = newState;
							}
						}

					});
			
			// A cancel that arrives during setup stops the task before any connection is opened.
			checkCancel(); // check cancel status

			final Boolean isDownloadComplete = new DownloadHelper<Boolean>(url, responseHandler)
					.startDownload();

			// The handler returns false when the body was not fully read and null only if there is
			// no handler. Both count as a corrupt download.
			if (isDownloadComplete != null) {
				if (isDownloadComplete) {
					Log.d("AppDownloadTask",
							"Download finished of : "
									+ getOutputFile().getName());
				} else {
					throw new IOException(
							mAppContext.getResources().getString(R.string.download_file_corrupt));
				}

			} else {
				throw new IOException(
						mAppContext.getResources().getString(R.string.download_file_corrupt));
			}

			/**
			 * Download file success and then updates notification status.
			 */
			// The request code is this task's notification id, so each finished download's
			// notification keeps its own file.
			notification.contentIntent = PendingIntent.getActivity(mAppContext,
					notifyId, Intent.createChooser(
							UriUtil.createOpenfileIntent(getOutputFile()),
							mAppContext.getString(R.string.choose_application)),
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Success turns the notification into a dismissible entry with the done icon and no
			// progress bar, then removes it after five seconds.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.contentView.setViewVisibility(
					R.id.status_progress_wrapper, View.GONE);
			notification.contentView.setViewVisibility(
					R.id.progress_tip, View.GONE);
			notification.contentView.setTextViewText(R.id.status_text, String.format(
					mAppContext.getResources().getString(
							R.string.download_file_complete), mDownloadInfo.mName));

			notificationManager.notify(notifyId, notification);

			clearNotificationDelayed(5000);
		}

		/**
		 * An inner class, so it can call the task's checkCancel and use the manager's static
		 * context.
		 */
		private class FileStreamResponseHandler implements HttpResponseHandler<Boolean> {

			private File mFile;
			private Progress mProgress;
			private DownloadInfoManager.DownloadInfo mDownloadInfo;

			FileStreamResponseHandler(
					DownloadInfoManager.DownloadInfo downloadInfo, File outputFile, Progress progress) {
				mDownloadInfo = downloadInfo;
				mFile = outputFile;
				mProgress = progress;
			}

			@Override
			public Boolean handleResponse(HttpResponse response)
					throws IOException {

				boolean ret = false;

				// The file is opened before the response check, so both branches close it, and
				// delete it unless the whole body was read: a failed download leaves no file that
				// would later be offered as downloaded. A null response returns false, and
				// downloadFile reports that as a corrupt file.
				FileOutputStream fos = new FileOutputStream(mFile.getPath());
				if (response != null) {
					try {
						final int statusCode = response.getResponseCode();
		
						// A 3xx or 4xx code maps to the file-not-found message and a 5xx code to
						// server-busy. Any other code falls to the generic message, including -1
						// when there is no connection. The catch-all below wraps these into an
						// IOException, which run reports as a failure.
						if (HttpURLConnection.HTTP_OK != statusCode) {
							if (3 == statusCode / 100 || 4 == statusCode / 100) {
								throw new IllegalStateException(mAppContext.getResources()
										.getString(R.string.file_not_found));
							} else if (5 == statusCode / 100) {
								throw new IllegalStateException(mAppContext.getResources()
										.getString(R.string.download_failed_server_busy));
							} else {
								throw new IllegalStateException(mAppContext.getResources()
										.getString(R.string.download_document_file_failed));
							}
						} else {
							// fall back to the size known from the download info
							Long responseLength = response.getContentLength();
							// If the server gives no usable length, the size stored in the
							// download info is used as the progress total.
							final long contentLength = (responseLength == null || -1 == responseLength) ? mDownloadInfo.mSize : responseLength;
		
							byte[] buffer = new byte[1024 * 4];
							int bytesRead = 0;
							int totalBytesRead = 0;
		
							InputStream in = response.getContent();
							while (true) {
								checkCancel(); // check cancel status
		
								if ((bytesRead = in.read(buffer)) != -1) {
									fos.write(buffer, 0, bytesRead);
									totalBytesRead += bytesRead;
									mProgress.run(totalBytesRead, contentLength);
								} else {
									// Only reaching end of stream marks success; any exception
									// leaves ret false, so the partial file is deleted.
									ret = true;
									break;
								}
							}
						}
					} catch (DownloadCancelledException e) {
						Log.e("FileStreamResponseHandler","user cancelled downloading");
						throw e;
					} catch (IOException e) {
						Log.e("FileStreamResponseHandler","Problem on downloading");
						throw e;
					} catch (Exception e) {
						Log.e("FileStreamResponseHandler","Problem on downloading");
						IOException ioexception = new IOException();
						ioexception.initCause(e);
						throw ioexception;
					} finally {
						fos.close();
						if (!ret) {
							mFile.delete();
						}
					}
				} else {
					fos.close();
					mFile.delete();
				}
				return ret;
			}

		}
	}
	
	/**
	 * Wraps one connection and connects it on first use.
	 */
	private static final class HttpResponse {
		private HttpURLConnection conn;
		private InputStream input;

		HttpResponse(HttpURLConnection conn) {
			this.conn = conn;
		}

		/**
		 * Returns -1 when there is no connection; connect has no effect if the connection is
		 * already open.
		 */
		public int getResponseCode() throws IOException {
			int rc = -1;
			if (conn != null) {
				conn.connect();
				rc = conn.getResponseCode();
			}
			return rc;
		}

		/**
		 * Uses the reported length when it is positive, then the content-length header. Failing
		 * both, it uses available() on the body stream, which counts only bytes readable without
		 * blocking. A result of 0 becomes -1, so the caller falls back to the stored size.
		 */
		public Long getContentLength() throws IOException {
			long length;
			if (conn.getContentLength() > 0) {
				length = conn.getContentLength();
			} else {
				length = conn.getHeaderFieldInt("content-length", -1);
				if (length < 0)
					length = this.getContent().available();
				if (0 == length)
					length = -1L;
			}
			return length;
		}

		/**
		 * Opens the stream once and caches it; a non-200 response yields the error stream instead
		 * of the body.
		 */
		public InputStream getContent() throws IOException {
			if (this.input == null) {
				conn.connect();
				if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
					this.input = conn.getErrorStream();
				} else {
					this.input = conn.getInputStream();
				}
			}
			return this.input;
		}
	}
	
	private interface HttpResponseHandler<V> {
		V handleResponse(HttpResponse response) throws IOException;
	}
	
	/**
	 * Single-use: one connection per helper, released when startDownload returns or throws.
	 */
	private static final class DownloadHelper<V> {
		private HttpURLConnection conn;
		private HttpResponse response;
		private HttpResponseHandler<V> handler;

		DownloadHelper(URL url, HttpResponseHandler<V> handler)
				throws IOException {
			// openConnection does not connect; the request is sent when the handler first asks for
			// the response code.
			this.conn = (HttpURLConnection) url.openConnection();
			this.handler = handler;
			this.response = new HttpResponse(this.conn);
		}

		V startDownload() throws IOException {
			V result = null;
			try {
				if (this.handler != null) {
					result = this.handler.handleResponse(this.response);
				}
			} finally {
				// Closes the response stream and frees the connection, whatever the outcome.
				this.conn.disconnect();
			}
			return result;
		}
	}

}
