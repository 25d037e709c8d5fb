package com.bytedance.android.livehostapi.platform;

/**
 * Stand-in for the live plug-in (a renderer and streamer, not rebuilt): answer to a token refresh
 * the plug-in asked for; the stand-in asks for none.
 */
public interface TokenRefreshCallback {
}
