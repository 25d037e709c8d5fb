package com.bytedance.android.live.base.api;

import android.content.Context;

/**
 * Stand-in for the live plug-in (a renderer and streamer, not rebuilt): events of the broadcast
 * view.
 */
public interface IBroadcastCallback {

    void onGetPushUrl(String pushUrl);

    void onHideClick();

    void onMoreClick(Context context);

    void onCloseClick();

    void onEvent(int event);
}
