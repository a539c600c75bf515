package com.tallalix.updateself.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.updateself.UpdateLogger;
import app.updateself2.UpdateMonitor;
import tools.ServiceStarter;

/**
 * Registered by UpdateMonitor (and in the manifest for the query alarm). "Update now" from a
 * notice starts the download at once; a network change, screen on or the alarm lets the monitor
 * query or download by its own plan; a tap on the download-complete notice hands its startFlag on
 * to UpdateSelfService.
 */
public class UpdateSelfReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UpdateLogger.logDebug("UpdateSelfReceiver", "onReceive action = " + action);
        if ("com.tallalix.updateself.action.INSTALL_RIGHTNOW".equals(action)) {
            // ignore_mobile true lets the download run without Wi-Fi.
            UpdateMonitor.startDownloadNow(context, intent.getBooleanExtra("ignore_mobile", false));
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || "com.tallalix.updateself.action.CONNECTIVITY_CHANGE".equals(action)
                || Intent.ACTION_SCREEN_ON.equals(action)
                || UpdateMonitor.timerAction.equals(action)) {
            UpdateMonitor.dealQueryAndAutoDownload(context, true, true);
        } else if (intent.hasExtra("startFlag")) {
            // The download-complete notice: 4001 installs the downloaded APK.
            ServiceStarter.startService(context, intent);
        }
    }
}
