package download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener4Assist;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.DefaultDownloadListener;
import app.updateself.NetworkTypeDetector;
import app.updateself.NotificationHelper;
import app.updateself.UpdateLogger;
import app.updateself.UpdateUtil;
import app.updateself2.IProgressObserver;

/**
 * Talks to the update server (query) and runs the APK transfer through okdownload. Every result
 * and progress step goes to the registered IProgressObserver instances.
 *
 * Result codes given to notifyResult (UpdateSelfService.onDownloadStatus): 0 no network,
 * 1 complete, 2 no storage space, 3 storage missing, 4 connection timed out, 5 the downloaded file
 * does not match its md5, 6 any other transfer failure.
 */
public class DownloadHelper {
    public final Context context;
    public final Map<String, IProgressObserver> observers = new HashMap<>();
    public final NotificationHelper notificationHelper;
    /** The listener every transfer reports to; reset() clears the progress state for a new attempt. */
    public final ProgressListener progress = new ProgressListener(this);
    /** True when a user asked for the current transfer: it then shows the progress notification. */
    public boolean userDownload;
    public boolean showNotification;
    /** The last result code. */
    public int downloadResult = -1;
    public DownloadTask downloadTask;
    /** Length of the current transfer in bytes, known once okdownload has the file info. */
    public long totalLength;
    public int lastProgress;
    public long lastNotifyTime;

    public DownloadHelper(Context context, String name, IProgressObserver observer) {
        this.context = context.getApplicationContext();
        this.observers.put(name, observer);
        this.notificationHelper = new NotificationHelper(this.context);
    }

    /** The query body: this app's package name, versionCode and versionName as JSON. */
    public String buildRequestContent() {
        JSONObject request = new JSONObject();
        try {
            PackageInfo packageInfo = UpdateUtil.getPackageInfo(context, context.getPackageName());
            request.put("packageName", context.getPackageName());
            request.put("versionCode", packageInfo.versionCode);
            request.put("versionName", packageInfo.versionName);
        } catch (JSONException e) {
            UpdateLogger.logError("HttpManager", "buildRequestContent err = " + e);
        }
        return request.toString();
    }

    /** POSTs content as JSON to url and returns the answer body; a non-200 answer throws. */
    public static String post(String url, String content) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = content.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("update query answered HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, read);
                }
                return answer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the server answer. {"hasNew":false} (or anything unreadable) gives null; an answer
     * with "hasNew":true is stored in "newInfoSp" and returned as UpdateInfo.
     */
    public UpdateInfo parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!json.optBoolean("hasNew", false)) {
                return null;
            }
            if (UpdateUtil.newInfoPreferences == null) {
                UpdateUtil.newInfoPreferences = context.getSharedPreferences("newInfoSp", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = UpdateUtil.newInfoPreferences.edit();
            editor.putString("title", json.optString("title"));
            editor.putString("content", json.optString("content"));
            editor.putInt("versionCode", json.getInt("versionCode"));
            editor.putInt("policy", json.getInt("policy"));
            editor.putInt("type", json.optInt("type"));
            editor.putString("url", json.getString("url"));
            editor.putString("md5", json.getString("md5"));
            editor.putLong("totlesize", json.getLong("totlesize"));
            editor.putInt("update_frequency", json.optInt("update_frequency"));
            editor.commit();
        } catch (JSONException e) {
            UpdateLogger.logError("HttpManager", "parseResponse err = " + e);
            return null;
        }
        return UpdateUtil.getUpdateInfo(context);
    }

    /** A new okdownload transfer of info.url into the download folder under info.tempFileName. */
    public void startTask(DownloadInfo info) {
        File target = UpdateUtil.getApkFile(context, info.tempFileName);
        downloadTask = new DownloadTask.Builder(info.url, target.getParentFile())
                .setFilename(info.tempFileName)
                .build();
        resumeTask(downloadTask, info);
    }

    /** (Re)enqueues task; okdownload continues from its breakpoint when it has one. */
    public void resumeTask(DownloadTask task, DownloadInfo info) {
        downloadTask = task;
        showNotification = userDownload;
        UpdateLogger.logDebug("HttpManager", "enqueue " + info + ", showNotification = " + showNotification);
        task.enqueue(progress);
    }

    /** Hands the result code to every observer; the transfer is over, so userDownload ends. */
    public void notifyResult(int code) {
        downloadResult = code;
        userDownload = false;
        for (IProgressObserver observer : observers.values()) {
            try {
                observer.onStatus(code);
            } catch (RemoteException e) {
                UpdateLogger.log(Log.WARN, "HttpManager", "Notify target:" + observer, e);
            }
        }
    }

    /** The update info the server last offered, as stored in "newInfoSp". */
    public static class UpdateInfo {
        /** "title": the version name shown in the dialogs. */
        public String versionName;
        public String content;
        public int versionCode;
        /** Shown after the version name in the install check dialog: the versionCode. */
        public String versionSuffix;
        /** "policy": 1 prompt, 2 notify only, 4 background on Wi-Fi, 5 background on any network. */
        public int state;
        /** "type": 1 is a forced update. */
        public int updateType;
        public String url;
        public String md5;
        /** "totlesize": the APK length in bytes. */
        public long fileSize;
        /** "update_frequency": hours between queries, 0 means always. */
        public int updateFrequency;
    }

    /**
     * The okdownload listener of every transfer. The progress steps are handled in
     * DownloadListenerAdapter.progress; this class keeps the length and reports the end.
     */
    public static class ProgressListener extends DefaultDownloadListener {
        public final DownloadHelper this$0;

        public ProgressListener(DownloadHelper helper) {
            this.this$0 = helper;
        }

        /** Clears the progress state of the last attempt. */
        public void reset() {
            this$0.totalLength = 0L;
            this$0.lastProgress = 0;
            this$0.lastNotifyTime = 0L;
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            UpdateLogger.logDebug("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask taskStart");
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaders) {
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaders) {
            UpdateLogger.logDebug("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask connectEnd code = " + responseCode);
        }

        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint,
                              @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            this$0.totalLength = info.getTotalLength();
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset,
                                  @NonNull SpeedCalculator blockSpeed) {
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                            @NonNull SpeedCalculator taskSpeed) {
            UpdateLogger.logDebug("HttpManager", ">>>>>>>>>>>>>>>>>>downloadTask taskEnd cause = " + cause + ", " + realCause);
            Integer code = resultCode(task, cause, realCause);
            if (code != null) {
                this$0.notifyResult(code);
            }
        }

        /** Maps how a transfer ended to a result code; null means no result (cancelled or busy). */
        private Integer resultCode(DownloadTask task, EndCause cause, @Nullable Exception realCause) {
            switch (cause) {
                case COMPLETED: {
                    DownloadInfo info = UpdateUtil.getDownloadInfo(this$0.context);
                    File file = task.getFile();
                    if (info != null && file != null
                            && !UpdateUtil.getFileMd5(file.getAbsolutePath()).equalsIgnoreCase(info.md5)) {
                        UpdateLogger.logError("HttpManager", "downloaded file md5 mismatch, delete " + file);
                        file.delete();
                        return 5;
                    }
                    return 1;
                }
                case PRE_ALLOCATE_FAILED:
                    return 2;
                case ERROR:
                    if (!new NetworkTypeDetector(this$0.context).isNetworkAvailable()) {
                        return 0;
                    }
                    if (realCause instanceof SocketTimeoutException) {
                        return 4;
                    }
                    if (realCause instanceof FileNotFoundException) {
                        return 3;
                    }
                    return 6;
                default:
                    return null;
            }
        }

        // The speed assist answers every step, so the plain Listener4 callbacks are never called.
        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint,
                              @NonNull Listener4Assist.Listener4Model model) {
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset) {
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset) {
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info) {
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                            @NonNull Listener4Assist.Listener4Model model) {
        }
    }
}
