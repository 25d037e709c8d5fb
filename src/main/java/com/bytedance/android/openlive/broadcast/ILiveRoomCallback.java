package com.bytedance.android.openlive.broadcast;

import com.bytedance.android.live.base.api.IBroadcastPageCallback;
import com.bytedance.android.openlive.broadcast.model.BaseResponse;
import com.bytedance.android.openlive.broadcast.model.ResumeLiveResp;

/**
 * Callback of the broadcast page: the plugin's page events plus the room results.
 */
public interface ILiveRoomCallback extends IBroadcastPageCallback {

    /**
     * The StartLiveResp of a created room.
     */
    void onResult(BaseResponse resp);

    void onContinueResult(ResumeLiveResp resp);
}
