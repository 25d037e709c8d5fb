/*
 * Keeps the Config it was built with and adds each reportCustomErr call to a synchronized errors
 * list, which DefaultApmTest reads back. initSDK ignores its Context and returns a new object each
 * time, with no crash handling.
 */
package com.apm.insight;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the crash SDK's monitor: keeps its config and the custom errors reported to it
 * (it catches no crashes and uploads nothing).
 */
public class MonitorCrash {
    public final Config config;
    public final List<CustomErr> errors = Collections.synchronizedList(new ArrayList<CustomErr>());

    private MonitorCrash(Config config) {
        this.config = config;
    }

    public static MonitorCrash initSDK(Context context, Config config) {
        return new MonitorCrash(config);
    }

    public void reportCustomErr(String log, String type, Throwable throwable) {
        errors.add(new CustomErr(log, type, throwable));
    }

    public static class CustomErr {
        public final String log;
        public final String type;
        public final Throwable throwable;

        CustomErr(String log, String type, Throwable throwable) {
            this.log = log;
            this.type = type;
            this.throwable = throwable;
        }
    }

    public static class Config {
        public final String appId;
        public long versionCode;
        public String versionName;
        public String[] keyWords;
        public AttachUserData customData;
        public boolean javaCrash;
        public boolean anrMonitor;
        public boolean nativeCrash;
        public boolean registerJavaCrash;
        public boolean selfMonitor = true;

        private Config(String appId) {
            this.appId = appId;
        }

        public static Config sdk(String appId) {
            return new Config(appId);
        }

        public Config versionCode(long versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Config versionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Config keyWords(String... keyWords) {
            this.keyWords = keyWords;
            return this;
        }

        public Config customData(AttachUserData customData) {
            this.customData = customData;
            return this;
        }

        public Config enableJavaCrash(boolean enable) {
            javaCrash = enable;
            return this;
        }

        public Config enableAnrMonitor(boolean enable) {
            anrMonitor = enable;
            return this;
        }

        public Config enableNativeCrash(boolean enable) {
            nativeCrash = enable;
            return this;
        }

        public Config enableRegisterJavaCrash(boolean enable) {
            registerJavaCrash = enable;
            return this;
        }

        public Config disableSelfMonitor() {
            selfMonitor = false;
            return this;
        }

        public Config build() {
            return this;
        }
    }
}
