/*
 * Sends analytics events to the AppLog SDK: onEventV3 hands the event name and bundle straight to
 * AppLog.onEventV3.
 */
package com.bytedance.android.openlive.broadcast.util;

import android.os.Bundle;

import com.bytedance.applog.AppLog;

import java.util.Map;

public class AppLogImp implements IAppLog {

    @Override
    public void log(String s, Map<String, String> map) {

    }

    @Override
    public void onEventV3(String eventName, Bundle bundle) {
        AppLog.onEventV3(eventName, bundle);
    }

}
