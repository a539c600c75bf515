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
    public ReportTask(ReportContext reportContext, UploadInfo info, CrashType type, String stackAndExtra) {
        this.info = info;
        this.source = stackAndExtra;
    }

    @Override
    public void run() {
        Uploader instance = Uploader.getInstance();
        UploadInfo reportInfo = info;
        String id = reportInfo.id;
        String name = reportInfo.name;
        String app_key = reportInfo.appKey;
        List<String> list = reportInfo.items;
        Objects.requireNonNull(instance);
        boolean success = false;
        if (!(TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || TextUtils.isEmpty(app_key) || list == null || list.size() == 0)) {
            try {
                success = UploadClient.upload(CrashConfig.current.context, id, name, app_key, list);
            } catch (Throwable e) {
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
