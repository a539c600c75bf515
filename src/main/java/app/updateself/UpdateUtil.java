package app.updateself;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tallalix.updateself.InstallResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Calendar;

import download.DownloadHelper;
import download.DownloadInfo;

/**
 * Stored self-update state. The main preferences ("updateself") hold the download record
 * "downInfoStr" and the flags the service keeps; the update info from the last query lives in
 * "newInfoSp"; "launcher_policy_flag" lives in the policy preferences ("updateself_policy").
 * Downloads go to filesDir/update.
 */
public final class UpdateUtil {
    private UpdateUtil() {}

    /** The "newInfoSp" preferences, opened on first use. */
    public static SharedPreferences newInfoPreferences;

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("updateself", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPolicySharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("updateself_policy", Context.MODE_PRIVATE);
    }

    /** A file of that name in the download folder, filesDir/update (made on demand). */
    public static File getApkFile(Context context, String name) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "update");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /** The "downInfoStr" record last parsed and what it parsed to: callers share that one object. */
    public static String downloadRecord;
    public static DownloadInfo downloadInfo;

    /**
     * The record "state,md5,url,downloadMode,versionCode,totalSize" from "downInfoStr", or null
     * when none is stored. It is parsed again only when the stored record changes, so what a
     * caller sets on the returned object reads back until the record is written again.
     */
    public static DownloadInfo getDownloadInfo(Context context) {
        String record = getPrefs(context).getString("downInfoStr", null);
        if (TextUtils.isEmpty(record)) {
            downloadRecord = null;
            return null;
        }
        if (!record.equals(downloadRecord)) {
            String[] parts = record.split(",");
            downloadInfo = new DownloadInfo(Integer.parseInt(parts[0]), parts[1], parts[2],
                    Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Long.parseLong(parts[5]));
            downloadRecord = record;
        }
        return downloadInfo;
    }

    /** Writes info back in the same record form, with its current state; null writes nothing. */
    public static void saveDownloadInfo(Context context, DownloadInfo info) {
        if (info == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("downInfoStr", info.toString());
        editor.apply();
    }

    /** The update info stored by the last query that found one, or null before any. */
    public static DownloadHelper.UpdateInfo getUpdateInfo(Context context) {
        if (newInfoPreferences == null) {
            newInfoPreferences = context.getApplicationContext().getSharedPreferences("newInfoSp", Context.MODE_PRIVATE);
        }
        SharedPreferences sp = newInfoPreferences;
        if (TextUtils.isEmpty(sp.getString("url", null))) {
            return null;
        }
        DownloadHelper.UpdateInfo info = new DownloadHelper.UpdateInfo();
        info.versionName = sp.getString("title", "");
        info.content = sp.getString("content", "");
        info.versionCode = sp.getInt("versionCode", 0);
        info.versionSuffix = String.valueOf(info.versionCode);
        info.state = sp.getInt("policy", 0);
        info.updateType = sp.getInt("type", 0);
        info.url = sp.getString("url", "");
        info.md5 = sp.getString("md5", "");
        info.fileSize = sp.getLong("totlesize", 0L);
        info.updateFrequency = sp.getInt("update_frequency", 0);
        return info;
    }

    public static boolean getDialogVisible(Context context) {
        return getPrefs(context).getBoolean("dialog_visible", false);
    }

    /** True once a query has finished ("first_enter"). */
    public static boolean hasEntered(Context context) {
        return getPrefs(context).getBoolean("first_enter", false);
    }

    /** The installed versionCode saved after the last successful query, -1 when none. */
    public static int getSavedVersion(Context context) {
        return getPrefs(context).getInt("save_version", -1);
    }

    /** The bytes downloaded so far ("download_size"). */
    public static int getDownloadedSize(Context context) {
        return getPrefs(context).getInt("download_size", 0);
    }

    /** Stores the transfer's progress in bytes ("download_size"). */
    public static void recordProgress(Context context, int progress) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("download_size", progress);
        editor.apply();
    }

    /** Lower-case hex MD5 of the file, or "" when it cannot be read. */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            UpdateLogger.logError("UpdateUtil", "getFileMd5 err = " + e);
            return "";
        }
    }

    public static NotificationManager getNotificationService(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The icon named by manifest meta-data UPDATESELF_NOTIFY_SMALL_ICON, -1 when none is set. */
    public static int getNotifySmallIcon(Context context) {
        try {
            android.os.Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? -1 : metaData.getInt("UPDATESELF_NOTIFY_SMALL_ICON", -1);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static int getAppIconRes(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** True when this app is a home screen (it answers MAIN + HOME). */
    public static boolean isLauncherApp(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setPackage(context.getPackageName());
        return !context.getPackageManager().queryIntentActivities(home, 0).isEmpty();
    }

    /** True when the app named its launcher activity (UpdateMonitor.update(context, activity)). */
    public static boolean isLauncherType(Context context) {
        return !TextUtils.isEmpty(getPrefs(context).getString("launcher_acitivty", null));
    }

    /** True when no launcher policy is set (launcher_policy_flag 0). */
    public static boolean isPolicyAllowed(Context context) {
        return getPolicySharedPreferences(context).getInt("launcher_policy_flag", 0) == 0;
    }

    /** True from 00:30 to 05:59 local time. */
    public static boolean isNightTimeOk() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes >= 30 && minutes < 6 * 60;
    }

    /**
     * Writes the APK into a PackageInstaller session and commits it; the result goes to
     * InstallResultReceiver with extra "apkPath". False when the session could not be committed.
     */
    public static boolean installSilently(Context context, File apkFile) {
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(context.getPackageName());
            int sessionId = installer.createSession(params);
            PackageInstaller.Session session = installer.openSession(sessionId);
            try {
                try (InputStream in = new FileInputStream(apkFile);
                     OutputStream out = session.openWrite("update.apk", 0, apkFile.length())) {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    session.fsync(out);
                }
                Intent intent = new Intent(context, InstallResultReceiver.class);
                intent.putExtra("apkPath", apkFile.getAbsolutePath());
                // The installer fills in the status extras, so the intent must stay mutable.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, flags);
                session.commit(pendingIntent.getIntentSender());
            } finally {
                session.close();
            }
            UpdateLogger.logDebug("FileManager", "installSilently commit session " + sessionId);
            return true;
        } catch (Exception e) {
            UpdateLogger.logError("FileManager", "installSilently err = " + e);
            return false;
        }
    }
}
