package com.volcengine.zeus;

/**
 * Process-wide switches of the framework.
 */
public class GlobalParam {
    private static final GlobalParam sInstance = new GlobalParam();

    // Crash monitoring is on by default, with all four apmFlag bits set (see MonitorCrashUtils).
    private boolean mCloseCrashMonitor = false;
    private int mApmFlag = 1 | 2 | 4 | 8;

    public static GlobalParam getInstance() {
        return sInstance;
    }

    public boolean isCloseCrashMonitor() {
        return mCloseCrashMonitor;
    }

    public int getApmFlag() {
        return mApmFlag;
    }
}
