/*
 * Wraps the static DouyinBroadcastApi in a stateful helper that reports each outcome through a
 * single DyLoginCallback. Callers store the application, activity and keys with Init, register the
 * callback with addListener, then go through SDK initialisation, login, account lookup, starting a
 * broadcast and stopping it. Each failure goes to onFailure with an ERR_TYPE step code and either
 * the SDK status or a local code: -10002 when the SDK returned no response, -10001 for status
 * 4019002. The isPushing flag links starting and stopping, so a repeated start is ignored until
 * stopDyPush runs.
 */
package com.lj.broadcasting.utils.dy;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.android.openlive.broadcast.AccountAuthCallback;
import com.bytedance.android.openlive.broadcast.BroadcastInitConfig;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi;
import com.bytedance.android.openlive.broadcast.InitBroadcastListener;
import com.bytedance.android.openlive.broadcast.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.model.StartLiveResp;
import com.lj.broadcasting.interactor.DyLoginCallback;

/**
 * Each instance keeps its own keys, callback and push flag, so the same instance must be used to
 * start and to stop a broadcast.
 */
public class DyLogingUtils {
    private String TAG = "DyLogingUtils";
    /**
     * Set only after a start returned a non-empty push URL, and cleared at the top of stopDyPush
     * whatever the stop result; while it is true, getDyPushUrl returns without calling the SDK or
     * the callback.
     */
    private boolean isPushing = false;
    private DyLoginCallback dyLoginCallback;
    private Application application;
    private Activity activity;
    private String appId;    //app id
    private String clientKey;    //client key
    private String webcastAppId;    //webcast app id

    /**
     * Step codes passed first to onFailure, so the listener can tell which call failed.
     */
    private static final int ERR_TYPE_DY_INIT = 0;
    private static final int ERR_TYPE_DY_LOGIN = 1;
    private static final int ERR_TYPE_DY_USER_INFO = 2;
    private static final int ERR_TYPE_DY_PUSH_URL = 3;
    private static final int ERR_TYPE_DY_STOP_PUSH = 4;
    private static final int ERR_TYPE_DY_QUIT_LOGIN = 5;


    /**
     * Values accepted for liveType in getDyPushUrl; any other value leaves the LiveAngle null when
     * it is passed to startBroadcast.
     */
    public static final int LIVE_TYPE_ANGLE_360 = 1;

    public static final int LIVE_TYPE_ANGLE_180 = 2;


    public static final int LIVE_TYPE_STANDARD = 3;
    /**
     * App 推流
     */
    public static final int CAM_TYPE_APP = 2;

    /**
     * 开播设备推流（CAM 推流）
     */
    public static final int CAM_TYPE_CAM = 1;

    /**
     * Only stores the values; dyDyStart later reads the application and the three keys, and
     * DyLogin reads the activity.
     */
    public void Init(Application application, Activity activity, String appId, String webcastAppId, String clientKey) {
        this.application = application;
        this.activity = activity;
        this.appId = appId;
        this.webcastAppId = webcastAppId;
        this.clientKey = clientKey;
    }

    /**
     * Set only by the init listener; the already-initialised branch of dyDyStart leaves it
     * unchanged.
     */
    private boolean isInit = false;

    /**
     * Replaces any earlier callback; the other public methods, except Init and quitLogin, call it
     * without a null check, so it must be set before them.
     */
    public void addListener(DyLoginCallback dyLoginCallback) {
        this.dyLoginCallback = dyLoginCallback;
    }

    /**
     * If the SDK already reports itself initialised, success is reported synchronously; otherwise
     * the listener is attached to the builder before init is called, and the result arrives later
     * through onInitializeSuccess or onInitializeFail.
     */
    public void dyDyStart() {
        Log.e(TAG, "dyDyStart==================1");
        if (DouyinBroadcastApi.isInited()) {
            dyLoginCallback.OnDyInitSuccessful();
        } else {
            BroadcastInitConfig.Builder builder = new BroadcastInitConfig.Builder(application, appId, webcastAppId, clientKey, 2);
            builder.setInitBroadcastListener(new InitBroadcastListener() {
                @Override
                public void onInitializeSuccess() {
                    Log.e(TAG, "dyDyStart==================2");
                    dyLoginCallback.OnDyInitSuccessful();
                    isInit = true;
                }

                @Override
                public void onInitializeFail(String errMsg) {
                    Log.e(TAG, "dyDyStart==================3");
                    dyLoginCallback.onFailure(ERR_TYPE_DY_INIT, -1, errMsg);
                    isInit = false;
                }
            });
            Log.e(TAG, "dyDyStart==================4");
            DouyinBroadcastApi.init(builder.build());
        }
    }

    /**
     * Reports the SDK's current authorization state through the callback instead of returning it.
     */
    public void isAuthorized() {
        dyLoginCallback.isAuthorized(DouyinBroadcastApi.isAuthorized());
    }

    /**
     * An already authorized account succeeds at once without a login screen; otherwise login
     * starts from the stored activity, and a failure is relayed with the SDK status code.
     */
    public void DyLogin() {
        Log.e(TAG, "DyLogin==================1");
        if (DouyinBroadcastApi.isAuthorized()) {
            Log.e(TAG, "DyLogin==================2");
            dyLoginCallback.OnDyLoginSuccessful();
        } else {
            Log.e(TAG, "DyLogin==================3");
            DouyinBroadcastApi.login(activity, new AccountAuthCallback() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "DyLogin==================4");
                    dyLoginCallback.OnDyLoginSuccessful();
                }

                @Override
                public void onFailed(int statusCode, String errMsg) {
                    Log.e(TAG, "DyLogin==================5");
                    dyLoginCallback.onFailure(ERR_TYPE_DY_LOGIN, statusCode, errMsg);
                }
            });
        }
    }

    /**
     * Reads the account synchronously: status 0 delivers the nickname and three avatar sizes, a
     * null response reports -10002, status 4019002 reports -10001 with a fixed message, and any
     * other status is passed through with an empty message, e.g. status 5 gives onFailure(2, 5,
     * "").
     */
    public void getDyUserInfo() {
        AccountInfoResp accountInfoResp = DouyinBroadcastApi.getAccountInfo();
        if (accountInfoResp != null && accountInfoResp.getStatusCode() == 0) {
            dyLoginCallback.OnDyUserInfo(accountInfoResp.nickName, accountInfoResp.avatarThumb, accountInfoResp.avatarMedium, accountInfoResp.avatarLarge);
        } else {
            // The unbraced else on the last line belongs to this outer null check, so only a null
            // response reaches the -10002 branch.
            if (accountInfoResp != null)
                if (accountInfoResp.getStatusCode() == 4019002)
                    dyLoginCallback.onFailure(ERR_TYPE_DY_USER_INFO, -10001, "未授权");
                else dyLoginCallback.onFailure(ERR_TYPE_DY_USER_INFO, accountInfoResp.getStatusCode(), "");
            else dyLoginCallback.onFailure(ERR_TYPE_DY_USER_INFO, -10002, "");

        }
    }

    /**
     * Only CAM_TYPE_CAM selects CamType.CAM; every other camType, CAM_TYPE_APP included, selects
     * CamType.APP.
     */
    public void getDyPushUrl(int liveType, int camType) {
        Log.e(TAG, "getDyPushUrl==========,isPushing=" + isPushing);
        if (isPushing) return;
        StartLiveResp liveResp;
        LiveAngle liveAngle = null;
        if (liveType == LIVE_TYPE_ANGLE_360) {
            liveAngle = LiveAngle.ANGLE_360;
        } else if (liveType == LIVE_TYPE_ANGLE_180) {
            liveAngle = LiveAngle.ANGLE_180;
        } else if (liveType == LIVE_TYPE_STANDARD) {
            liveAngle = LiveAngle.STANDARD;
        }
        if (camType == CAM_TYPE_CAM) {
            liveResp = DouyinBroadcastApi.startBroadcast(liveAngle, CamType.CAM);
        } else {
            liveResp = DouyinBroadcastApi.startBroadcast(liveAngle, CamType.APP);
        }
        // Success needs both a response and a non-empty RTMP URL; a response with an empty URL
        // falls to the status branch, where for example 4019002 becomes onFailure(3, -10001, ...).
        if (liveResp != null && !TextUtils.isEmpty(liveResp.getRtmpPushUrl())) {
            // the push URL carries the stream key, so it is not logged
            Log.e(TAG, "getDyPushUrl==========liveResp.getOpenRoomId()=" + liveResp.getOpenRoomId());
            dyLoginCallback.OnDyPushUrl(liveResp.openRoomId, liveResp.rtmpPushUrl, liveResp.roomid);
            // Set after the callback returns, so a start requested from inside OnDyPushUrl is not
            // yet blocked.
            isPushing = true;
        } else if (liveResp == null) {
            dyLoginCallback.onFailure(ERR_TYPE_DY_PUSH_URL, -10002, "");
        } else {
            Log.e(TAG, "getDyPushUrl==========,liveResp.getStatusCode()=" + liveResp.getStatusCode());
            if (liveResp.getStatusCode() == 4019002)
                dyLoginCallback.onFailure(ERR_TYPE_DY_PUSH_URL, -10001, "未授权");
            else dyLoginCallback.onFailure(ERR_TYPE_DY_PUSH_URL, liveResp.getStatusCode(), "");
        }
    }

    /**
     * The flag is cleared before the SDK call, so even a null or failed stop lets the next
     * getDyPushUrl request a new broadcast.
     */
    public void stopDyPush(String roomId) {
        isPushing = false;
        Log.e(TAG, "stopDyPush==========,=" + roomId);
        EndLiveResp liveResp = DouyinBroadcastApi.turnOffBroadcast(roomId);
        if (liveResp == null) {
            dyLoginCallback.onFailure(ERR_TYPE_DY_STOP_PUSH, -10002, "");
        } else if (liveResp.getStatusCode() != 0) {
            Log.e(TAG, "stopDyPush==========,=" + roomId + ",liveResp.getStatusCode()=" + liveResp.getStatusCode() + ",isPushing=" + isPushing);
            if (liveResp.getStatusCode() == 4019002)
                dyLoginCallback.onFailure(ERR_TYPE_DY_STOP_PUSH, -10001, "未授权");
            else dyLoginCallback.onFailure(ERR_TYPE_DY_STOP_PUSH, liveResp.getStatusCode(), "");
        } else {
            dyLoginCallback.OnDyStopPush();
        }
    }

    /**
     * Calls the SDK directly, reports nothing to the callback and leaves isPushing as it is.
     */
    public void quitLogin() {
        DouyinBroadcastApi.quitLogin();
    }
}
