/*
 * Uploads one report's collected items and deletes the report file once the upload succeeds. run
 * reads the id, name, app key and item list from info and passes them to UploadClient.upload
 * together with the context held by CrashConfig.current.
 */
package app.report;

import android.text.TextUtils;

import com.apm.insight.CrashType;

import core.CrashConfig;
import entity.UploadInfo;
import files.FileStore;
import upload.UploadClient;
import upload.Uploader;

import java.util.List;
import java.util.Objects;

public class ReportTask implements Runnable {
    public ReportTask(ReportContext reportContext, UploadInfo info, CrashType type, String reportPath) {
        this.info = info;
        this.source = reportPath;
    }

    @Override
    public void run() {
        Uploader uploader = Uploader.getInstance();
        UploadInfo reportInfo = info;
        String id = reportInfo.id;
        String name = reportInfo.name;
        String appKey = reportInfo.appKey;
        List<String> items = reportInfo.items;
        Objects.requireNonNull(uploader);
        boolean success = false;
        // All four values must be present, and a null or empty item list counts as missing, so in
        // any of these cases success stays false and the file is kept.
        if (!(TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || TextUtils.isEmpty(appKey) || items == null || items.size() == 0)) {
            try {
                success = UploadClient.upload(CrashConfig.current.context, id, name, appKey, items);
            } catch (Throwable e) {
                // Any throwable from the upload is printed and treated as a failure, so the report
                // file stays on disk for a later attempt.
                e.printStackTrace();
            }
        }
        Objects.toString(info.items);
        Objects.requireNonNull(CrashConfig.current);
        if (success) {
            FileStore.remove(source);
        }
    }

    public final UploadInfo info;
    public final String source;
}
