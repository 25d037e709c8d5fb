/*
 * Collects the header values for a live request and turns them into a map of header name to value.
 * Callers get a Builder from builder(), set any of six values, and build() copies them. output()
 * then writes only the non-empty ones under fixed header names. Null and empty values are treated
 * the same and simply left out.
 */
package com.bytedance.android.openlive.broadcast;

import android.text.TextUtils;

import java.util.HashMap;

class HeaderParams {

    /**
     * Authorization
     */
    String authorization;
    /**
     * UA
     */
    String userAgent;
    /**
     * openid
     */
    String openId;
    /**
     * x-device-id
     */
    String xDeviceId;
    /**
     * odin-tt
     */
    String odinTT;

    /**
     * Sent under the header name "clientKey", with exactly that casing.
     */
    String clientKey;

    private HeaderParams(Builder builder) {
        authorization = builder.authorization;
        userAgent = builder.userAgent;
        openId = builder.openId;
        clientKey = builder.clientKey;
        xDeviceId = builder.xDeviceId;
        odinTT = builder.odinTT;
    }

    /**
     * Returns a new map on every call, so callers may change it freely. For example, with only
     * openId "abc" set and userAgent set to "", the result is {openid=abc}.
     */
    public HashMap<String, String> output() {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(authorization)) {
            map.put("Authorization", authorization);
        }

        if (!TextUtils.isEmpty(userAgent)) {
            map.put("user-agent", userAgent);
        }

        if (!TextUtils.isEmpty(openId)) {
            map.put("openid", openId);
        }

        if (!TextUtils.isEmpty(clientKey)) {
            map.put("clientKey", clientKey);
        }

        if (!TextUtils.isEmpty(xDeviceId)) {
            map.put("x-device-id", xDeviceId);
        }

        if (!TextUtils.isEmpty(odinTT)) {
            map.put("odin-tt", odinTT);
        }

        return map;
    }

    /**
     * The Builder's constructor is private, so this method is the only way to start building a
     * HeaderParams.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Authorization
         */
         String authorization;
        /**
         * UA
         */
         String userAgent;
        /**
         * openid
         */
         String openId;
        /**
         * x-device-id
         */
         String xDeviceId;
        /**
         * odin-tt
         */
         String odinTT;

         String clientKey;

        /**
         * Every field starts as null, and output() skips any field that is never set.
         */
        private Builder() {
        }

        public Builder setAuthorization(String authorization) {
            this.authorization = authorization;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        /**
         * Sets the value that output() emits as the "x-device-id" header.
         */
        public Builder setxDeviceId(String xDeviceId) {
            this.xDeviceId = xDeviceId;
            return this;
        }

        public Builder setOdinTT(String odinTT) {
            this.odinTT = odinTT;
            return this;
        }

        public HeaderParams build() {
            return new HeaderParams(this);
        }
    }
}
