package com.bytedance.android.openlive.broadcast.model;

/**
 * Result of closing a live room.
 */
public class EndLiveResp extends BaseResponse {
}
