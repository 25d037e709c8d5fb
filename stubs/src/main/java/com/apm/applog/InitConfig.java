package com.apm.applog;

/**
 * Stand-in for the APM SDK's AppLog init config: the app id and channel, and the URIs to use.
 */
public class InitConfig {
    final String aid;
    final String channel;
    UriConfig uriConfig;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }
}
