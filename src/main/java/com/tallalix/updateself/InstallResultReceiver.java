/*
 * Handles the result broadcast of a package install session. A success status is only logged. Any
 * other status is treated as a failure, including a missing status, which defaults to
 * STATUS_FAILURE. On failure, ApkInstaller.launchInstallIntent is called with the file named by
 * the "apkPath" extra, provided that path is non-empty and the file still exists.
 */
package com.tallalix.updateself;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.text.TextUtils;

import java.io.File;

import app.updateself.ApkInstaller;
import app.updateself.UpdateLogger;

/**
 * Custom broadcast的接收器
 */
public class InstallResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateLogger.logDebug("updateSelf", ">>>>>>>>>>>onReceive!");
        if (intent != null) {
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                    PackageInstaller.STATUS_FAILURE);
            if (status == PackageInstaller.STATUS_SUCCESS) {
                UpdateLogger.logDebug("updateSelf", "APP Install Success!");
            } else {
                String statusMessage = intent
                        .getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                // Errors from the fallback install are caught and logged, so this receiver never
                // throws.
                try {
                    String apkPath = intent.getStringExtra("apkPath");
                    UpdateLogger.logError("updateSelf", "Install FAILURE status_massage" + statusMessage + ",apkPath:" + apkPath);
                    if (!TextUtils.isEmpty(apkPath)) {
                        File file = new File(apkPath);
                        // If the file was removed, handling stops here and no install is
                        // attempted.
                        if (!file.exists()) {
                            UpdateLogger.logError("updateSelf", "apkPath not exist will return:" + apkPath);
                            return;
                        }
                        ApkInstaller.launchInstallIntent(context, file);
                    }
                } catch (Exception e) {
                    UpdateLogger.logError("updateSelf", "installApkFile apk file Exception: " + e.toString());
                }
            }
        }
    }
}
