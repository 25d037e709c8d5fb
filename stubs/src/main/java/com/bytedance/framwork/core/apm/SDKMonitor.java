package com.bytedance.framwork.core.apm;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the APM SDK's per-app metric monitor: events wait in a buffer until flushBuffer moves
 * them to the stored logs; flushReport hands the stored logs on (the stand-in sends nothing) and clears them.
 */
public class SDKMonitor {
    public interface ICallback {
        void callback(boolean ret);
    }

    public interface IGetExtendParams {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    public final List<JSONObject> buffer = new ArrayList<>();
    public final List<JSONObject> logs = new ArrayList<>();

    // set by SDKMonitorUtils
    public JSONObject header;
    List<String> reportUrls;

    public void monitorEvent(String serviceName, Map<String, String> dimensions, Map<String, Double> values, JSONObject extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("service", serviceName);
            event.put("dimension", new JSONObject(dimensions));
            event.put("value", new JSONObject(values));
            event.putOpt("extra", extra);
        } catch (JSONException e) {
            return;
        }
        synchronized (this) {
            buffer.add(event);
        }
    }

    /**
     * The result tells whether any event was moved.
     */
    public void flushBuffer(ICallback callback) {
        boolean moved;
        synchronized (this) {
            moved = !buffer.isEmpty();
            logs.addAll(buffer);
            buffer.clear();
        }
        callback.callback(moved);
    }

    /**
     * Fails while the monitor has no header or report URL; otherwise the stored logs are handed on.
     */
    public void flushReport(ICallback callback) {
        boolean sent;
        synchronized (this) {
            sent = header != null && reportUrls != null && !reportUrls.isEmpty() && !logs.isEmpty();
            if (sent) {
                logs.clear();
            }
        }
        callback.callback(sent);
    }
}
