/*
 * Runs a code-mode sign-in through KwaiAuthAPI, then exchanges the returned code for an access
 * token over HTTP. ksinit stores the keys and activity and initialises the SDK, AddListener sets
 * the callback, and appLogin sends the request whose answer arrives in loginListener. On success a
 * background thread fetches the token, retrying up to five times while the response is null, then
 * reads the user's name with that token and reports onAccessToken or onFailure from that thread.
 * Cancel and SDK failure are reported directly through the same callback.
 */
package com.lj.broadcasting.utils.ks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.kwai.auth.ILoginListener;
import com.kwai.auth.KwaiAuthAPI;
import com.kwai.auth.common.InternalResponse;
import com.kwai.auth.login.kwailogin.KwaiAuthRequest;
import com.kwai.opensdk.sdk.utils.NetworkUtil;
import com.lj.broadcasting.interactor.KsLoginCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class KsLoginUtils {
    private Context mContext;  //上下文
    private Activity activity;  //上下文
    private KsLoginCallback ksLoginCallback;  //登录监听
    /**
     * Starts empty; appLogin sends its contents as the platform array of each request.
     */
    private final ArrayList<String> platformList = new ArrayList<>(2);
    private static final String URL_HOST = "https://open.kuaishou.com";
    /**
     * Bounds the token request loop; only a null response is retried, so any non-null body, even
     * an error body, ends the loop.
     */
    private static final int NETWORK_MAX_RETRY_TIMES = 5;
    private String app_id = ""; //授权获取openId所需要的参数，这2个参数由快手开发平台提供
    private String app_secret = "";
    /**
     * Sent as the state of each auth request; ksinit replaces this default.
     */
    private String stateIdentification = "1234";

    /**
     * Must run before appLogin, since it sets the activity and the keys used to build both the
     * request and the token URL.
     */
    public void ksinit(Application context, Activity activity, String app_id, String app_secret, String stateIdentification) {
        this.app_id = app_id;//授权获取openId所需要的参数，这2个参数由快手开发平台提供
        this.app_secret = app_secret;
        this.mContext = context;
        this.activity = activity;
        this.stateIdentification = stateIdentification;
        KwaiAuthAPI.init(context);
    }

    public void AddListener(KsLoginCallback ksLoginCallback) {
        this.ksLoginCallback = ksLoginCallback;
    }

    /************************************************授权登录******************************************************************************************/
    public void appLogin() {
        // Code mode makes the response carry a code, which onSuccess exchanges for a token;
        // results go to the loginListener field.
        KwaiAuthRequest request = new KwaiAuthRequest.Builder().setState(stateIdentification).setAuthMode("code").setLoginType(1).setPlatformArray(platformList.toArray(new String[0])).build();
        KwaiAuthAPI.getInstance().sendRequest(activity, request, loginListener);
    }

    /**
     * Each branch skips its report when no callback has been set.
     */
    final ILoginListener loginListener = new ILoginListener() {
        @Override
        public void onCancel() {
            if (ksLoginCallback != null)
                ksLoginCallback.onFailure(-1, "取消");
        }

        @Override
        public void onSuccess(InternalResponse response) {
            // Network calls run on a new thread named loginListener, so reports from this path
            // arrive on that thread, not on the thread that delivered the response.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String tokenResponse = null;
                    String accessToken = null;
                    String openId = null;
                    String userName = null;
                    int expiresIn = 0;
                    String failure = "获取token失败";
                    int tries = 0;
                    // Example: three null responses and then a body end the loop with tries at 4;
                    // five nulls leave tokenResponse null, and the default failure message is
                    // reported.
                    while (tokenResponse == null && tries < NETWORK_MAX_RETRY_TIMES) {
                        tokenResponse = getAccessTokenByNetwork(response.getCode());
                        tries++;
                    }
                    if (tokenResponse != null) {
                        // the response holds the access token, so only its arrival is logged
                        Log.e("KsLoginUtils", "KsLoginUtils===  ==>token response received");
                    } else {
                        Log.e("KsLoginUtils", "KsLoginUtils======>" + (tokenResponse != null));
                    }
                    if (tokenResponse != null) {
                        //获取后台返回的token信息，包含openId 与 access_token，在这可以拿到其中的access_token进行一些网络接口调用
                        try {
                            // A missing field or a user info body that cannot be parsed throws
                            // here; accessToken is then cleared so the failure branch runs, with
                            // the exception text added to the message.
                            JSONObject jsonObject = new JSONObject(tokenResponse);
                            accessToken = jsonObject.getString("access_token");
                            expiresIn = jsonObject.getInt("expires_in");
                            openId = jsonObject.getString("open_id");
                            String userinfo = getUserInfo(accessToken);
                            userinfo = new JSONObject(userinfo).getString("user_info");
                            userName = new JSONObject(userinfo).getString("name");
                        } catch (Throwable t) {
                            // a missing field or user name fails the sign-in, with its cause
                            accessToken = null;
                            failure += ": " + t;
                        }
                    }
                    // Success needs both a callback and a parsed token; the name and open id come
                    // from the same parse, so they are set whenever the token survives.
                    if (ksLoginCallback != null && accessToken != null) {
                        ksLoginCallback.onAccessToken(accessToken, expiresIn, userName, openId);
                    } else {
                        if (ksLoginCallback != null)
                            ksLoginCallback.onFailure(-1, failure);
                    }

                }
            });
            thread.setName("loginListener");
            thread.start();
        }

        @Override
        public void onFailed(String message, int code, String info) {
            if (ksLoginCallback != null)
                ksLoginCallback.onFailure(code, info);
        }
    };

    /**
     * 网络请求  获取openid
     */
    private String getAccessTokenByNetwork(String code) {
        // The retry loop in onSuccess repeats this call while it returns null.
        return NetworkUtil.get(getRequestOpenIdUrl("code", app_id, app_secret, code), null, null);
    }

    /**
     * Joins the parameters as given, e.g. grant type code, app id a, secret s and code c give
     * URL_HOST + /oauth2/access_token?grant_type=code&app_id=a&app_secret=s&code=c.
     */
    private String getRequestOpenIdUrl(String grantType, String appId, String appSecret, String code) {
        String params = "grant_type=" + grantType;
        params = params + ("&app_id=" + appId);
        params = params + ("&app_secret=" + appSecret);
        params = params + ("&code=" + code);
        return URL_HOST + "/oauth2/access_token?" + params;
    }

    private String getUserInfo(String access_token) {
        return NetworkUtil.get(getUserInfoUrl(app_id, access_token), null, null);
    }

    /**
     * Builds the user info query from the stored app id and the new token; getUserInfo is called
     * once, with no retries.
     */
    private String getUserInfoUrl(String appId, String access_token) {
        String params = "app_id=" + appId;
        params = params + ("&access_token=" + access_token);
        return URL_HOST + "/openapi/user_info?" + params;
    }

}
