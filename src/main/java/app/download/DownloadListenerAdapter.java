package app.download;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.updateself.NotificationHelper;
import app.updateself.TextUtil;
import app.updateself.UpdateLogger;
import app.updateself.UpdateUtil;
import app.updateself2.IProgressObserver;
import download.DownloadHelper;

/**
 * Download listener that forwards task events to a Listener4Assist and its assist, and updates
 * the download notification and observers on progress.
 */
public abstract class DownloadListenerAdapter implements DownloadListener, Listener4Assist.Listener4Callback {

    /**
     * Shared handler; it keeps the per-task model (offsets per block and in total).
     */
    public final Listener4Assist delegate;

    public DownloadListenerAdapter(Listener4Assist manager) {
        delegate = manager;
        // Wire us in as the listener of the manager too.
        manager.setCallback(this);
    }

    @Override
    public final void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
        // The handler drops the task's model and hands the end to its assist, which calls taskEnd
        // with the task speed.
        delegate.taskEnd(task, cause, realCause);
    }

    @Override
    public final void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
        // Same handler call as downloadFromBreakpoint, but with false as the third argument.
        delegate.infoReady(task, info, false);
    }

    @Override
    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long blockCurrentOffset) {
        // A task with no stored model is dropped by the handler; otherwise its assist ends the
        // block's speed and calls blockEnd below.
        delegate.fetchEnd(task, blockIndex);
    }

    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo block, @NonNull SpeedCalculator blockSpeed) {
        UpdateLogger.logInfo("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask blockEnd = ");
    }

    @Override
    public final void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
        // The handler adds the increase to the block offset and to the task total, so the total
        // stays the sum of all block increases. Its speed assist feeds the same byte count to the
        // block and task speeds and then calls progress below with the new total, on every event.
        delegate.fetchProgress(task, blockIndex, increaseBytes);
    }

    public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
        DownloadHelper.ProgressListener listener = (DownloadHelper.ProgressListener) this;
        Objects.requireNonNull(listener);
        UpdateLogger.logDebug("HttpManager",
                ">>>>>>>>>>>>>>>>>>downloadTask progress:" + currentOffset);
        Context context = listener.this$0.context;
        // Narrowed to int, so progress is exact only up to Integer.MAX_VALUE
        // (2,147,483,647 bytes); total is narrowed the same way.
        int progress = (int) currentOffset;
        UpdateUtil.recordProgress(context, progress);
        DownloadHelper helper = listener.this$0;
        int total = (int) helper.totalLength;
        // Clamps the bar to the maximum given to setProgress; recordProgress above
        // already received the unclamped value.
        if (progress > total) {
            progress = total;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (helper.showNotification) {
            // Example: total 10,000,000 gives a step of 50,000; lastProgress 0 skips
            // the step test, so the first update waits only on the time gap.
            int lastProgress = helper.lastProgress;
            // Throttle: at most every 1.5 s and only after a 0.5 % step.
            if ((lastProgress == 0 || progress - lastProgress > total / 200)
                    && currentTimeMillis - helper.lastNotifyTime > 1500L) {
                // Stored before the notification-service check, so throttling holds
                // even when no service is returned.
                helper.lastNotifyTime = currentTimeMillis;
                helper.lastProgress = progress;
                NotificationHelper notificationHelper = helper.notificationHelper;
                if (UpdateUtil.getNotificationService(notificationHelper.context) != null) {
                    String title = notificationHelper.getAppName();
                    Notification.Builder builder;
                    // From API 26 the builder gets the channel id update_id; older
                    // releases use the channel-less constructor with the application
                    // context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new Notification.Builder(notificationHelper.context, "update_id");
                        builder.setOngoing(true).setSmallIcon(NotificationHelper.smallIconId)
                                .setProgress(total, progress, false).setContentTitle(title)
                                .setContentText(TextUtil.formatPercent((float) progress / total));
                    } else {
                        builder = new Notification.Builder(notificationHelper.context.getApplicationContext())
                                .setOngoing(true).setSmallIcon(NotificationHelper.smallIconId)
                                .setProgress(total, progress, false).setContentTitle(title)
                                .setContentText(TextUtil.formatPercent((float) progress / total));
                    }
                    // The fixed id 88766 makes every update replace the same notification.
                    notificationHelper.notificationManager.notify(88766, builder.setPriority(Notification.PRIORITY_MIN).build());
                }
            }
        }
        // Observers get every progress event, unthrottled and with the clamped value;
        // a RemoteException from one is logged and the loop goes on to the next.
        for (IProgressObserver observer : helper.observers.values()) {
            try {
                observer.update(progress, total);
            } catch (RemoteException e) {
                UpdateLogger.log(Log.WARN, "HttpManager", "Notify target:" + observer, e);
            }
        }
    }

    @Override
    public final void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
        // Same handler call as downloadFromBeginning, but with true as the third argument.
        delegate.infoReady(task, info, true);
    }

    @Override
    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long currentOffset) {
        // No-op by default.
    }

    @Override
    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> headers) {
        // No-op by default.
    }

    @Override
    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> headers) {
        // No-op by default.
    }
}
