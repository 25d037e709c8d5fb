/*
 * Drives the broadcast page: it opens the plugin's page, then either continues a room the server
 * still has open or creates a new one, and ends the room when the user taps close. Network calls
 * run on new threads, and their results are handled on the main looper through one Handler. Room
 * settings are cached in SharedPreferences under room_config_ plus the room id: they are written
 * after creation, read when continuing and removed on close. Three static fields hold the current
 * room ids and the show-event flag, and all callbacks and every opened page share them.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.android.dy.saas.auth.DouyinAuthManager;
import com.bytedance.android.dy.saas.auth.Token;
import com.bytedance.android.live.base.api.IBroadcastPageCallback;
import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.model.StartLiveResp;
import com.bytedance.android.openliveplugin.LivePluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomManager {

    /**
     * Set either from the create reply or from the cached config, and read by the log and close
     * callbacks; the values are kept across pages.
     */
    static String currentRoomId;
    static String currentOpenRoomId;
    /**
     * Ensures the page-show event is reported only by whichever comes first, onCreatePushView or
     * room creation.
     */
    static boolean pushViewShowReported = false;

    /**
     * 开启开播页
     */
    public static void startBroadcastPage(Activity activity , LiveAngle angle , CamType camType , ILiveRoomCallback cb){
        // Holds the room config cache that the create, continue and close paths all reach through
        // their closures.
        SharedPreferences sp = activity.getSharedPreferences("douyin_light_broadcast" , Context.MODE_PRIVATE);
        // Network results are posted here so that callbacks, preference writes and plugin calls
        // all run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // the show event is reported once per page
        pushViewShowReported = false;

        // Wraps the caller's callback: each method forwards only when cb is non-null, and some
        // first add logging or cleanup.
        IBroadcastPageCallback innerCb = new IBroadcastPageCallback() {
            @Override
            public void onGetPushUrl(String pushUrl) {
                if(cb != null){
                    cb.onGetPushUrl(pushUrl);
                }
            }

            @Override
            public View onCreatePushView() {
                // 上报
                if(cb != null){
                    View pushView = cb.onCreatePushView();
                    // Reports only when the room id is already known; otherwise the create path
                    // reports once it sets currentRoomId.
                    if(pushView != null && !TextUtils.isEmpty(currentRoomId) && !pushViewShowReported){
                        LiveRequestManager.getInstance().streamShowLog(currentRoomId);
                        pushViewShowReported = true;
                    }
                    return pushView;
                }
                return null;
            }

            @Override
            public void onAttach() {
                if(cb != null){
                    cb.onAttach();
                }
            }

            @Override
            public void onCreate() {
                if(cb != null){
                    cb.onCreate();
                }
            }

            @Override
            public void onDestroyView() {
                if(cb != null){
                    cb.onDestroyView();
                }
            }

            @Override
            public void onDetach() {
                if(cb != null){
                    cb.onDetach();
                }
            }

            @Override
            public void onStart() {
                if(cb != null){
                    cb.onStart();
                }
            }

            @Override
            public void onResume() {
                if(cb != null){
                    cb.onResume();
                }
            }

            @Override
            public void onStop() {
                if(cb != null){
                    cb.onStop();
                }
            }

            @Override
            public void onActivityCreated(Bundle savedInstanceState) {
                if(cb != null){
                    cb.onActivityCreated(savedInstanceState);
                }
            }

            @Override
            public void onHideClick() {
                // 上报隐藏事件
                LiveRequestManager.getInstance().hideBtnClickLog(currentRoomId);
                if(cb != null){
                    cb.onHideClick();
                }
            }

            @Override
            public void onMoreClick(Context context) {
                // 上报
                LiveRequestManager.getInstance().moreBtnClickLog(currentRoomId);
                if(cb != null){
                    cb.onMoreClick(context);
                }
            }

            @Override
            public void onCloseClick() {
                // 关闭房间后回调关闭接口
                new Thread(()-> {
                    // The close request runs on its own thread, and its result is handled back on
                    // the main thread.
                    EndLiveResp endLiveResp = DouyinBroadcastApi.turnOffBroadcast(currentOpenRoomId);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any non-null response, whatever its status code, drops the cached
                            // config, while a null one keeps it for a later continue. Plugin
                            // resources are cleared and cb is notified in either case.
                            if(endLiveResp != null){
                                sp.edit().remove("room_config_" + currentRoomId).apply();
                            }
                            LivePluginHelper.getLiveBroadcastService().clearResource();
                            if(cb != null){
                                cb.onCloseClick();
                            }
                        }
                    });

                }).start();
            }
        };

        // Creates a new room on the thread that starts it, since startBroadcast waits for the
        // network reply, then finishes the work on the main thread.
        Runnable createRoom = new Runnable() {
            @Override
            public void run() {
                // 创建房间
                StartLiveResp rp = LiveRequestManager.getInstance().startBroadcast(angle , camType);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply, whether empty or unparsable, stops here: no push URL,
                        // result, cached config or plugin config.
                        if(rp != null){
                            if(cb != null){
                                innerCb.onGetPushUrl(rp.rtmpPushUrl);
                                // 回调创建房间结果
                                cb.onResult(rp);
                            }
                            // setRoomInfo
                            JSONObject configJson = new JSONObject();
                            try {
                                // camtype is app or cam, and the empty string for any other
                                // CamType.
                                String camtype = camType == CamType.APP ? "app" : (camType == CamType.CAM ? "cam" : "");
                                configJson.put("camtype" , camtype);
                                configJson.put("room_id" , rp.roomid);
                                configJson.put("open_room_id" , rp.openRoomId);
                                currentOpenRoomId = rp.openRoomId;
                                currentRoomId = rp.roomid.toString();

                                Token token = DouyinAuthManager.INSTANCE.fetchToken();
                                String openId = token == null ? null : token.getOpenId();
                                if(!TextUtils.isEmpty(openId)){
                                    configJson.put("openid" , openId);
                                }

                                if(!TextUtils.isEmpty(currentRoomId) && !pushViewShowReported){
                                    LiveRequestManager.getInstance().streamShowLog(currentRoomId);
                                    pushViewShowReported = true;
                                }
                                // A missing or non-JSON func_switch throws at the next parse: the
                                // switches are then left out of the saved config.
                                String funcSwitch = rp.createExtra.optString("func_switch");
                                funcSwitch = funcSwitch.replace("\\" , "");
                                JSONObject funcSwitchObj = new JSONObject(funcSwitch);
                                configJson.put("hide_switch" , funcSwitchObj.optBoolean("minimize"));
                                configJson.put("more_switch" , funcSwitchObj.optBoolean("more"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The config is saved and sent to the plugin even if a JSON step
                            // threw, holding only the fields put before that point. It is keyed by
                            // the server room id, so a later continue whose reply carries the same
                            // id can find it.
                            sp.edit().putString("room_config_" + rp.roomid ,configJson.toString()).apply();
                            LivePluginHelper.getLiveBroadcastService().onCreateConfig(configJson);
                        }
                    }
                });

            }
        };

        // The page opens before any room exists; the push URL and the config reach it later
        // through innerCb and onCreateConfig.
        LivePluginHelper.getLiveBroadcastService().startBroadcast(activity , innerCb);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks the server for a room that can be continued; a null reply or a room id of 0
                // or less means there is none.
                ResumeLiveResp rp = LiveRequestManager.getInstance().resumeRoom();

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Example: reply id 123 with a saved room_config_123 restores both ids
                        // from the cache, hands the config to the plugin and calls
                        // onContinueResult. No cache, an unreadable cache, or id 0 (as with the
                        // onTokenInvalid reply) falls through to createRoom.
                        if(rp != null && rp.roomid > 0) {
                            // 走通继续开播
                            // 获取从spp中取出string
                            // 判空，若为空，则开启一个线程去创建房间；不为空，解析。
                            String roomJson = sp.getString("room_config_" + rp.roomid, "");
                            if(!TextUtils.isEmpty(roomJson)){
                                try {
                                    JSONObject config = new JSONObject(roomJson);
                                    currentOpenRoomId = config.optString("open_room_id");
                                    // The ids come from the cache, not from the reply; room_id was
                                    // stored as a number and is read back as text.
                                    currentRoomId = config.optString("room_id");
                                    // 通知plugin继续开播，调用plugin接口。
                                    LivePluginHelper.getLiveBroadcastService().onCreateConfig(config);
                                    if(cb != null){
                                        cb.onContinueResult(rp);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // An unreadable cache is treated like a missing one, and a new
                                    // room is created.
                                    new Thread(createRoom).start();
                                }
                                return;
                            }
                        }
                        // 无法继续开播，走创建房间流程
                        new Thread(createRoom).start();
                    }
                });
            }
        }).start();
    }

}
