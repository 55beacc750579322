/*
 * Provides the app's storage directories, creating them on demand, and watches paths on the file
 * system for changes. startMonitorFileSystem attaches one FileObserver per path, keeps it in a
 * static map and turns each raw event into a FileSystemChangeEvent. dispatch hands that event to
 * the listeners registered for its type. Everything that holds state is static, so all watchers
 * and listeners are shared across the whole process.
 */
package com.gq.jsph.mobile.manager.util;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;

import com.gq.jsph.mobile.manager.component.Config;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 本地文件管理：应用目录与文件系统变化监听
 */
public class LocalFileManager {

	/**
	 * DELETE listeners hear only removals. ALL listeners hear every event, and a removal still
	 * reaches them with the DELETE type.
	 */
	public enum FileSystemChangeEventType {
		DELETE, ALL
	}

	public interface FileSystemChangeListener {
		void fileSystemChange(FileSystemChangeEvent e);
	}

	public static class FileSystemChangeEvent {
		private final FileSystemChangeEventType mType;
		private final String mPath;

		public FileSystemChangeEvent(FileSystemChangeEventType type, String path) {
			mType = type;
			mPath = path;
		}

		public FileSystemChangeEventType getType() {
			return mType;
		}

		/**
		 * The absolute path of the file the event is about.
		 */
		public String getPath() {
			return mPath;
		}
	}

	/**
	 * A rename away from a path counts as a deletion, the same as an actual delete of a child or
	 * of the watched path.
	 */
	private static final int DELETE_EVENTS = FileObserver.DELETE | FileObserver.DELETE_SELF
			| FileObserver.MOVED_FROM;

	private static Context sContext;
	private static LocalFileManager sInstance;
	// Observers stop when they are garbage collected, so each one stays referenced here.
	private static final Map<String, FileObserver> sObservers = new HashMap<String, FileObserver>();
	/**
	 * Both types get a list in the static block, so get never returns null. Because the lists are
	 * copy-on-write, a listener may register or unregister while the observer thread is
	 * dispatching.
	 */
	private static final Map<FileSystemChangeEventType, List<FileSystemChangeListener>> sListeners = new HashMap<FileSystemChangeEventType, List<FileSystemChangeListener>>();
	static {
		for (FileSystemChangeEventType type : FileSystemChangeEventType.values()) {
			sListeners.put(type, new CopyOnWriteArrayList<FileSystemChangeListener>());
		}
	}

	public static void initContext(Context context) {
		sContext = context.getApplicationContext();
	}

	public static synchronized LocalFileManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocalFileManager();
		}
		return sInstance;
	}

	/**
	 * Watches the file or directory at absPath (a directory's entries too); watching the same
	 * path again changes nothing.
	 */
	public static synchronized void startMonitorFileSystem(final String absPath) {
		if (sObservers.containsKey(absPath)) {
			return;
		}
		// onEvent runs on the observer's own thread and not on the main thread, so listeners are
		// called from that thread too.
		FileObserver observer = new FileObserver(absPath) {
			@Override
			public void onEvent(int event, String path) {
				// A DELETE_SELF event, or an event with no child name, refers to the watched path
				// itself. Otherwise the child name is joined onto it: watching "/sdcard/a" and
				// receiving "b.txt" gives "/sdcard/a/b.txt".
				String eventPath = path == null || (event & FileObserver.DELETE_SELF) != 0 ? absPath
						: new File(absPath, path).getAbsolutePath();
				dispatch((event & DELETE_EVENTS) != 0, eventPath);
				// When the watched path is deleted or moved, the observer has nothing left to
				// follow. Removing it from the map lets a later call start a fresh watch on the
				// same path.
				if ((event & (FileObserver.DELETE_SELF | FileObserver.MOVE_SELF)) != 0) {
					stopMonitorFileSystem(absPath);
				}
			}
		};
		sObservers.put(absPath, observer);
		observer.startWatching();
	}

	private static synchronized void stopMonitorFileSystem(String absPath) {
		FileObserver observer = sObservers.remove(absPath);
		if (observer != null) {
			observer.stopWatching();
		}
	}

	private static void dispatch(boolean deleted, String path) {
		if (deleted) {
			FileSystemChangeEvent event = new FileSystemChangeEvent(FileSystemChangeEventType.DELETE, path);
			for (FileSystemChangeListener l : sListeners.get(FileSystemChangeEventType.DELETE)) {
				l.fileSystemChange(event);
			}
		}
		// For a deletion, the ALL listeners get a second event object carrying the DELETE type.
		// For any other change they alone are told, with the ALL type.
		FileSystemChangeEvent event = new FileSystemChangeEvent(deleted ? FileSystemChangeEventType.DELETE
				: FileSystemChangeEventType.ALL, path);
		for (FileSystemChangeListener l : sListeners.get(FileSystemChangeEventType.ALL)) {
			l.fileSystemChange(event);
		}
	}

	public static void registerFileSystemEventListener(FileSystemChangeEventType type,
			FileSystemChangeListener listener) {
		List<FileSystemChangeListener> list = sListeners.get(type);
		// The check stops the same listener being added twice to one type, so it is not called
		// twice for a single event.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public static void unregisterFileSystemEventListener(FileSystemChangeEventType type,
			FileSystemChangeListener listener) {
		// Removing a listener that was never registered has no effect.
		sListeners.get(type).remove(listener);
	}

	private File getAppRootDir() {
		return new File(Environment.getExternalStorageDirectory(), Config.APP_ROOT_DIR);
	}

	private static File mkdirs(File dir) throws IOException {
		// An IOException is thrown when the directory neither exists nor can be created, and also
		// when the path is taken by a plain file.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create directory " + dir);
		}
		return dir;
	}

	public File getArticleAttachDownloadDir() throws IOException {
		return mkdirs(new File(getAppRootDir(), Config.ATTACHMENTS_DIR_FOR_ARTICLE));
	}

	public File getOldDownloadDir() throws IOException {
		// The old root sits directly under external storage, not under the current app root.
		return mkdirs(new File(new File(Environment.getExternalStorageDirectory(), Config.APP_ROOT_DIR_OLD),
				Config.APP_DOWNLOAD_DIR));
	}

	/**
	 * Creates the directories that the given file is to be written in.
	 */
	public void ensureDirExists(File file) throws IOException {
		// Making the path absolute first means a bare name such as "x.apk" still has a parent, the
		// working directory, instead of null.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			mkdirs(parent);
		}
	}

	/**
	 * Lets other apps (a viewer or the package installer) read the file.
	 */
	public void grantPermission(File file) {
		// Passing false for ownerOnly makes the file readable by everyone, not just by this app's
		// user.
		file.setReadable(true, false);
	}

	public boolean isSdCardMounted() {
		return MemoryStatus.externalMemoryAvailable();
	}
}
