package com.bytedance.android.openlive.broadcast.model;

import org.json.JSONObject;

/**
 * A created live room: its ids, push URL and extra settings.
 */
public class StartLiveResp extends BaseResponse {

    public String openRoomId;

    public String rtmpPushUrl;

    public Long roomid;

    public JSONObject createExtra;

    public String getOpenRoomId() {
        return openRoomId;
    }

    public String getRtmpPushUrl() {
        return rtmpPushUrl;
    }
}
