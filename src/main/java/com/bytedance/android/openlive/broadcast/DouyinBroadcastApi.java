/*
 * Static entry point that starts the live broadcast SDK and forwards the host's calls to it. init
 * starts the analytics log, whose device-id events call onRegisterSuccess, and then fetches init
 * material on a background thread. That material supplies clientKey and webcastAppId, after which
 * initLiveSdk loads the plugin on another thread. isInited becomes true only when the plugin
 * reports success. All state is held in static fields shared across these threads, and
 * LiveRequestManager gets its config only when a device id arrives. Because of this, the callback
 * form of startBroadcast holds one pending task until then.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.android.dy.saas.auth.AuthCallback;
import com.bytedance.android.dy.saas.auth.DouyinAuthManager;
import com.bytedance.android.dy.saas.auth.Token;
import com.bytedance.android.dy.saas.paramsfetcher.material.LiveInitMaterialManager;
import com.bytedance.android.live.base.api.ILiveHostContextParam;
import com.bytedance.android.live.base.api.ILiveInitCallback;
import com.bytedance.android.live.base.api.ILiveOuterBroadcastView;
import com.bytedance.android.livehostapi.platform.IHostTokenInjectionAuth;
import com.bytedance.android.livehostapi.platform.TokenInfo;
import com.bytedance.android.livehostapi.platform.TokenRefreshCallback;
import com.bytedance.android.openlive.broadcast.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.model.StartLiveResp;
import com.bytedance.android.openlive.broadcast.util.AppLogImp;
import com.bytedance.android.openliveplugin.LivePluginHelper;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class DouyinBroadcastApi {
    /**
     * Copied from the config in init. It is also sent as the origin_app_id log header and passed
     * to LiveRequestManager.initConfig.
     */
    private static String appId = "";
    private static String sdkID = "YOUR_SDK_ID";
    /**
     * Stays empty until the init material callback in getConfig fills it, together with clientKey.
     * onRegisterSuccess passes on whatever these two hold at the moment it runs.
     */
    private static String webcastAppId = "";
    private static String clientKey = "";
    /**
     * Holds the decimal text of config.versionCode, because initConfig receives it as a String.
     */
    private static String versionCode = "";
    /**
     * Set only in onLiveInitFinish. A second init call before the plugin reports success therefore
     * starts the whole sequence again.
     */
    private static boolean isInited = false;
    /**
     * At most one pending start request, read and written only inside the class-locked methods
     * startBroadcast and onRegisterSuccess.
     */
    private static Runnable startBroadcastTask;
    private static final String TAG = "DouyinLiveApi";
    private static final String MSDATA_DOWNLOAD_DIR_PATH = ".msdata_lc/";
    private static final String AUTH_CALLBACK_ACTIVITY = "com.bytedance.android.dy.saas.auth.handler.DefaultDouyinAuthorizeActivity";
    private static Application application;
    private static String licenseStr = "YOUR_LICENSE";


    /**
     * douyin live initialization
     */
    public static void init(BroadcastInitConfig config) {
        if (isInited) {
            return;
        }
        versionCode = String.valueOf(config.versionCode);
        appId = config.appId;
        application = config.application;

        // Must run before getConfig so that the device-id observer is registered early and
        // onRegisterSuccess can fire whenever an id arrives.
        initAppLog(application);

        // The login event helpers read this logger back through LiveRequestManager.getAppLog().
        AppLogImp appLog = new AppLogImp();
        LiveRequestManager.getInstance().setAppLog(appLog);

        // Returns at once, because the work continues on a background thread. Callers learn the
        // outcome only through the config's listener.
        getConfig(config);
    }

    /**
     * Called only from the material callback in getConfig, after clientKey has been stored, so
     * setClientKey below receives the fetched value rather than an empty one.
     */
    private static void initLiveSdk(BroadcastInitConfig config) {
        try {
            ILiveHostContextParam.Builder param = new ILiveHostContextParam.Builder()
                    .setAppName(config.application.getPackageName())
                    //渠道，由用户注入
                    .setChannel(config.channel)
                    .setECHostAppId("YOUR_EC_HOST_APP_ID")
                    .setPartner("YOUR_PARTNER")
                    .setPartnerSecret("YOUR_PARTNER_SECRET")
                    .setECHostAppId("YOUR_EC_HOST_APP_ID")
                    //设置版本名称
                    .setVersion(config.versionName)
                    //设置版本号
                    .setVersionCode((int) config.versionCode)
                    .setClientKey(clientKey)
                    .setInjectionAuth(new IHostTokenInjectionAuth() {
                        @Override
                        public boolean isLogin() {
                            // Counts as logged in only when a stored token has both a non-empty
                            // access token and a non-empty open id.
                            return isAuthorized();
                        }

                        @Override
                        public TokenInfo getTokenInfo() {
                            // Null means no one is logged in. Every field comes from one read of
                            // the stored token.
                            Token token = DouyinAuthManager.INSTANCE.fetchToken();
                            if (token == null) {
                                return null;
                            }
                            String openId = token.getOpenId();
                            String accessToken = token.getAccessToken();
                            long expiredTime = token.getExpireAt();
                            return new TokenInfo(config.application.getPackageName(), openId, accessToken, expiredTime);
                        }

                        // Does nothing with an invalid token: it neither refreshes it nor calls
                        // the callback.
                        @Override
                        public void onTokenInvalid(TokenInfo info, TokenRefreshCallback callback, Activity activity, Map<String, String> params) {
                        }
                    })
                    //添加宿主初始化时的额外配置
                    .addHostInitExtra(config.initExtra);

            // Loads the plugin on its own thread, so a slow load does not block the material
            // callback's thread.
            new Thread(() -> LivePluginHelper.init(config.application, config.appId, param,
                    new ILiveInitCallback() {
                        @Override
                        public void onLiveInitFinish() {
                            if (config.initBroadcastListener != null) {
                                config.initBroadcastListener.onInitializeSuccess();
                            }
                            // Set after the listener returns, so a listener that calls isInited()
                            // from onInitializeSuccess still sees false.
                            isInited = true;
                        }

                        @Override
                        public void onLiveInitFailed(String reason) {
                            if (config.initBroadcastListener != null) {
                                config.initBroadcastListener.onInitializeFail(reason);
                            }
                        }
                    }, true, false)).start();
        } catch (Throwable e) {
            // Only exceptions thrown while building the parameters or starting the thread land
            // here. Failures inside the thread are reported through onLiveInitFailed instead.
            if (config.initBroadcastListener != null) {
                config.initBroadcastListener.onInitializeFail(e.getMessage());
            }
            e.printStackTrace();
        }
    }

    private static void getConfig(BroadcastInitConfig config) {
        new Thread(() -> {

            // Material is stored under the app's private files directory, in the ".msdata_lc/"
            // subfolder. The result of mkdirs is not checked.
            File downloadDir = new File(config.application.getFilesDir(), MSDATA_DOWNLOAD_DIR_PATH);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            new LiveInitMaterialManager().run(config.appId, config.application,
                    downloadDir.getAbsolutePath(),
                    params -> {
                        // The fetched values go both to the static fields, which onRegisterSuccess
                        // reads later, and straight to LiveRequestManager.
                        clientKey = params.clientKey;
                        webcastAppId = String.valueOf(params.webcastAppID);
                        LiveRequestManager.getInstance().setWebcastAppId(String.valueOf(params.webcastAppID));
                        LiveRequestManager.getInstance().setClientKey(params.clientKey);
                        // The auth manager is initialized with the fetched client key only when
                        // there is no usable stored token.
                        if (!isAuthorized()) {
                            DouyinAuthManager.INSTANCE.init(application, clientKey);
                        }
                        initLiveSdk(config);
                    }
            );
        }).start();
    }

    /**
     * 初始化是否完成
     */
    public static boolean isInited() {
        return isInited;
    }

    /**
     * 抖音授权请求
     */
    public static void login(Activity activity, AccountAuthCallback authCallback) {
        // A null activity returns silently, and authCallback is never called.
        if (activity == null) {
            return;
        }

        AuthCallback callback = new AuthCallback() {
            @Override
            public void onAuth(Token token, String authChannel) {
                if (authCallback != null) {
                    authCallback.onSuccess();
                }
                loginSuccessLog();
                // Reads the stored token again instead of using the token passed in. The openid
                // log header is set only when the open id is non-empty.
                String openId = DouyinAuthManager.INSTANCE.fetchToken().getOpenId();
                if (!TextUtils.isEmpty(openId)) {
                    AppLog.setHeaderInfo("openid", openId);
                }
            }

            @Override
            public void onCancel(String errorCode) {
                if (authCallback != null) {
                    // A cancelled or failed authorization is reported with code 1, and the auth
                    // error code is passed as the message.
                    authCallback.onFailed(1, errorCode);
                }
                loginFailLog(errorCode);
            }
            @Override
            public void onRefreshTokenExpired() {

            }
        };
        // Requests the two scopes "user_info" and "webcast.lightweight.room". The result comes
        // back through the activity class named by AUTH_CALLBACK_ACTIVITY.
        DouyinAuthManager.INSTANCE.requestAuth(activity, callback, "user_info,webcast.lightweight.room", AUTH_CALLBACK_ACTIVITY);
    }

    /**
     * Sends the same event name as loginSuccessLog, with interact_authorized_type set to "0"
     * instead of "1", plus the error code.
     */
    private static void loginFailLog(String errorCode) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "start_live");
        bundle.putString("interact_authorized_type", "0");
        bundle.putString("aweme_authorization_error_code", errorCode);
        bundle.putString("user_type", "anchor");
        LiveRequestManager.getInstance().getAppLog().onEventV3("tobsdk_livesdk_aweme_authorization_result", bundle);
    }

    private static void loginSuccessLog() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "start_live");
        bundle.putString("interact_authorized_type", "1");
        bundle.putString("user_type", "anchor");
        LiveRequestManager.getInstance().getAppLog().onEventV3("tobsdk_livesdk_aweme_authorization_result", bundle);
    }

    /**
     * 获取授权账户信息
     */
    public static AccountInfoResp getAccountInfo() {
        return LiveRequestManager.getInstance().getAccountInfo();
    }

    /**
     * 开播，返回开播结果
     */
    public static StartLiveResp startBroadcast() {
        // Passes null for both angle and camera type, leaving their handling to
        // LiveRequestManager.
        return LiveRequestManager.getInstance().startBroadcast(null, null);
    }

    /**
     * 指定开播信息
     */
    public static StartLiveResp startBroadcast(LiveAngle angle, CamType camType) {
        return LiveRequestManager.getInstance().startBroadcast(angle, camType);
    }

    /**
     * 指定开播信息，未初始化完成时延后到设备注册成功后执行
     */
    public static synchronized void startBroadcast(LiveAngle angle, CamType camType, OnBroadcastCallback broadcastCallback) {
        // Before LiveRequestManager is ready, only the most recent request is kept. An earlier
        // pending task is replaced, and its callback is never called. The task runs on whichever
        // thread calls onRegisterSuccess; both hold the class lock, so a request made while the
        // device registers is either run at once or stored before the registration looks.
        if (LiveRequestManager.getInstance().isHasInit()) {
            // LiveRequestManager is already configured, so the request runs synchronously on the
            // caller's thread and the callback gets the result before this method returns.
            StartLiveResp startLiveResp = LiveRequestManager.getInstance().startBroadcast(angle, camType);
            if (broadcastCallback != null) {
                broadcastCallback.onResult(startLiveResp);
            }
        } else {
            startBroadcastTask = new Runnable() {
                @Override
                public void run() {
                    StartLiveResp startLiveResp = LiveRequestManager.getInstance().startBroadcast(angle, camType);
                    if (broadcastCallback != null) {
                        broadcastCallback.onResult(startLiveResp);
                    }
                }
            };
        }
    }

    /**
     * 创建广播view
     */
    public static ILiveOuterBroadcastView createBroadcastView(Activity activity, LiveAngle angle, CamType camType, ILiveViewCallback callback) {
        return LiveViewManager.createBroadcastView(activity, angle, camType, callback);
    }

    /**
     * 显示广播View
     */
    public static void showBroadcastView() {
        LivePluginHelper.getLiveBroadcastService().showBroadcastView();
    }

    /**
     * 显示广播View背景
     */
    public static void showBroadcastViewBg(Boolean isBg) {
        LivePluginHelper.getLiveBroadcastService().showBroadcastViewBg(isBg);
    }

    /**
     * 跳转至广播页面。
     */
    public static void startBroadcastPage(Activity activity, LiveAngle angle, CamType camType, ILiveRoomCallback callback) {
        LiveRoomManager.startBroadcastPage(activity, angle, camType, callback);
    }

    /**
     * 关闭广播
     */
    public static EndLiveResp turnOffBroadcast(String reason) {
        return LiveRequestManager.getInstance().turnOffBroadcast(reason);
    }

    /**
     * 登出
     */
    public static void quitLogin() {
        // Saving a null token clears the stored token, so isAuthorized returns false afterwards.
        DouyinAuthManager.INSTANCE.saveToken(null);
    }

    /**
     * 判断用户是否授权
     */
    public static boolean isAuthorized() {
        Token token = DouyinAuthManager.INSTANCE.fetchToken();
        // All three checks must pass. For example, a token with an access token but an empty open
        // id counts as not authorized.
        return token != null && !TextUtils.isEmpty(token.getAccessToken())&& !TextUtils.isEmpty(token.getOpenId());
    }

    /**
     * init app log
     */
    private static void initAppLog(Application context) {
        final InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "tiny_broadcast");
        config.setUriConfig(0);
        config.setVersion("1.0.0.0");
        config.setVersionCode(1000);
        config.setLocalTest(false);
        config.setAutoStart(true);
        config.setAbEnable(true);
        config.setMigrateEnabled(false);
        // Turns off collection of the Android ID, operator info, MAC, GAID, OAID and IMEI, along
        // with data migration.
        config.setAndroidIdEnabled(false);
        config.setOperatorInfoEnabled(false);
        config.setMacEnable(false);
        config.setGaidEnabled(false);
        config.setOaidEnabled(false);
        config.setImeiEnable(false);
        AppLog.init(context, config);
        AppLog.setHeaderInfo("origin_app_id", appId);
        // Both id callbacks call onRegisterSuccess, so it can run more than once, and each run
        // reconfigures LiveRequestManager with the latest device id.
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String ssid, String did, String iid) {
                onRegisterSuccess(did);
            }

            @Override
            public void onRemoteIdGet(boolean changed, String oldDid, String oldIid, String newIid, String did, String oldSsid, String newSsid) {
                onRegisterSuccess(did);
            }

            @Override
            public void onAbVidsChange(String vids, String extVids) {
            }

            @Override
            public void onRemoteAbConfigGet(boolean changed, JSONObject abConfig) {

            }

            @Override
            public void onRemoteConfigGet(boolean changed, JSONObject config) {
            }
        });
    }


    /**
     * Runs on the log observer's thread. It configures LiveRequestManager first and only then runs
     * any pending start request, so that request sees an initialized manager. The class lock keeps
     * a new request from being stored between the run and the clear.
     */
    static synchronized void onRegisterSuccess(String did) {
        LiveRequestManager.getInstance().initConfig(did, versionCode, webcastAppId, clientKey, appId, sdkID);
        if (startBroadcastTask != null) {
            startBroadcastTask.run();
            startBroadcastTask = null;
        }
    }

    /**
     * Fetches init material into the same folder as getConfig, but only logs a debug line on the
     * main thread. The fetched parameters are not stored.
     */
    private static void fetchInitMaterial() {
        new Thread(() -> {
            File downloadDir = new File(application.getFilesDir(), MSDATA_DOWNLOAD_DIR_PATH);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            new LiveInitMaterialManager().run(String.valueOf(appId),
                    application,
                    downloadDir.getAbsolutePath(),
                    params -> new Handler(Looper.getMainLooper()).post(() ->
                            Log.d(TAG, "run() called")));
        }).start();
    }

    public static String getDid() {
        // Reads the device id from AppLog at call time, which is not necessarily the id last
        // passed to onRegisterSuccess.
        return AppLog.getDid();
    }
}
