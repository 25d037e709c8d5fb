package com.bytedance.android.openlive.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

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

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.OpenPlatformServer;

/**
 * Jobs 11 and 12: the broadcast page and the embedded broadcast view, with the live plug-in's
 * stand-in playing the page's and view's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastPageAndViewTest {

    private final LiveBroadcastService plugin = LivePluginHelper.getLiveBroadcastService();
    private Activity activity;
    private SharedPreferences saved;
    private OpenPlatformServer server;

    @Before
    public void setUp() throws IOException {
        server = Recorder.startPlatform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        saved = activity.getSharedPreferences("douyin_light_broadcast", 0);
        Recorder events = new Recorder();
        events.start(activity, "100001");
        MainEntrance.getInstance().quitLogin();
        events.login();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void pageCreatesARoomContinuesItAndCloses() throws Exception {
        Recorder page = new Recorder();
        DouyinBroadcastApi.startBroadcastPage(activity, LiveAngle.ANGLE_360, CamType.APP, page.as(ILiveRoomCallback.class));
        String pushUrl = (String) page.next("onGetPushUrl")[1];
        StartLiveResp created = (StartLiveResp) page.next("onResult")[1];
        assertEquals(created.rtmpPushUrl, pushUrl);
        JSONObject config = plugin.getConfig();
        assertEquals("app", config.getString("camtype"));
        assertEquals(created.openRoomId, config.getString("open_room_id"));
        assertTrue(config.getBoolean("hide_switch"));
        assertFalse(config.getBoolean("more_switch"));
        assertEquals("_000dyanchor01", config.getString("openid"));
        assertEquals(config.toString(), saved.getString("room_config_" + created.roomid, ""));

        // opened again while live: the room is continued with its saved config
        Recorder again = new Recorder();
        DouyinBroadcastApi.startBroadcastPage(activity, LiveAngle.ANGLE_360, CamType.APP, again.as(ILiveRoomCallback.class));
        assertEquals(created.roomid.longValue(), ((ResumeLiveResp) again.next("onContinueResult")[1]).roomid);
        assertEquals(config.toString(), plugin.getConfig().toString());

        plugin.getPageCallback().onHideClick();
        again.next("onHideClick");
        assertEquals(String.valueOf(created.roomid),
                AppLog.getEvents("tobsdk_livesdk_tob_live_page_minimize_click").get(0).getString("room_id"));
        plugin.getPageCallback().onCloseClick();
        again.next("onCloseClick");
        again.next("onCloseClick");
        assertNull(plugin.getPageCallback());
        assertFalse(saved.contains("room_config_" + created.roomid));

        // closed: the next page creates a new room
        Recorder next = new Recorder();
        DouyinBroadcastApi.startBroadcastPage(activity, LiveAngle.STANDARD, CamType.CAM, next.as(ILiveRoomCallback.class));
        StartLiveResp another = (StartLiveResp) next.next("onResult")[1];
        assertTrue(another.roomid > created.roomid);
        assertEquals("cam", plugin.getConfig().getString("camtype"));
    }

    @Test
    public void viewCreatesARoomShowsAndCloses() throws Exception {
        Recorder view = new Recorder();
        assertNotNull(DouyinBroadcastApi.createBroadcastView(activity, LiveAngle.ANGLE_180, CamType.CAM, view.as(ILiveViewCallback.class)));
        view.next("onGetPushUrl");
        StartLiveResp created = (StartLiveResp) view.next("onResult")[1];
        assertEquals("cam", plugin.getConfig().getString("camtype"));
        assertEquals(plugin.getConfig().toString(), saved.getString("room_config_" + created.roomid, ""));

        DouyinBroadcastApi.showBroadcastView();
        DouyinBroadcastApi.showBroadcastViewBg(true);
        assertTrue(plugin.isViewShown());
        assertEquals(Boolean.TRUE, plugin.getViewBg());

        plugin.getViewCallback().onMoreClick(activity);
        view.next("onMoreClick");
        plugin.getViewCallback().onCloseClick();
        view.next("onCloseClick");
        assertEquals(0, ((EndLiveResp) view.next("onResult")[1]).getStatusCode());
        assertFalse(saved.contains("room_config_" + created.roomid));
    }
}
