package com.bytedance.android.openlive.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.model.StartLiveResp;
import com.lj.broadcasting.MainEntrance;
import com.lj.broadcasting.Recorder;
import com.lj.broadcasting.interactor.DyLoginCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OpenPlatformServer;

/**
 * A broadcast asked for before the device is registered starts once it is. The device is
 * registered on the main thread, so until the test runs the main looper it is not.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastRegistrationTest {

    @Test
    public void startBroadcastWaitsForTheDeviceRegistration() throws Exception {
        try (OpenPlatformServer server = Recorder.startPlatform()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Recorder events = new Recorder();
            events.idle = false;

            // an app that the platform does not know gets no client key, and the start fails
            MainEntrance.getInstance().DyInit(RuntimeEnvironment.getApplication(), activity, "999999", "webcast", "client");
            MainEntrance.getInstance().DyAddListener(events.as(DyLoginCallback.class));
            MainEntrance.getInstance().dyDyStart();
            assertEquals("onFailure 0 -1 live plugin init failed: no client key for app 999999", events.next());

            List<StartLiveResp> results = new ArrayList<>();
            DouyinBroadcastApi.startBroadcast(LiveAngle.ANGLE_180, CamType.CAM, results::add);
            events.start(activity, "100001");
            events.login();
            assertTrue(results.isEmpty());

            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, results.size());
            assertEquals(0, results.get(0).getStatusCode());
            assertTrue(results.get(0).getRtmpPushUrl().startsWith("rtmp://127.0.0.1:1935/live/"));
        }
    }
}
