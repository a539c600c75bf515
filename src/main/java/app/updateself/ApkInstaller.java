/*
 * Decides what to do with a previously downloaded self-update, and starts the system installer for
 * an APK file. handleDownloadedApk compares the saved DownloadInfo with the latest UpdateInfo. It
 * either installs a verified newer APK through the same policy steps as ApkInstallTask or reports
 * that a recent partial download can be resumed. launchInstallIntent is the fallback when a silent
 * install fails, and ApkInstallTask uses it too.
 */
package app.updateself;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tallalix.updateself.activity.UpdateCheckDialogActivity;

import messages.ErrorMessages;
import download.DownloadHelper;
import download.DownloadInfo;
import tools.SizeFormatter;

import java.io.File;

public class ApkInstaller {
    // Returns 0 when nothing is installed, 1 when the downloaded APK was handed to install,
    // 2 when a recent partial download can be resumed
    public static int handleDownloadedApk(Context context, DownloadHelper.UpdateInfo updateInfo) {
        DownloadInfo downloadInfo = UpdateUtil.getDownloadInfo(context);
        if (downloadInfo == null) {
            UpdateLogger.logError("FileManager", "deleteUnuselessFile no history download info exist, do nothing");
            return 0;
        }
        if (updateInfo == null) {
            UpdateLogger.logError("FileManager", "deleteUnuselessFile no new download info exist, do nothing");
            return 0;
        } else if (!downloadInfo.md5.equals(updateInfo.md5)) {
            // A different MD5 means the saved download belongs to another build, so its APK and
            // temp files are deleted. The checks below then use the same file names and normally
            // find neither file, so the method returns 0.
            UpdateLogger.logError("FileManager", "deleteUnuselessFile delete history download info exist, do nothing");
            File oldApkFile = UpdateUtil.getApkFile(context, downloadInfo.fileName);
            if (oldApkFile.exists()) {
                oldApkFile.delete();
            }
            File oldTempFile = UpdateUtil.getApkFile(context, downloadInfo.tempFileName);
            if (oldTempFile.exists()) {
                oldTempFile.delete();
            }
        }
        File apkFile = UpdateUtil.getApkFile(context, downloadInfo.fileName);
        String versionName = null;
        // The version rule matches ApkInstallTask: an APK from this package whose version code is
        // not above the installed one returns 0.
        if (apkFile.exists()) {
            try {
                PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                if (packageArchiveInfo != null && context.getPackageName().equals(packageArchiveInfo.packageName)) {
                    versionName = packageArchiveInfo.versionName;
                    if (packageArchiveInfo.versionCode <= SizeFormatter.getVersionCode(context)) {
                        UpdateLogger.logDebug("FileManager", "deleteUnuselessFile install apk version is small, return!!!");
                        return 0;
                    }
                }
            } catch (Exception e) {
                UpdateLogger.logDebug("FileManager", ErrorMessages.format("install err = ", e));
            }
            String fileMd5 = UpdateUtil.getFileMd5(apkFile.getAbsolutePath());
            if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(downloadInfo.md5)) {
                UpdateLogger.logError("FileManager", "deleteUnuselessFile INSTALL_APK_QUIETLY, do nothing");
                // Unlike ApkInstallTask, this broadcast names no receiver permission, and no
                // decoding step runs before install.
                Intent intent = new Intent("android.intent.action.INSTALL_APK_QUIETLY");
                intent.putExtra("package", context.getPackageName());
                context.sendBroadcast(intent);
                boolean isLauncherApp = UpdateUtil.isLauncherApp(context);
                int policyFlag = UpdateUtil.getPolicySharedPreferences(context).getInt("launcher_policy_flag", 0);
                boolean isNightTimeOk = UpdateUtil.isNightTimeOk();
                boolean isPolicyAllowed = UpdateUtil.isPolicyAllowed(context);
                UpdateLogger.logDebug("FileManager", "allowed >>> " + isPolicyAllowed + " >>>>>>>>intall deleteUnuselessFile tip  isLauncherApp = " + isLauncherApp + ">>> policyFlag = " + policyFlag + ">>> [00:30~05:59] isNightTimeOk =" + isNightTimeOk);
                // Deferring for the time window or showing the dialog still returns 1, so callers
                // see the APK as handled even though no install started.
                if (!isPolicyAllowed && isLauncherApp) {
                    if (policyFlag == 2 && !isNightTimeOk) {
                        return 1;
                    }
                    if (policyFlag == 1) {
                        UpdateCheckDialogActivity.launchCheckDialog(context, versionName);
                        return 1;
                    }
                }
                if (!UpdateUtil.installSilently(context, apkFile)) {
                    launchInstallIntent(context, apkFile);
                }
                return 1;
            }
            // An APK whose MD5 does not match is deleted, and the method falls through to the
            // temp-file check.
            UpdateLogger.logError("FileManager", "deleteUnuselessFile INSTALL_APK_QUIETLY, do nothing");
            apkFile.delete();
        }
        File tempFile = UpdateUtil.getApkFile(context, downloadInfo.tempFileName);
        if (tempFile.exists()) {
            // Resume (2) needs a temp file larger than 1024 bytes, state 3, and a last change
            // under 604800000 ms (seven days) ago. For example, a 500-byte file or one modified
            // eight days ago only logs and returns 0.
            if (tempFile.length() <= 1024 || downloadInfo.state != 3 || (System.currentTimeMillis() - tempFile.lastModified() >= 604800000 ? 0 : 1) == 0) {
                UpdateLogger.logDebug("FileManager", "delete old download file");
            } else {
                return 2;
            }
        }
        return 0;
    }

    public static void launchInstallIntent(Context context, File file) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N, passing a file URI to another app throws FileUriExposedException, so
            // a FileProvider URI with the package name plus .update as authority is used instead.
            Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, context.getPackageName() + ".update", file) : Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(268435459);
                try {
                    // The grant lets the hard-coded package open the content URI; a failed grant
                    // is only logged and the intent is still started.
                    context.grantUriPermission("com.zhuoyi.security.service", apkUri, 3);
                } catch (Exception e) {
                    UpdateLogger.logError("FileManager", "installApkFile grantUriPermission : " + e);
                }
            }
            intent.putExtra("installType", "silent");
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            UpdateLogger.logDebug("FileManager", "[uri no grant]:" + apkUri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no activity able to handle the intent, is logged rather than
            // thrown.
            UpdateLogger.logError("FileManager", "installApkFile apk file Exception: " + e);
        }
    }
}
