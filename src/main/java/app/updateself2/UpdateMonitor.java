/*
 * Per-process singleton that gates the app's automatic update queries and downloads. It hands each
 * go-ahead to UpdateSelfService as a startFlag intent, either directly or through DownManager's
 * static starters. getInstance builds it only in the main process. The constructor registers
 * UpdateSelfReceiver (above API M) and a network callback; the first build may then schedule the
 * query alarm, act on a raised version code or a complete download, and try an automatic query.
 * The gates compare the hours since the last query with the update frequency, and they also check
 * boot time, network, Wi-Fi, battery and the stored download state.
 */
package app.updateself2;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallalix.updateself.app.UpdateSelfReceiver;
import com.tallalix.updateself.app.UpdateSelfService;
import com.qujie.video.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.BatteryChecker;
import tools.ServiceStarter;
import tools.ToastHelper;
import config.AppConfig;
import download.DownloadHelper;
import download.DownloadInfo;
import registry.ActivityRegistry;
import app.updateself.LogUtil;
import app.updateself.NetworkTypeDetector;
import app.updateself.NotificationHelper;
import app.updateself.UpdateLogger;
import app.updateself.UpdateUtil;

public class UpdateMonitor {
    /**
     * Alarm action reused by setTimerInterval, so each new PendingIntent matches and replaces the
     * earlier alarm.
     */
    public static final String timerAction = "droi.updateself.timer" + UpdateMonitor.class.getName();
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only getInstance assigns this, and only in the main process, so it stays null in every other
     * process; update checks for that.
     */
    public static UpdateMonitor instance;
    public Context context;
    public NetworkTypeDetector networkMonitor;
    public NotificationHelper notifier;
    public DownManager downManager;
    public ActivityRegistry activityRegistry = ActivityRegistry.INSTANCE;
    public AlarmManager alarmManager;
    public UpdateSelfReceiver receiver = new UpdateSelfReceiver();
    public int retryState = 0;


    /**
     * Keeps the application context, so the long-lived singleton holds no shorter-lived context.
     * The receiver is registered only on API levels above M, and not exported from Tiramisu on. A
     * registration failure is logged and construction carries on.
     */
    public UpdateMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        UpdateLogger.logInfo("UpdateMonitor", "UpdataSelf version is 30.7.4-SNAPSHOT");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction("com.tallalix.updateself.action.INSTALL_RIGHTNOW");
                intentFilter.addAction("com.tallalix.updateself.action.CONNECTIVITY_CHANGE");
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.setPriority(Integer.MAX_VALUE);
                //注册 广播
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.context.registerReceiver(receiver, intentFilter);
                }
                UpdateLogger.logInfo("register mUpdateSelfReceiver... ok:");
            } catch (Exception e) {
                UpdateLogger.logError("register mUpdateSelfReceiver... err:" + e.toString());
            }
        }

        ConnectivityManager connectivityManager;
        UpdateLogger.logInfo("UpdateMonitor", "Use ConnectivityManager registerNetworkCallback start.");

        try {
            connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager.NetworkCallback networkCallback = new NetworkChangeCallback(this);
            // The callback, made with a default request, drives NetworkChangeCallback, whose
            // broadcast reaches the receiver registered above.
            connectivityManager.registerNetworkCallback((new NetworkRequest.Builder()).build(), networkCallback);
        } catch (Exception e) {
            UpdateLogger.logError("registerNetworkCallback lisenerNetWorkForApi21Plus... err:" + e.toString());
        }

    }

    /**
     * Callers go ahead only when this is true: null info or any state other than 2 gives true, and
     * state 2 gives false.
     */
    public static boolean isDownloading(DownloadInfo info) {
        if (info == null) {
            UpdateLogger.logInfo("UpdateMonitor", "Auto(Download), Not allowed by download info is null.....");
            return true;
        } else {
            return info.state != 2;
        }

    }

    /**
     * The network must be up for either branch. Once the query branch starts a query it returns at
     * once, so one call never starts both a query and a download. If the query is refused, the
     * download branch still runs when allowedDown is set.
     */
    public static void dealQueryAndAutoDownload(Context context,
                                                boolean allowedQuery, boolean allowedDown) {
        if (!getInstance(context).getNetworkMonitor().isNetworkAvailable()) {
            UpdateLogger
                    .logInfo("UpdateMonitor",
                            "network error, Audo download disabled.");
        } else {
            UpdateLogger.logInfo("UpdateMonitor",
                    "dealQueryAndAutoDownload allowedQuery : " + allowedQuery);
            if (allowedQuery) {
                if (!shouldQueryNow(context)) {
                    UpdateLogger.logInfo("UpdateMonitor", "Auto(Query), "
                            + "Not allowed by time plan.");
                } else if (SystemClock.elapsedRealtime() <= 300000L) {
                    // no automatic query during the first five minutes after boot
                    UpdateLogger.logInfo("UpdateMonitor", "Auto(Query), "
                            + "Not allowed by Boot time.");
                } else {
                    DownloadInfo downloadInfo = UpdateUtil.getDownloadInfo(context);
                    if (isDownloading(downloadInfo)) {
                        UpdateLogger.logDebug("UpdateMonitor", "Auto(Query), "
                                + "Start Querying !!! Do querying...");
                        DownManager.startQueryUpdate(context);
                        return;
                    }
                    UpdateLogger.logInfo("UpdateMonitor", "Auto(Query), "
                            + "Not allowed by downloading.....");
                }
            }

            // The download branch also needs Wi-Fi and a pass from BatteryChecker at 0.2F, but not
            // the boot-time delay that the query branch applies.
            if (allowedDown) {
                if (!shouldQueryNow(context)) {
                    UpdateLogger.logInfo("UpdateMonitor", "Auto(Download), "
                            + "Not allowed by time plan.");
                } else if (!getInstance(context).getNetworkMonitor().isWifiConnected()) {
                    UpdateLogger.logInfo("UpdateMonitor", "Auto(Download), "
                            + "Not allowed by mobile-network condition.");
                } else if (!BatteryChecker.isBatteryEnough(context, 0.2F)) {
                    UpdateLogger.logInfo("UpdateMonitor", "Auto(Download), "
                            + "Not allowed by battery condition.");
                } else {
                    DownloadInfo downloadInfo = UpdateUtil.getDownloadInfo(context);
                    if (isDownloading(downloadInfo)) {
                        DownManager.startDownload(context);
                    } else {
                        UpdateLogger.logInfo("UpdateMonitor", "Auto(Download), "
                                + "Not allowed by downloading.....");
                    }
                }
            }
        }
    }

    /**
     * Needs more than 300000 ms since boot and a network. While UpdateUtil.hasEntered is false,
     * the main process queries at once, bypassing the time plan. Otherwise a due time plan hands
     * over to dealQueryAndAutoDownload for a query only. True means one of these paths was taken,
     * even if the delegate then declined, for example because the stored state is 2.
     */
    public static boolean tryAutoQuery(Context context) {
        if (SystemClock.elapsedRealtime() > 300000L
                && UpdateMonitor.getInstance(context).getNetworkMonitor().isNetworkAvailable()) {
            UpdateLogger.logDebug("UpdateMonitor", "is FirstEnter ? " + !UpdateUtil.hasEntered(context));
            if (isMainProcess(context) && !UpdateUtil.hasEntered(context)) {
                DownManager.startQueryUpdate(context);
                return true;
            }
            if (shouldQueryNow(context)) {
                dealQueryAndAutoDownload(context, true, false);
                return true;
            }
        }
        return false;
    }

    /**
     * A pid that differs from the stored one means the process has changed, so a leftover state of
     * 2 is reset to 1. Example: stored 1234, current 5678; 5678 is saved and state 2 becomes 1, so
     * isDownloading returns true again.
     */
    public static void updateProgressPid(Context context) {
        if (UpdateUtil.getPrefs(context).getInt("progress_pid", -1) < 0
                || UpdateUtil.getPrefs(context).getInt("progress_pid", -1) != android.os.Process.myPid()) {
            int pid = android.os.Process.myPid();
            SharedPreferences.Editor editor = UpdateUtil.getPrefs(context).edit();
            editor.putInt("progress_pid", pid);
            editor.apply();
            DownloadInfo downloadInfo;
            if ((downloadInfo = UpdateUtil.getDownloadInfo(context)) != null && downloadInfo.state == 2) {
                UpdateLogger.logDebug("UpdateMonitor", "getProgressPid is changed, reset!!");
                downloadInfo.state = 1;
                UpdateUtil.saveDownloadInfo(context, downloadInfo);
            }
        }

    }

    /**
     * Gives the whole hours between now and key_query_last_time, truncated. Both times pass
     * through a seconds-precision format round trip. A missing key defaults to now and gives 0,
     * Math.abs makes a future stored time count too, and any exception also gives 0. Example: a
     * gap of 37,800,000 ms (10.5 h) gives 10.
     */
    public static long getHoursSinceLastQuery(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long hours = 0L;

        try {
            Date now = format.parse(format.format(new Date()));
            SimpleDateFormat defaultTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long defaultTime;
            try {
                defaultTime = defaultTimeFormat.parse(defaultTimeFormat.format(new Date())).getTime();
            } catch (Exception e) {
                e.printStackTrace();
                defaultTime = 0L;
            }

            long lastTime = UpdateUtil.getPrefs(context).getLong("key_query_last_time", defaultTime);
            long gap = Math.abs(now.getTime() - lastTime);
            if (gap > 0L) {
                hours = gap / 3600000L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hours;
    }

    /**
     * Sets the logger tag on every call. It builds the instance only in the main process while
     * none exists, and otherwise returns the current value, which is null outside the main
     * process.
     */
    public static UpdateMonitor getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        UpdateLogger.TAG = AppConfig.getMetaValue(applicationContext, "UPDATESELF_APKNAME");
        if (isMainProcess(applicationContext) && instance == null) {
            UpdateLogger.logInfo("UpdateMonitor", "sInstance = null , new it!!");
            instance = new UpdateMonitor(applicationContext);
            // The query alarm is scheduled here only while UpdateUtil.hasEntered is false.
            if (!UpdateUtil.hasEntered(applicationContext)) {
                // No update info before the first query: the default interval 24, as the service uses.
                instance.setTimerInterval(UpdateUtil.getUpdateInfo(instance.context) == null ? 24
                        : UpdateUtil.getUpdateInfo(instance.context).updateFrequency);
            }

            PackageInfo packageInfo = UpdateUtil.getPackageInfo(applicationContext, applicationContext.getPackageName());
            int savedVersion = UpdateUtil.getPrefs(applicationContext).getInt("save_version", -1);
            DownloadInfo downloadInfo = UpdateUtil.getDownloadInfo(applicationContext);
            UpdateLogger.logDebug("UpdateMonitor",
                    "current version code " + packageInfo.versionCode + " old version :" + savedVersion
                            + ",downloadInfo:" + downloadInfo);
            // A saved version of -1 skips this branch. Otherwise, an installed version code above
            // the saved one, with download info still stored, leads to the success notice and
            // cleanup. Example: saved 41, installed 42.
            if (savedVersion != -1 && downloadInfo != null && packageInfo.versionCode > savedVersion) {
                DownloadInfo preDownInfo;
                if ((preDownInfo = UpdateUtil.getDownloadInfo(applicationContext)) != null) {
                    UpdateLogger.logDebug("UpdateMonitor",
                            "checkUpdateSuccessed need notify install success " +
                                    "preDownInfo.type:" + preDownInfo.downloadMode);
                    // This getInstance call returns the instance assigned above, so it does not
                    // re-enter this block.
                    NotificationHelper helper = getInstance(applicationContext).getNotifier();
                    String text = helper.context.getString(R.string.updateself_notify_success_arg, helper.getAppName());
                    Notification.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new Notification.Builder(helper.context, "update_id");
                        builder.setSmallIcon(NotificationHelper.smallIconId)
                                .setContentTitle(helper.context.getText(R.string.updateself_notify_success_congrate))
                                .setContentText(text);
                    } else {
                        builder = new Notification.Builder(helper.context).setSmallIcon(NotificationHelper.smallIconId)
                                .setContentTitle(helper.context.getText(R.string.updateself_notify_success_congrate))
                                .setContentText(text);
                    }
                    Intent okIntent = new Intent("com.tallalix.updateself.action.INSTALL_OK_NOTIFICATION");
                    okIntent.setPackage(helper.context.getApplicationContext().getPackageName());
                    builder.setContentIntent(PendingIntent.getBroadcast(helper.context, 0, okIntent, 201326592));
                    Notification notification = builder.build();
                    // Auto-cancel removes the notice when tapped, and the fixed id makes a repeat
                    // notice replace the earlier one.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    helper.createChannel();
                    helper.notificationManager.notify(88766, notification);
                    // The APK for the stored file name is deleted if it still exists.
                    File apkFile = UpdateUtil.getApkFile(applicationContext, preDownInfo.fileName);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }

                    try {
                        // Removing save_version makes savedVersion read -1 on the next build, so
                        // the success notice is not shown again; the other download keys are
                        // cleared with it.
                        SharedPreferences.Editor editor = UpdateUtil.getPrefs(applicationContext).edit();
                        editor.remove("downInfoStr");
                        editor.remove("progress_pid");
                        editor.remove("save_version");
                        editor.remove("first_enter");
                        editor.remove("download_size");
                        editor.remove("dialog_visible");
                        editor.remove("auto_update");
                        editor.apply();
                    } catch (Exception e) {
                        LogUtil.logError("err:", e, "updateSelf");
                    }
                    // The new-info preferences are opened lazily if needed, and the stored update
                    // details are removed.
                    if (UpdateUtil.newInfoPreferences == null) {
                        UpdateUtil.newInfoPreferences = applicationContext.getSharedPreferences("newInfoSp", Context.MODE_PRIVATE);
                    }
                    SharedPreferences.Editor newInfoEditor = UpdateUtil.newInfoPreferences.edit();
                    newInfoEditor.remove("title");
                    newInfoEditor.remove("content");
                    newInfoEditor.remove("versionCode");
                    newInfoEditor.remove("policy");
                    newInfoEditor.remove("url");
                    newInfoEditor.remove("md5");
                    newInfoEditor.remove("totlesize");
                    newInfoEditor.remove("update_frequency");
                    newInfoEditor.apply();
                }
            } else if (UpdateUtil.getDownloadInfo(applicationContext) != null
                    && UpdateUtil.getDownloadInfo(applicationContext).totalSize
                    == UpdateUtil.getDownloadedSize(applicationContext)) {
                // Reached when there is no version-code upgrade but the stored totalSize equals
                // the downloaded size; the service is then started with startFlag 4001.
                UpdateLogger.logWarn("DownManager",
                        "Util.getDownloadInfo(context).totalSize ==" + UpdateUtil.getDownloadedSize(applicationContext));
                Intent intent = new Intent(applicationContext, UpdateSelfService.class);
                intent.putExtra("startFlag", 4001);
                ServiceStarter.startService(applicationContext, intent);
            }

            tryAutoQuery(applicationContext);
        }

        return instance;
    }

    /**
     * Finds this pid among the running app processes and compares that process's name with the
     * package name. No match, or any exception, gives false.
     */
    public static boolean isMainProcess(Context context) {
        boolean isMainProcess = false;

        try {
            Context appContext = context.getApplicationContext();
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            Iterator iterator = am.getRunningAppProcesses().iterator();

            String processName = null;
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) iterator.next();
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }

            String packageName = context.getPackageName();
            isMainProcess = TextUtils.equals(packageName, processName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMainProcess;
    }

    /**
     * A frequency of 0 always allows a query. With no stored last time the gap is 0, so a positive
     * frequency blocks the query. Before the first query there is no update info, which counts as
     * frequency 0.
     */
    public static boolean shouldQueryNow(Context context) {
        DownloadHelper.UpdateInfo updateInfo = UpdateUtil.getUpdateInfo(context);
        long timeGap = getHoursSinceLastQuery(context);
        int updateFrequency = updateInfo == null ? 0 : updateInfo.updateFrequency;
        UpdateLogger.logError("UpdateMonitor",
                "should do Query ? timeGap = " + timeGap + ", updateFrequency = " + updateFrequency);
        // Example: frequency 24 with 23 hours passed gives false; at 24 hours it gives true.
        return timeGap >= updateFrequency;
    }

    /**
     * With no network, one toast is reused through a weak reference and recreated only when it is
     * missing or has been collected. Otherwise, unless the stored state is 2, the dialog-cancel
     * broadcast is sent and isWifi picks the service call: true calls startInstallNow (flag 2004),
     * false calls startDownload (flag 2001).
     */
    public static void startDownloadNow(Context context, boolean isWifi) {
        if (!getInstance(context).getNetworkMonitor().isNetworkAvailable()) {
            UpdateLogger
                    .logInfo("UpdateMonitor",
                            "network error, Audo download disabled.");
            WeakReference<Toast> toastRef = ToastHelper.toastRef;
            if (toastRef == null || toastRef.get() == null) {
                Toast toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
                ToastHelper.toastRef = new WeakReference<>(toast);
            }
            ToastHelper.toastRef.get().setText(R.string.updateself_network_error);
            ToastHelper.toastRef.get().show();
            return;
        } else {
            DownloadInfo downloadInfo = UpdateUtil.getDownloadInfo(context);
            if (isDownloading(downloadInfo)) {
                Intent intent = new Intent("com.tallalix.updateself.action.CANCEL_DIALOG");
                intent.setPackage(context.getPackageName());
                context.getApplicationContext().sendBroadcast(intent);
                UpdateLogger.logInfo("UpdateMonitor",
                        "startDownloadRightnow is ignore mobile" + isWifi);
                if (isWifi) {
                    DownManager.startInstallNow(context);
                } else {
                    DownManager.startDownload(context);
                }
            } else {
                UpdateLogger.logInfo("UpdateMonitor", "Auto(Download), "
                        + "Not allowed by downloading.....");
            }

            return;
        }
    }

    /**
     * Runs updateProgressPid only when an instance exists, which getInstance ensures only in the
     * main process.
     */
    public static void update(Context context) {
        getInstance(context);
        if (instance != null) {
            updateProgressPid(context);
        }

    }

    /**
     * Same as update(Context), and also saves launcherActivity in the update preferences.
     */
    public static void update(Context context, String launcherActivity) {
        getInstance(context);
        if (instance != null) {
            updateProgressPid(context);
            SharedPreferences.Editor editor = UpdateUtil.getPrefs(context).edit();
            editor.putString("launcher_acitivty", launcherActivity);
            editor.apply();
        }

    }

    /**
     * Each getter creates its helper on the first call and returns the same one afterwards.
     */
    public NetworkTypeDetector getNetworkMonitor() {
        if (this.networkMonitor == null) {
            this.networkMonitor = new NetworkTypeDetector(this.context);
        }

        return this.networkMonitor;
    }

    public NotificationHelper getNotifier() {
        if (this.notifier == null) {
            this.notifier = new NotificationHelper(this.context);
        }

        return this.notifier;
    }

    /**
     * Creating a DownManager builds its DownloadHelper and main-looper handler, so this waits
     * until first use.
     */
    public DownManager getDownManager() {
        if (this.downManager == null) {
            this.downManager = new DownManager(this.context);
        }

        return this.downManager;
    }

    /**
     * Alarm times are in hours since the last query. With interval 24 and 10 hours passed,
     * remainTime is 14, so the first alarm fires 50,400,000 ms from now and repeats every 24 h.
     * Math.abs turns an overdue gap into a positive delay.
     */
    public synchronized void setTimerInterval(int interval) {
        // The lock keeps concurrent calls from interleaving the cancel and the new alarm.
        UpdateLogger.logDebug("UpdateMonitor", "set Timer interval = " + interval);
        Intent alarmIntent = new Intent(this.context, UpdateSelfReceiver.class);
        alarmIntent.setAction(timerAction);
        PendingIntent sender = PendingIntent.getBroadcast(this.context, 0, alarmIntent, 335544320);
        long timerInterval = (long) interval;
        long remainTime = Math.abs(timerInterval - getHoursSinceLastQuery(this.context));
        long timeAfterReboot = SystemClock.elapsedRealtime();
        // Cancelling first leaves at most one alarm for this PendingIntent.
        this.alarmManager.cancel(sender);
        UpdateLogger.logDebug("UpdateMonitor", "timer interval = " + interval
                + ",remainTime = " + remainTime + ", " + getHoursSinceLastQuery(this.context));
        // With interval 0, the first alarm waits the hours since the last query and then repeats
        // daily. Example: 5 hours passed gives remainTime 5, so the first alarm fires in
        // 18,000,000 ms.
        if (timerInterval == 0L) {
            this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    timeAfterReboot + 60L * remainTime * 60L * 1000L, AlarmManager.INTERVAL_DAY, sender);
        } else {
            this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    timeAfterReboot + 60L * remainTime * 60L * 1000L, 60L * timerInterval * 60L * 1000L,
                    sender);
        }

    }
}
