/*
 * Drives the app's self-update: it checks for a new version in a background task, starts or
 * resumes the APK download, and tells the user about progress and problems through notifications,
 * toasts and dialogs. Intents reach handleIntent, which posts their startFlag value to mHandler.
 * The handler's cases start queries (startQueryIfIdle, queryWithRetry, QueryTask), start downloads
 * (startDownload, startDownNewUpdate, resumeDownNewUpdate) and show UI. Download results come back
 * through onDownloadStatus, which updates the persisted DownloadInfo and posts further messages.
 * The state these paths share lives in SharedPreferences reached through UpdateUtil, plus the
 * mQueryFinished and mManualQuery flags.
 */
package com.tallalix.updateself.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tallalix.updateself.activity.UpdateDialogActivity;
import com.liulishuo.okdownload.StatusUtil;
import com.qujie.video.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.LifecycleTracker;
import config.AppConfig;
import download.DownloadHelper;
import download.DownloadHelper.UpdateInfo;
import download.DownloadInfo;
import app.updateself.ApkInstallTask;
import app.updateself.ApkInstaller;
import app.updateself.NetworkTypeDetector;
import app.updateself.NotificationHelper;
import app.updateself.UpdateLogger;
import app.updateself.UpdateUtil;
import app.updateself2.DownManager;
import app.updateself2.UpdateMonitor;
import app.util.BatteryChecker;
import com.liulishuo.okdownload.DownloadTask;
import tools.SizeFormatter;

/**
 * Acts as a per-process singleton created through getInstance, and is registered with the
 * DownManager as its progress listener under the key "updateSelf".
 */
public class UpdateSelfService implements DownManager.ProgressListener {

    public Context mContext;
    public DownManager mUpdateQuery;
    public NetworkTypeDetector mNetworkChecker;
    public UpdateMonitor mUpdateManager;
    public NotificationHelper mNotifier;
    /**
     * Gate that allows only one query chain at a time: startQueryIfIdle clears it before launching
     * a QueryTask, and only the MSG_QUERY_FINSHED case sets it back to true.
     */
    public boolean mQueryFinished = true;
    /**
     * Set by MSG_QUERY_BY_MANUAL and cleared on MSG_QUERY_FINSHED. While it is true, QueryTask
     * runs even if auto_update is off, and the no-new and network-error toasts are shown.
     */
    public boolean mManualQuery = false;

    /**
     * Assigned only by getInstance in the main process, so in other processes it stays null.
     */
    public static UpdateSelfService sInstance;

    @Override
    public void onDownloadProgress(int progress, int max) {
    }

    /**
     * Registers this object with the DownManager so its download results reach onDownloadStatus.
     * If UpdateMonitor returns null, the constructor returns early and mNotifier, mUpdateQuery and
     * mNetworkChecker stay null. startQueryIfIdle and the MSG_QUERY_FINSHED case test
     * mUpdateManager before they act.
     */
    public UpdateSelfService(Context context) {
        UpdateLogger.logDebug("updateSelf", "init from UpdateSelfService pid = " + android.os.Process.myPid());
        // The application context is kept because the instance is held statically and outlives any
        // Activity.
        mContext = context.getApplicationContext();

        mUpdateManager = UpdateMonitor.getInstance(mContext);
        if (mUpdateManager == null) {
            return;
        }

        mNotifier = mUpdateManager.getNotifier();
        mUpdateQuery = mUpdateManager.getDownManager();
        mUpdateQuery.registerObserver("updateSelf", this);
        mNetworkChecker = mUpdateManager.getNetworkMonitor();
    }

    /**
     * Checks run in a fixed order: update info present, network up, Wi-Fi or permission to use
     * mobile data, APK already on disk, and only then a download start. isWifi set to true skips
     * the Wi-Fi requirement. For example, on mobile data with isWifi false, it posts
     * MSG_SHOW_NETWORK_UNWIFI and returns without downloading.
     */
    public final void startDownload(boolean isWifi) {
        UpdateInfo info = UpdateUtil.getUpdateInfo(mContext);
        if (info == null) {
            return;
        }

        if (!mNetworkChecker.isNetworkAvailable()) {
            UpdateLogger.logInfo("updateSelf", "DownloadInfo is network is error");
            // Removing any queued copy before posting keeps at most one pending message of this
            // code, so repeated calls do not stack up dialogs. The same pattern is used for every
            // post in this class.
            mHandler.removeMessages(MSG_SHOW_NETWORK_UNAVAILABLE);
            mHandler.obtainMessage(MSG_SHOW_NETWORK_UNAVAILABLE).sendToTarget();
            return;
        }

        if (!mNetworkChecker.isWifiConnected() && !isWifi) {
            UpdateLogger.logInfo("updateSelf", "DownloadInfo is network is not wifi ");
            mHandler.removeMessages(MSG_SHOW_NETWORK_UNWIFI);
            mHandler.obtainMessage(MSG_SHOW_NETWORK_UNWIFI).sendToTarget();
            return;
        }

        DownloadInfo downloadInfo = UpdateUtil.getDownloadInfo(mContext);
        // A finished download counts when the final APK exists, or when the saved version equals
        // the download's versionCode and the cached APK exists. Either case skips the network and
        // goes straight to the install path through MSG_QUERY_SUCCESS.
        if ((downloadInfo != null) && (downloadInfo.getApkFile(mContext).exists()
                || ((UpdateUtil.getSavedVersion(mContext) == downloadInfo.versionCode)
                && (downloadInfo.getCachedApkFile(mContext)).exists()))) {
            mHandler.removeMessages(MSG_QUERY_SUCCESS);
            mHandler.obtainMessage(MSG_QUERY_SUCCESS).sendToTarget();
            return;
        }

        UpdateLogger.logDebug("updateSelf", "Start Download !!!");
        DownManager downManager = mUpdateQuery;
        DownloadInfo pendingInfo = UpdateUtil.getDownloadInfo(downManager.context);
        if (pendingInfo != null) {
            // The info is marked state 2 and persisted before the transfer begins.
            // MSG_REFRESH_STORAGE looks for download state 2 together with update state 1 to
            // decide to show the pause dialog.
            pendingInfo.state = 2;
            UpdateUtil.saveDownloadInfo(downManager.context, pendingInfo);
            SharedPreferences.Editor editor = UpdateUtil.getPrefs(downManager.context).edit();
            editor.remove("http_timeout");
            editor.apply();
            DownloadHelper helper = downManager.httpManager;
            // Progress is reset so that a restarted transfer does not report stale progress from
            // an earlier attempt.
            helper.progress.reset();
            // Only downloads whose mode is not 2 are flagged as user downloads. Mode 2 is also the
            // mode for which onDownloadStatus suppresses all UI.
            if (pendingInfo.downloadMode != 2) {
                helper.userDownload = true;
            }
            // Because && binds tighter than ||, this reads as (saved version matches and the
            // cached file exists) or the final APK exists, which is the same test as above. In
            // that case the result is set to 1 and no task is started.
            if (UpdateUtil.getSavedVersion(helper.context) == pendingInfo.versionCode
                    && pendingInfo.getCachedApkFile(helper.context).exists()
                    || pendingInfo.getApkFile(helper.context).exists()) {
                helper.downloadResult = 1;
            } else {
                try {
                    // An existing task is reused according to its okdownload status. RUNNING is
                    // left alone, PENDING is resumed with the same task, and any other status
                    // cancels it and starts a new task from pendingInfo.
                    DownloadTask task = helper.downloadTask;
                    if (task != null) {
                        StatusUtil.Status status = StatusUtil.getStatus(task);
                        UpdateLogger.logDebug("HttpManager", ">>>>>>>>>>>>>>>>>>status = " + status);
                        if (status == StatusUtil.Status.RUNNING) {
                            UpdateLogger.logDebug("HttpManager", ">>>>>>>>>>>>>>>>>> Status.RUNNING");
                        } else if (status == StatusUtil.Status.PENDING) {
                            UpdateLogger.logDebug("HttpManager", ">>>>>>>>>>>>>>>>>> Status.PENDING");
                            helper.resumeTask(helper.downloadTask, pendingInfo);
                        } else {
                            UpdateLogger.logDebug("HttpManager",
                                    ">>>>>>>>>>>>>>>>>> Status.COMPLETED or Status.IDLE or Status.UNKNOWN will new task.");
                            helper.downloadTask.cancel();
                            helper.startTask(pendingInfo);
                        }
                    } else {
                        helper.startTask(pendingInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UpdateLogger.logError("HttpManager", ">>>>>>>>>>>>>>>>>>doGetFile downloadTask err = " + e);
                    helper.downloadResult = 0;
                    helper.notifyResult(0);
                }
            }
        }
        // A separate check on the persisted UpdateInfo: state 1 posts the pause dialog message.
        // The dialog only appears when canShowUpdateDialog returns false.
        if (info.state == 1) {
            mHandler.removeMessages(MSG_SHOW_DOWNLOAD_PAUSE);
            mHandler.obtainMessage(MSG_SHOW_DOWNLOAD_PAUSE).sendToTarget();
        }
    }

    /**
     * Only state 5 lets the retry use mobile data. Every other state, including 4, calls
     * startDownload(false) and so needs Wi-Fi.
     */
    public final void retryDownload() {
        UpdateInfo info = UpdateUtil.getUpdateInfo(mContext);
        if (info != null && info.state == 5) {
            startDownload(true);
        } else {
            startDownload(false);
        }
    }

    /**
     * Intents deliver these values unchanged through the startFlag extra (see handleIntent and the
     * broadcast built in onDownloadStatus). Changing a value breaks any sender that uses the old
     * number.
     */
    private static final int MSG_QUERY_START = 1001;
    private static final int MSG_QUERY_ERROR = 1002;
    private static final int MSG_QUERY_FINSHED = 1004;
    private static final int MSG_QUERY_BY_MANUAL = 1005;

    private static final int MSG_START_DOWNLOAD_URL = 2001;
    private static final int MSG_PAUSE_DOWNLOAD_BY_ACTIVITY = 2002;
    private static final int MSG_RESUME_DOWNLOAD_BY_ACTIVITY = 2003;
    private static final int MSG_START_DOWNLOAD_BY_BG = 2004;

    private static final int MSG_SHOW_NO_SPACE = 3001;
    private static final int MSG_SHOW_NETWORK_UNAVAILABLE = 3002;
    private static final int MSG_SHOW_NETWORK_UNWIFI = 3003;
    private static final int MSG_SHOW_DOWNLOAD_PAUSE = 3004;
    private static final int MSG_SHOW_DOWNLOAD_FAILED = 3005;
    private static final int MSG_REFRESH_STORAGE = 3006;

    private static final int MSG_QUERY_SUCCESS = 4001;

    private static final int MSG_REFUSH_APKINFO = 5001;

    private static final int MSG_QUERY_NONEW = 6001;
    private static final int MSG_QUERY_NETWORK_ERROR = 6002;

    /**
     * The Handler(Callback) constructor binds to the Looper of the thread that builds this object.
     * The constructor must therefore run on a thread with a Looper, and every case below,
     * including Toasts and dialogs, runs on that thread.
     */
    public final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            UpdateLogger.logDebug("updateSelf", "handleMessage msg what is:" + msg.what);
            switch (msg.what) {
                // arg1 carries the count of the attempt that just failed. For example, a failure
                // at count 0 schedules count 1, and the chain stops when onPostExecute sees a
                // count of 5, so at most six attempts (counts 0 to 5) run.
                case MSG_QUERY_ERROR:
                    queryWithRetry(msg.arg1 + 1);
                    break;
                case MSG_QUERY_START:
                    startQueryIfIdle(UpdateSelfService.this);
                    break;
                // Finishing a query sets the next timer interval from updateFrequency, or 24 when
                // no update info exists, reopens the query gate and records the time. None of this
                // happens when mUpdateManager is null.
                case MSG_QUERY_FINSHED: {
                    UpdateInfo info = UpdateUtil.getUpdateInfo(mContext);
                    if (mUpdateManager != null) {
                        if (info == null) {
                            mUpdateManager.setTimerInterval(24);
                        } else {
                            mUpdateManager.setTimerInterval(info.updateFrequency);
                        }
                        mQueryFinished = true;
                        mManualQuery = false;
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long time;
                        try {
                            // Formatting and parsing again at second precision drops the
                            // milliseconds. For example, 10:15:30.789 is stored as 10:15:30.000. A
                            // parse failure stores 0.
                            time = format.parse(format.format(new Date())).getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                            time = 0L;
                        }
                        SharedPreferences.Editor editor = UpdateUtil.getPrefs(mContext).edit();
                        editor.putLong("key_query_last_time", time);
                        editor.apply();
                    }
                    break;
                }
                case MSG_QUERY_BY_MANUAL:
                    mManualQuery = true;
                    startQueryIfIdle(UpdateSelfService.this);
                    break;
                // Update states 4 and 5 start a background download, and every other state starts
                // a foreground one. A null UpdateInfo starts nothing.
                case MSG_START_DOWNLOAD_URL: {
                    UpdateInfo info = UpdateUtil.getUpdateInfo(mContext);
                    if (info != null) {
                        boolean bgDownload = false;
                        if (info.state == 4 || info.state == 5) {
                            bgDownload = true;
                        }
                        startDownNewUpdate(UpdateSelfService.this, info, bgDownload);
                    }
                }
                break;

                // Despite the message name, this calls resumeDownNewUpdate. That method either
                // finishes from a verified APK on disk or restarts the download.
                case MSG_PAUSE_DOWNLOAD_BY_ACTIVITY:
                    resumeDownNewUpdate(UpdateSelfService.this);
                    break;
                // A resume from the activity requires Wi-Fi, while MSG_START_DOWNLOAD_BY_BG below
                // allows mobile data.
                case MSG_RESUME_DOWNLOAD_BY_ACTIVITY: {
                    startDownload(false);
                }
                break;
                case MSG_START_DOWNLOAD_BY_BG: {
                    startDownload(true);
                }
                break;

                // Nothing happens while a dialog is already visible or the network is down. The
                // observer check only logs and does not change the outcome.
                case MSG_REFRESH_STORAGE: {
                    if (UpdateUtil.getDialogVisible(mContext)) {
                        break;
                    }
                    if (!mNetworkChecker.isNetworkAvailable()) {
                        UpdateLogger.logInfo("updateSelf", "DownloadInfo is network is error");
                        break;
                    }
                    DownloadInfo downloadInfo = UpdateUtil.getDownloadInfo(mContext);
                    UpdateInfo updateInfo = UpdateUtil.getUpdateInfo(mContext);
                    if ((downloadInfo != null) && (updateInfo != null)) {
                        UpdateLogger.logDebug("updateSelf",
                                "UpdateService from  re-enter activity!! +" + downloadInfo.state);
                        if (downloadInfo.state == 2 && updateInfo.state == 1) {

                            if (!mUpdateQuery.isObserverRegistered("updateSelf")) {
                                UpdateLogger.logInfo("updateSelf", "UpdateService download server is dead"
                                        + downloadInfo.state);
                            }
                            mHandler.removeMessages(MSG_SHOW_DOWNLOAD_PAUSE);
                            mHandler.obtainMessage(MSG_SHOW_DOWNLOAD_PAUSE).sendToTarget();
                        }
                    }
                    break;
                }
                // This case, MSG_SHOW_DOWNLOAD_PAUSE and the other dialog cases show the alert
                // only when canShowUpdateDialog returns false. The integer passed selects which
                // alert UpdateDialogActivity shows.
                case MSG_SHOW_NO_SPACE:
                    if (!canShowUpdateDialog(UpdateSelfService.this)) {
                        UpdateDialogActivity.showAlertDialog(mContext, 5, null);
                    }
                    break;
                // States 4 and 5 stay silent, and state 2 gets only the paused notification. Any
                // other state gets the notification plus dialog 3 when canShowUpdateDialog returns
                // false.
                case MSG_SHOW_NETWORK_UNAVAILABLE:
                    UpdateInfo info_unavail = UpdateUtil.getUpdateInfo(mContext);
                    if (info_unavail != null) {
                        if (info_unavail.state == 4 || info_unavail.state == 5) {
                            break;
                        }
                        if (info_unavail.state == 2) {
                            mNotifier.showPausedNotification(false);
                            break;
                        }
                        if (!canShowUpdateDialog(UpdateSelfService.this)) {
                            mNotifier.showPausedNotification(false);
                            UpdateDialogActivity.showAlertDialog(mContext, 3, null);
                        }
                    }
                    break;
                // Unlike the unavailable case, a true canShowUpdateDialog still gets the Wi-Fi
                // paused notification here. Dialog 2 is shown only for state 1.
                case MSG_SHOW_NETWORK_UNWIFI:
                    UpdateInfo info_unwifi = UpdateUtil.getUpdateInfo(mContext);
                    if (info_unwifi != null) {
                        if (info_unwifi.state == 4 || info_unwifi.state == 5) {
                            break;
                        }
                        if (info_unwifi.state == 2) {
                            mNotifier.showPausedNotification(true);
                            break;
                        }
                        if (canShowUpdateDialog(UpdateSelfService.this)) {
                            mNotifier.showPausedNotification(true);
                            break;
                        }

                        if (info_unwifi.state == 1) {
                            mNotifier.showPausedNotification(true);
                            UpdateDialogActivity.showAlertDialog(mContext, 2, null);
                        }
                    }
                    break;
                case MSG_SHOW_DOWNLOAD_PAUSE:
                    if (!canShowUpdateDialog(UpdateSelfService.this)) {
                        UpdateDialogActivity.showAlertDialog(mContext, 4, null);
                    }
                    break;
                // The failure message follows the same state rules as the unavailable-network case
                // but uses dialog 6.
                case MSG_SHOW_DOWNLOAD_FAILED:
                    UpdateInfo info_failed = UpdateUtil.getUpdateInfo(mContext);
                    if (info_failed != null) {
                        if (info_failed.state == 4 || info_failed.state == 5) {
                            break;
                        }
                        if (info_failed.state == 2) {
                            mNotifier.showPausedNotification(false);
                            break;
                        }
                        if (!canShowUpdateDialog(UpdateSelfService.this)) {
                            mNotifier.showPausedNotification(false);
                            UpdateDialogActivity.showAlertDialog(mContext, 6, null);
                        }
                    }
                    break;
                // This message is posted after every download status and every success, but
                // handling it only writes a log line.
                case MSG_REFUSH_APKINFO:
                    UpdateLogger.logError("updateSelf", "Who call MSG_STOP_SELF,5001");
                    break;
                // Installation runs on the shared UpdateMonitor executor, off the handler thread.
                case MSG_QUERY_SUCCESS: {
                    UpdateMonitor.executor.submit(new ApkInstallTask(mContext));
                    mHandler.removeMessages(MSG_REFUSH_APKINFO);
                    mHandler.obtainMessage(MSG_REFUSH_APKINFO).sendToTarget();
                }
                break;
                case MSG_QUERY_NONEW:
                    Toast.makeText(mContext, R.string.updateself_no_new, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_QUERY_NETWORK_ERROR:
                    Toast.makeText(mContext, R.string.updateself_network_error, Toast.LENGTH_SHORT).show();
                    break;
            }

            return false;
        }
    });

    /**
     * The log tag is re-read from manifest metadata on every call. An instance is created only
     * when running in the main process, so callers elsewhere receive null.
     */
    public static UpdateSelfService getInstance(Context context) {
        UpdateLogger.TAG = AppConfig.getMetaValue(context, "UPDATESELF_APKNAME");
        if (UpdateMonitor.isMainProcess(context)) {
            if (sInstance == null) {
                UpdateLogger.logInfo("updateSelf", "sInstance = null , new it!!");
                sInstance = new UpdateSelfService(context);
            }
        }
        UpdateLogger.logInfo("updateSelf", "sInstance:" + sInstance);
        return sInstance;
    }

    // True while the app is in the background or a dialog is already visible, so no dialog is shown.
    public static boolean canShowUpdateDialog(UpdateSelfService self) {
        UpdateLogger.logInfo("updateSelf", "Util.isAppIsServices(mContext):"
                + UpdateUtil.getPrefs(self.mContext).getBoolean("app_type", true) +
                "\nUtil.getEnrtyInfo(mContext):" + UpdateUtil.getPrefs(self.mContext).getBoolean("enter_state", false) +
                "\nUtil.getDialogVisible(mContext):" + UpdateUtil.getDialogVisible(self.mContext) +
                "\n (Util.isLauncerType(mContext):" + UpdateUtil.isLauncherType(self.mContext) +
                "\nMyActivityLifecycleCallbacks.isForeground():" + (LifecycleTracker.activeCount > 0));
        // Returns true only when app_type is false, no dialog is visible, and either the launcher
        // type has no active tracked activities or a non-launcher type has enter_state false.
        // Callers show dialogs when it returns false. For example, with app_type at its default of
        // true, the result is false and dialogs are allowed.
        return (!UpdateUtil.getPrefs(self.mContext).getBoolean("app_type", true))
                && (UpdateUtil.isLauncherType(self.mContext)
                ? !(LifecycleTracker.activeCount > 0)
                : !UpdateUtil.getPrefs(self.mContext).getBoolean("enter_state", false))
                && (!UpdateUtil.getDialogVisible(self.mContext));
    }

    /**
     * A missing or -1 startFlag is ignored. Any other value is posted as a message code, replacing
     * a pending message with the same code.
     */
    public void handleIntent(Intent intent) {
        UpdateLogger.logDebug("updateSelf", "intent = " + intent);
        if (intent != null) {
            int startFlag = intent.getIntExtra("startFlag", -1);
            UpdateLogger.logDebug("updateSelf", "startFlag = " + startFlag);
            if (startFlag != -1) {
                if (mHandler.hasMessages(startFlag)) {
                    mHandler.removeMessages(startFlag);
                }
                mHandler.sendEmptyMessage(startFlag);
            }
        }
    }

    /**
     * Status codes: 0 and 4 handle a stop, 1 a completed download, 2 and 3 a storage error, 5 a
     * failure, and 6 a failure with a dialog. Every code except the Wi-Fi restart path falls
     * through to saving the info and posting MSG_REFUSH_APKINFO. A download mode of 2 suppresses
     * all notifications and dialogs.
     */
    @Override
    public void onDownloadStatus(int code) {
        UpdateLogger.logDebug("updateSelf", "result code " + code);
        DownloadInfo downloadInfo = UpdateUtil.getDownloadInfo(mContext);
        if (downloadInfo != null) {
            switch (code) {
                case 0:
                case 4:
                    downloadInfo.state = 3;
                    if (downloadInfo.downloadMode != 2) {
                        if (!mNetworkChecker.isNetworkAvailable()) {
                            UpdateLogger.logDebug("updateSelf", "saveDownInfo.state code " + downloadInfo.state);
                            mNotifier.showPausedNotification(false);
                            mHandler.removeMessages(MSG_SHOW_NETWORK_UNAVAILABLE);
                            mHandler.obtainMessage(MSG_SHOW_NETWORK_UNAVAILABLE).sendToTarget();
                        } else if (!mNetworkChecker.isWifiConnected()) {
                            UpdateLogger.logDebug("updateSelf", "saveDownInfo.state code " + downloadInfo.state);
                            mNotifier.showPausedNotification(false);
                            mHandler.removeMessages(MSG_SHOW_NETWORK_UNWIFI);
                            mHandler.obtainMessage(MSG_SHOW_NETWORK_UNWIFI).sendToTarget();
                        } else {
                            // With Wi-Fi up, the download is restarted through
                            // MSG_START_DOWNLOAD_URL. The early return means the state-3 change is
                            // not saved and MSG_REFUSH_APKINFO is not posted.
                            mHandler.removeMessages(MSG_START_DOWNLOAD_URL);
                            mHandler.obtainMessage(MSG_START_DOWNLOAD_URL).sendToTarget();
                            return;
                        }
                    }
                    break;
                case 1: {
                    // The download is completed before notifying, and success is posted whatever
                    // the mode, so installation proceeds even for mode 2.
                    downloadInfo.complete(mContext);
                    if (downloadInfo.downloadMode != 2) {
                        NotificationHelper notifier = mNotifier;
                        UpdateInfo info = UpdateUtil.getUpdateInfo(notifier.context);
                        if (info != null) {
                            String title = notifier.context.getString(R.string.updateself_download_sucessed,
                                    notifier.getAppName());
                            String text = notifier.context.getString(R.string.updateself_version_code,
                                    info.versionCode + "") + " "
                                    + notifier.context.getString(R.string.updateself_version_size,
                                    SizeFormatter.formatSize(info.fileSize));
                            // Tapping the notification broadcasts to UpdateSelfReceiver with
                            // startFlag set to MSG_QUERY_SUCCESS, the same extra that handleIntent
                            // reads.
                            Intent intent = new Intent(notifier.context, UpdateSelfReceiver.class);
                            intent.putExtra("startFlag", MSG_QUERY_SUCCESS);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(notifier.context, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            Notification.Builder builder;
                            // From API 26 a notification must name a channel, and the channel is
                            // created before notify is called.
                            if (Build.VERSION.SDK_INT >= 26) {
                                builder = new Notification.Builder(notifier.context, "update_id");
                                builder.setSmallIcon(NotificationHelper.smallIconId).setContentTitle(title)
                                        .setContentText(text).setContentIntent(pendingIntent);
                            } else {
                                builder = new Notification.Builder(notifier.context)
                                        .setSmallIcon(NotificationHelper.smallIconId).setContentTitle(title)
                                        .setContentText(text).setContentIntent(pendingIntent);
                            }
                            Notification notification = builder.build();
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notifier.createChannel();
                            // The fixed id means a later completion notification replaces this one
                            // instead of adding another.
                            notifier.notificationManager.notify(88766, notification);
                        }
                    }
                    mHandler.removeMessages(MSG_QUERY_SUCCESS);
                    mHandler.obtainMessage(MSG_QUERY_SUCCESS).sendToTarget();
                    break;
                }
                case 2:
                case 3:
                    UpdateLogger.logDebug("updateSelf", "no enough space or sdcard lost" + code);
                    downloadInfo.state = 3;
                    if (downloadInfo.downloadMode != 2) {
                        mNotifier.showErrorNotification(11);
                    }
                    break;
                case 5:
                    UpdateLogger.logDebug("updateSelf", "download failed code " + code);
                    downloadInfo.state = 3;
                    if (downloadInfo.downloadMode != 2) {
                        mNotifier.showErrorNotification(12);
                    }
                    break;
                case 6:
                    downloadInfo.state = 3;
                    if (downloadInfo.downloadMode != 2) {
                        mNotifier.showPausedNotification(false);
                        mHandler.removeMessages(MSG_SHOW_DOWNLOAD_FAILED);
                        mHandler.obtainMessage(MSG_SHOW_DOWNLOAD_FAILED).sendToTarget();
                    }
                    break;
            }
        }
        UpdateUtil.saveDownloadInfo(mContext, downloadInfo);
        mHandler.removeMessages(MSG_REFUSH_APKINFO);
        mHandler.obtainMessage(MSG_REFUSH_APKINFO).sendToTarget();
    }


    /**
     * A new AsyncTask is created for each attempt because a task can be executed only once.
     * Submission errors, such as a rejected executor, are caught and logged, and no retry is
     * scheduled.
     */
    public final void queryWithRetry(int count) {
        try {
            new QueryTask(count).executeOnExecutor(UpdateMonitor.executor);
        } catch (Exception e) {
            e.printStackTrace();
            UpdateLogger.logError("updateSelf", "queryRetry ERROR count = " + count + ", " + e.getMessage());
        }
    }

    /**
     * doInBackground returns -1 when skipped or throttled, 2 when the network is down, or
     * checkUpdate's value otherwise. onPostExecute turns that value into a retry, toasts and
     * MSG_QUERY_FINSHED.
     */
    public class QueryTask extends AsyncTask<Void, Void, Integer> {
        public final int retryCount;

        public QueryTask(int count) {
            retryCount = count;
        }

        @Override
        public Integer doInBackground(Void... value) {
            UpdateLogger.logDebug("updateSelf", "doInBackground count = " + retryCount);
            int result = -1;

            // auto_update defaults to true. With it off and no manual request, the task returns -1
            // without touching the network.
            boolean autoUpdate = UpdateUtil.getPrefs(mContext).getBoolean("auto_update", true);
            if (autoUpdate || mManualQuery) {
                if (!mNetworkChecker.isNetworkAvailable()) {
                    return 2;
                }
                try {
                    final long currenttime = System.currentTimeMillis();
                    // Queries are throttled to one per five seconds, and abs also treats a clock
                    // set backwards as a gap. For example, a last query at 10:00:00.000 and now
                    // 10:00:03.000 gives 3000 ms, so the task returns -1. The timestamp is saved
                    // before checkUpdate, so a failing check still throttles the next one.
                    if (Math.abs(currenttime - UpdateUtil.getPrefs(mContext).getLong("last_query_time", 0)) > 1000 * 5) {
                        SharedPreferences.Editor editor = UpdateUtil.getPrefs(mContext).edit();
                        editor.putLong("last_query_time", currenttime);
                        editor.apply();
                        result = mUpdateQuery.checkUpdate();
                        UpdateLogger.logInfo("updateSelf", "queryUpdate result:" + result);
                        if (result == 0) {
                            UpdateInfo info = UpdateUtil.getUpdateInfo(mContext);

                            // A positive result means the downloaded APK was handled, and 2
                            // additionally resumes the download. Zero or less discards the saved
                            // download record and decides afresh from the update state.
                            int installState = ApkInstaller.handleDownloadedApk(mContext, info);

                            UpdateLogger.logInfo("updateSelf", "queryUpdate resultInt:" + installState);

                            if (installState > 0) {
                                if (installState == 2) {
                                    resumeDownNewUpdate(UpdateSelfService.this);
                                }
                            } else {
                                UpdateLogger.logInfo("updateSelf", "queryUpdate clearDownloadInfo.");
                                SharedPreferences.Editor clearEditor = UpdateUtil.getPrefs(mContext).edit();
                                clearEditor.remove("downInfoStr");
                                clearEditor.apply();
                                if (info != null) {
                                    int state = info.state;

                                    // States 1 and 2 both post MSG_SHOW_NO_SPACE. States 4 and 5
                                    // start a background download only if isBatteryEnough accepts
                                    // the 0.2F argument.
                                    if (state == 1) {
                                        mHandler.removeMessages(MSG_SHOW_NO_SPACE);
                                        mHandler.obtainMessage(MSG_SHOW_NO_SPACE).sendToTarget();
                                    } else if (state == 2) {
                                        mHandler.removeMessages(MSG_SHOW_NO_SPACE);
                                        mHandler.obtainMessage(MSG_SHOW_NO_SPACE).sendToTarget();
                                    } else if (state == 4 || state == 5) {
                                        if (BatteryChecker.isBatteryEnough(mContext, 0.2F)) {
                                            startDownNewUpdate(UpdateSelfService.this, info, true);
                                        } else {
                                            UpdateLogger.logInfo("updateSelf", "Auto(Bg Download), not allowed by battery condition.");
                                        }
                                    }
                                }
                                String md5 = info.md5;
                                String url = info.url;
                                int saveState;
                                if (info.state == 4 || info.state == 5) {
                                    saveState = 2;
                                } else {
                                    saveState = 1;
                                }
                                int code = info.versionCode;
                                long size = info.fileSize;
                                // Uses the same comma-separated layout as startDownNewUpdate: a
                                // leading 1, md5, url, save state, versionCode, size. States 4 and
                                // 5 map to save state 2 and others to 1. This matches isBg true
                                // giving 2 there, so the earlier write from the background start
                                // is overwritten with equal content.
                                String saveInfo = "1," + md5 + "," + url + "," + saveState + "," + code + "," + size;
                                SharedPreferences.Editor recordEditor = UpdateUtil.getPrefs(mContext).edit();
                                recordEditor.putString("downInfoStr", saveInfo);
                                recordEditor.apply();
                                // The update notification is shown only for foreground states,
                                // because states 4 and 5 download silently.
                                if (info.state != 4 && info.state != 5) {
                                    mNotifier.showUpdateNotification();
                                }
                            }
                        }
                    } else {
                        UpdateLogger.logInfo("updateSelf", "***queryUpdate time too short " + (currenttime -
                                UpdateUtil.getPrefs(mContext).getLong("last_query_time", 0)));
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return result;
            }
            return result;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            UpdateLogger.logInfo("updateSelf", "onPostExecute result = " + result + "\uff0cis Manaul ? " + mManualQuery);
            if (result == 0) {

                mHandler.sendEmptyMessage(MSG_QUERY_FINSHED);
                if (!UpdateUtil.hasEntered(mContext)) {
                    SharedPreferences.Editor editor = UpdateUtil.getPrefs(mContext).edit();
                    editor.putBoolean("first_enter", true);
                    editor.apply();
                }
                PackageInfo packageInfo = UpdateUtil.getPackageInfo(mContext, mContext.getPackageName());
                if (packageInfo != null) {
                    SharedPreferences.Editor editor = UpdateUtil.getPrefs(mContext).edit();
                    editor.putInt("save_version", packageInfo.versionCode);
                    editor.apply();
                }
            } else if (result == 2) {
                // After the attempt with count 5 the chain ends. A manual query also toasts a
                // network error.
                if (retryCount >= 5) {
                    if (mManualQuery) {
                        mHandler.removeMessages(MSG_QUERY_NETWORK_ERROR);
                        mHandler.sendEmptyMessage(MSG_QUERY_NETWORK_ERROR);
                    }

                    mHandler.sendEmptyMessage(MSG_QUERY_FINSHED);
                } else {
                    // This branch returns before the finished messages below, so the query gate
                    // stays closed while the retry is pending.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_QUERY_ERROR;
                    msg.arg1 = retryCount;
                    mHandler.sendMessage(msg);
                    return;
                }
            } else if (result == 1) {
                // Result 1 toasts only for manual queries, and it also records first_enter.
                if (mManualQuery) {
                    mHandler.removeMessages(MSG_QUERY_NONEW);
                    mHandler.sendEmptyMessage(MSG_QUERY_NONEW);
                }
                if (!UpdateUtil.hasEntered(mContext)) {
                    SharedPreferences.Editor editor = UpdateUtil.getPrefs(mContext).edit();
                    editor.putBoolean("first_enter", true);
                    editor.apply();
                }
                mHandler.sendEmptyMessage(MSG_QUERY_FINSHED);
            }


            // Both branches post MSG_QUERY_FINSHED, so every result but a scheduled retry reaches it
            // even when a case above already posted it.
            if (result == -1) {
                // Handling MSG_QUERY_FINSHED twice only rewrites the same flags, interval and
                // timestamp.
                mHandler.sendEmptyMessage(MSG_QUERY_FINSHED);
            } else {
                mHandler.sendEmptyMessage(MSG_QUERY_FINSHED);
            }

        }
    }

    /**
     * The check-and-clear of mQueryFinished runs under the service's monitor, so two callers
     * synchronized on the same instance cannot both start a chain. With mUpdateManager null it
     * does nothing.
     */
    public static void startQueryIfIdle(UpdateSelfService service) {
        synchronized (service) {
            if (service.mUpdateManager != null) {
                UpdateLogger.logDebug("updateSelf", "mQueryFinished = " + service.mQueryFinished);
                if (service.mQueryFinished) {
                    service.mQueryFinished = false;
                    service.queryWithRetry(0);
                }
            }
        }
    }

    /**
     * Persists a download record with state 1 for foreground or 2 for background before touching
     * files. Then, if the final APK exists with a matching MD5, it posts success. In every other
     * case it falls back to retryDownload.
     */
    public static void startDownNewUpdate(UpdateSelfService service, UpdateInfo info, boolean isBg) {
        UpdateLogger.logDebug("updateSelf", "startDownNewUpdate isBg = " + isBg);
        int state = !isBg ? 1 : 2;
        String md5 = info.md5;
        String url = info.url;
        int versionCode = info.versionCode;
        long size = info.fileSize;
        String fileNameTmp = "Update_" + md5 + "_" + versionCode + ".apk" + ".tmp";
        String fileName = "Update_" + md5 + "_" + versionCode + ".apk";
        SharedPreferences.Editor editor = UpdateUtil.getPrefs(service.mContext).edit();
        String saveInfo = "1" + "," + md5 + "," + url + "," + state + "," + versionCode + "," + size;
        editor.putString("downInfoStr", saveInfo);
        editor.apply();

        File apkFile = UpdateUtil.getApkFile(service.mContext, fileName);
        if (apkFile.exists()) {
            UpdateLogger.logDebug("updateSelf", "startDownNewUpdate  apkFile exists");
            // equals is case-sensitive, so the computed digest and info.md5 must use the same
            // letter case to match.
            boolean isSameMd5 = UpdateUtil.getFileMd5(apkFile.getAbsolutePath()).equals(md5);
            if (isSameMd5) {
                File tmpFile = UpdateUtil.getApkFile(service.mContext, fileNameTmp);
                File normalFile = UpdateUtil.getApkFile(service.mContext, fileName);
                tmpFile.renameTo(normalFile);
                service.mHandler.removeMessages(MSG_QUERY_SUCCESS);
                service.mHandler.obtainMessage(MSG_QUERY_SUCCESS).sendToTarget();
            } else {
                // retryDownload reads the persisted UpdateInfo state, not isBg, to decide whether
                // mobile data is allowed.
                service.retryDownload();
            }
        } else {
            service.retryDownload();
        }
    }

    /**
     * A null record only logs. Otherwise a matching MD5 on disk completes the download and
     * triggers installation, and a missing or mismatched file restarts it through retryDownload.
     */
    public static void resumeDownNewUpdate(UpdateSelfService service) {
        DownloadInfo downInfo = UpdateUtil.getDownloadInfo(service.mContext);
        if (downInfo == null) {
            UpdateLogger.logInfo("updateSelf", "resumeDownNewUpdate downInfo = null");
        } else {
            File apkFile = downInfo.getApkFile(service.mContext);
            if (apkFile.exists()) {
                boolean isSameMd5 = UpdateUtil.getFileMd5(apkFile.getAbsolutePath()).equals(downInfo.md5);
                if (isSameMd5) {
                    downInfo.complete(service.mContext);
                    service.mHandler.removeMessages(MSG_QUERY_SUCCESS);
                    service.mHandler.obtainMessage(MSG_QUERY_SUCCESS).sendToTarget();
                } else {
                    service.retryDownload();
                }
            } else {
                service.retryDownload();
            }
        }
    }

}
