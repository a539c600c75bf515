/*
 * Posts the self-update notifications: an install prompt, a paused-download prompt and two error
 * notices, all under one fixed id so each replaces the last. The constructor resolves a small icon
 * into the shared static smallIconId and creates the "update_id" channel, which the builders on
 * Android O and later rely on. Each show method builds for the running API level, cancels the
 * current notification through cancelNotification, then posts. The paused flag records whether the
 * last posted notice was a paused download on a mobile network, and cancelling resets it.
 */
package app.updateself;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import messages.ErrorMessages;
import download.DownloadHelper.UpdateInfo;
import tools.SizeFormatter;

import com.qujie.video.R;

public class NotificationHelper {
    /**
     * Static, so every instance shares it and each new constructor call overwrites it.
     */
    public static int smallIconId;
    public NotificationManager notificationManager;
    /**
     * True only after showPausedNotification(true); cancelNotification, which every show method
     * calls, sets it back to false.
     */
    public boolean paused = false;

    public Context context;

    public NotificationHelper(Context callerContext) {
        // Keeps the application context, so holding it here does not pin an activity.
        this.context = callerContext.getApplicationContext();
        // "notification" is the notification service name; createChannel on the next line needs
        // this manager already set.
        this.notificationManager = (NotificationManager) callerContext.getSystemService("notification");
        createChannel();
        // A result of -1 from UpdateUtil.getNotifySmallIcon selects the bundled icon; any other
        // value is used as given and checked below.
        smallIconId = UpdateUtil.getNotifySmallIcon(context) == -1 ? R.drawable.updateself_ic_notify_small : UpdateUtil.getNotifySmallIcon(context);
        UpdateLogger.logDebug("NotifyHelper", "NotificationHelper NOTIFY_SMALL_ICON:" + smallIconId + ",[" + UpdateUtil.getNotifySmallIcon(context) + "," + R.drawable.updateself_ic_notify_small + "]");
        try {
            // Loads the drawable only to prove the id resolves; if it throws, the bundled icon
            // replaces it so later builds get a valid small icon.
            context.getResources().getDrawable(smallIconId);
        } catch (Exception e) {
            e.printStackTrace();
            smallIconId = R.drawable.updateself_ic_notify_small;
            UpdateLogger.logDebug("NotifyHelper", ErrorMessages.format("NotificationHelper err ", e));
        }
    }

    /**
     * Channels exist only from Android O. The builders post to "update_id" on those versions, so
     * the channel must exist before any notify call; creating it again is harmless.
     */
    public void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("update_id", "更新提醒", NotificationManager.IMPORTANCE_LOW);
            if (this.notificationManager != null)
                this.notificationManager.createNotificationChannel(channel);
        }
    }

    public  void cancelNotification() {
        paused = false;
        // All notices share id 88766, so this clears whichever one is showing.
        this.notificationManager.cancel(88766);
    }
    public String getAppName() {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            // Reads this app's own label, used as every notification title.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    public void showErrorNotification(int flag) {
        Notification notification;
        Notification.Builder builder;
        String appName = this.getAppName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "update_id")
                    .setSmallIcon(smallIconId)
                    .setContentTitle(appName);
        } else {
            builder = new Notification.Builder(context)
                    .setSmallIcon(smallIconId)
                    .setContentTitle(appName);
        }
        // 11 gives the not-enough-space text and 12 the downloaded-file-error text; any other flag
        // throws before the current notification is touched.
        switch (flag) {
            case 11:
                builder.setContentText(context.getString(R.string.updateself_no_enough_space_notice));
                notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                break;
            case 12:
                builder.setContentText(context.getString(R.string.updateself_downloaded_file_error));
                notification = builder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                break;
            default:
                throw new IllegalArgumentException("Unknown flag " + flag);
        }
        this.cancelNotification();
        this.notificationManager.notify(88766, notification);
    }

    public void showUpdateNotification() {
        // Without stored update info there is nothing to describe, so no notification is posted.
        UpdateInfo updateInfo = UpdateUtil.getUpdateInfo(context);
        if (updateInfo == null) {
            return;
        }
        UpdateNotificationBuilder channelBuilder = null, legacyBuilder = null;
        String appName = this.getAppName();
        // Body joins the version code line and the size line, the byte count passed through
        // SizeFormatter.formatSize.
        String body = this.context.getString(R.string.updateself_version_code, updateInfo.versionCode + "") + " " + this.context.getString(R.string.updateself_version_size, SizeFormatter.formatSize(updateInfo.fileSize));
        PendingIntent pendingIntent;
        Intent intent = new Intent("com.tallalix.updateself.action.INSTALL_RIGHTNOW");
        // Restricting the broadcast to this package keeps the install action inside the app.
        intent.setPackage(this.context.getApplicationContext().getPackageName());
        // Same action, package and request code 0 as in showPausedNotification, so both resolve to
        // one PendingIntent and FLAG_UPDATE_CURRENT lets whichever posts last set its extras.
        pendingIntent = PendingIntent.getBroadcast(this.context,
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelBuilder = new UpdateNotificationBuilder(this.context, "update_id");
            channelBuilder.withSmallIcon(this.smallIconId);
            channelBuilder.withTitle(appName);
            channelBuilder.withText(body);
            channelBuilder.withActionText(this.context.getText(R.string.updateself_update_right_now));
            channelBuilder.withActionIntent(pendingIntent);
        } else {
            legacyBuilder = new UpdateNotificationBuilder(this.context);
            legacyBuilder.withSmallIcon(this.smallIconId);
            legacyBuilder.withTitle(appName);
            legacyBuilder.withText(body);
            legacyBuilder.withActionText(this.context.getText(R.string.updateself_update_right_now));
            legacyBuilder.withActionIntent(pendingIntent);
        }
        // Only the builder for the running API level was created, so the same check picks the
        // non-null one.
        Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? channelBuilder : legacyBuilder).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        this.cancelNotification();
        this.notificationManager.notify(88766, notification);
    }

    public void showPausedNotification(boolean isMobile) {
        if (UpdateUtil.getUpdateInfo(this.context) == null) {
            return;
        }
        String appName = this.getAppName();
        // On a mobile network the text asks to continue on mobile data; otherwise it reports a
        // network error.
        CharSequence text = isMobile ? this.context.getText(R.string.updateself_download_continue_mobile) : this.context.getText(R.string.updateself_network_error);
        UpdateLogger.logDebug("NotifyHelper", "notifyUpdatePaused isMobile " + isMobile);
        UpdateNotificationBuilder channelBuilder = null, legacyBuilder = null;
        PendingIntent pendingIntent;
        Intent intent = new Intent("com.tallalix.updateself.action.INSTALL_RIGHTNOW");
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("ignore_mobile", isMobile);
        // FLAG_UPDATE_CURRENT writes this ignore_mobile extra into the PendingIntent shared with
        // the update notification.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelBuilder = new UpdateNotificationBuilder(context, "update_id");
            channelBuilder.withSmallIcon(smallIconId);
            channelBuilder.withTitle(appName);
            channelBuilder.withText(text);
            channelBuilder.withActionText(context.getText(R.string.updateself_download_continue));
            channelBuilder.withActionIntent(pendingIntent);
        } else {
            legacyBuilder = new UpdateNotificationBuilder(context);
            legacyBuilder.withSmallIcon(smallIconId);
            legacyBuilder.withTitle(appName);
            legacyBuilder.withText(text);
            legacyBuilder.withActionText(context.getText(R.string.updateself_download_continue));
            legacyBuilder.withActionIntent(pendingIntent);
        }
        Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? channelBuilder : legacyBuilder).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        this.cancelNotification();
        this.notificationManager.notify(88766, notification);
        // Set after cancelNotification, which clears paused; reversing the order would always
        // leave it false.
        this.paused = isMobile;
    }
}
