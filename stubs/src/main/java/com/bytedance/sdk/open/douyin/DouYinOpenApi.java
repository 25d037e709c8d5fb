package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.google.gson.JsonObject;

import standin.PlatformHttp;

/**
 * Stand-in for the Douyin open SDK (a sign-in service, not rebuilt). authorize plays the Douyin
 * app with its user signed in: it gets a one-time code for that account from the open platform
 * (the stand-in server, see standin.OpenPlatformServer) and starts the caller's entry activity
 * with the answer in the intent, where handleIntent reads it back.
 */
public class DouYinOpenApi {

    private static final String EXTRA_ERROR_CODE = "standin.douyin.error_code";
    private static final String EXTRA_ERROR_MSG = "standin.douyin.error_msg";
    private static final String EXTRA_AUTH_CODE = "standin.douyin.auth_code";
    private static final String EXTRA_STATE = "standin.douyin.state";
    private static final String EXTRA_PERMISSIONS = "standin.douyin.permissions";

    private final Activity activity;

    DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(Authorization.Request request) {
        JsonObject reply = PlatformHttp.getJson("https://open.douyin.com/standin/douyin/authorize?scope="
                + Uri.encode(request.scope) + "&state=" + Uri.encode(request.state));
        Intent intent = new Intent().setClassName(activity, request.callerLocalEntry);
        if (reply != null && reply.has("code")) {
            intent.putExtra(EXTRA_ERROR_CODE, 0);
            intent.putExtra(EXTRA_AUTH_CODE, reply.get("code").getAsString());
            intent.putExtra(EXTRA_PERMISSIONS, reply.get("scope").getAsString());
        } else {
            intent.putExtra(EXTRA_ERROR_CODE, -1);
            intent.putExtra(EXTRA_ERROR_MSG, reply == null ? "no answer from the open platform" : reply.toString());
        }
        intent.putExtra(EXTRA_STATE, request.state);
        Bundle extras = new Bundle();
        extras.putString("aweme_auth_host_app", "douyin");
        intent.putExtras(extras);
        activity.startActivity(intent);
        return true;
    }

    /**
     * An intent that holds an answer goes to onResp as an Authorization.Response; any other to
     * onErrorIntent.
     */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        response.state = intent.getStringExtra(EXTRA_STATE);
        response.grantedPermissions = intent.getStringExtra(EXTRA_PERMISSIONS);
        response.extras = intent.getExtras();
        handler.onResp(response);
        return true;
    }
}
