/*
 * Kuaishou sign-in is tested against a local platform server, both through the MainEntrance
 * singleton and through new KsLoginUtils instances. KsLoginCallback calls are read as
 * space-separated text from a Recorder. The server starts before each test and is closed after it.
 */
package com.lj.broadcasting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.lj.broadcasting.interactor.KsLoginCallback;
import com.lj.broadcasting.utils.ks.KsLoginUtils;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OpenPlatformServer;

/**
 * Kuaishou sign-in through MainEntrance, and the paths that KsLoginUtils checks.
 */
@RunWith(RobolectricTestRunner.class)
public class KuaishouSignInTest {

    /**
     * The id and secret the platform server accepts; any other secret makes the token exchange
     * fail.
     */
    private static final String APP_ID = "ks650000001";
    private static final String SECRET = "ksstandinsecret01";

    private final Application application = RuntimeEnvironment.getApplication();
    private final Recorder events = new Recorder();
    private Activity activity;
    private OpenPlatformServer server;

    @Before
    public void setUp() throws IOException {
        server = Recorder.startPlatform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The listener is added before appLogin so that the result callback is recorded.
     */
    private void login(KsLoginUtils login, String secret) {
        login.ksinit(application, activity, APP_ID, secret, "state");
        login.AddListener(events.as(KsLoginCallback.class));
        login.appLogin();
    }

    @Test
    public void signInGivesTokenExpiryNameAndOpenId() {
        MainEntrance unity = MainEntrance.getInstance();
        unity.KsInit(application, activity, APP_ID, SECRET, "state");
        unity.KsAddListener(events.as(KsLoginCallback.class));
        unity.KsLogin();
        // The callback text is onAccessToken, a token starting with "ks.", the 172800 expiry, the
        // name and the open id. The name "Player One" holds a space, so it takes two parts,
        // token[3] and token[4].
        String[] token = events.next().split(" ");
        assertEquals("onAccessToken", token[0]);
        assertTrue(token[1].startsWith("ks."));
        assertEquals("172800 Player One f19ksplayer01", token[2] + " " + token[3] + " " + token[4] + " " + token[5]);

        // only the first KsInit takes effect: a wrong secret given later changes nothing
        unity.KsInit(application, activity, APP_ID, "wrong", "state");
        unity.KsLogin();
        assertEquals("onAccessToken", events.next().split(" ")[0]);
    }

    @Test
    public void aRefusedTokenIsReported() {
        // A new KsLoginUtils, not the MainEntrance singleton, so the wrong secret takes effect.
        // The refused reply has no access_token, and the resulting JSONException text is reported
        // with code -1.
        login(new KsLoginUtils(), "wrong");
        assertEquals("onFailure -1 获取token失败: org.json.JSONException: No value for access_token", events.next());
    }

    @Test
    public void aFailedSignInGivesTheSdkCodeAndInfo() throws IOException {
        // the platform stops answering
        Recorder.startPlatform().close();
        // With the server closed, no auth code arrives and the failure is code 1002.
        login(new KsLoginUtils(), SECRET);
        assertEquals("onFailure 1002 no auth code from the Kuaishou app", events.next());
    }
}
