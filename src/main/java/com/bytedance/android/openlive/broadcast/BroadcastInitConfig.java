/*
 * Holds the settings handed to DouyinBroadcastApi.init, built in two steps. The Builder
 * constructor takes the five required host values, the optional values are set on the builder
 * afterwards, and build() copies all ten into final fields. Later changes to the builder do not
 * reach a config that is already built. The initExtra map is the same object the caller passed in,
 * so changes to that map are still seen.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Application;

import java.util.Map;

public class BroadcastInitConfig {
    /**
     * 上下文
     */
    public final Application application;
    /**
     * 抖音申请的 母包 appid
     */
    public final String appId;
    /**
     * 平台与宿主的应用名
     */
    public final String appName;
    /**
     * 宿主包版本号
     */
    public final String versionName;
    /**
     * 宿主包版本Code号
     */
    public final long versionCode;
    /**
     * 宿主包对应的渠道
     */
    public final String channel;
    /**
     * 宿主包是否为Debug包
     */
    public final boolean isDebug;
    /**
     * 初始化时期注入的额外参数
     */
    public final Map<String, String> initExtra;
    /**
     * 初始化成功与失败的结果回调
     */
    public final InitBroadcastListener initBroadcastListener;
    /**
     * 是否为广播包
     */
    public final boolean isBroadcast;

    /**
     * Reachable only through Builder.build(), so the required values always come from the Builder
     * constructor. Nothing is checked here, so a null application or appId passes straight
     * through.
     */
    private BroadcastInitConfig(Builder builder) {
        application = builder.application;
        appId = builder.appId;
        appName = builder.appName;
        versionName = builder.versionName;
        versionCode = builder.versionCode;
        channel = builder.channel;
        isDebug = builder.isDebug;
        initExtra = builder.initExtra;
        initBroadcastListener = builder.initBroadcastListener;
        isBroadcast = builder.isBroadcast;
    }

    /**
     * Three setters (channel, isDebug, addInitExtra) return this so they can be chained. The
     * listener and broadcast-flag setters return void, so they must be called as separate
     * statements.
     */
    public static class Builder {
        // 必须的跟平台申请的字段
        private final Application application;
        private final String appId;
        private final String appName;
        private final String versionName;
        private final long versionCode;
        // 默认分配的字段
        private String channel = "default";
        private boolean isDebug;
        private boolean  isBroadcast = false;
        private Map<String, String> initExtra = null;
        private InitBroadcastListener initBroadcastListener;

        public Builder(Application context, String appId, String appName, String versionName, long versionCode) {
            application = context;
            this.appId = appId;
            this.appName = appName;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public Builder channel(String chan) {
            channel = chan;
            return this;
        }

        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * Replaces the map rather than merging into it, so a second call discards the first map.
         * Passing null leaves the extras unset.
         */
        public Builder addInitExtra(Map<String, String> initExtra) {
            this.initExtra = initExtra;
            return this;
        }

        public InitBroadcastListener getInitBroadcastListener() {
            return initBroadcastListener;
        }

        /**
         * If no listener is set, initialization success or failure is not reported to anyone.
         * DouyinBroadcastApi checks for null before each call.
         */
        public void setInitBroadcastListener(InitBroadcastListener initBroadcastListener) {
            this.initBroadcastListener = initBroadcastListener;
        }

        public boolean isBroadcast() {
            return isBroadcast;
        }

        public void setBroadcast(boolean broadcast) {
            isBroadcast = broadcast;
        }

        public BroadcastInitConfig build() {
            return new BroadcastInitConfig(this);
        }
    }
}
