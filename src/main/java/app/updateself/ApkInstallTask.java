/*
 * Installs a downloaded self-update APK on whatever thread runs this task. run loads the saved
 * DownloadInfo and refuses an APK from this package that is not newer than the installed version.
 * It then checks the file's MD5 against the recorded one and, for one hard-coded package name, may
 * decode the file first. After that it sends a quiet-install broadcast, applies the launcher
 * update policy, and tries a silent install, falling back to ApkInstaller.launchInstallIntent.
 */
package app.updateself;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tallalix.updateself.activity.UpdateCheckDialogActivity;

import messages.ErrorMessages;
import download.DownloadInfo;
import tools.SizeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class ApkInstallTask implements Runnable {
    public ApkInstallTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        UpdateLogger.logDebug("FileManager", "installApkFile Thread:" + Thread.currentThread().getName());
        Context context = this.context;
        DownloadInfo downloadInfo = UpdateUtil.getDownloadInfo(context);
        if (downloadInfo == null) {
            UpdateLogger.logError("FileManager", "installApkFile apk file incorrect, file not found");
        } else {
            File apkFile = UpdateUtil.getApkFile(context, downloadInfo.fileName);
            // The file is used when the download info reports it complete or the APK file already
            // exists; otherwise run ends without logging.
            if (downloadInfo.isComplete(context) || apkFile.exists()) {
                UpdateUtil.saveDownloadInfo(context, downloadInfo);
                String versionName = null;
                // A parse failure is only logged and the MD5 check still runs. An archive from
                // another package skips the version check and leaves versionName null.
                try {
                    PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                    if (packageArchiveInfo != null && context.getPackageName().equals(packageArchiveInfo.packageName)) {
                        versionName = packageArchiveInfo.versionName;
                        // Equal version codes also stop here, so reinstalling the same build is
                        // refused.
                        if (packageArchiveInfo.versionCode <= SizeFormatter.getVersionCode(context)) {
                            UpdateLogger.logDebug("FileManager", "installApkFile install apk version is small, return!!!");
                            return;
                        }
                    }
                } catch (Exception e) {
                    UpdateLogger.logDebug("FileManager", ErrorMessages.format("install err = ", e));
                }
                String fileMd5 = UpdateUtil.getFileMd5(apkFile.getAbsolutePath());
                if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(downloadInfo.md5)) {
                    // Decoding applies only when this app's package name equals the hard-coded
                    // one; for every other package the verified APK is installed as downloaded.
                    if (context.getPackageName().equals("com.zhuoyi.security.service")) {
                        PackageInfo installArchiveInfo = context.getPackageManager().getPackageArchiveInfo(downloadInfo.getInstallPath(context), 1);
                        boolean isPlainApk = true;
                        // An install path the package manager cannot parse is taken to hold the
                        // encoded form.
                        if (installArchiveInfo == null) {
                            isPlainApk = false;
                        }
                        if (!isPlainApk) {
                            File decodedFile = null;
                            String decodedPath = downloadInfo.getInstallPath(context) + ".decode";
                            // The downloaded file is encoded: XOR every byte with 2 to restore the APK
                            try (FileInputStream fileInputStream = new FileInputStream(apkFile);
                                 FileOutputStream fileOutputStream = new FileOutputStream(decodedPath)) {
                                byte[] buffer = new byte[1024];
                                byte[] decodedBuffer = new byte[1024];
                                while (true) {
                                    int read = fileInputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    // Only the bytes actually read are transformed and written; a
                                    // final read of 300 bytes writes 300, not the full 1024.
                                    for (int i = 0; i < read; i++) {
                                        decodedBuffer[i] = (byte) (buffer[i] ^ 2);
                                    }
                                    fileOutputStream.write(decodedBuffer, 0, read);
                                    fileOutputStream.flush();
                                }
                                fileOutputStream.close();
                                fileInputStream.close();
                                decodedFile = new File(decodedPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The downloaded file is deleted whether or not decoding worked. If
                            // decoding failed, decodedFile is still null and the task stops with
                            // nothing to install.
                            UpdateUtil.getApkFile(context, downloadInfo.fileName).delete();
                            if (decodedFile == null) {
                                return;
                            }
                            apkFile = decodedFile;
                        }
                    }
                    Intent intent = new Intent("android.intent.action.ZHUOYOU_INSTALL_APK_QUIETLY");
                    intent.putExtra("package", context.getPackageName());
                    // Only receivers holding the named permission get this broadcast.
                    context.sendBroadcast(intent, "com.zhuoyi.app.permission.INTERNEL_FLAG");
                    boolean isLauncherApp = UpdateUtil.isLauncherApp(context);
                    int policyFlag = UpdateUtil.getPolicySharedPreferences(context).getInt("launcher_policy_flag", 0);
                    boolean isNightTimeOk = UpdateUtil.isNightTimeOk();
                    boolean isPolicyAllowed = UpdateUtil.isPolicyAllowed(context);
                    UpdateLogger.logDebug("FileManager", "allowed >>> " + isPolicyAllowed + " >>>>>>>>intall deleteUnuselessFile tip  isLauncherApp = " + isLauncherApp + ">>> policyFlag = " + policyFlag + ">>> [00:30~05:59] isNightTimeOk =" + isNightTimeOk);
                    // The launcher policy applies only when the policy check fails and this app is
                    // a launcher. Flag 2 outside the window the log labels as night defers the
                    // install, and flag 1 shows the confirmation dialog instead. Other flags fall
                    // through to installing.
                    if (!isPolicyAllowed && isLauncherApp) {
                        if (policyFlag == 2 && !isNightTimeOk) {
                            return;
                        }
                        if (policyFlag == 1) {
                            UpdateCheckDialogActivity.launchCheckDialog(context, versionName);
                            return;
                        }
                    }
                    boolean installSilently = UpdateUtil.installSilently(context, apkFile);
                    // After a successful silent install, the installed file is deleted only for
                    // the hard-coded package; other packages keep it.
                    if (installSilently && context.getPackageName().equals("com.zhuoyi.security.service")) {
                        apkFile.delete();
                    }
                    if (!installSilently) {
                        ApkInstaller.launchInstallIntent(context, apkFile);
                    }
                } else {
                    UpdateLogger.logError("FileManager", "installApkFile apk file incorrect, file md5: " + fileMd5);
                    UpdateLogger.logError("FileManager", "installApkFile apk file incorrect, right md5:" + downloadInfo.md5);
                }
            }
        }
    }

    public final Context context;
}
