package com.bytedance.android.openlive.broadcast;

import com.bytedance.android.live.base.api.IBroadcastCallback;
import com.bytedance.android.openlive.broadcast.model.BaseResponse;
import com.bytedance.android.openlive.broadcast.model.ResumeLiveResp;

/**
 * Callback of the broadcast view: the plugin's view events plus the room results.
 */
public interface ILiveViewCallback extends IBroadcastCallback {

    /**
     * A StartLiveResp when a room was created, an EndLiveResp when it was closed.
     */
    void onResult(BaseResponse resp);

    void onContinueResult(ResumeLiveResp resp);
}
