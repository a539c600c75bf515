// Stand-in for the ByteDance AppLog analytics SDK's IDataObserver callback (not served by any registry).
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String did, String iid, String uuid);

    void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid,
            String oldSsid, String newSsid);

    void onRemoteAbConfigGet(boolean changed, JSONObject abConfig);

    void onAbVidsChange(String vids, String extVids);

    void onRemoteConfigGet(boolean changed, JSONObject config);
}
