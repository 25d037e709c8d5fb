/*
 * True only on Android releases below Lollipop, API level 21.
 */
package com.volcengine.zeus.util;

import android.os.Build;

public class OSUtil {
    public static boolean isAndroidLLower() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
