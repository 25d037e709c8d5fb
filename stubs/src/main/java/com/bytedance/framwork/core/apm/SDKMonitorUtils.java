package com.bytedance.framwork.core.apm;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the APM SDK's registry of metric monitors: one SDKMonitor per app id, made on first use.
 */
public class SDKMonitorUtils {
    private static final HashMap<String, SDKMonitor> sMonitors = new HashMap<>();

    public static SDKMonitor getInstance(String aid) {
        synchronized (sMonitors) {
            SDKMonitor monitor = sMonitors.get(aid);
            if (monitor == null) {
                monitor = new SDKMonitor();
                sMonitors.put(aid, monitor);
            }
            return monitor;
        }
    }

    /**
     * The stand-in fetches no settings, so the config URLs are not kept.
     */
    public static void setConfigUrl(String aid, List<String> urls) {
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
        getInstance(aid).reportUrls = urls;
    }

    /**
     * Keeps the header; the two flags and the extend params are not used by the stand-in.
     */
    public static void initMonitor(Context context, String aid, JSONObject header, boolean flag1, boolean flag2, SDKMonitor.IGetExtendParams extendParams) {
        SDKMonitor monitor = getInstance(aid);
        monitor.header = header;
    }
}
