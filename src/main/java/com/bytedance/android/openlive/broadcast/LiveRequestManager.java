/*
 * Sends the light broadcast's room requests to the open live host and turns their JSON replies
 * into response objects, logging analytics events through a shared IAppLog. One instance, reached
 * through getInstance, holds the configuration that initConfig sets. The four request methods each
 * go through sendRequest, which adds the token header and the common query parameters and then
 * returns the reply string for the method to parse. When no token is available, sendRequest
 * returns a failure reply built locally, so callers see a status code rather than null. setAppLog
 * must run before any method that logs.
 */
package com.bytedance.android.openlive.broadcast;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.android.dy.saas.auth.DouyinAuthManager;
import com.bytedance.android.dy.saas.auth.Token;
import com.bytedance.android.openlive.broadcast.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.model.StartLiveResp;
import com.bytedance.android.openlive.broadcast.util.IAppLog;
import com.bytedance.android.openlive.net.NetApi;
import com.bytedance.applog.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LiveRequestManager {

    private static final String LIVE_HOST = "https://webcast-open.douyin.com";
    private static final String CREATE_ROOM_URL = "/webcast/openapi/lightweight_room/create/";
    private static final String USER_ME_URL = "/webcast/openapi/user/me/";
    private static final String RESUME_ROOM_URL = "/webcast/openapi/room/continue/";
    private static final String CLOSE_ROOM_URL = "/webcast/openapi/lightweight_room/close/";
    /**
     * Sent as webcast_sdk_version on every request.
     */
    private static final String SDK_VERSION = "20000";
    /**
     * Set together by initConfig, and sendRequest copies them into every query string; a field
     * that was never set becomes the text null there.
     */
    private String installID;
    private String versionCode;
    private String webcastAppId;
    private String clientKey;
    private String appId;
    private String sdkID;
    /**
     * Receives every analytics event but is read without a null check, so setAppLog must come
     * before any logging method runs.
     */
    IAppLog mAppLog;

    /**
     * Set only by initConfig; while it is false, every request also reports an init-error event.
     */
    boolean hasInit = false;

    /**
     * Stores the request configuration and marks the manager initialised; a second call overwrites
     * every value.
     */
    public void initConfig(String installID , String versionCode , String webCastAppId , String clientKey, String appId , String sdkID){
        this.installID = installID;
        this.versionCode = versionCode;
        this.webcastAppId = webCastAppId;
        this.clientKey = clientKey;
        this.appId = appId;
        this.sdkID = sdkID;
        hasInit = true;
    }

    public String getWebcastAppId() {
        return webcastAppId;
    }

    public void setWebcastAppId(String webcastAppId) {
        this.webcastAppId = webcastAppId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, on the first getInstance
     * call, and class loading makes that creation thread-safe.
     */
    private static final class Holder{
        private static final LiveRequestManager INSTANCE = new LiveRequestManager();
    }

    public static LiveRequestManager getInstance(){
        return LiveRequestManager.Holder.INSTANCE;
    }

    /**
     * Creates a room with a POST and returns its push details, or null when the reply is empty or
     * not valid JSON. STANDARD adds no viewing_angle parameter, while every other angle sends the
     * value from getAngleValue.
     */
    public StartLiveResp startBroadcast(LiveAngle angle , CamType camType) {
        startBroadcastLog(angle,camType);
        HashMap<String,String> params = new HashMap<>();
        if(angle != LiveAngle.STANDARD){
            params.put("viewing_angle",getAngleValue(angle));
        }
        String result = sendRequest(true , LIVE_HOST + CREATE_ROOM_URL , params);
        if(TextUtils.isEmpty(result)){
            return null;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            StartLiveResp resp = new StartLiveResp();
            resp.statusCode = jsonObject.optInt("status_code");
            JSONObject data = jsonObject.optJSONObject("data");
            if(data != null) {
                resp.openRoomId = data.optString("open_room_id");
                resp.rtmpPushUrl = data.optString("rtmp_push_url");
                resp.prompts = data.optString("prompts");
                resp.roomid = data.optLong("room_id");
                // A create_extra that is present but is not a JSON object makes the constructor
                // below throw, and the whole method then returns null.
                String createExtra = data.optString("create_extra");
                createExtra.replace("\\" , "");
                // optString gives "" when create_extra is absent: the room then has no extras.
                resp.createExtra = createExtra.isEmpty() ? new JSONObject() : new JSONObject(createExtra);
            }

            // A reply without data or without a push URL is logged as a failure but is still
            // returned, so callers must check rtmpPushUrl or statusCode. Example: with no token,
            // the onTokenInvalid reply has status 4019002 and only a prompt, so the failure event
            // carries error_code 4019002 and that prompt.
            if(data == null || TextUtils.isEmpty(resp.rtmpPushUrl)){
                startBroadcastFailLog(resp);
            }

            return resp;
        }catch (JSONException e){
        }
        return null;
    }

    /**
     * Closes the room by its open room id with a POST; an empty id returns null before any log or
     * request.
     */
    public EndLiveResp turnOffBroadcast(String openRoomId) {
        if(TextUtils.isEmpty(openRoomId)){
            return null;
        }
        turnOffBroadcastLog(openRoomId);
        HashMap<String,String> params = new HashMap<>();
        params.put("open_room_id" , openRoomId);
        String result = sendRequest(true , LIVE_HOST + CLOSE_ROOM_URL , params);
        if(TextUtils.isEmpty(result)){
            return null;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            EndLiveResp resp = new EndLiveResp();
            resp.statusCode = jsonObject.optInt("status_code");
            JSONObject data = jsonObject.optJSONObject("data");
            if(data != null) {
                resp.prompts = data.optString("prompts");
            }
            return resp;
        }catch (JSONException e){
        }
        return null;
    }

    /**
     * Asks with a GET whether a room can be continued, taking the room id from data.id and the
     * push URL from data.stream_url.rtmp_push_url. With the onTokenInvalid reply, data has no id,
     * so roomid is 0.
     */
    public ResumeLiveResp resumeRoom() {
        String result = sendRequest(false , LIVE_HOST + RESUME_ROOM_URL ,  null);
        if(TextUtils.isEmpty(result)){
            return null;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            ResumeLiveResp resp = new ResumeLiveResp();
            resp.statusCode = jsonObject.optInt("status_code");
            JSONObject data = jsonObject.optJSONObject("data");
            if(data != null) {
                resp.roomid = data.optLong("id");
                JSONObject streamUrl = data.optJSONObject("stream_url");
                if(streamUrl != null){
                    resp.pushUrl = streamUrl.optString("rtmp_push_url");
                }
            }
            return resp;
        }catch (JSONException e){
        }
        return null;
    }

    /**
     * Fetches the authorised user's profile with a GET. For each of the three avatar sizes only
     * the first URL in its url_list is kept, and a missing or empty list leaves that field unset.
     */
    public AccountInfoResp getAccountInfo(){
        String result = sendRequest(false , LIVE_HOST + USER_ME_URL ,  null);
        if(TextUtils.isEmpty(result)){
            return null;
        }
        try{
            JSONObject jsonObject = new JSONObject(result);
            AccountInfoResp resp = new AccountInfoResp();
            resp.statusCode = jsonObject.optInt("status_code");
            JSONObject data = jsonObject.optJSONObject("data");
            if(data != null) {
                resp.prompts = data.optString("prompts");
                resp.nickName = data.optString("nickname");
                JSONObject thumb = data.optJSONObject("avatar_thumb");
                if(thumb != null){
                    JSONArray jsonArray = thumb.optJSONArray("url_list");
                    if(jsonArray != null && jsonArray.length() > 0) {
                        resp.avatarThumb = jsonArray.get(0).toString();
                    }
                }
                JSONObject medium = data.optJSONObject("avatar_medium");
                if(medium != null){
                    JSONArray jsonArray = medium.optJSONArray("url_list");
                    if(jsonArray != null && jsonArray.length() > 0) {
                        resp.avatarMedium = jsonArray.get(0).toString();
                    }
                }
                JSONObject large = data.optJSONObject("avatar_large");
                if(large != null){
                    JSONArray jsonArray = large.optJSONArray("url_list");
                    if(jsonArray != null && jsonArray.length() > 0) {
                        resp.avatarLarge = jsonArray.get(0).toString();
                    }
                }
            }
            return resp;
        }catch (JSONException e){
        }

        return null;
    }

    /**
     * Builds and sends one request: a token header, the caller's params merged with the common
     * parameters, and the full URL with everything in the query string. Returns the string from
     * NetApi, or the onTokenInvalid JSON when fetchToken yields null.
     */
    private String sendRequest(boolean isPost , String url , HashMap<String , String> params){

        Token token = DouyinAuthManager.INSTANCE.fetchToken();
        if(token == null){
            return onTokenInvalid();
        }
        HashMap<String,String> header = HeaderParams.builder()
                .setAuthorization("Bearer " + token.getAccessToken())
                .setClientKey(clientKey)
                .setOpenId(token.getOpenId())
                .build().output();

        // resumeRoom and getAccountInfo pass null; any map a caller passes is changed by the puts
        // below.
        if(params == null){
            params = new HashMap<>();
        }

        // The common parameters overwrite any caller key with the same name.
        params.put("webcast_app_id" , String.valueOf(webcastAppId));
        params.put("version_code" , String.valueOf(versionCode));
        params.put("webcast_sdk_version" , SDK_VERSION);
        params.put("bd_did" , AppLog.getDid());
        params.put("aid" , String.valueOf(appId));
        params.put("iid" , installID);
        params.put("device_type" , Build.MODEL);
        params.put("device_platform" , "android");

        // Each entry is appended as &key=value, exactly as stored, in HashMap iteration order; the
        // leading & is then turned into ?. Example: {a=1, b=2} gives "&a=1&b=2" and then
        // "?a=1&b=2".
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, String> entry : params.entrySet()){
            sb.append("&");
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        if(sb.length() > 0) {
            sb.replace(0, 1, "?");
        }
        String sUrl = url + sb;

        // Payload for the init-error event; it is built on every request but sent only while
        // hasInit is false.
        Bundle param = new Bundle();
        param.putString("live_type" , "video_live");
        param.putString("aid" , String.valueOf(appId));
        param.putString("bd_did" , AppLog.getDid());
        param.putString("webcast_app_id" , String.valueOf(webcastAppId));
        param.putString("device_type" , Build.MODEL);
        param.putString("bd_did" , AppLog.getDid());
        // Reported only while initConfig has not run. mAppLog must be set through setAppLog before
        // then; a null logger throws NullPointerException here, before the request is sent.
        if(!hasInit){
            mAppLog.onEventV3("tobsdk_livesdk_live_msmanager_init_error" , param);
        }

        return NetApi.getInstance().request(isPost , sUrl , params , header);
    }

    /**
     * Builds the reply used when no token exists: status_code 4019002 with data.prompts set, so
     * every parser sees an ordinary failure instead of an empty string.
     */
    private String onTokenInvalid(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status_code", 4019002);
            JSONObject jbData = new JSONObject();
            jbData.put("prompts", "未授权");
            jsonObject.put("data", jbData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Logs the start click. steaming_method is cam only for CamType.CAM and app for anything else,
     * and live_mode comes from getAngleValue, so STANDARD reports vlog.
     */
    private void startBroadcastLog(LiveAngle angle , CamType camType){
        Bundle bundle = new Bundle();
        bundle.putString("shoot_way" , "direct_shoot");
        bundle.putString("event_type" , "click");
        bundle.putString("live_type" , "video_live");

        String angleValue = getAngleValue(angle);
        bundle.putString("steaming_method" , camType == CamType.CAM ? "cam" : "app");
        bundle.putString("live_mode" , angleValue);
        bundle.putString("_param_live_platform" , "live");
        mAppLog.onEventV3("tobsdk_livesdk_live_action" , bundle);
    }

    /**
     * Maps ANGLE_180 to 180 and ANGLE_360 to 360; every other angle, STANDARD included, maps to
     * vlog.
     */
    private String getAngleValue(LiveAngle angle){
        String angleValue = "vlog";
        if(angle == LiveAngle.ANGLE_180){
            angleValue = "180";
        }else if(angle == LiveAngle.ANGLE_360){
            angleValue = "360";
        }
        return angleValue;
    }

    /**
     * Logs a failed start with its status code and prompt; String.valueOf turns a null prompt into
     * the text null.
     */
    private void startBroadcastFailLog(StartLiveResp  resp){
        Bundle bundle = new Bundle();
        bundle.putString("shoot_way" , "direct_shoot");
        bundle.putString("live_type" , "video_live");
        if(resp != null){
            bundle.putString("error_code" , String.valueOf(resp.statusCode));
            bundle.putString("message" , String.valueOf(resp.prompts));
        }
        mAppLog.onEventV3("tobsdk_livesdk_live_take_failure" , bundle);
    }

    private void turnOffBroadcastLog(String roomId){
        Bundle bundle = new Bundle();
        bundle.putString("live_type" , "video_live");
        bundle.putString("room_id" , roomId);
        mAppLog.onEventV3("tobsdk_livesdk_live_overclick" , bundle);
    }

    /**
     * Called from the broadcast page callbacks; the room id is stored as given, including null
     * when no room is known yet.
     */
    public void hideBtnClickLog(String roomId){
        Bundle bundle = new Bundle();
        bundle.putString("shoot_way" , "direct_shoot");
        bundle.putString("live_type" , "video_live");
        bundle.putString("room_id" , roomId);
        mAppLog.onEventV3("tobsdk_livesdk_tob_live_page_minimize_click" , bundle);
    }

    public void moreBtnClickLog(String roomId){
        Bundle bundle = new Bundle();
        bundle.putString("shoot_way" , "direct_shoot");
        bundle.putString("live_type" , "video_live");
        bundle.putString("room_id" , roomId);
        mAppLog.onEventV3("tobsdk_livesdk_toblive_take_more_click" , bundle);
    }

    public void streamShowLog(String roomId){
        Bundle bundle = new Bundle();
        bundle.putString("shoot_way" , "direct_shoot");
        bundle.putString("live_type" , "video_live");
        bundle.putString("room_id" , roomId);
        mAppLog.onEventV3("tobsdk_livesdk_tob_live_page_show" , bundle);
    }

    /**
     * Must be called before startBroadcast, turnOffBroadcast or any log method, and before any
     * request made while initConfig has not run.
     */
    public void setAppLog(IAppLog appLog){
        mAppLog = appLog;
    }

    public IAppLog getAppLog(){
        return mAppLog;
    }
}
