package com.bytedance.android.live.base.api;

/**
 * Stand-in for the live plug-in (a renderer and streamer, not rebuilt): the outcome of its init.
 */
public interface ILiveInitCallback {

    void onLiveInitFinish();

    void onLiveInitFailed(String reason);
}
