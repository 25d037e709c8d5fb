/*
 * Builds the plugin's broadcast view and ties it to a live room. On creation it asks the server
 * whether a room can be resumed, and reuses that room's config if one was saved in
 * SharedPreferences; otherwise it starts a new broadcast and saves the new room's config. Network
 * calls run on fresh threads, and their results are posted back to the main looper, where the
 * callback and the static room ids are updated. The ids are static, so every view shares them, and
 * a later view overwrites the ids that an earlier view's close and click handlers read.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.android.dy.saas.auth.DouyinAuthManager;
import com.bytedance.android.dy.saas.auth.Token;
import com.bytedance.android.live.base.api.IBroadcastCallback;
import com.bytedance.android.live.base.api.ILiveOuterBroadcastView;
import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.model.StartLiveResp;
import com.bytedance.android.openliveplugin.LivePluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveViewManager {
    /**
     * Set when a room is started or resumed; it is the key suffix for saved config and the id sent
     * with click logs.
     */
    static String currentRoomId;
    /**
     * Passed to turnOffBroadcast when the view is closed.
     */
    static String currentOpenRoomId;

    private static boolean pushViewShowReported = false;
    public static ILiveOuterBroadcastView createBroadcastView(final Activity activity, LiveAngle liveAngle, CamType camType, final ILiveViewCallback cb) {
        // Each room's config is stored under "room_config_" plus its room id; for example, room
        // 123 is stored under "room_config_123".
        final SharedPreferences sp = activity.getSharedPreferences("douyin_light_broadcast", Context.MODE_PRIVATE);
        // Background threads post their results through this handler, so callbacks and plugin
        // config calls run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // the show event is reported once per view
        pushViewShowReported = false;
        // Forwards view events to cb when it is non-null; hide and more clicks are also logged
        // with the current room id.
        IBroadcastCallback callback = new IBroadcastCallback() {
            @Override
            public void onGetPushUrl(String pushUrl) {
                if (cb != null) {
                    cb.onGetPushUrl(pushUrl);
                }

            }

            @Override
            public void onHideClick() {
                LiveRequestManager.getInstance().hideBtnClickLog(currentRoomId);

                if (cb != null) {
                    cb.onHideClick();
                }
            }

            @Override
            public void onMoreClick(Context context) {
                LiveRequestManager.getInstance().moreBtnClickLog(currentRoomId);
                if (cb != null) {
                    cb.onMoreClick(context);
                }
            }

            @Override
            public void onCloseClick() {
                if (cb != null) {
                    cb.onCloseClick();
                }
                // Ending the room is a network call, so it runs off the main thread;
                // cb.onCloseClick has already fired before the server answers.
                new Thread(() -> {
                    EndLiveResp endLiveResp = DouyinBroadcastApi.turnOffBroadcast(currentOpenRoomId);
                    handler.post(() -> {
                        // A null response leaves the saved config in place, so a later view can
                        // still find it if the room is resumed.
                        if (endLiveResp != null) {
                            if (cb != null) {
                                cb.onResult(endLiveResp);
                            }
                            sp.edit().remove("room_config_" + currentRoomId).apply();
                        }
                    });
                }).start();


            }

            @Override
            public void onEvent(int event) {
                if (cb != null) {
                    cb.onEvent(event);
                }
            }
        };
        // Starts a new broadcast and must run on a worker thread because startBroadcast is a
        // blocking request; it is used whenever resuming fails.
        Runnable createRoom = new Runnable() {
            @Override
            public void run() {
                StartLiveResp rp = LiveRequestManager.getInstance().startBroadcast(liveAngle, camType);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rp != null) {
                            if (cb != null) {
                                cb.onGetPushUrl(rp.rtmpPushUrl);
                                cb.onResult(rp);
                            }

                            JSONObject config = new JSONObject();
                            try {
                                // Any camera type other than APP or CAM, including null, is saved
                                // as an empty string.
                                config.put("camtype", camType == CamType.APP ? "app" : camType == CamType.CAM ? "cam" : "");
                                config.put("room_id", rp.roomid);
                                config.put("open_room_id", rp.openRoomId);
                                currentOpenRoomId = rp.openRoomId;
                                currentRoomId = rp.roomid.toString();
                                Token token = DouyinAuthManager.INSTANCE.fetchToken();
                                String openId = token == null ? null : token.getOpenId();

                                if (!TextUtils.isEmpty(openId)) {
                                    config.put("openid", openId);
                                }
                                // Only the first room resolved after this view was created logs
                                // the show event; the flag is static and is reset each time a view
                                // is created.
                                if (!TextUtils.isEmpty(currentRoomId) && !pushViewShowReported) {
                                    LiveRequestManager.getInstance().streamShowLog(currentRoomId);
                                    pushViewShowReported = true;
                                }

                                // A missing or non-JSON switch string throws here: the config is
                                // then saved and applied without the switches.
                                String funcSw = rp.createExtra.optString("func_switch");
                                // Backslashes are stripped so that an escaped string such as
                                // {\"more\":true} parses as JSON.
                                funcSw = funcSw.replace("\\", "");
                                JSONObject jsonSw = new JSONObject(funcSw);
                                // optBoolean returns false for a missing key, so a switch that is
                                // absent from the server's string is off.
                                config.put("hide_switch", jsonSw.optBoolean("minimize"));
                                config.put("more_switch", jsonSw.optBoolean("more"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The config is saved even if parsing stopped early, and then holds
                            // only the keys put before the exception.
                            sp.edit().putString("room_config_"+rp.roomid,
                                    config.toString()).apply();

                            // The plugin view receives the camera type and button switches through
                            // this call, both for new and resumed rooms.
                            LivePluginHelper.getLiveBroadcastService().onCreateViewConfig(config);
                        }
                    }
                });
            }
        };


        // The view is created and returned at once; room setup finishes later on the main thread.
        ILiveOuterBroadcastView outerBroadcastView = LivePluginHelper.getLiveBroadcastService().createBroadcastView(activity, callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResumeLiveResp rp =  LiveRequestManager.getInstance().resumeRoom();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null response or a room id of zero or less means there is no room to
                        // resume, so a new one is started.
                        if (rp != null && rp.roomid > 0L) {
                            String jsStr = sp.getString("room_config_"+rp.roomid, "");
                            if (!TextUtils.isEmpty(jsStr)) {
                                try {
                                    JSONObject jsonObject  = new JSONObject(jsStr);
                                    // Restoring the ids from the saved config lets the close and
                                    // click handlers act on the resumed room; optString gives an
                                    // empty string for a missing key.
                                    currentOpenRoomId = jsonObject.optString("open_room_id");
                                    currentRoomId = jsonObject.optString("room_id");
                                    LivePluginHelper.getLiveBroadcastService().onCreateViewConfig(jsonObject);
                                    if (cb != null) {
                                        cb.onContinueResult(rp);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A saved config that does not parse as JSON falls back to
                                    // starting a fresh room.
                                    new Thread(createRoom).start();
                                }
                            } else {
                                new Thread(createRoom).start();
                            }

                        } else {
                            new Thread(createRoom).start();
                        }
                    }
                });
            }
        }).start();

        return outerBroadcastView;
    }
}
