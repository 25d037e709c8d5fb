package com.bytedance.applog;

import org.json.JSONObject;

/**
 * Stand-in for the analytics SDK (not rebuilt): told of the device's ids.
 */
public interface IDataObserver {

    void onIdLoaded(String ssid, String did, String iid);

    void onRemoteIdGet(boolean changed, String oldDid, String oldIid, String newIid, String did, String oldSsid, String newSsid);

    void onAbVidsChange(String vids, String extVids);

    void onRemoteAbConfigGet(boolean changed, JSONObject abConfig);

    void onRemoteConfigGet(boolean changed, JSONObject config);
}
