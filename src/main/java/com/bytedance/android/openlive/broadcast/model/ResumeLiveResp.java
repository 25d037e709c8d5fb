package com.bytedance.android.openlive.broadcast.model;

/**
 * The account's live room, if any: roomid stays 0 when there is none.
 */
public class ResumeLiveResp extends BaseResponse {

    public long roomid;

    public String pushUrl;
}
