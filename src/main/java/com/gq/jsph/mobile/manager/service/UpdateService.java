/*
 * Checks a server for a newer app version and then, depending on the start flags, shows an update
 * dialog or a toast, or downloads the new APK and opens the package installer. actionStart sends
 * ACTION_START; onStartCommand copies the isSilent and isOnlyDownload extras into fields, and
 * start() issues GetUpdateResultAction, whose result reaches mCallback. The dialog's update button
 * carries the URL in its tag to download(). download() submits a task to DownloadTaskManager and
 * registers a listener that installs the finished file. onCreate registers a system
 * DownloadManager completion receiver that checks the id saved under DL_ID, and onDestroy
 * unregisters it.
 */
package com.gq.jsph.mobile.manager.service;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.bean.UpdateResult;
import com.gq.jsph.mobile.manager.component.net.HttpDataUiListener;
import com.gq.jsph.mobile.manager.component.net.action.GetUpdateResultAction;
import com.gq.jsph.mobile.manager.database.DBAdapter;
import com.gq.jsph.mobile.manager.database.DBHelper;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadInfoManager;
import com.gq.jsph.mobile.manager.download.downloadhttp.DownloadTaskManager;
import com.gq.jsph.mobile.manager.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class UpdateService extends Service {

    public static final String TAG = "UpdateService";
    private static final String ACTION_STOP = "UpdateService.STOP";
    public static final String ACTION_START = "UpdateService.START";
    private static final String DIR_PATH = "/JSRMMobileDoctor/";
    private static final String FILE_NAME = "JSRMMobileHospitalInner.apk";
    private static final String DL_ID = "downloadId";
    private HttpDataUiListener mHttpDataListener;
    private SharedPreferences prefs;
    /**
     * Holds every listener made by registerDownloadListener; stop() clears this list.
     */
    private Collection<DownloadInfoManager.AppDownloadProgressListener> mProgressListeners = new LinkedList<DownloadInfoManager.AppDownloadProgressListener>();

    private AlertDialog dialog;
    private Toast mToast;
    private DownloadManager downloadManager;
    /**
     * Both flags are overwritten by every start command, so mCallback acts on the flags of the
     * latest intent even when it answers an earlier request.
     */
    private boolean isSilent;//是否后台自动检查更新
    private boolean isOnlyDownload;//是否仅下载

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; they use actionStart and actionStop.
        return null;
    }

    public static void actionStart(Context ctx) {
        Intent i = new Intent(ctx, UpdateService.class);
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    /**
     * Stopping also goes through startService, so ACTION_STOP reaches a running instance through
     * onStartCommand.
     */
    public static void actionStop(Context ctx) {
        Intent i = new Intent(ctx, UpdateService.class);
        i.setAction(ACTION_STOP);
        ctx.startService(i);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        isSilent = intent.getBooleanExtra("isSilent", false);
        isOnlyDownload = intent.getBooleanExtra("isOnlyDownload",false);

        Log.i(TAG, "Received action of " + action);
        if (action == null) {
            Log.i(TAG,
                    "Starting service with no action\n Probably from a crash");
        } else if (action.equals(ACTION_START)) {
            Log.i(TAG, "Received Update Service ACTION_START");
            start();
        } else if (action.equals(ACTION_STOP)) {
            Log.i(TAG, "Received Update Service ACTION_STOP");
            // onDestroy unregisters the receiver.
            stopSelf();
        }
        // START_REDELIVER_INTENT makes the system redeliver the last intent if the process is
        // killed, which re-runs the check with the same flags.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with unregisterReceiver in stop(), which onDestroy calls once per instance.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    private void start() {

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The app's version code is sent as a decimal string under CurrentVersion.
        paramMap.put("CurrentVersion", Util.getAppVersionCode(getApplicationContext()) + "");

        // The listener wraps mCallback, so the outcome arrives in onSucceed, onParseFailed or
        // onConnectFailed.
        mHttpDataListener = new HttpDataUiListener(mCallback);
        new GetUpdateResultAction(mHttpDataListener, paramMap, getApplicationContext());

    }

    private void stop() {
        unregisterReceiver(receiver);
        mProgressListeners.clear();
    }

    @TargetApi(11)
    void download(String url) {

        // A null or empty URL, such as an empty latestVersionUrl, is ignored without any message.
        if (url == null || url.length() < 1) {
            return;
        }

        Log.i(TAG, "Url: " + url);
        DownloadInfoManager.DownloadInfo mInfo = new DownloadInfoManager.DownloadInfo();
        mInfo.mName = FILE_NAME;
        mInfo.setmFileName(FILE_NAME);
        mInfo.mDownloadUrl = url;
        //添加Info
        DownloadInfoManager.attachDownloadInfo(mInfo);
        //添加Task
        DownloadTaskManager.DownloadTask downloadTask = new DownloadTaskManager.DownloadTask(mInfo);
        // The info is attached before the task is submitted, and the progress listener is
        // registered after submission.
        DownloadTaskManager.getDownloadManager().submitDownloadTask(downloadTask);
        //更新状态监听
        registerDownloadListener(mInfo);

    }

    private void registerDownloadListener(DownloadInfoManager.DownloadInfo info) {

        // Bound to the main looper so the error toast is posted to the UI thread whatever thread
        // the callback runs on.
        final Handler handler = new Handler(Looper.getMainLooper());

        DownloadInfoManager.AppDownloadProgressListener progressListener = new DownloadInfoManager.AppDownloadProgressListener() {

            private int mProgress;

            private final Runnable mUpdateProgressRunnable = new Runnable() {

                @Override
                public void run() {
                }
            };

            @Override
            public void onProgressUpdate(DownloadInfoManager.DownloadInfo info, int percent) {
                mProgress = percent;
            }

            @Override
            public void onError(DownloadInfoManager.DownloadInfo info) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        showToast(R.string.download_failed);
                    }
                });
            }

            @Override
            public void onComplete(DownloadInfoManager.DownloadInfo info, File file) {
                // Opens the installer on the file the download reports. FLAG_ACTIVITY_NEW_TASK is
                // required to start an activity from a service.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onCanceled(DownloadInfoManager.DownloadInfo info) {

            }

            @Override
            public void onStatusUpdate(DownloadInfoManager.DownloadInfo info) {

            }

        };

        mProgressListeners.add(progressListener);
        DownloadInfoManager.getDownloadInfoManager().addAppDownloadProgressListener(info, progressListener);
    }

    private void checkIsExists() {
        // Deletes a file at the fixed APK path if one is present.
        File file = new File(getFileName());
        if (file.exists()) {
            file.delete();
        }
        return;
    }

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        // Looks up the id saved under DL_ID, defaulting to 0; an id with no row leaves moveToFirst
        // false, so nothing happens.
        query.setFilterById(prefs.getLong(DL_ID, 0));
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // PAUSED and PENDING fall through, so a paused download logs all three lines
                // before the break; none of these states acts.
                case DownloadManager.STATUS_PAUSED:
                    Log.v("down", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("down", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    // 正在下载，不做任何事情
                    Log.v("down", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    Log.v("down", "STATUS_SUCCESSFUL");
                    // On success it installs the fixed path from getFileName, not a path read from
                    // the cursor.
                    install();
                    return;
                case DownloadManager.STATUS_FAILED:
                    //清除已下载的内容，重新下载
                    Log.v("down", "STATUS_FAILED");
                    showToast(R.string.download_failed);
                    downloadManager.remove(prefs.getLong(DL_ID, 0));
                    // clear() removes every entry of the default preferences, DL_ID included, so a
                    // later query looks up id 0.
                    prefs.edit().clear().commit();
                    break;
                default:
                    break;
            }
        }
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(getFileName())),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    String getFileName() {
        // With an external storage directory of /sdcard, this yields
        // /sdcard/JSRMMobileDoctor/JSRMMobileHospitalInner.apk.
        return Environment.getExternalStorageDirectory() + DIR_PATH
                + FILE_NAME;
    }

    private String encodeUTF(String url) {
        String[] array = url.split("/");
        for (int i = 1; i < array.length; i++) {
            try {
                array[i] = URLEncoder.encode(array[i], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            array[0] += "/" + array[i];
        }

        //URLEncoder可以正确的转码，但最后会把+加号也进行了转码，所以在此处转码
        array[0] = array[0].replaceAll("\\+","%20");
        return array[0];
    }

    void showDialog(UpdateResult result) {
        // Skips when there is no result or a dialog is already showing, so repeated checks do not
        // stack dialogs.
        if (result != null && (dialog == null || !dialog.isShowing())) {
            // Built from the application context, which has no activity window, so the window type
            // is set to TYPE_SYSTEM_ALERT before showing.
            AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
            dialog = builder.create();

            LayoutInflater factory = LayoutInflater.from(getApplicationContext());
            View view = factory.inflate(R.layout.fragment_update_dialog, null, false);

            Button button = (Button) view.findViewById(R.id.bt_update_cancel);
            button.setOnClickListener(listener);
            // button now refers to the update button; its tag gets latestVersionUrl, which onClick
            // reads back for download().
            button = (Button) view.findViewById(R.id.bt_update_do);
            button.setOnClickListener(listener);

            TextView textView = (TextView) view.findViewById(R.id.tv_version_num);
            textView.setText(result.latestVersion);
            TextView forceTextView = (TextView) view.findViewById(R.id.tv_force_info);
            textView = (TextView) view.findViewById(R.id.tv_update_intro);
            textView.setText(result.updateDescription);
            button.setTag(result.latestVersionUrl);
            //是否强制更新
            if (result.isUpdateNeeded.equals("2")) {
                // An isUpdateNeeded of 2 stores the result through setForce and shows the force
                // notice; both buttons stay available either way.
                setForce(result);
                forceTextView.setVisibility(View.VISIBLE);
            }

            dialog.setView(view, 0, 0, 0, 0);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }

    }

    void showOpenDownloadManagerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        // Replaces the dialog field, so dismiss() then closes this dialog.
        dialog = builder.setTitle(getString(R.string.tip_title)).setMessage(R.string.download_manager_service_closed).create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancel only dismisses; update starts the download from the button tag and then
            // dismisses.
            switch (v.getId()) {
                case R.id.bt_update_cancel:
                    dismiss();
                    break;
                case R.id.bt_update_do:
                    download(v.getTag().toString());
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    String getUrl() {
        // get result from sqllite
        DBAdapter dbHelper = new DBAdapter(this);
        dbHelper.open();
        Cursor cursor = dbHelper.fetchData(DBHelper.FIELD_URL);
        // Reads FIELD_URL from whatever row the cursor from fetchData is on, then closes the
        // cursor and the database.
        String url = cursor.getString(cursor
                .getColumnIndex(DBHelper.FIELD_URL));
        cursor.close();
        dbHelper.close();
        return url;
    }

    /**
     * 设置 isforce
     */
    void setForce(UpdateResult result) {
        DBAdapter dbHelper = new DBAdapter(this);
        dbHelper.open();
        // Stores the four result fields through replaceData, then closes the database.
        dbHelper.replaceData(result.isUpdateNeeded, result.latestVersionUrl, result.latestVersion, result.updateDescription);
        dbHelper.close();
    }

    private HttpDataUiListener.Callback mCallback = new HttpDataUiListener.Callback() {

        @Override
        public void onSucceed(Object data) {
            Log.d(TAG, "onSucceed");
            if (data instanceof UpdateResult) {
                UpdateResult result = (UpdateResult) data;
                // Nothing happens unless resultCode is 0. Then isOnlyDownload downloads at once,
                // with no dialog; otherwise an isUpdateNeeded other than 0 shows the dialog;
                // otherwise, unless silent, the has_new_version toast is shown.
                if (result != null && "0".equals(result.resultCode)) {
                    if(isOnlyDownload){
                        download(result.latestVersionUrl);
                    }else if (!"0".equals(result.isUpdateNeeded)){
                        showDialog(result);
                    }else if(!isSilent){
                        showToast(R.string.has_new_version);
                    }
                }
            }
        }

        @Override
        public void onParseFailed() {
            Log.d(TAG, "onParseFailed");
            // A failed parse or connection shows a toast only when the check is not silent.
            if (!isSilent)
                showToast(R.string.parse_data_failed);
        }

        @Override
        public void onConnectFailed() {
            if (!isSilent)
                showToast(R.string.net_connect_failed);
        }
    };

    void showToast(int id) {
        // One Toast is reused, so a new message replaces the text being shown instead of queueing
        // another toast.
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(id);
        }
        mToast.show();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // get the refid from the download mananger
            Log.v("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
            // Any download-complete broadcast triggers the check, and it queries the id stored
            // under DL_ID, not the id carried in the intent.
            queryDownloadStatus();
        }
    };


}
