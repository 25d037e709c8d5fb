/*
 * Reports a login result: success, or failure with status and message.
 */
package com.bytedance.android.openlive.broadcast;

/**
 * Result of DouyinBroadcastApi.login.
 */
public interface AccountAuthCallback {

    void onSuccess();

    void onFailed(int statusCode, String errMsg);
}
