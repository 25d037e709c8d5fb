/*
 * Connects monitoring to three SDKs: AppLog for device ids, SDKMonitor for metric events, and the
 * crash monitor. init registers with AppLog and, unless GlobalParam reports crash monitoring
 * closed, starts the crash monitor. The event monitor is not set up there; it starts later, from
 * AppLog's observer, once a non-empty device id arrives. getDid prefers AppLog's live id and falls
 * back to the copy the observer saved through ZeusSpUtils. Each one-time setup uses double-checked
 * locking with its own lock object and volatile flag.
 */
package com.volcengine.zeus.apm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.apm.applog.AppLog;
import com.apm.applog.IDataObserver;
import com.apm.applog.InitConfig;
import com.apm.applog.UriConfig;
import com.bytedance.framwork.core.apm.SDKMonitor;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;
import com.volcengine.zeus.GlobalParam;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.helper.ZeusThreadPool;
import com.volcengine.zeus.log.ZeusLogger;
import com.volcengine.zeus.util.DidUtils;
import com.volcengine.zeus.util.OSUtil;
import com.volcengine.zeus.util.ZeusSpUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DefaultApm extends AbsApm {
    private static final String TAG_SDK_MONITOR = "SDKMonitorHelper";

    private final String sdkId = "YOUR_APM_APP_ID";

    private final Object initLock = new Object();
    /**
     * Volatile so that a thread seeing true outside the lock also sees the finished
     * initialisation.
     */
    private volatile boolean hasInit = false;

    private final Object initSDKMonitorLock = new Object();
    /**
     * Same pattern as hasInit, but guarding initSDKMonitor, which runs from AppLog callbacks
     * rather than from init.
     */
    private volatile boolean hasInitSDKMonitor = false;

    public DefaultApm() {
    }

    public void init() {
        if (!hasInit) {
            synchronized (initLock) {
                if (!hasInit) {
                    initDid();

                    if (!GlobalParam.getInstance().isCloseCrashMonitor()) {
                        MonitorCrashUtils.initMonitorCrash();
                    }
                    hasInit = true;
                }
            }
        }
    }

    /**
     * Returns AppLog's id when it is non-empty. Otherwise it returns whatever ZeusSpUtils holds,
     * which is the id last saved by the observer in initDid.
     */
    public String getDid() {
        AppLog appLog = AppLog.getInstance(sdkId);
        ZeusLogger.d("did", "AppLog.getInstance(sdkId):" + appLog);
        if (appLog != null) {
            String did = appLog.getDid();
            ZeusLogger.d("did", "appLog.getDid:" + did);
            if (!TextUtils.isEmpty(did)) {
                return did;
            }
        }
        return ZeusSpUtils.getInst().getDid();
    }

    @Override
    public void reportError(String log, Throwable throwable) {
        MonitorCrashUtils.reportError(log, throwable);
    }

    @Override
    public void monitorEvent(String metricName, JSONObject dimensionObject, JSONObject valueObject, JSONObject extraParams) {
        // Dimension values are turned into strings, so a number 3 becomes "3" and a nested object
        // becomes its JSON text.
        Map<String, String> dimensions = new HashMap<>();
        Iterator<String> iterator = dimensionObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            dimensions.put(key, String.valueOf(dimensionObject.opt(key)));
        }

        Map<String, Double> values = new HashMap<>();
        Iterator<String> iterator2 = valueObject.keys();
        while (iterator2.hasNext()) {
            String key = iterator2.next();
            // A value that is not numeric is recorded as -1 rather than skipped, e.g. "abc" gives
            // -1.0.
            values.put(key, valueObject.optDouble(key, -1));
        }

        // Each event is followed at once by a buffer flush; the flush result is only logged.
        SDKMonitorUtils.getInstance(sdkId).monitorEvent(metricName, dimensions, values, extraParams);
        SDKMonitorUtils.getInstance(sdkId).flushBuffer(new SDKMonitor.ICallback() {
            @Override
            public void callback(boolean ret) {
                ZeusLogger.d(TAG_SDK_MONITOR, "report result : " + ret);
            }
        });
    }

    /**
     * Reached from both id callbacks on every non-empty id; the flag lets only the first call
     * configure the monitor.
     */
    private void initSDKMonitor() {
        if(!hasInitSDKMonitor) {
            synchronized (initSDKMonitorLock) {
                if(!hasInitSDKMonitor) {
                    // Queues the background flushing first; its first flush comes only after a
                    // 2-second sleep.
                    continuallyFlushLog2DB();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("aid", sdkId);
                        jsonObject.put("host_aid", 1);
                        jsonObject.put("device_id", DidUtils.getDid());
                        jsonObject.putOpt("sdk_version", "0.0.1-beta.4200.132");
                        jsonObject.put("channel", "channel");
                        jsonObject.putOpt("package_name", Zeus.getAppApplication().getPackageName());

                        // The version lookup has its own catch, so a failure there only leaves
                        // app_version out and keeps the fields already put.
                        try {
                            jsonObject.putOpt("app_version", "" + Zeus.getAppApplication().getPackageManager().getPackageInfo(Zeus.getAppApplication().getPackageName(), 0).versionCode);
                        } catch (Exception e) {
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    // Both endpoints are registered before initMonitor, which receives the JSON
                    // built above.
                    SDKMonitorUtils.setConfigUrl(sdkId, Collections.singletonList("https://dispatch.example" + "/settings/get"));
                    SDKMonitorUtils.setDefaultReportUrl(sdkId, Collections.singletonList("https://dispatch.example" + "/monitor/collect/c/performance/"));

                    // The extension callbacks return null, so this class adds no common parameters
                    // or session id.
                    SDKMonitorUtils.initMonitor(Zeus.getAppApplication(), sdkId, jsonObject, true, false, new SDKMonitor.IGetExtendParams() {
                        @Override
                        public Map<String, String> getCommonParams() {
                            return null;
                        }

                        @Override
                        public String getSessionId() {
                            return null;
                        }
                    });
                    // Set only after initMonitor returns, so if initMonitor throws, a later id
                    // callback tries again.
                    hasInitSDKMonitor = true;
                }
            }
        }
    }

    /**
     * Flushes the buffer five times, 2 seconds apart, then flushes reports, so one pass takes
     * about 10 seconds on a fast-pool thread. It uses the literal app id because this static
     * method cannot reach the instance field sdkId; both hold the same text.
     */
    private static void continuallyFlushLog2DB() {
        ZeusThreadPool.runOnFastThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 5; i++) {
                    SystemClock.sleep(2000);
                    SDKMonitorUtils.getInstance("YOUR_APM_APP_ID").flushBuffer(new SDKMonitor.ICallback() {
                        @Override
                        public void callback(boolean ret) {
                            ZeusLogger.d(TAG_SDK_MONITOR, "flush buffer result : " + ret);
                        }
                    });
                }
                SDKMonitorUtils.getInstance("YOUR_APM_APP_ID").flushReport(new SDKMonitor.ICallback() {
                    @Override
                    public void callback(boolean ret) {
                        ZeusLogger.d(TAG_SDK_MONITOR, "flush report result : " + ret);
                    }
                });
            }
        });
    }

    /**
     * Registers with AppLog and observes its id events, which is what eventually starts
     * initSDKMonitor.
     */
    private void initDid() {
        InitConfig config = new InitConfig(sdkId, "channel");

        // Only on the Android versions matched by OSUtil.isAndroidLLower are custom register and
        // send URIs set; otherwise the config carries no UriConfig.
        if (OSUtil.isAndroidLLower()) {
            UriConfig uriConfig = new UriConfig.Builder()
                    .setRegisterUri("http://collector.example" + "/apm/device_register")
                    .setSendUris(
                            new String[]{
                                    "http://collector.example" + "/monitor/collect/c/session"
                            }).build();

            config.setUriConfig(uriConfig);
        }

        AppLog.init(Zeus.getAppApplication(), config);
        // The observer is added after AppLog.init. Both id callbacks save a non-empty id and start
        // the event monitor, while the AB and remote-config callbacks do nothing.
        AppLog.getInstance(sdkId).addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String did, String iid, String ssid) {
                if (!TextUtils.isEmpty(did)) {
                    ZeusSpUtils.getInst().saveDid(did);
                    initSDKMonitor();
                }
            }

            @Override
            public void onRemoteIdGet(boolean isNewUser, String oldDid, String did, String iid, String ssid, String bdDid, String ud) {
                if (!TextUtils.isEmpty(did)) {
                    ZeusSpUtils.getInst().saveDid(did);
                    initSDKMonitor();
                }
            }

            @Override
            public void onAbVidsChange(String vids, String extVids) {

            }

            @Override
            public void onRemoteConfigGet(boolean changed, JSONObject config) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean changed, JSONObject config) {

            }
        });
    }
}
