package com.bytedance.android.dy.saas.paramsfetcher.material;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.PlatformHttp;

/**
 * Stand-in for the live SDK's init-material fetcher (not rebuilt). run fetches the app's client
 * key and webcast app id for its app id from the open platform (the stand-in server, see
 * standin.OpenPlatformServer), keeps them in the given folder, and calls back on the calling
 * thread. When the fetch fails the kept material is used; an unknown app id gives empty material.
 */
public class LiveInitMaterialManager {

    public interface Callback {
        void onMaterial(LiveInitParams params);
    }

    public static class LiveInitParams {
        public String clientKey = "";
        public long webcastAppID;
    }

    public void run(String appId, Context context, String dirPath, Callback callback) {
        File kept = new File(dirPath, "material_" + appId + ".json");
        JsonObject material = PlatformHttp.getJson("https://webcast-open.douyin.com/standin/douyin/material?app_id=" + Uri.encode(appId));
        try {
            if (material != null) {
                Files.write(kept.toPath(), material.toString().getBytes(StandardCharsets.UTF_8));
            } else if (kept.exists()) {
                material = JsonParser.parseString(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LiveInitParams params = new LiveInitParams();
        if (material != null && material.has("client_key")) {
            params.clientKey = material.get("client_key").getAsString();
            params.webcastAppID = material.get("webcast_app_id").getAsLong();
        }
        callback.onMaterial(params);
    }
}
