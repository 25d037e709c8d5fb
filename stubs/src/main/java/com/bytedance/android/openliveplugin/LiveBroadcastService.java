package com.bytedance.android.openliveplugin;

import android.app.Activity;

import com.bytedance.android.live.base.api.IBroadcastCallback;
import com.bytedance.android.live.base.api.IBroadcastPageCallback;
import com.bytedance.android.live.base.api.ILiveOuterBroadcastView;

import org.json.JSONObject;

/**
 * Stand-in for the live plug-in's broadcast service (a renderer and streamer, not rebuilt). It
 * keeps the page or view callback and the room config it is sent, so that a host can press the
 * page's or view's buttons through the kept callback; clearResource drops them.
 */
public class LiveBroadcastService {

    private IBroadcastPageCallback pageCallback;
    private IBroadcastCallback viewCallback;
    private JSONObject config;
    private boolean viewShown;
    private Boolean viewBg;

    public synchronized void startBroadcast(Activity activity, IBroadcastPageCallback callback) {
        pageCallback = callback;
        config = null;
    }

    public synchronized void onCreateConfig(JSONObject config) {
        this.config = config;
    }

    public synchronized ILiveOuterBroadcastView createBroadcastView(Activity activity, IBroadcastCallback callback) {
        viewCallback = callback;
        config = null;
        return new ILiveOuterBroadcastView() {
        };
    }

    public synchronized void onCreateViewConfig(JSONObject config) {
        this.config = config;
    }

    public synchronized void showBroadcastView() {
        viewShown = true;
    }

    public synchronized void showBroadcastViewBg(Boolean isBg) {
        viewBg = isBg;
    }

    public synchronized void clearResource() {
        pageCallback = null;
        viewCallback = null;
        config = null;
        viewShown = false;
        viewBg = null;
    }

    public synchronized IBroadcastPageCallback getPageCallback() {
        return pageCallback;
    }

    public synchronized IBroadcastCallback getViewCallback() {
        return viewCallback;
    }

    public synchronized JSONObject getConfig() {
        return config;
    }

    public synchronized boolean isViewShown() {
        return viewShown;
    }

    public synchronized Boolean getViewBg() {
        return viewBg;
    }
}
