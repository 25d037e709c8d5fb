package com.bytedance.sdk.open.aweme.common.model;

/**
 * Stand-in for the Douyin open SDK (a sign-in service, not rebuilt): a request to the Douyin app.
 */
public abstract class BaseReq {
}
