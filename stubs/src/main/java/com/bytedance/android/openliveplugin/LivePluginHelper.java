package com.bytedance.android.openliveplugin;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;

/**
 * Stand-in for the live plug-in's loader (a renderer and streamer, not rebuilt): init succeeds
 * when the host gives a client key, on the calling thread.
 */
public class LivePluginHelper {

    private static final LiveBroadcastService SERVICE = new LiveBroadcastService();

    public static void init(Context context, String appId, ILiveHostContextParam.Builder param, ILiveInitCallback callback,
                            boolean loadPlugin, boolean debug) {
        if (TextUtils.isEmpty(param.getClientKey())) {
            callback.onLiveInitFailed("live plugin init failed: no client key for app " + appId);
        } else {
            callback.onLiveInitFinish();
        }
    }

    public static LiveBroadcastService getLiveBroadcastService() {
        return SERVICE;
    }
}
