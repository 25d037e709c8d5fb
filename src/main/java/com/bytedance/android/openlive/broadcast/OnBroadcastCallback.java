package com.bytedance.android.openlive.broadcast;

import com.bytedance.android.openlive.broadcast.model.StartLiveResp;

/**
 * Result of a start that may wait for the device registration; null when no response came back.
 */
public interface OnBroadcastCallback {

    void onResult(StartLiveResp startLiveResp);
}
