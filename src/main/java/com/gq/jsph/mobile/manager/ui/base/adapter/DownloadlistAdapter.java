/*
 * Backs a list of downloadable attachments, where each row shows a name, a size, status text,
 * progress and one operate button whose label and click action follow the item's download status.
 * getView builds an item view once per DownloadInfo, caches its ViewHolder in the item's tag and
 * registers a progress listener. It then asks DownloadInfoManager for the item's status and runs
 * the DownloadStatusPolicy that registerStatusPolicy stored for that status under this class's
 * tag. Clicks open the local file, cancel the task, or start a download, and a relative URL is
 * first resolved through a server request. Progress and file system callbacks are posted to a
 * Handler, and a static key cache lets callers find a shown item by key.
 */
package com.gq.jsph.mobile.manager.ui.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.component.UserHelper;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadInfoManager;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadInfoManager.AppDownloadProgressListener;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadInfoManager.DownloadInfo;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadInfoManager.DownloadStatusPolicy;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadTaskManager;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadTaskManager.DownloadTask;
import com.gq.jsph.mobile.manager.util.LocalFileManager;
import com.gq.jsph.mobile.manager.util.LocalFileManager.FileSystemChangeEvent;
import com.gq.jsph.mobile.manager.util.LocalFileManager.FileSystemChangeEventType;
import com.gq.jsph.mobile.manager.util.LocalFileManager.FileSystemChangeListener;
import com.gq.jsph.mobile.manager.util.UriUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter showing the download list.
 *
 */
public class DownloadlistAdapter extends BaseAdapter implements
        FileSystemChangeListener {

    /**
     * Identity key under which every status policy below is registered with DownloadInfoManager
     * and later looked up, so this adapter's policies are grouped under one key.
     */
    private static final Object TAG_APP_LIST = new Object();

    private LayoutInflater mInflater;

    private DownloadInfoManager mDownloadInfoManager;

    private final Collection<AppDownloadProgressListener> mProgressListeners;

    /**
     * Application context shared by all instances, and each constructor call replaces it; it is
     * used for toasts and for starting the open-file activity.
     */
    private static Context mContext;
    private Context mActivityContext;

    /**
     * Shared handler that each constructor call replaces; it is bound to the constructing thread's
     * looper, so every posted view update runs on that thread.
     */
    private static Handler mHandler;

    /**
     * Maps DownloadInfo.getKey() to the item for the static getDownloadInfo lookup. It is filled
     * when items are added and emptied on removal and by clearListeners; being static, all
     * adapters share it.
     */
    private static ConcurrentHashMap<String, DownloadInfo> mAppKeyCache = new ConcurrentHashMap<String, DownloadInfo>();

    /**
     * Rows in display order; getCount, getItem and removeDownloadInfo hold its lock while they
     * read or change it.
     */
    private final List<DownloadInfo> mDownloadList = new ArrayList<DownloadInfo>();

    static {
        // Runs once when the class loads and starts file system monitoring on the canonical path
        // of the attachment download directory. If resolving that path throws, the trace is
        // printed and this block starts no monitoring.
        try {
            LocalFileManager.startMonitorFileSystem(LocalFileManager
                    .getInstance().getArticleAttachDownloadDir()
                    .getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * Construct a new DownloadlistAdapter object.
     *
     * @param context
     */
    public DownloadlistAdapter(Context context) {
        this.mActivityContext = context;
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler();
        mDownloadInfoManager = DownloadInfoManager.getDownloadInfoManager();
        mProgressListeners = new LinkedList<AppDownloadProgressListener>();
        // Policies are registered here, before any getView call, because applyDownloadStatus looks
        // them up; registerObserver subscribes to delete events, which unregisterObserber undoes.
        registerStatusPolicy();
        registerObserver();
    }

    /**
     *
     * set application list to be showed.
     *
     * @param downloadInfos
     */
    public final void setDownloadInfos(Collection<DownloadInfo> downloadInfos) {
        // Null or empty input returns without a refresh; otherwise one refresh follows the whole
        // batch.
        if (downloadInfos != null && !downloadInfos.isEmpty()) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                // The same item added again keeps its one row. Items that are only equal (same
                // name, another URL) are different attachments and each get a row.
                boolean present = false;
                for (DownloadInfo shown : mDownloadList) {
                    present |= shown == downloadInfo;
                }
                // ArrayList.add returns true, so each new item gets its tag cleared, which makes
                // getView build a fresh holder and listener for it. A later item with the same key
                // replaces the cached one.
                if (!present && mDownloadList.add(downloadInfo)) {
                    downloadInfo.setTag(null);
                    mAppKeyCache.put(downloadInfo.getKey(), downloadInfo);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     *
     * Add DownloadInfo.
     *
     * @param downloadInfo
     */
    public final void addDownloadInfo(DownloadInfo downloadInfo) {
        // Wraps the single item in a one-element list so it goes through the same duplicate check
        // and refresh as a batch.
        DownloadInfo[] downloadInfos = {downloadInfo};
        List<DownloadInfo> downloadInfoList = Arrays.asList(downloadInfos);
        setDownloadInfos(downloadInfoList);
    }

    /**
     * remove DownloadInfo.
     *
     * @param downloadInfo
     */
    public final void removeDownloadInfo(DownloadInfo downloadInfo) {
        synchronized (mDownloadList) {
            // remove compares with equals, unlike the reference check in setDownloadInfos. The tag
            // and the key cache entry are cleared only when a row was actually removed, but the
            // refresh runs either way.
            if (mDownloadList.remove(downloadInfo)) {
                downloadInfo.setTag(null);
                mAppKeyCache.remove(downloadInfo.getKey());
            }
        }

        notifyDataSetChanged();
    }

    /**
     *
     * index Of DownloadInfo.
     *
     * @param downloadInfo
     * @return
     */
    public int indexOf(DownloadInfo downloadInfo) {
        // Compares with equals, so it returns the first row equal to the argument, or -1 when
        // there is none.
        return mDownloadList.indexOf(downloadInfo);
    }

    /**
     *
     * find and get DownloadInfo by key.
     *
     * @param key
     * @return
     */
    public static DownloadInfo getDownloadInfo(String key) {

        // Static, so it can be called without an adapter; returns null when no added item has that
        // key.
        return mAppKeyCache.get(key);
    }

    /**
     *
     * get DownloadInfos.
     *
     * @return
     */
    public final List<DownloadInfo> getDownloadInfos() {
        // Read-only view over the live list, so later adds and removes show through it.
        return mDownloadList != null ? Collections
                .unmodifiableList(mDownloadList) : Collections
                .<DownloadInfo>emptyList();
    }

    /**
     *
     * get Count.
     *
     * @return
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        synchronized (mDownloadList) {
            return mDownloadList.size();
        }
    }

    /**
     *
     * get Item.
     *
     * @param position
     * @return
     * @see android.widget.Adapter#getItem(int)
     */
    public DownloadInfo getItem(int position) {
        synchronized (mDownloadList) {
            return mDownloadList.get(position);
        }
    }

    /**
     *
     * get ItemId.
     *
     * @param position
     * @return
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The position is the id, so ids shift when rows are removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The outer row is only a container; the real item view lives in the holder and is
            // swapped in below.
            convertView = mInflater.inflate(R.layout.download_list_layout, null);

        }
        DownloadInfo downloadInfo = getItem(position);
        // The holder is cached on the item, not on the row view, so an item keeps one item view
        // and one progress listener for as long as its tag is not cleared.
        ViewHolder holder = (ViewHolder) downloadInfo.getTag();
        if (holder == null) {
            View innerConvertView = mInflater
                    .inflate(R.layout.download_item_layout, null);
            holder = new ViewHolder();
            holder.mConvertView = innerConvertView;
            holder.mAppnameView = (TextView) innerConvertView
                    .findViewById(R.id.appname);
            holder.mAppSizeView = (TextView) innerConvertView
                    .findViewById(R.id.appsize);
            holder.mOperateButton = (TextView) innerConvertView
                    .findViewById(R.id.operateBtn);
            holder.mWait4Download = (TextView) innerConvertView
                    .findViewById(R.id.waitfordownload);
            holder.mDownloadProgressBar = (ProgressBar) innerConvertView
                    .findViewById(R.id.downloadProgressBar);
            holder.mDownloadProgressText = (TextView) innerConvertView
                    .findViewById(R.id.downloadProgress);
            holder.mDownloadProgressAnimate = innerConvertView
                    .findViewById(R.id.downloadprogressAnimate);
            downloadInfo.setTag(holder);
            // The listener captures this holder, so it is registered after setTag; the updates it
            // posts write straight to these views.
            registerListener(downloadInfo);
            holder.mAppnameView.setText(downloadInfo.mName);
            // Both the button and the item view carry the item, and the click listeners read it
            // back through v.getTag().
            holder.mOperateButton.setTag(downloadInfo);
            innerConvertView.setTag(downloadInfo);

        }

        // The size is written on every bind, but only when non-empty; an empty size leaves
        // whatever text the view already shows.
        if (!TextUtils.isEmpty(downloadInfo.mSizeString)) {
            holder.mAppSizeView.setText(downloadInfo.mSizeString);
        }

        // Status is reapplied on each bind, so every refresh brings the button and indicators back
        // in line with the manager's current state.
        applyDownloadStatus(downloadInfo, holder);

        // The item view is cached on the DownloadInfo, so detach it from any previous row container
        if (holder.mConvertView.getParent() != null) {
            ((ViewGroup) holder.mConvertView.getParent())
                    .removeView(holder.mConvertView);
        }
        ((ViewGroup) convertView).removeAllViews();
        ((ViewGroup) convertView).addView(holder.mConvertView);
        return convertView;
    }

    /**
     * Views of one item view, stored as the DownloadInfo's tag. mConvertView is that item view
     * itself, placed inside whichever row container getView is handed.
     */
    private static final class ViewHolder {
        private TextView mAppnameView;
        private TextView mAppSizeView;
        private TextView mOperateButton;
        private TextView mWait4Download;
        private ProgressBar mDownloadProgressBar;
        private TextView mDownloadProgressText;
        private View mDownloadProgressAnimate;

        private View mConvertView;
    }

    /**
     *
     * clear all Listeners.
     *
     */
    public final void clearListeners() {
        // Empties only the adapter's own listener list and the shared key cache.
        mProgressListeners.clear();
        mAppKeyCache.clear();
    }

    /**
     * Posted from background callbacks so that notifyDataSetChanged runs on the handler's thread;
     * one shared instance is reused for every post.
     */
    private Runnable updateDataSetTask = new Runnable() {

        public void run() {
            notifyDataSetChanged();
        }
    };

    /**
     * Policy for the undefined state. It checks whether the file already exists locally; if so, it
     * links the file to the item and offers Open, otherwise it offers Download.
     */
    private final DownloadStatusPolicy mDownloadPolicy = new DownloadStatusPolicy() {

        public void applyAppStatus(DownloadInfo downloadInfo) {
            ViewHolder holder = (ViewHolder) downloadInfo.getTag();
            File mCacheFile = null;
            try {
                mCacheFile = new File(LocalFileManager.getInstance()
                        .getArticleAttachDownloadDir(), downloadInfo
                        .getmFileName());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Fall back to the old download directory
            if (mCacheFile == null || !mCacheFile.exists()) {
                // The old directory is tried when the first lookup threw, leaving the file null,
                // or when it found nothing. If this lookup also throws, the earlier missing file
                // or null is kept, and the check below offers Download.
                try {
                    mCacheFile = new File(LocalFileManager.getInstance()
                            .getOldDownloadDir(), downloadInfo.getmFileName());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if (mCacheFile != null && mCacheFile.exists()) {
                // The stored file is what mOpenAppListener later opens; the two manager calls tie
                // the file and the item together there.
                downloadInfo.mFile = mCacheFile;
                DownloadInfoManager.getDownloadInfoManager()
                        .attachDownloadFile(mCacheFile, downloadInfo);
                DownloadInfoManager.attachDownloadInfo(downloadInfo);
                holder.mOperateButton.setText(R.string.open);
                holder.mOperateButton.setOnClickListener(mOpenAppListener);
            } else {
                holder.mOperateButton.setText(R.string.download);
                holder.mOperateButton.setOnClickListener(mDownloadAppListener);
            }
            // The status line and the progress animation are hidden, so a row that showed an
            // earlier state shows none of it now.
            holder.mOperateButton.setEnabled(true);
            holder.mWait4Download.setVisibility(View.GONE);
            holder.mDownloadProgressAnimate.setVisibility(View.GONE);
        }

    };

    private OnClickListener mDownloadAppListener = new OnClickListener() {

        public void onClick(View v) {

            // Without a mounted SD card, nothing is started and only a toast is shown.
            if (!LocalFileManager.getInstance().isSdCardMounted()) {
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.sdcard_not_exist_download_failure),
                        Toast.LENGTH_SHORT).show();
            } else {
                DownloadInfo downloadInfo = (DownloadInfo) v.getTag();

                URI url = null;
                try {
                    // A malformed URL leaves url null, which sends the item down the server lookup
                    // path below.
                    url = new URI(downloadInfo.mDownloadUrl);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // Relative URLs must first be resolved through the server
                if (url == null || !url.isAbsolute()) {
                    // The server request sends the login name, file name, stored URL and date; its
                    // answer arrives in AttURLCallback, which builds the absolute URL and submits
                    // the task.
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("LoginID", UserHelper
                            .getLoginInfo(mContext).getmUserName());
                    parameters
                            .put("AttFile", downloadInfo.getmFileName());
                    parameters.put("AttUrl", downloadInfo.mDownloadUrl);
                    parameters.put("CDate", downloadInfo.getmCdate());
                    new DownLoadOAFileAction(new HttpDataUiListener(
                            new AttURLCallback(downloadInfo)), parameters,
                            mActivityContext);

                } else {

                    // An absolute URL is registered with the manager and queued directly, with no
                    // server call.
                    DownloadInfoManager.attachDownloadInfo(downloadInfo);

                    DownloadTask task = new DownloadTask(downloadInfo);
                    DownloadTaskManager.getDownloadManager()
                            .submitDownloadTask(task);
                }
            }
        }
    };

    /**
     * Receives the server's answer for a relative attachment URL; the success value is cast to
     * String.
     */
    class AttURLCallback implements HttpDataUiListener.Callback {
        private DownloadInfo info;

        public AttURLCallback(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void onSucceed(Object data) {
            String downloadUrl = (String) data;
            String hostUrl = downloadUrl.substring(0, downloadUrl
                    .lastIndexOf("/") + 1);
            String newUrl = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

            // Encode only the file name part of the URL. URLEncoder writes a space as '+', which
            // a path does not decode, so spaces become %20.
            try {
                // URLEncoder turns a literal '+' into %2B before the replace, so only encoded
                // spaces become %20; the example name becomes "a%20b%2Bc.doc". If encoding throws,
                // the raw name is kept.
                newUrl = URLEncoder.encode(newUrl, "UTF-8").replace("+", "%20");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The resolved URL overwrites the item's field, so a later retry click sees an
            // absolute URL and skips the server lookup.
            info.mDownloadUrl = hostUrl + newUrl;

            DownloadInfoManager.attachDownloadInfo(info);

            DownloadTask task = new DownloadTask(info);
            DownloadTaskManager.getDownloadManager()
                    .submitDownloadTask(task);
        }

        @Override
        public void onParseFailed() {
            Toast.makeText(mActivityContext, R.string.parse_data_failed,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onConnectFailed() {
            Toast.makeText(mActivityContext, R.string.net_connect_failed,
                    Toast.LENGTH_LONG).show();
        }
    }

    private final OnClickListener mOpenAppListener = new OnClickListener() {

        public void onClick(View v) {
            DownloadInfo downloadInfo = (DownloadInfo) v.getTag();
            // mFile is set by the undefined-state policy or by onComplete, and the intent is
            // started from the application context.
            Intent intent = UriUtil.createOpenfileIntent(downloadInfo.mFile);
            mContext.startActivity(intent);
        }
    };

    private final OnClickListener mCancelDownloadAppListener = new OnClickListener() {

        public void onClick(View v) {
            DownloadInfo downloadInfo = (DownloadInfo) v.getTag();
            // Only the primary attachment directory is checked; a file there is deleted before the
            // manager cancels the task. If the directory lookup throws, the task is still
            // cancelled.
            File mCacheFile = null;
            try {
                mCacheFile = new File(LocalFileManager.getInstance()
                        .getArticleAttachDownloadDir(), downloadInfo
                        .getmFileName());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (mCacheFile != null && mCacheFile.exists()) {
                mCacheFile.delete();
            }
            DownloadInfoManager.getDownloadInfoManager().cancelTask(
                    downloadInfo);
        }
    };

    public void fileSystemChange(FileSystemChangeEvent event) {
        // The refresh is posted to the handler rather than run here; only DELETE events are
        // subscribed, so deleted files show up when the rows are rebound.
        mHandler.post(updateDataSetTask);
    }

    private void registerObserver() {
        LocalFileManager.registerFileSystemEventListener(
                FileSystemChangeEventType.DELETE, this);
    }

    /**
     * unregisterObserber.
     *
     */
    public void unregisterObserber() {
        // Removes this adapter for the same event type that registerObserver subscribed it to.
        LocalFileManager.unregisterFileSystemEventListener(
                FileSystemChangeEventType.DELETE, this);
    }

    private final DownloadStatusPolicy mDownloadingPolicy = new DownloadStatusPolicy() {

        public void applyAppStatus(DownloadInfo downloadInfo) {
            ViewHolder holder = (ViewHolder) downloadInfo.getTag();
            holder.mOperateButton.setEnabled(true);
            holder.mOperateButton.setText(R.string.cancel);
            holder.mOperateButton.setOnClickListener(mCancelDownloadAppListener);
            holder.mWait4Download.setVisibility(View.GONE);
            // Progress comes from the manager; for example, 42 sets the bar to 42 and the text to
            // "%42", because %% prints a literal percent sign before the number.
            final int progress = DownloadInfoManager.getDownloadInfoManager()
                    .getDownloadProgress(downloadInfo);
            holder.mDownloadProgressBar.setProgress(progress);
            holder.mDownloadProgressText.setText(String.format("%%%d", Integer.valueOf(progress)));
            holder.mDownloadProgressAnimate.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Queued items show the waiting text and a Cancel button; the progress animation stays hidden
     * until a progress update or the downloading policy shows it.
     */
    private final DownloadStatusPolicy mWaitForDownloadPolicy = new DownloadStatusPolicy() {

        public void applyAppStatus(DownloadInfo downloadInfo) {

            ViewHolder holder = (ViewHolder) downloadInfo.getTag();
            holder.mOperateButton.setEnabled(true);
            holder.mOperateButton.setText(R.string.cancel);
            holder.mOperateButton.setOnClickListener(mCancelDownloadAppListener);
            holder.mWait4Download.setText(R.string.waiting_to_download);
            holder.mWait4Download.setVisibility(View.VISIBLE);
            holder.mDownloadProgressAnimate.setVisibility(View.GONE);
        }
    };

    /**
     * Open works here only because mFile was set earlier, either by onComplete or by the
     * undefined-state file check.
     */
    private final DownloadStatusPolicy mDownloadCompletePolicy = new DownloadStatusPolicy() {

        public void applyAppStatus(DownloadInfo downloadInfo) {
            ViewHolder holder = (ViewHolder) downloadInfo.getTag();
            holder.mOperateButton.setEnabled(true);
            holder.mOperateButton.setText(R.string.open);
            holder.mOperateButton.setOnClickListener(mOpenAppListener);
            holder.mWait4Download.setVisibility(View.GONE);
            holder.mDownloadProgressAnimate.setVisibility(View.GONE);
        }

    };

    /**
     * Shared by the cancelled and failed states; the button's tag is reset to this item so that
     * the retry click downloads it again.
     */
    private final DownloadStatusPolicy mDownloadFailPolicy = new DownloadStatusPolicy() {

        public void applyAppStatus(DownloadInfo downloadInfo) {

            ViewHolder holder = (ViewHolder) downloadInfo.getTag();

            holder.mOperateButton.setEnabled(true);
            holder.mOperateButton.setTag(downloadInfo);
            holder.mWait4Download.setText(R.string.download_failure);
            holder.mWait4Download.setVisibility(View.VISIBLE);
            holder.mDownloadProgressAnimate.setVisibility(View.GONE);
            holder.mOperateButton.setText(R.string.retry_download);
            holder.mOperateButton.setOnClickListener(mDownloadAppListener);
        }

    };

    /**
     * Maps six states to five policies under TAG_APP_LIST; a status with no registered policy
     * leaves the row untouched in applyDownloadStatus.
     */
    private void registerStatusPolicy() {
        mDownloadInfoManager.setStatusPolicy(TAG_APP_LIST,
                DownloadInfoManager.DownloadStatus.APP_STATE_NOT_DEFINED, mDownloadPolicy);

        mDownloadInfoManager.setStatusPolicy(TAG_APP_LIST,
                DownloadInfoManager.DownloadStatus.APP_STATE_WAIT_TO_DOWNLOAD, mWaitForDownloadPolicy);

        mDownloadInfoManager.setStatusPolicy(TAG_APP_LIST,
                DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOADING, mDownloadingPolicy);

        mDownloadInfoManager.setStatusPolicy(TAG_APP_LIST,
                DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOAD_COMPLETE,
                mDownloadCompletePolicy);

        mDownloadInfoManager.setStatusPolicy(TAG_APP_LIST,
                DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOAD_CANCELLED, mDownloadFailPolicy);

        mDownloadInfoManager.setStatusPolicy(TAG_APP_LIST,
                DownloadInfoManager.DownloadStatus.APP_STATE_DOWNLOAD_FAIL, mDownloadFailPolicy);
    }

    /**
     * Called from getView for each newly built holder; the listener is kept in mProgressListeners
     * and added to the manager for this one item.
     */
    private void registerListener(final DownloadInfo downloadInfo) {
        final ViewHolder theHolder = (ViewHolder) downloadInfo.getTag();

        AppDownloadProgressListener progressListener = new AppDownloadProgressListener() {
            // Written by onProgressUpdate and read when the posted runnable runs, so several
            // updates posted before it runs all show the latest value.
            private int mProgress;
            private final Runnable mUpdateProgressRunnable = new Runnable() {
                public void run() {
                    final int progress = mProgress;
                    theHolder.mWait4Download.setVisibility(View.GONE);
                    theHolder.mDownloadProgressBar.setProgress(progress);
                    theHolder.mDownloadProgressAnimate
                            .setVisibility(View.VISIBLE);
                    theHolder.mDownloadProgressText
                            .setText(String.format("%%%d", Integer.valueOf(progress)));
                }
            };

            public void onProgressUpdate(DownloadInfo appInfo, int progress) {
                mProgress = progress;
                // One runnable instance is reused for every progress post.
                mHandler.post(mUpdateProgressRunnable);
            }

            public void onError(DownloadInfo appInfo) {
                // An error shows its own failure text and a retry button that goes through
                // mDownloadAppListener again.
                mHandler.post(new Runnable() {

                    public void run() {
                        theHolder.mWait4Download
                                .setText(R.string.download_document_file_failed);
                        theHolder.mWait4Download.setVisibility(View.VISIBLE);
                        theHolder.mDownloadProgressAnimate
                                .setVisibility(View.GONE);
                        theHolder.mOperateButton
                                .setText(R.string.retry_download);
                        theHolder.mOperateButton
                                .setOnClickListener(mDownloadAppListener);

                    }
                });
            }

            public void onComplete(DownloadInfo appInfo, final File file) {
                mHandler.post(new Runnable() {

                    public void run() {
                        // The file is stored before Open is offered, so mOpenAppListener has a
                        // file to open.
                        downloadInfo.mFile = file;
                        theHolder.mOperateButton.setVisibility(View.VISIBLE);
                        theHolder.mOperateButton.setText(R.string.open);
                        theHolder.mOperateButton.setOnClickListener(mOpenAppListener);
                        theHolder.mDownloadProgressAnimate
                                .setVisibility(View.GONE);

                    }
                });
            }

            public void onCanceled(DownloadInfo appInfo) {
                mHandler.post(new Runnable() {
                    public void run() {
                        theHolder.mWait4Download.setVisibility(View.GONE);
                        theHolder.mOperateButton.setVisibility(View.VISIBLE);
                        theHolder.mOperateButton.setText(R.string.download);
                        theHolder.mOperateButton.setOnClickListener(mDownloadAppListener);
                        theHolder.mDownloadProgressAnimate
                                .setVisibility(View.GONE);
                    }
                });
            }

            public void onStatusUpdate(DownloadInfo appInfo) {
                // A status change refreshes the list, which reapplies the matching policy for
                // every visible row.
                mHandler.post(updateDataSetTask);
            }
        };
        mProgressListeners.add(progressListener);
        DownloadInfoManager.getDownloadInfoManager()
                .addAppDownloadProgressListener(downloadInfo, progressListener);
    }

    private void applyDownloadStatus(DownloadInfo downloadInfo, ViewHolder holder) {
        // The status read from the manager's task picks the policy registered under this adapter's
        // key; with no policy registered, the views are left as they are.
        long appStatus = mDownloadInfoManager.getTaskStatus(downloadInfo)
                .getAppStatus();
        DownloadInfoManager.DownloadStatusPolicy policy = mDownloadInfoManager
                .getStatusPolicy(TAG_APP_LIST, appStatus);
        if (policy != null) {
            policy.applyAppStatus(downloadInfo);
        }
    }
}
