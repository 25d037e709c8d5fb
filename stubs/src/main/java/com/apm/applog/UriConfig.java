package com.apm.applog;

/**
 * Stand-in for the APM SDK's AppLog URI config: device register and send URIs (the stand-in sends nothing).
 */
public class UriConfig {
    final String registerUri;
    final String[] sendUris;

    private UriConfig(Builder builder) {
        registerUri = builder.registerUri;
        sendUris = builder.sendUris;
    }

    public static class Builder {
        private String registerUri;
        private String[] sendUris;

        public Builder setRegisterUri(String registerUri) {
            this.registerUri = registerUri;
            return this;
        }

        public Builder setSendUris(String[] sendUris) {
            this.sendUris = sendUris;
            return this;
        }

        public UriConfig build() {
            return new UriConfig(this);
        }
    }
}
