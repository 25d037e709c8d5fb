package com.kwai.opensdk.sdk.utils;

import java.util.Map;

import standin.PlatformHttp;

/**
 * Stand-in for the Kuaishou open SDK's network helper: a real GET, sent to the stand-in server
 * when open.platform.url is set.
 */
public class NetworkUtil {

    /**
     * The response body, or null when the request fails. Params and headers are not used by the
     * callers here (both null).
     */
    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        return PlatformHttp.get(url);
    }
}
