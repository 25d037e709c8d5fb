/*
 * Tests the broadcast page and the broadcast view opened through DouyinBroadcastApi against the
 * local platform server. Each test starts signed in and asserts on the callbacks a Recorder
 * collects, on the config the live plug-in service was handed, on the room_config_ entries in the
 * douyin_light_broadcast preferences and on AppLog events. Button presses are made by calling the
 * plug-in's page or view callback directly. The first test follows one room from creation through
 * continuation to close, the second feeds odd create_extra replies and a signed-out start, and the
 * third covers showing and closing the view.
 */
package com.bytedance.android.openlive.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.model.StartLiveResp;
import com.bytedance.android.openliveplugin.LiveBroadcastService;
import com.bytedance.android.openliveplugin.LivePluginHelper;
import com.bytedance.applog.AppLog;
import com.lj.broadcasting.MainEntrance;
import com.lj.broadcasting.Recorder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.OpenPlatformServer;

/**
 * The broadcast page and the embedded broadcast view, with the live plug-in's
 * stand-in playing the page's and view's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastPageAndViewTest {

    /**
     * The plug-in service is read back to see which config and callbacks the API handed it.
     */
    private final LiveBroadcastService plugin = LivePluginHelper.getLiveBroadcastService();
    private Activity activity;
    private SharedPreferences saved;
    private OpenPlatformServer server;

    @Before
    public void setUp() throws IOException {
        server = Recorder.startPlatform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same preferences the API saves room configs in, so a test can check that a config
        // was stored and then removed.
        saved = activity.getSharedPreferences("douyin_light_broadcast", 0);
        Recorder events = new Recorder();
        events.start(activity, "100001");
        // Signing out before logging in gives every test a fresh sign-in, whatever an earlier test
        // left behind.
        MainEntrance.getInstance().quitLogin();
        events.login();
    }

    @After
    public void tearDown() {
        // Each test stops its server, so the next setUp can start its own.
        server.close();
    }

    @Test
    public void pageCreatesARoomContinuesItAndCloses() throws Exception {
        Recorder page = new Recorder();
        DouyinBroadcastApi.startBroadcastPage(activity, LiveAngle.ANGLE_360, CamType.APP, page.as(ILiveRoomCallback.class));
        // Element 1 of a recorded call is read as the value it carried; the push URL comes before
        // onResult, and both must name the same URL.
        String pushUrl = (String) page.next("onGetPushUrl")[1];
        StartLiveResp created = (StartLiveResp) page.next("onResult")[1];
        assertEquals(created.rtmpPushUrl, pushUrl);
        JSONObject config = plugin.getConfig();
        assertEquals("app", config.getString("camtype"));
        assertEquals(created.openRoomId, config.getString("open_room_id"));
        assertTrue(config.getBoolean("hide_switch"));
        assertFalse(config.getBoolean("more_switch"));
        // The openid in the config is the signed-in account's open id.
        assertEquals("_000dyanchor01", config.getString("openid"));
        // The key is room_config_ plus the numeric room id, for example room_config_5 for room 5,
        // and its value is the exact config string.
        assertEquals(config.toString(), saved.getString("room_config_" + created.roomid, ""));
        // the caller's push view is not made again
        assertTrue(page.isEmpty());

        // opened again while live: the room is continued with its saved config
        Recorder again = new Recorder();
        DouyinBroadcastApi.startBroadcastPage(activity, LiveAngle.ANGLE_360, CamType.APP, again.as(ILiveRoomCallback.class));
        // Opening again gives a ResumeLiveResp naming the same room id, and the plug-in gets an
        // identical config string, so the saved one is reused rather than rebuilt.
        assertEquals(created.roomid.longValue(), ((ResumeLiveResp) again.next("onContinueResult")[1]).roomid);
        assertEquals(config.toString(), plugin.getConfig().toString());

        plugin.getPageCallback().onHideClick();
        again.next("onHideClick");
        // The minimize event carries the room id as a string.
        assertEquals(String.valueOf(created.roomid),
                AppLog.getEvents("tobsdk_livesdk_tob_live_page_minimize_click").get(0).getString("room_id"));
        plugin.getPageCallback().onCloseClick();
        // the caller hears of the close once, when the room is closed
        again.next("onCloseClick");
        // After the close the page callback is cleared and the saved config removed, so nothing of
        // the room is left for the next start.
        assertNull(plugin.getPageCallback());
        assertTrue(again.isEmpty());
        assertFalse(saved.contains("room_config_" + created.roomid));

        // closed: the next page creates a new room
        Recorder next = new Recorder();
        DouyinBroadcastApi.startBroadcastPage(activity, LiveAngle.STANDARD, CamType.CAM, next.as(ILiveRoomCallback.class));
        StartLiveResp another = (StartLiveResp) next.next("onResult")[1];
        // A new room gets a larger id than the closed one, and CamType.CAM becomes "cam" in the
        // config.
        assertTrue(another.roomid > created.roomid);
        assertEquals("cam", plugin.getConfig().getString("camtype"));
    }

    /**
     * A created room with func_switch as given; it is the only reply the platform gives.
     */
    private static HttpServer answerRoom(String openRoomId, String funcSwitch) throws Exception {
        // A null funcSwitch leaves create_extra an empty object; create_extra is sent as a string,
        // so the switches are JSON inside JSON. Each reply names room id 5.
        JSONObject extra = funcSwitch == null ? new JSONObject() : new JSONObject().put("func_switch", funcSwitch);
        return Recorder.answerEveryRequest(new JSONObject().put("status_code", 0).put("data", new JSONObject()
                .put("open_room_id", openRoomId).put("rtmp_push_url", "rtmp://127.0.0.1/live/" + openRoomId)
                .put("room_id", 5).put("create_extra", extra.toString())).toString());
    }

    /**
     * The room id of the latest over-click event, that is, the room that was closed last.
     */
    private static String closedRoom() {
        List<Bundle> closes = AppLog.getEvents("tobsdk_livesdk_live_overclick");
        return closes.get(closes.size() - 1).getString("room_id");
    }

    @Test
    public void oddSwitchesNoCallbackAndSignedOut() throws Exception {
        // switches with escaped quotes, and a page without a callback
        HttpServer canned = answerRoom("room-a", "{\\\"minimize\\\":true}");
        // With no callback, the test waits until the plug-in holds a config; the backslash-escaped
        // minimize true still comes out as hide_switch true.
        DouyinBroadcastApi.startBroadcastPage(activity, LiveAngle.ANGLE_360, CamType.APP, null);
        Recorder.await(() -> plugin.getConfig() != null, true);
        assertTrue(plugin.getConfig().getBoolean("hide_switch"));
        // The canned server is stopped without delay, so the next answerRoom serves the next case.
        canned.stop(0);

        // switches that do not parse: the room is still the one that is closed
        canned = answerRoom("room-b", "off");
        Recorder page = new Recorder();
        DouyinBroadcastApi.startBroadcastPage(activity, LiveAngle.ANGLE_360, CamType.APP, page.as(ILiveRoomCallback.class));
        page.next("onResult");
        // Even with switches that are not JSON, the room is set up with the account's open id.
        assertEquals("_000dyanchor01", plugin.getConfig().getString("openid"));
        plugin.getPageCallback().onCloseClick();
        page.next("onCloseClick");
        assertEquals("room-b", closedRoom());
        canned.stop(0);

        // no switches at all, in a view
        canned = answerRoom("room-c", null);
        Recorder view = new Recorder();
        DouyinBroadcastApi.createBroadcastView(activity, LiveAngle.ANGLE_180, CamType.CAM, view.as(ILiveViewCallback.class));
        view.next("onResult");
        plugin.getViewCallback().onCloseClick();
        // A view gets a second onResult when it is closed, after onCloseClick.
        view.next("onResult");
        assertEquals("room-c", closedRoom());
        canned.stop(0);

        // signed out, the page hears why no room came
        MainEntrance.getInstance().quitLogin();
        Recorder out = new Recorder();
        DouyinBroadcastApi.startBroadcastPage(activity, LiveAngle.STANDARD, CamType.APP, out.as(ILiveRoomCallback.class));
        // Signed out, onResult carries a StartLiveResp with status code 4019002 rather than a
        // room.
        assertEquals(4019002, ((StartLiveResp) out.next("onResult")[1]).getStatusCode());
    }

    @Test
    public void viewCreatesARoomShowsAndCloses() throws Exception {
        Recorder view = new Recorder();
        // The view comes back at once; the room's results arrive later through the callback.
        assertNotNull(DouyinBroadcastApi.createBroadcastView(activity, LiveAngle.ANGLE_180, CamType.CAM, view.as(ILiveViewCallback.class)));
        view.next("onGetPushUrl");
        StartLiveResp created = (StartLiveResp) view.next("onResult")[1];
        assertEquals("cam", plugin.getConfig().getString("camtype"));
        assertEquals(plugin.getConfig().toString(), saved.getString("room_config_" + created.roomid, ""));

        DouyinBroadcastApi.showBroadcastView();
        DouyinBroadcastApi.showBroadcastViewBg(true);
        // Both show calls reach the plug-in: the view is shown and the background flag is true.
        assertTrue(plugin.isViewShown());
        assertEquals(Boolean.TRUE, plugin.getViewBg());

        plugin.getViewCallback().onMoreClick(activity);
        view.next("onMoreClick");
        plugin.getViewCallback().onCloseClick();
        view.next("onCloseClick");
        // The closing EndLiveResp has status 0, and the room's saved config is gone.
        assertEquals(0, ((EndLiveResp) view.next("onResult")[1]).getStatusCode());
        assertFalse(saved.contains("room_config_" + created.roomid));
    }
}
