package download;

import android.content.Context;

import java.io.File;

import app.updateself.UpdateUtil;

/**
 * The stored download record, kept in the "downInfoStr" preference as
 * "state,md5,url,downloadMode,versionCode,totalSize" (UpdateUtil.getDownloadInfo / saveDownloadInfo).
 * A new record starts with state 1; state 2 is a running transfer, 3 a stopped one and 4 a
 * complete one. downloadMode 1 is a foreground download, 2 a silent background one.
 */
public class DownloadInfo {
    private static final int STATE_COMPLETE = 4;

    public int state;
    public String md5;
    public String url;
    public int downloadMode;
    public int versionCode;
    public long totalSize;
    /** "Update_<md5>_<versionCode>.apk": the finished APK. */
    public String fileName;
    /** fileName + ".tmp": the file the transfer writes. */
    public String tempFileName;

    public DownloadInfo(int state, String md5, String url, int downloadMode, int versionCode, long totalSize) {
        this.state = state;
        this.md5 = md5;
        this.url = url;
        this.downloadMode = downloadMode;
        this.versionCode = versionCode;
        this.totalSize = totalSize;
        this.fileName = "Update_" + md5 + "_" + versionCode + ".apk";
        this.tempFileName = fileName + ".tmp";
    }

    public boolean isComplete(Context context) {
        return state == STATE_COMPLETE;
    }

    /** Marks the record complete and moves the transferred file to its final name. */
    public void complete(Context context) {
        state = STATE_COMPLETE;
        File tmpFile = getCachedApkFile(context);
        if (tmpFile.exists()) {
            File apkFile = getApkFile(context);
            apkFile.delete();
            tmpFile.renameTo(apkFile);
        }
    }

    public File getApkFile(Context context) {
        return UpdateUtil.getApkFile(context, fileName);
    }

    /** The transfer's own file; it holds the whole APK once the download ended. */
    public File getCachedApkFile(Context context) {
        return UpdateUtil.getApkFile(context, tempFileName);
    }

    public String getInstallPath(Context context) {
        return getApkFile(context).getAbsolutePath();
    }

    @Override
    public String toString() {
        return state + "," + md5 + "," + url + "," + downloadMode + "," + versionCode + "," + totalSize;
    }
}
