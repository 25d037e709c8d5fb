package com.bytedance.sdk.open.douyin;

import android.app.Activity;

/**
 * Stand-in for the Douyin open SDK (a sign-in service, not rebuilt).
 */
public class DouYinOpenApiFactory {

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity);
    }
}
