package com.kwai.auth.login.kwailogin;

/**
 * Stand-in for the Kuaishou open SDK (a sign-in service, not rebuilt): a sign-in request.
 */
public class KwaiAuthRequest {

    private final String state;

    private KwaiAuthRequest(Builder builder) {
        state = builder.state;
    }

    public String getState() {
        return state;
    }

    /**
     * Auth mode, login type and platforms choose how the Kuaishou app signs in; the stand-in app
     * has one way.
     */
    public static class Builder {
        private String state;

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setAuthMode(String authMode) {
            return this;
        }

        public Builder setLoginType(int loginType) {
            return this;
        }

        public Builder setPlatformArray(String[] platforms) {
            return this;
        }

        public KwaiAuthRequest build() {
            return new KwaiAuthRequest(this);
        }
    }
}
