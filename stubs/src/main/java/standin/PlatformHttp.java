package standin;

import com.bytedance.android.openlive.net.NetApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in helper, not part of any SDK: the GET that the stand-ins in stubs/ make to a platform
 * host. When the system property open.platform.url is set, the request goes to it instead (see
 * {@link OpenPlatformServer}), path and query kept.
 */
public final class PlatformHttp {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private PlatformHttp() {
    }

    /**
     * The response body, or null when the request fails.
     */
    public static String get(String url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(NetApi.resolve(url)).build()).execute()) {
            return response.body() == null ? null : response.body().string();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The response as a JSON object, or null when the request fails or the body is no object.
     */
    public static JsonObject getJson(String url) {
        try {
            String body = get(url);
            return body == null ? null : JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
