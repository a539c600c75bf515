package app.download;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c2.c_2;
import c2.g_2;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.updateself.NotificationHelper;
import app.updateself.TextUtil;
import app.updateself.UpdateLogger;
import app.updateself.UpdateUtil;
import app.updateself2.IProgressObserver;
import update.DownloadHelper;

/**
 * Download listener that forwards task events to an o2.a_2 model handler
 * and its assist, and updates the download notification and observers
 * on progress.
 */
public abstract class DownloadListenerAdapter implements c2.a_2, o2.a_2.b_2 {

    /**
     * Shared handler; its c store yields the per-task model keyed by task and task.p().
     */
    public final o2.a_2 delegate;

    public DownloadListenerAdapter(o2.a_2 manager) {
        delegate = manager;
        // Wire us in as the listener of the manager too.
        manager.a = this;
    }

    @Override
    public final void a(@NonNull c_2 task, @NonNull f2.a_2 cause, @Nullable Exception realCause) {
        o2.a_2 handler = delegate;
        synchronized (handler) {
            o2.a_2.c_2 model = (o2.a_2.c_2) handler.c.c(task, task.p());
            o2.a_2.a_3 assist = handler.b;
            if (assist != null) {
                ((o2.b_2) assist).b(task, cause, realCause, model);
            } else {
                o2.a_2.b_2 callback = handler.a;
            }
        }
    }

    @Override
    public final void d(@NonNull c_2 task, @NonNull e2.c_2 info, @NonNull f2.b_2 cause) {
        // Same handler call as k, but with false as the third argument.
        delegate.a(task, info, false);
    }

    @Override
    public void e(@NonNull c_2 task, int blockIndex, long blockCurrentOffset) {
        o2.a_2 handler = delegate;
        // A null model means no model is stored for this task, and the event is dropped.
        o2.a_2.c_2 model = (o2.a_2.c_2) handler.c.b(task, task.p());
        if (model != null) {
            o2.a_2.a_3 assist = handler.b;
            if (assist != null) {
                o2.b_2 speedAssist = (o2.b_2) assist;
                o2.b_2.b_3 speedModel = (o2.b_2.b_3) model;
                // Locks the per-block g_2 entry chosen by blockIndex.
                synchronized (speedModel.f.get(blockIndex)) {
                    SystemClock.uptimeMillis();
                }
                o2.b_2.a_2 speedCallback = speedAssist.a;
                if (speedCallback != null) {
                    e2.a_2 block = model.b.g.get(blockIndex);
                    g_2 blockSpeed = speedModel.f.get(blockIndex);
                    DownloadHelper.ProgressListener listener = (DownloadHelper.ProgressListener) speedCallback;
                    UpdateLogger.logInfo("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask blockEnd = ");
                }
            } else if (handler.a != null) {
                e2.a_2 block = model.b.g.get(blockIndex);
            }
        }
    }

    @Override
    public final void j(@NonNull c_2 task, int blockIndex, long increaseBytes) {
        o2.a_2 handler = delegate;
        o2.a_2.c_2 model = (o2.a_2.c_2) handler.c.b(task, task.p());
        if (model != null) {
            // The block offset and the total c grow by the same increase, so c stays the sum of
            // all block increases.
            long blockOffset = model.d.get(blockIndex).longValue() + increaseBytes;
            model.d.put(blockIndex, blockOffset);
            model.c += increaseBytes;
            o2.a_2.a_3 assist = handler.b;
            if (assist != null) {
                o2.b_2 speedAssist = (o2.b_2) assist;
                o2.b_2.b_3 speedModel = (o2.b_2.b_3) model;
                // The same byte count feeds the block's speed entry and the overall e.
                speedModel.f.get(blockIndex).a(increaseBytes);
                speedModel.e.a(increaseBytes);
                if (speedAssist.a != null) {
                    model.d.get(blockIndex).longValue();
                    g_2 blockSpeed = speedModel.f.get(blockIndex);
                    o2.b_2.a_2 speedCallback = speedAssist.a;
                    long currentOffset = model.c;
                    DownloadHelper.ProgressListener listener = (DownloadHelper.ProgressListener) speedCallback;
                    Objects.requireNonNull(listener);
                    UpdateLogger.logDebug("HttpManager",
                            androidx.viewpager2.adapter.a_2.a(">>>>>>>>>>>>>>>>>>downloadTask progress:", currentOffset));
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
                                String title = notificationHelper.getTitle();
                                Notification.Builder builder;
                                // From API 26 the builder gets the channel id update_id; older
                                // releases use the channel-less constructor with the application
                                // context.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    builder = new Notification.Builder(notificationHelper.context, "update_id");
                                    builder.setOngoing(true).setSmallIcon(NotificationHelper.smallIcon)
                                            .setProgress(total, progress, false).setContentTitle(title)
                                            .setContentText(TextUtil.formatPercent((float) progress / total));
                                } else {
                                    builder = new Notification.Builder(notificationHelper.context.getApplicationContext())
                                            .setOngoing(true).setSmallIcon(NotificationHelper.smallIcon)
                                            .setProgress(total, progress, false).setContentTitle(title)
                                            .setContentText(TextUtil.formatPercent((float) progress / total));
                                }
                                // The fixed id 88766 makes every update replace the same
                                // notification; priority -2 is Notification.PRIORITY_MIN.
                                notificationHelper.notificationManager.notify(88766, builder.setPriority(-2).build());
                            }
                        }
                    }
                    // Observers get every progress event, unthrottled and with the clamped value;
                    // a RemoteException from one is logged and the loop goes on to the next.
                    for (IProgressObserver observer : helper.observers.values()) {
                        try {
                            observer.update(progress, total);
                        } catch (RemoteException e) {
                            UpdateLogger.log(5, "HttpManager", "Notify target:" + observer, e);
                        }
                    }
                }
            } else {
                o2.a_2.b_2 callback = handler.a;
                if (callback != null) {
                    Objects.requireNonNull(callback);
                }
            }
        }
    }

    @Override
    public final void k(@NonNull c_2 task, @NonNull e2.c_2 info) {
        // Same handler call as d, but with true as the third argument.
        delegate.a(task, info, true);
    }

    @Override
    public void f(@NonNull c_2 task, int blockIndex, long currentOffset) {
        // No-op by default.
    }

    @Override
    public void g(@NonNull c_2 task, int blockIndex, @NonNull Map<String, List<String>> headers) {
        // No-op by default.
    }

    @Override
    public void i(@NonNull c_2 task, @NonNull Map<String, List<String>> headers) {
        // No-op by default.
    }
}
