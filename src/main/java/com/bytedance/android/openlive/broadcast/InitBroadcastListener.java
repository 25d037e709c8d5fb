/*
 * Reports whether initialization succeeded, or failed with an error message.
 */
package com.bytedance.android.openlive.broadcast;

/**
 * Result of DouyinBroadcastApi.init.
 */
public interface InitBroadcastListener {

    void onInitializeSuccess();

    void onInitializeFail(String errMsg);
}
