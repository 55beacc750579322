/*
 * Keeps one shared loader that downloads images into a cache folder and serves them back as
 * decoded bitmaps. downloadImageByUrl and getImage both percent-encode the URL the same way and
 * hash it with MD5, so the file name the download task writes is the name getImage later searches
 * for. getImage first checks a map of soft references, then looks for the file on external storage
 * or in the internal data folder, then decodes it to the requested width. Bitmaps decoded here
 * stay in that map until clearImageCache recycles them.
 */
package com.gq.jsph.mobile.manager.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadHttpTask;
import com.gq.jsph.mobile.manager.download.loadtask.TaskManagerFactory;
import com.gq.jsph.mobile.manager.download.loadtask.task.ITaskStatusListener;
import com.gq.jsph.mobile.manager.download.loadtask.task.TaskException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ImageLoader {
	private static final String TAG = "ImageLoader";

	private static ImageLoader mImageLoader;
	/**
	 * Keyed by the MD5 of the encoded URL; values are soft references, so the garbage collector
	 * may clear an entry's bitmap while the key stays.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCacheBit = null;

	private ImageLoader() {
		imageCacheBit = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * Synchronized, so two threads calling this at the same moment cannot create two loaders.
	 */
	synchronized public static ImageLoader getInstance() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader();
		}
		return mImageLoader;
	}

	synchronized public void downloadImageByUrl(String imgUrl,ITaskStatusListener taskStatusListener) {
		if (TextUtils.isEmpty(imgUrl))
			return;
		try {
			imgUrl = URLEncoder.encode(imgUrl, "utf-8").replaceAll("\\+", "%20")
					.replaceAll("%3A", ":").replaceAll("%2F", "/");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			DownloadHttpTask downloadTask = new DownloadHttpTask();
			// The task name and stored file name are both the hash of the encoded URL, which is
			// the key getImage looks up.
			downloadTask.setName(MD5.getMD5(imgUrl));
			downloadTask.setStorePath(FileUtil.getCachePath() + MD5.getMD5(imgUrl));
			downloadTask.setDownloadUrl(imgUrl);
			downloadTask.setIsDeleteFile(true);
			downloadTask.setIsSave(true);
			downloadTask.addOwnerStatusListener(taskStatusListener);
			TaskManagerFactory.getTaskManager().createTask(downloadTask);
			TaskManagerFactory.getTaskManager().startTask(downloadTask.getId());
		} catch (TaskException e) {
		}
	}

	/**
	 * The cache key ignores width, so a bitmap cached at one width is returned again for any later
	 * width. Returns null if nothing is cached and no file exists yet.
	 */
	public Bitmap getImage(String url, int width) {
		try {
			url = MD5.getMD5(URLEncoder.encode(url, "utf-8")
					.replaceAll("\\+", "%20").replaceAll("%3A", ":")
					.replaceAll("%2F", "/"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = findBitmapInCache(url);
		String path = getPathByFileName(url);
		if (bitmap == null && !TextUtils.isEmpty(path)) {
			bitmap = ImageUtil.getBitmapByWidth(path, width);
			if (bitmap != null) {
				imageCacheBit.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Prefers the external-storage folder when it is available and the file is there, otherwise
	 * falls back to the internal data folder. An empty file is deleted and reported as missing
	 * (null), so a partial download is not decoded.
	 */
	public String getPathByFileName(String fileName) {
		File f = null;
		String path = null;

		if (MemoryStatus.externalMemoryAvailable()) {
			f = new File(FusionConfig.CACHE_IMAGE_SD_FLODER + fileName);
		}
		if (f == null || !f.exists()) {
			f = new File(FusionConfig.CACHE_IMAGE_DATA_FLODER + fileName);
		}
		if (f.isFile() && f.exists()) {
			if (f.length() == 0) {
				f.delete();
			} else {
				path = f.getPath();
			}
		}

		return path;
	}

	/**
	 * Returns null both when the key is absent and when the garbage collector has cleared the
	 * bitmap.
	 */
	private Bitmap findBitmapInCache(String path) {
		if (imageCacheBit.containsKey(path)) {
			SoftReference<Bitmap> obj = imageCacheBit.get(path);
			if (null != obj) {
				return obj.get();
			}
		}
		return null;
	}

	/**
	 * Recycles every live bitmap in the map and then empties it, so a view still showing one of
	 * these bitmaps can no longer draw it.
	 */
	public void clearImageCache() {
		Collection<SoftReference<Bitmap>> collection = imageCacheBit.values();
		Iterator<SoftReference<Bitmap>> iter = collection.iterator();
		while (iter.hasNext()) {
			SoftReference<Bitmap> softReference = iter.next();
			if (softReference != null && softReference.get() != null) {
				if (!softReference.get().isRecycled()) {
					softReference.get().recycle();
				}
			}
		}
		imageCacheBit.clear();
	}
}
