/*
 * The Builder keeps only the client key. Every other setter ignores its argument and returns the
 * same builder.
 */
package com.bytedance.android.live.base.api;

import com.bytedance.android.livehostapi.platform.IHostTokenInjectionAuth;

import java.util.Map;

/**
 * Stand-in for the live plug-in (a renderer and streamer, not rebuilt): what the host tells it at
 * init. The stand-in needs only the client key.
 */
public interface ILiveHostContextParam {

    class Builder {
        private String clientKey;

        public String getClientKey() {
            return clientKey;
        }

        public Builder setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setChannel(String channel) {
            return this;
        }

        public Builder setECHostAppId(String ecHostAppId) {
            return this;
        }

        public Builder setPartner(String partner) {
            return this;
        }

        public Builder setPartnerSecret(String partnerSecret) {
            return this;
        }

        public Builder setVersion(String version) {
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            return this;
        }

        public Builder setInjectionAuth(IHostTokenInjectionAuth injectionAuth) {
            return this;
        }

        public Builder addHostInitExtra(Map<String, String> initExtra) {
            return this;
        }
    }
}
