package com.bytedance.applog;

/**
 * Stand-in for the analytics SDK (not rebuilt): its settings. The stand-in sends nothing, so
 * only the app id is used: it names where the device id is kept.
 */
public class InitConfig {

    final String appId;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setVersion(String version) {
    }

    public void setVersionCode(int versionCode) {
    }

    public void setLocalTest(boolean localTest) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setAbEnable(boolean abEnable) {
    }

    public void setMigrateEnabled(boolean migrateEnabled) {
    }

    public void setAndroidIdEnabled(boolean androidIdEnabled) {
    }

    public void setOperatorInfoEnabled(boolean operatorInfoEnabled) {
    }

    public void setMacEnable(boolean macEnable) {
    }

    public void setGaidEnabled(boolean gaidEnabled) {
    }

    public void setOaidEnabled(boolean oaidEnabled) {
    }

    public void setImeiEnable(boolean imeiEnable) {
    }
}
