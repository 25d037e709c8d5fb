package com.apm.applog;

import org.json.JSONObject;

/**
 * Stand-in for the APM SDK's AppLog observer of device ids and remote config.
 */
public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteIdGet(boolean isNewUser, String oldDid, String did, String iid, String ssid, String bdDid, String ud);

    void onAbVidsChange(String vids, String extVids);

    void onRemoteConfigGet(boolean changed, JSONObject config);

    void onRemoteAbConfigGet(boolean changed, JSONObject config);
}
