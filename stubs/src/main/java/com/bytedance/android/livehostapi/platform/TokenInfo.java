package com.bytedance.android.livehostapi.platform;

/**
 * Stand-in for the live plug-in (a renderer and streamer, not rebuilt): the host's token.
 */
public class TokenInfo {

    public final String appName;
    public final String openId;
    public final String accessToken;
    public final long expireAt;

    public TokenInfo(String appName, String openId, String accessToken, long expireAt) {
        this.appName = appName;
        this.openId = openId;
        this.accessToken = accessToken;
        this.expireAt = expireAt;
    }
}
