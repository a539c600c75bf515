/*
 * Passes download progress from a DownloadHelper to listeners, and offers static shortcuts that
 * start UpdateSelfService with a startFlag code. The helper reports through a Binder-based
 * progress observer. The observer turns each call into a message for a Handler on the
 * application's main looper, and that handler calls every registered listener on the main thread.
 * Listeners are kept in a map by string key. checkUpdate posts an update query synchronously and
 * reduces the outcome to a number.
 */
package app.updateself2;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tallalix.updateself.app.UpdateSelfService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import tools.ServiceStarter;
import config.AppConfig;
import download.DownloadHelper;
import app.updateself.UpdateLogger;
import app.updateself.UpdateUtil;

public class DownManager {
    public Context context;
    /**
     * Listeners keyed by a caller-chosen name; registering the same key again replaces the earlier
     * listener. Registration and lookup both lock on this map.
     */
    public final HashMap<String, ProgressListener> observers = new HashMap<>();
    /**
     * Given to DownloadHelper as its progress sink. Each call only posts a message: 101 carries
     * progress and max in arg1 and arg2, and 102 carries the status in arg1. The calling thread,
     * possibly a Binder thread, therefore never touches listeners.
     */
    public final IProgressObserver progressObserver = new IProgressObserver.ProgressObserverStub() {
        @Override
        public void update(int progress, int max) {
            handler.obtainMessage(101, progress, max).sendToTarget();
        }

        @Override
        public void onStatus(int status) {
            handler.obtainMessage(102, status, 0).sendToTarget();
        }
    };
    public DownloadHelper httpManager;
    public static long lastDownloadTime = 0L;
    public Handler handler;

    public DownManager(Context context) {
        this.context = context;
        this.httpManager = new DownloadHelper(context, "DownManager", progressObserver);
        UpdateMonitor monitor = UpdateMonitor.getInstance(this.context);
        ((WifiManager) monitor.context.getApplicationContext().getSystemService("wifi"))
                .createWifiLock("com.tallalix.updateself.wifi_lock").setReferenceCounted(false);

        // Runs on the main looper: 101 sends the progress to every listener, 102 sends the status,
        // and any other message code is ignored.
        this.handler = new Handler(context.getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 101:
                        Iterator progressIterator = observers.values().iterator();

                        while (progressIterator.hasNext()) {
                            ProgressListener listener = (ProgressListener) progressIterator.next();
                            listener.onDownloadProgress(message.arg1, message.arg2);
                        }
                        break;
                    case 102:
                        Iterator statusIterator = observers.values().iterator();

                        while (statusIterator.hasNext()) {
                            ProgressListener listener = (ProgressListener) statusIterator.next();
                            listener.onDownloadStatus(message.arg1);
                        }
                }

            }
        };
    }


    /**
     * startInstallNow, startQueryUpdate and startDownload differ only in the startFlag they put on
     * the UpdateSelfService intent (2004, 1001, 2001), plus the state check in startQueryUpdate.
     */
    public static void startInstallNow(Context context) {
        Intent intent = new Intent(context, UpdateSelfService.class);
        intent.putExtra("startFlag", 2004);
        ServiceStarter.startService(context, intent);
    }

    public static void startQueryUpdate(Context context) {
        // While the stored download info has state 2, only a log line is written; with no stored
        // info or any other state, the service is started.
        if (UpdateUtil.getDownloadInfo(context) != null && UpdateUtil.getDownloadInfo(context).state == 2) {
            Log.i("DownManager", "Util.getDownloadInfo(context).state=" + UpdateUtil.getDownloadInfo(context).state);
        } else {
            Intent intent = new Intent(context, UpdateSelfService.class);
            intent.putExtra("startFlag", 1001);
            ServiceStarter.startService(context, intent);
            UpdateLogger.logInfo("DownManager", "updateServiceQueryNew MSG_QUERY_UPDATE");
        }
    }

    public static void startDownload(Context context) {
        Intent intent = new Intent(context, UpdateSelfService.class);
        intent.putExtra("startFlag", 2001);
        ServiceStarter.startService(context, intent);
    }

    /**
     * True only when a non-null listener is stored under the key.
     */
    public boolean isObserverRegistered(String key) {
        synchronized (this.observers) {
            UpdateLogger.logDebug("DownManager", "get registedObserver" + key);
            return this.observers.get(key) != null;
        }
    }

    /**
     * Locks on the shared DownloadHelper, so two queries never build and post at the same time.
     * Returns 2 when the post or the parse throws IOException, 1 when parseResponse yields null,
     * and 0 when it yields update info; other exceptions propagate.
     */
    public int checkUpdate() {
        DownloadHelper helper = this.httpManager;
        synchronized (helper) {
            UpdateLogger.logDebug("HttpManager", "queryUpdate synchronized");
            String content = helper.buildRequestContent();
            UpdateLogger.logDebug("HttpManager", "content=" + content);
            // The query URL is read through AppConfig.getMetaValue under UPDATESELF_UPDATEURL.
            String url = AppConfig.getMetaValue(helper.context, "UPDATESELF_UPDATEURL");
            DownloadHelper.UpdateInfo updateInfo;

            try {
                UpdateLogger.logDebug("HttpManager", "queryUpdate request url=" + url + ", content=" + content);
                String response = DownloadHelper.post(url, content);
                UpdateLogger.logDebug("HttpManager", "queryUpdate responce=" + response);
                updateInfo = helper.parseResponse(response);
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            }

            return updateInfo == null ? 1 : 0;
        }
    }

    public void registerObserver(String key, ProgressListener listener) {
        synchronized (this.observers) {
            UpdateLogger.logDebug("DownManager", "registerObserver" + key);
            this.observers.put(key, listener);
        }
    }

    /**
     * Both callbacks arrive on the main thread through the handler above.
     */
    public interface ProgressListener {
        void onDownloadStatus(int status);

        void onDownloadProgress(int progress, int max);
    }
}
