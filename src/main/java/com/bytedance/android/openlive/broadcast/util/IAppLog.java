package com.bytedance.android.openlive.broadcast.util;

import android.os.Bundle;

import java.util.Map;

/**
 * Event log of the live SDK.
 */
public interface IAppLog {

    void log(String s, Map<String, String> map);

    void onEventV3(String eventName, Bundle bundle);
}
