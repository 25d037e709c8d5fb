package com.bytedance.android.openlive.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Synchronous HTTP client of the live SDK. When the system property open.platform.url is set,
 * requests for the platforms' hosts go to it instead, path and query kept.
 */
public class NetApi {

    private static final String PLATFORM_HOST = "^https?://(webcast-open\\.douyin\\.com|open\\.douyin\\.com|open\\.kuaishou\\.com)";
    private static final NetApi INSTANCE = new NetApi();
    private final OkHttpClient client = new OkHttpClient();

    public static NetApi getInstance() {
        return INSTANCE;
    }

    /**
     * The url itself, or, when open.platform.url is set, that base in place of a platform host.
     */
    public static String resolve(String url) {
        String base = System.getProperty("open.platform.url");
        return base == null || base.isEmpty() ? url : url.replaceFirst(PLATFORM_HOST, base);
    }

    /**
     * Sends a GET, or a POST with params as its form body, and returns the response body; null
     * when the request fails.
     */
    public String request(boolean isPost, String url, Map<String, String> params, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(resolve(url));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (isPost) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), String.valueOf(param.getValue()));
                }
            }
            builder.post(form.build());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            return body == null ? null : body.string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
