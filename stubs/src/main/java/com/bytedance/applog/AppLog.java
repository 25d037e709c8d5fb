package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the analytics SDK (not rebuilt). init registers the device: a device id made on
 * the device and kept in its SharedPreferences, handed to every observer on the main thread and
 * returned by getDid. Headers and events are kept as given; nothing is sent.
 */
public class AppLog {

    private static final Map<String, Object> HEADERS = new HashMap<>();
    private static final List<Object[]> EVENTS = new ArrayList<>();
    private static final List<IDataObserver> OBSERVERS = new ArrayList<>();
    private static String did;

    public static synchronized void init(Context context, InitConfig config) {
        SharedPreferences sp = context.getSharedPreferences("applog_" + config.appId, Context.MODE_PRIVATE);
        did = sp.getString("did", null);
        if (did == null) {
            did = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            sp.edit().putString("did", did).apply();
        }
        for (IDataObserver observer : OBSERVERS) {
            notifyLoaded(observer);
        }
    }

    public static synchronized void addDataObserver(IDataObserver observer) {
        OBSERVERS.add(observer);
        if (did != null) {
            notifyLoaded(observer);
        }
    }

    private static void notifyLoaded(IDataObserver observer) {
        String id = did;
        new Handler(Looper.getMainLooper()).post(() -> observer.onIdLoaded("", id, id));
    }

    public static synchronized String getDid() {
        return did;
    }

    public static synchronized void setHeaderInfo(String key, Object value) {
        HEADERS.put(key, value);
    }

    public static synchronized void onEventV3(String event, Bundle params) {
        EVENTS.add(new Object[]{event, params});
    }

    /**
     * The params of the events logged under this name, oldest first.
     */
    public static synchronized List<Bundle> getEvents(String event) {
        List<Bundle> found = new ArrayList<>();
        for (Object[] logged : EVENTS) {
            if (logged[0].equals(event)) {
                found.add((Bundle) logged[1]);
            }
        }
        return found;
    }
}
