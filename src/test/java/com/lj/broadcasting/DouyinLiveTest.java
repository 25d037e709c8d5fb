/*
 * Each test runs MainEntrance against a local open-platform server and reads the results as text
 * from a Recorder that records DyLoginCallback calls. setUp starts the server and runs the start
 * sequence, which must report OnDyInitSuccessful, then signs out so every test begins
 * unauthorized. Tests that need a user call events.login first. Analytics events are checked
 * through AppLog's recorded list, and tearDown closes the server.
 */
package com.lj.broadcasting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi;
import com.bytedance.applog.AppLog;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.OpenPlatformServer;

/**
 * The Douyin SDK start, account info, push URL and closing the room,
 * as Unity calls them through MainEntrance.
 */
@RunWith(RobolectricTestRunner.class)
public class DouyinLiveTest {

    /**
     * MainEntrance is a process-wide singleton, so sign-in state can carry over from an earlier
     * test; that is why setUp calls quitLogin.
     */
    private final MainEntrance unity = MainEntrance.getInstance();
    private final Recorder events = new Recorder();
    private OpenPlatformServer server;

    @Before
    public void setUp() throws IOException {
        // startPlatform binds a free loopback port and sets the open.platform.url property to it,
        // so the library's requests reach this server.
        server = Recorder.startPlatform();
        events.start(Robolectric.buildActivity(Activity.class).setup().get(), "100001");
        unity.quitLogin();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Returns the most recent live-action event; it throws if none has been logged yet, so call it
     * only after a push URL was requested.
     */
    private static Bundle lastAction() {
        List<Bundle> actions = AppLog.getEvents("tobsdk_livesdk_live_action");
        return actions.get(actions.size() - 1);
    }

    @Test
    public void startRegistersTheDevice() {
        assertTrue(DouyinBroadcastApi.isInited());
        assertFalse(TextUtils.isEmpty(DouyinBroadcastApi.getDid()));
    }

    @Test
    public void userInfoPushUrlAndStop() {
        events.login();
        unity.getDyUserInfo();
        String avatar = "https://avatar.standin/dy/anchor01";
        // The three avatar entries are the same base URL with the size suffixes ~100x100, ~300x300
        // and ~1080x1080 appended.
        assertEquals("OnDyUserInfo Anchor One " + avatar + "~100x100.jpeg " + avatar + "~300x300.jpeg "
                + avatar + "~1080x1080.jpeg", events.next());

        unity.getDyPushUrl(1, 1);
        // The push callback splits into name, room id (push[1], later passed to stopDyPush), RTMP
        // URL and a positive number.
        String[] push = events.next().split(" ");
        assertEquals("OnDyPushUrl", push[0]);
        assertTrue(push[2].startsWith("rtmp://127.0.0.1:1935/live/"));
        assertTrue(Long.parseLong(push[3]) > 0);
        // while live, a second call is ignored: the next callback is the stop's
        unity.getDyPushUrl(2, 2);
        unity.stopDyPush(push[1]);
        assertEquals("OnDyStopPush", events.next());
        // the room is gone, and the guard is lifted
        unity.stopDyPush(push[1] + "0");
        assertEquals("onFailure 4 4019404 ", events.next());
        unity.getDyPushUrl(2, 2);
        assertEquals("OnDyPushUrl", events.next().split(" ")[0]);
    }

    @Test
    public void liveTypeAndCamTypeMapping() {
        events.login();
        // Each pair is (live type, cam type). Live type 1 gives 360, 2 gives 180, and others such
        // as 3 and 9 give vlog; cam type 1 gives cam, and others give app.
        int[][] types = {{1, 1}, {2, 2}, {3, 1}, {9, 9}};
        String[] modes = {"360", "180", "vlog", "vlog"};
        String[] methods = {"cam", "app", "cam", "app"};
        for (int i = 0; i < types.length; i++) {
            unity.getDyPushUrl(types[i][0], types[i][1]);
            String[] push = events.next().split(" ");
            assertEquals(modes[i], lastAction().getString("live_mode"));
            assertEquals(methods[i], lastAction().getString("steaming_method"));
            // Each room is stopped so the next getDyPushUrl is not ignored by the while-live
            // guard.
            unity.stopDyPush(push[1]);
            assertEquals("OnDyStopPush", events.next());
        }
    }

    @Test
    public void unauthorizedNoResponseAndBareAvatars() throws IOException {
        unity.getDyUserInfo();
        assertEquals("onFailure 2 -10001 未授权", events.next());
        // the unauthorized answer carries no room extras, and still reads as unauthorized
        unity.getDyPushUrl(1, 2);
        assertEquals("onFailure 3 -10001 未授权", events.next());
        unity.stopDyPush("1");
        assertEquals("onFailure 4 -10001 未授权", events.next());

        events.login();
        // the platform stops answering
        Recorder.startPlatform().close();
        unity.getDyUserInfo();
        assertEquals("onFailure 2 -10002 ", events.next());
        unity.getDyPushUrl(1, 2);
        assertEquals("onFailure 3 -10002 ", events.next());
        unity.stopDyPush("1");
        assertEquals("onFailure 4 -10002 ", events.next());

        // avatars without their url lists
        HttpServer canned = Recorder.answerEveryRequest("{\"status_code\":0,\"data\":{\"nickname\":\"N\",\"avatar_thumb\":{},\"avatar_large\":{}}}");
        unity.getDyUserInfo();
        assertEquals("OnDyUserInfo N null null null", events.next());
        // stop(0) shuts the server down without waiting for exchanges to finish.
        canned.stop(0);
    }

    @Test
    public void unitySmokeCalls() {
        assertEquals(5, unity.TestCompute(2, 3));
        unity.setKsReceiving();
        // ShadowLog captures android.util.Log calls, so the check finds the message logged under
        // the MainEntrance tag.
        assertTrue(ShadowLog.getLogsForTag("MainEntrance").stream().anyMatch(log -> log.msg.equals("setKsReceiving data")));
    }
}
