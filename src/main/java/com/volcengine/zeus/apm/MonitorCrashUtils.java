/*
 * Builds the crash monitor from GlobalParam's APM flag and keeps it in a static field that later
 * custom error reports go through.
 */
package com.volcengine.zeus.apm;

import com.apm.insight.AttachUserData;
import com.apm.insight.CrashType;
import com.apm.insight.MonitorCrash;
import com.volcengine.zeus.GlobalParam;
import com.volcengine.zeus.Zeus;

import java.util.HashMap;
import java.util.Map;

class MonitorCrashUtils {
    static MonitorCrash monitorCrash;

    static void initMonitorCrash() {
        // Each low bit of apmFlag enables one feature: 1 Java crash, 2 ANR, 4 native crash, 8
        // registered Java crash. For example, 5 enables Java and native crashes only.
        int apmFlag = GlobalParam.getInstance().getApmFlag();
        MonitorCrash.Config config = MonitorCrash.Config.sdk("YOUR_APM_APP_ID")
                .versionCode(1)
                .versionName("0.0.1-beta.4200.132")
                .keyWords("com.volcengine.zeus")
                .customData(new AttachUserData() {
                    @Override
                    public Map<? extends String, ? extends String> getUserData(CrashType crashType) {
                        // Every crash is sent with an empty custom-data map.
                        return new HashMap<>();
                    }
                })
                .enableJavaCrash((apmFlag & 1) != 0)
                .enableAnrMonitor((apmFlag & 2) != 0)
                .enableNativeCrash((apmFlag & 4) != 0)
                .enableRegisterJavaCrash((apmFlag & 8) != 0)
                .disableSelfMonitor()
                .build();
        monitorCrash = MonitorCrash.initSDK(Zeus.getAppApplication(), config);
    }

    public static void reportError(String log, Throwable throwable) {
        // Errors reported before initMonitorCrash has run are dropped without notice.
        if (monitorCrash != null) {
            monitorCrash.reportCustomErr(log, "", throwable);
        }
    }
}
