package com.bytedance.android.livehostapi.platform;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the live plug-in (a renderer and streamer, not rebuilt): how it asks the host for
 * the signed-in account.
 */
public interface IHostTokenInjectionAuth {

    boolean isLogin();

    TokenInfo getTokenInfo();

    void onTokenInvalid(TokenInfo info, TokenRefreshCallback callback, Activity activity, Map<String, String> params);
}
