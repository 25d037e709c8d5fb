package com.kwai.auth;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.kwai.auth.common.InternalResponse;
import com.kwai.auth.login.kwailogin.KwaiAuthRequest;

import standin.PlatformHttp;

/**
 * Stand-in for the Kuaishou open SDK (a sign-in service, not rebuilt). sendRequest plays the
 * Kuaishou app with its user signed in: it gets a one-time code for that account from the open
 * platform (the stand-in server, see standin.OpenPlatformServer) and answers on the main thread.
 */
public class KwaiAuthAPI {

    private static final KwaiAuthAPI INSTANCE = new KwaiAuthAPI();
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static KwaiAuthAPI getInstance() {
        return INSTANCE;
    }

    public void sendRequest(Activity activity, KwaiAuthRequest request, ILoginListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (appContext == null) {
            main.post(() -> listener.onFailed("sendRequest", 1001, "KwaiAuthAPI.init has not been called"));
            return;
        }
        new Thread(() -> {
            JsonObject reply = PlatformHttp.getJson("https://open.kuaishou.com/standin/kuaishou/authorize?state="
                    + Uri.encode(request.getState()));
            if (reply != null && reply.has("code")) {
                InternalResponse response = new InternalResponse(reply.get("code").getAsString());
                main.post(() -> listener.onSuccess(response));
            } else {
                main.post(() -> listener.onFailed("sendRequest", 1002, "no auth code from the Kuaishou app"));
            }
        }).start();
    }
}
