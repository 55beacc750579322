/*
 * Keeps per-download state: a singleton holds status records created on demand and keyed by a
 * CacheKey string, weakly held progress listeners and bound Cancellable tasks keyed by
 * DownloadInfo, and per-tag status policies, while a static map holds soft references to attached
 * DownloadInfo objects by key. Callers move a download through states with updateDownloadStatus,
 * which must set exactly APP_STATE_DOWNLOADING before setDownloadProgress can succeed. A status
 * change notifies listeners only when a DownloadInfo is attached for that key, and the
 * package-level fire methods push progress, completion, cancel and error events. Two identities
 * coexist: status and attach maps use getKey(), while listener and task maps use DownloadInfo
 * equality, which compares names only.
 */
package com.gq.jsph.mobile.manager.download.downloadhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadInfoManager {

	private static final String LOG_TAG = "AppManager";
	private static DownloadInfoManager mInstance = new DownloadInfoManager();
	private static Context mContext = null;
	/**
	 * Static, so an info attached anywhere is visible to updateDownloadStatus on the singleton;
	 * once the soft reference is cleared, getAttachedDownloadInfo returns null and status updates
	 * for that key notify no one.
	 */
	private static final Map<String, Reference<DownloadInfo>> mAttachInfo = new HashMap<String, Reference<DownloadInfo>>();
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	private DownloadInfoManager() {
	}

	public static final void initContext(Context context) {
		mContext = context;
	}

	public final static DownloadInfoManager getDownloadInfoManager() {
		return mInstance;
	}

	public final static void attachDownloadInfo(DownloadInfo info) {
		mAttachInfo.put(info.getKey(), new SoftReference<DownloadInfo>(info));
	}

	public final static void dettachDownloadInfo(CacheKey key) {
		mAttachInfo.remove(key.getKey());
	}

	/**
	 * 获取已经绑定的下载的信息
	 * 
	 * @param key
	 * @return
	 */
	public final static DownloadInfo getAttachedDownloadInfo(CacheKey key) {
		Reference<DownloadInfo> downloadInfoRef = mAttachInfo.get(key.getKey());
		return downloadInfoRef != null ? downloadInfoRef.get() : null;
	}

	/**
	 * Keyed by CacheKey.getKey(); entries are created on demand by getTaskStatus and no method
	 * here removes them.
	 */
	private final Map<String, DownloadStatus> mGlobalAppStatusMap = new ConcurrentHashMap<String, DownloadStatus>();
	/**
	 * Keyed by DownloadInfo, whose equals and hashCode use only mName, so two infos with the same
	 * name and different URLs share one listener list.
	 */
	private final Map<DownloadInfo, List<Reference<AppDownloadProgressListener>>> mProgressListenerMap = new ConcurrentHashMap<DownloadInfo, List<Reference<AppDownloadProgressListener>>>();
	private final Map<DownloadInfo, Cancellable> mTaskBinder = new ConcurrentHashMap<DownloadInfo, Cancellable>();
	/**
	 * Maps a tag object to a map from status value to policy; the inner maps are plain HashMaps
	 * filled by setStatusPolicy.
	 */
	private final Map<Object, Map<Long, DownloadStatusPolicy>> mAppStatusPolicyMap = new HashMap<Object, Map<Long, DownloadStatusPolicy>>();

	/**
	 * 获取下载状态监听存储地址
	 * 
	 * @param info:下载信息
	 *            包含下载，名字，地址等一些信息
	 * @return
	 */
	private List<Reference<AppDownloadProgressListener>> getProgressListeners(
			DownloadInfo info) {
		// Creates and stores an empty list on first lookup, so even a remove or fire call for an
		// unknown info registers one. The fire methods iterate over a snapshot of the list, so a
		// listener may add or remove listeners while it is being called.
		List<Reference<AppDownloadProgressListener>> listener = mProgressListenerMap
				.get(info);
		if (listener == null) {
			// The second lookup under the lock stops two racing threads from each storing a new
			// list, which would lose listeners added to the list that got replaced.
			synchronized (mProgressListenerMap) {
				listener = mProgressListenerMap.get(info);
				if (listener == null) {
					listener = new CopyOnWriteArrayList<Reference<AppDownloadProgressListener>>();
					mProgressListenerMap.put(info, listener);
				}
			}
		}
		return listener;
	}

	/**
	 * 注册下载状态监听
	 * 
	 * @param info
	 *            :下载信息
	 * @param listener监听
	 */
	public final void addAppDownloadProgressListener(DownloadInfo info,
			AppDownloadProgressListener listener) {
		final List<Reference<AppDownloadProgressListener>> listeners = getProgressListeners(info);
		// Only a weak reference is kept, so the caller must hold the listener strongly; once it is
		// collected the fire methods skip it, but the cleared reference stays in the list.
		listeners.add(new WeakReference<AppDownloadProgressListener>(listener));
	}

	/**
	 * 移除状态监听
	 * 
	 * @param info
	 *            :下载信息
	 * @param listener
	 *            :监听
	 */
	public final void removeAppDownloadProgressListener(DownloadInfo info,
			AppDownloadProgressListener listener) {
		final List<Reference<AppDownloadProgressListener>> listeners = getProgressListeners(info);
		final Iterator<Reference<AppDownloadProgressListener>> iter = listeners
				.iterator();
		// The iterator walks a snapshot of the copy-on-write list, so removing elements while
		// iterating does not throw.
		while (iter != null && iter.hasNext()) {
			final Reference<AppDownloadProgressListener> listenerRef = iter
					.next();
			if (listenerRef == null) {
				listeners.remove(listenerRef);
				continue;
			}
			final AppDownloadProgressListener toremove = listenerRef.get();
			// Matches by identity and stops at the first hit, so a listener registered twice needs
			// two calls to be fully removed.
			if (toremove != null && toremove == listener) {
				listeners.remove(listenerRef);
				break;
			}
		}
	}

	public interface AppListLoadCallback {
		/**
		 * 在异步加载绑定的手机应用列表时，请在此做相应处理
		 * 
		 * @param apps
		 *            加载的应用列表
		 * @param totalCount
		 *            总数
		 */
		void onAppsLoaded(List<DownloadInfo> apps, int totalCount);

		/**
		 * 加载手机应用列表失败时，请在此做相应处理
		 */
		void onLoadFail();
	}

	public interface AppStatusListener {
		int STATE_APP_ADDED = 0;
		int STATE_APP_UPDATED = 1;
		int STATE_APP_REMOVED = 2;

		void appInstalled(String packageName, DownloadInfo appInfo);

		void appUpdated(String packageName, DownloadInfo appInfo);

		void appUnInstalled(String packageName, DownloadInfo appInfo);
	}

	/**
	 * 如果当前程序中定义标签的取消任务功能，则要实现
	 */
	public interface Cancellable {
		/**
		 * 取消应用信息的加载任务
		 */
		void cancel();

		DownloadInfo getDownloadInfo();
	}

	/**
	 * 绑定下载任务
	 * 
	 * @param task
	 *            当前任务
	 */
	public final void attachDownloadTask(Cancellable task) {
		// Keyed by DownloadInfo equality, so binding a task for an info with the same name
		// replaces the earlier task; a task stays bound until dettachDownloadTask.
		mTaskBinder.put(task.getDownloadInfo(), task);
	}

	public final void dettachDownloadTask(Cancellable task) {
		mTaskBinder.remove(task.getDownloadInfo());
	}

	/**
	 * 取消下载任务消息通知
	 * 
	 * @param info
	 *            取消的任务信息
	 */
	public final void cancelTask(DownloadInfo info) {
		final Cancellable task = mTaskBinder.get(info);
		if (task != null) {
			task.cancel();
		}
		try {
			// setProgress throws IllegalStateException unless the status is exactly
			// APP_STATE_DOWNLOADING; the reflection path then writes the private mProgress field
			// directly so the progress still reads 0.
			getTaskStatus(info).setProgress(0);
		} catch (RuntimeException e) {
			try {
				final Field field = DownloadStatus.class
						.getDeclaredField("mProgress");
				field.setAccessible(true);
				field.setInt(getTaskStatus(info), 0);
			} catch (Exception e2) {
				Log.e("AppManager.cancelTask()",
						"setProgress using reflection failed.");
			}
		}
		// The cancelled status is set, and attached listeners told through onStatusUpdate, only
		// when a bound task with a non-null info was found; otherwise only the progress is reset.
		final DownloadInfo downloadInfo = task != null ? task
				.getDownloadInfo() : null;

		if (downloadInfo != null) {
			updateDownloadStatus(info,
					DownloadStatus.APP_STATE_DOWNLOAD_CANCELLED);
		}
	}

	public final void cancelTask(Cancellable task) {
		final DownloadInfo info = task != null ? task.getDownloadInfo() : null;
		if (info != null) {
			cancelTask(info);
		}
	}

	
	/**
	 * 下载进度开始更新
	 * 
	 * @param info
	 *            当前下载信息
	 */
	final void fireDownloadProgressUpdate(DownloadInfo info, int totalSize,
			final int length) {
		// Listeners receive length as the progress argument. Like the other fire methods, this
		// walks a snapshot of the list and skips collected listeners.
		final List<Reference<AppDownloadProgressListener>> listeners = getProgressListeners(info);
		for (Reference<AppDownloadProgressListener> listenerRef : listeners) {
			final AppDownloadProgressListener listener = listenerRef.get();
			if (listener != null) {
				listener.onProgressUpdate(info, length);
			}		
		}
	}

	/**
	 * 下载取消，关闭监听信息
	 * 
	 * @param info
	 */
	final void fireDownloadCancelled(DownloadInfo info) {
		final List<Reference<AppDownloadProgressListener>> listeners = getProgressListeners(info);
		for (Reference<AppDownloadProgressListener> listenerRef : listeners) {
			final AppDownloadProgressListener listener = listenerRef.get();
			if (listener != null) {
				listener.onCanceled(info);
			}
		}
	}

	/**
	 * 通知绑定监听者，当期任务下载对象发生错误
	 */
	final void fireDownloadError(DownloadInfo info) {
		final List<Reference<AppDownloadProgressListener>> listeners = getProgressListeners(info);
		for (Reference<AppDownloadProgressListener> listenerRef : listeners) {
			final AppDownloadProgressListener listener = listenerRef.get();
			if (listener != null) {
				listener.onError(info);
			}
		}
	}

	/**
	 * 通知绑定监听者，当前任务下载对象下载成功
	 */
	final void fireDownloadComplete(DownloadInfo info, File downloadedFile) {
		final List<Reference<AppDownloadProgressListener>> listeners = getProgressListeners(info);
		for (Reference<AppDownloadProgressListener> listenerRef : listeners) {
			final AppDownloadProgressListener listener = listenerRef.get();
			if (listener != null) {
				listener.onComplete(info, downloadedFile);
			}
		}
	}

	public final boolean isDownloading(CacheKey key) {
		final DownloadStatus appStatus = mGlobalAppStatusMap.get(key.getKey());
		// Reads the map without creating an entry, so an unknown key gives false. The test is
		// bitwise: a record made by getTaskStatus but never set holds -1, whose bits include the
		// downloading bit, so it also gives true.
		return appStatus != null
				&& 0 != (DownloadStatus.APP_STATE_DOWNLOADING & appStatus
						.getAppStatus());
	}

	/**
	 * The returned string identifies a download in the status map and in the static attach map.
	 */
	public static interface CacheKey {
		/**
		 * 获取KEY
		 * 
		 * @return
		 */
		String getKey();
	}

	public static final class DownloadInfo implements Parcelable, CacheKey {
		public String mName;
		public String mSizeString;
		public long mSize;
		public String mDownloadUrl;
		public File mFile;
	
		private String mFileName;
		private String mCdate;

		public String getmFileName() {
			return mFileName;
		}

		public void setmFileName(String mFileName) {
			this.mFileName = mFileName;
		}

		public String getmCdate() {
			return mCdate;
		}

		public void setmCdate(String mCdate) {
			this.mCdate = mCdate;
		}

		public DownloadInfo() {
		}

		/**
		 * Copies only the name, size text and URL; the copy has no cache key, file or tag, so its
		 * getKey() is name plus URL even when the source had a cache key.
		 */
		public DownloadInfo(DownloadInfo downloadInfo) {
			mName = downloadInfo.mName;
			mSizeString = downloadInfo.mSizeString;
			mDownloadUrl = downloadInfo.mDownloadUrl;
		}

		private Object mTag;

		/**
		 * 设置标签
		 * 
		 * @param tag
		 */
		public final void setTag(Object tag) {
			mTag = tag;
		}

		/**
		 * 获取标签
		 * 
		 * @return
		 */
		public final Object getTag() {
			return mTag;
		}

		public final String getDownloadFileName() {
			return mName;
		}

		public final String getDownloadUrl() {
			return mDownloadUrl;
		}

		public final void setDownloadUrl(String url) {
			mDownloadUrl = url;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof DownloadInfo)) {
				return false;
			} else {
				final DownloadInfo anotherDownloadInfo = (DownloadInfo) o;
				// Equality and hashCode use only mName, which must be non-null, or both throw
				// NullPointerException.
				return mName.equals(anotherDownloadInfo.mName);
			}
		}

		@Override
		public int hashCode() {
			return mName.hashCode();
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel parcel, int flags) {
			// The Parcel constructor must read in this same order. mSize, mFileName, mCdate and
			// mTag are not written, so they are lost across a parcel; the int flag tells the
			// reader whether a key string follows.
			parcel.writeString(mName);
			parcel.writeString(mSizeString);
			parcel.writeString(mDownloadUrl);
			parcel.writeSerializable(mFile);
			if (mCacheKey != null) {
				parcel.writeInt(1);
				parcel.writeString(mCacheKey.getKey());
			} else {
				parcel.writeInt(0);
			}
		}

		DownloadInfo(Parcel parcel) {
			mName = parcel.readString();
			mSizeString = parcel.readString();
			mDownloadUrl = parcel.readString();
			mFile = (File) parcel.readSerializable();
			// Rebuilds the cache key as a fixed string, so getKey() after unparceling returns the
			// same value as before, whether or not a cache key was set.
			if (1 == parcel.readInt()) {
				final String cacheKey = parcel.readString();
				mCacheKey = new CacheKey() {
					public String getKey() {
						return cacheKey;
					}
				};
			}
		}

		public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
			@Override
			public DownloadInfo createFromParcel(Parcel source) {
				return new DownloadInfo(source);
			}

			@Override
			public DownloadInfo[] newArray(int size) {
				return new DownloadInfo[size];
			}
		};

		/**
		 * Assigned only by the Parcel constructor here; when it is null, getKey() falls back to
		 * name plus URL.
		 */
		private CacheKey mCacheKey;

		@Override
		public String getKey() {
			// Name and URL are joined with no separator, e.g. name "game" and URL "/f/g.apk" give
			// "game/f/g.apk"; a null name or URL throws NullPointerException.
			return mCacheKey != null ? mCacheKey.getKey() : mName
					.concat(mDownloadUrl);
		}
	}

	public static final class DownloadStatus {
		/**
		 * 等待下载
		 */
		public final static long APP_STATE_WAIT_TO_DOWNLOAD = 0x000100;
		/**
		 * 正在下载
		 */
		public final static long APP_STATE_DOWNLOADING = 0x001000;
		/**
		 * 下载完成
		 */
		public final static long APP_STATE_DOWNLOAD_COMPLETE = 0x010000;
		/**
		 * 下载取消
		 */
		public final static long APP_STATE_DOWNLOAD_CANCELLED = 0x100000;
		/**
		 * 下载失败
		 */
		public static final long APP_STATE_DOWNLOAD_FAIL = 0x1000000;
		/**
		 * 状态未定义
		 */
		public final static long APP_STATE_NOT_DEFINED = -0x00001;

		/**
		 * Each state constant sets one distinct bit, from 0x100 up to 0x1000000, and this mask is
		 * their union, so a value passes when it carries at least one of them;
		 * APP_STATE_NOT_DEFINED is -1, with all bits set, so it passes too.
		 */
		private static final long APP_STATUS_MASK = 0x1111100;

		/**
		 * 判断状态值是否有效
		 */
		public final static boolean isValidStatus(long status) {
			long mask = APP_STATUS_MASK;
			// The mask has no bits above the low 32, so the first test is always false and the
			// result rests on the low bits: 0x1000 is valid, 0x1 is not.
			return ((mask >>> 32) & status >>> 32) != 0 || (mask & status) != 0;
		}

		/**
		 * Starts at -1, so a fresh record refuses setProgress until a status is set.
		 */
		private long mAppStatus = APP_STATE_NOT_DEFINED;

		@SuppressWarnings("unused")
		public final long getAppStatus() {
			return mAppStatus;
		}

		public final void setStatus(long status) {
			// Combinations of state bits are accepted as well as single states; only values with
			// none of the mask bits are rejected.
			if (0 == (APP_STATUS_MASK & status)) {
				throw new IllegalArgumentException(
						"status value must be one of AppStatus.APP_STATE_NOT_INSTALLED "
								+ "or AppStatus.APP_STATE_INSTALLED or AppStatus.APP_STATE_WAIT_TO_DOWNLOAD "
								+ "or AppStatus.APP_STATE_DOWNLOADING or AppStatus.APP_STATE_DOWNLOAD_COMPLETE "
								+ "or AppStatus.APP_STATE_DOWNLOAD_FAIL or AppStatus.APP_STATE_DOWNLOAD_CANCELLED "
								+ "or AppStatus.APP_STATE_INSTALLING");
			}
			mAppStatus = status;
		}

		/**
		 * Volatile, so a progress written on one thread is seen by readers on others.
		 */
		private volatile int mProgress;

		public final int getProgress() {
			return mProgress;
		}

		public final void setProgress(int progress) {
			// Compares for equality, not by bit test, so a combined status that includes the
			// downloading bit is also refused.
			if (APP_STATE_DOWNLOADING != mAppStatus) {
				throw new IllegalStateException(
						"app status is not AppStatus.APP_STATE_DOWNLOADING");
			}

			mProgress = progress;
		}

		private File mFile;

		final File getAttachedFile() {
			return mFile;
		}

		final void attachFile(File file) {
			mFile = file;
		}
	}

	public final void attachDownloadFile(File file, CacheKey key) {
		// getTaskStatus never returns null, so this always attaches, creating a status record for
		// an unseen key.
		DownloadStatus downloadStatus = getTaskStatus(key);
		if (downloadStatus != null)
			downloadStatus.attachFile(file);
	}

	public final File getAttachFile(CacheKey key) {
		// For an unknown key this creates an empty status record and returns null.
		DownloadStatus appStatus = getTaskStatus(key);
		return appStatus != null ? appStatus.getAttachedFile() : null;
	}

	@SuppressWarnings("unchecked")
	public <T> DownloadStatusPolicy getStatusPolicy(T appTag, long status) {
		// status is boxed to Long to match the keys stored by setStatusPolicy; a tag with no map,
		// or a status with no policy, gives null.
		final Map<Long, DownloadStatusPolicy> policyMap = mAppStatusPolicyMap
				.get(appTag);
		return policyMap != null ? policyMap.get(status) : null;
	}

	public final <T> void setStatusPolicy(T appTag, long status,
			DownloadStatusPolicy policy) {
		Map<Long, DownloadStatusPolicy> policyMap = mAppStatusPolicyMap
				.get(appTag);
		if (policyMap == null) {
			synchronized (mAppStatusPolicyMap) {
				policyMap = mAppStatusPolicyMap.get(appTag);
				if (policyMap == null) {
					policyMap = new HashMap<Long, DownloadStatusPolicy>();
					mAppStatusPolicyMap.put(appTag, policyMap);
				}
			}
		}

		// Setting a policy again for the same tag and status replaces the earlier one.
		policyMap.put(status, policy);
	}

	public final DownloadStatus getTaskStatus(CacheKey key) {
		final String cacheKey = key.getKey();
		// The re-check under the lock makes racing callers for one key share a single
		// DownloadStatus, so every caller sees the same record and never gets null.
		DownloadStatus appStatus = mGlobalAppStatusMap.get(cacheKey);
		if (appStatus == null) {
			synchronized (mGlobalAppStatusMap) {
				appStatus = mGlobalAppStatusMap.get(cacheKey);
				if (appStatus == null) {
					mGlobalAppStatusMap.put(cacheKey,
							appStatus = new DownloadStatus());
				}
			}
		}
		return appStatus;
	}

	public final int getTaskProgress(CacheKey key) {
		return getTaskStatus(key).getProgress();
	}

	/**
	 * Gives the same result as getTaskProgress; an unknown key gets a new record and yields 0.
	 */
	public final int getDownloadProgress(CacheKey key) {
		int progress = 0;
		DownloadStatus downloadStatus = getTaskStatus(key);
		if (downloadStatus != null) {
			progress = downloadStatus.getProgress();
		}

		return progress;
	}

	public static interface DownloadStatusPolicy {
		void applyAppStatus(DownloadInfo app);
	}

	public final void updateDownloadStatus(CacheKey key, long status) {
		final DownloadStatus downloadStatus = getTaskStatus(key);
		boolean statusUpdateAllowed = true;
		long oldStatus = downloadStatus.getAppStatus();
		// Only a move out of exactly APP_STATE_DOWNLOADING to a smaller value is blocked, such as
		// back to waiting (0x100) or to -1; complete, cancelled and fail are larger and pass.
		// Example: old 0x1000 with new 0x100 is logged, and the status stays 0x1000.
		if (DownloadStatus.APP_STATE_DOWNLOADING == oldStatus
				&& status < DownloadStatus.APP_STATE_DOWNLOADING) {
			statusUpdateAllowed = false;
			Log.d(LOG_TAG,
					String.format(
							"app status transformation from %d to %d is not allowd.",
							oldStatus, status));
		}
		if (statusUpdateAllowed) {
			// setStatus throws IllegalArgumentException for a value with no state bit, and then no
			// listener is told.
			downloadStatus.setStatus(status);
		}
		// Listeners are told even when the change was refused; they are found only while a
		// DownloadInfo is still attached for the key, and then through that info's name.
		final DownloadInfo downloadInfo = getAttachedDownloadInfo(key);
		if (downloadInfo != null) {
			final List<Reference<AppDownloadProgressListener>> listeners = getProgressListeners(downloadInfo);
			for (Reference<AppDownloadProgressListener> listenerRef : listeners) {
				final AppDownloadProgressListener listener = listenerRef.get();
				if (listener != null) {
					listener.onStatusUpdate(downloadInfo);
				}
			}
		}
	}

	public final void setDownloadProgress(CacheKey key, int progress) {
		// Throws IllegalStateException unless updateDownloadStatus has first set the status to
		// exactly APP_STATE_DOWNLOADING.
		getTaskStatus(key).setProgress(progress);
	}

	/**
	 * 应用状态改变监听
	 * 
	 */
	public static interface AppDownloadProgressListener {
		/**
		 * 状态更新
		 * 
		 * @param info
		 *            当前下载信息
		 */
		void onStatusUpdate(DownloadInfo info);

		/**
		 * 下载进度更新
		 * 
		 * @param info
		 *            当前下载信息
		 * @param progress
		 *            下载进度
		 */
		void onProgressUpdate(DownloadInfo info, int progress);

		/**
		 * 下载完成
		 * 
		 * @param info
		 *            当前下载信息
		 */
		void onComplete(DownloadInfo info, File downloadFile);

		/**
		 * 下载取消
		 * 
		 * @param info
		 *            当前下载信息
		 */
		void onCanceled(DownloadInfo info);

		/**
		 * 下载错误
		 * 
		 * @param info
		 *            当前下载信息
		 */
		void onError(DownloadInfo info);
	}

}
