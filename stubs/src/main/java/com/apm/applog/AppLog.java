package com.apm.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the APM SDK's AppLog: one instance per app id, whose device id is made on the device
 * and kept in the Application's SharedPreferences (no server registration).
 */
public class AppLog {
    private static final String KEY_DEVICE_ID = "device_id";
    private static final HashMap<String, AppLog> sInstances = new HashMap<>();

    private final String did;

    private AppLog(String did) {
        this.did = did;
    }

    public static void init(Context context, InitConfig config) {
        SharedPreferences sp = context.getSharedPreferences("apm_applog_" + config.aid, Context.MODE_PRIVATE);
        String did = sp.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(did)) {
            did = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, did).apply();
        }
        synchronized (sInstances) {
            sInstances.put(config.aid, new AppLog(did));
        }
    }

    /**
     * null until init has run for the app id.
     */
    public static AppLog getInstance(String aid) {
        synchronized (sInstances) {
            return sInstances.get(aid);
        }
    }

    public String getDid() {
        return did;
    }

    /**
     * The id is already there after init, so the observer hears it at once (no install or ssid ids here).
     */
    public void addDataObserver(IDataObserver observer) {
        observer.onIdLoaded(did, "", "");
    }
}
