package com.volcengine.zeus.util;

public class DidUtils {
    /**
     * The device ID last saved by the APM (see ZeusSpUtils.saveDid).
     */
    public static String getDid() {
        return ZeusSpUtils.getInst().getDid();
    }
}
