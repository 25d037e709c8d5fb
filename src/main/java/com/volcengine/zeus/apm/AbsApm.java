package com.volcengine.zeus.apm;

import org.json.JSONObject;

/**
 * Error and metric reporting of the framework.
 */
public abstract class AbsApm {
    public abstract void reportError(String log, Throwable throwable);

    public abstract void monitorEvent(String metricName, JSONObject dimensionObject, JSONObject valueObject, JSONObject extraParams);
}
