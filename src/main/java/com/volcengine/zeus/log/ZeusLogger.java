/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package com.volcengine.zeus.log;

import android.util.Log;

public class ZeusLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
