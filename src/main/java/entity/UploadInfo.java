package entity;

import java.util.List;

/**
 * One crash report as uploaded: report id, name, app key and its text items.
 */
public final class UploadInfo {
    public final String id;
    public final String name;
    public final String appKey;
    public final List<String> items;

    public UploadInfo(String id, String name, String appKey, List<String> items) {
        this.id = id;
        this.name = name;
        this.appKey = appKey;
        this.items = items;
    }
}
