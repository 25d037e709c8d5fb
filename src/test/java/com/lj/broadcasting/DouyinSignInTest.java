/*
 * These tests check sign-in state, the stored token, token refresh and the error paths, through
 * MainEntrance, AccountManager and DefaultAuthApiEventHandler. Before each test a local platform
 * server starts, the Recorder start sequence runs for app 100001, and the user is signed out. A
 * sign-in is completed by taking the intent of the activity that the login started and building
 * DefaultDouyinAuthorizeActivity with it. Callbacks from AccountManager go to their own Recorder,
 * so they never mix with the MainEntrance events.
 */
package com.lj.broadcasting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bytedance.android.dy.saas.auth.AuthCallback;
import com.bytedance.android.dy.saas.auth.DouyinAuthManager;
import com.bytedance.android.dy.saas.auth.Token;
import com.bytedance.android.dy.saas.auth.account.AccountManager;
import com.bytedance.android.dy.saas.auth.account.AuthConfig;
import com.bytedance.android.dy.saas.auth.handler.DefaultAuthApiEventHandler;
import com.bytedance.android.dy.saas.auth.handler.DefaultDouyinAuthorizeActivity;
import com.bytedance.android.dy.saas.auth.utils.SecStorage;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OpenPlatformServer;

/**
 * Douyin sign-in, whether the user is signed in, sign-out and token refresh.
 * The token storage keeps the Application of the first start in the JVM, so the test that reads
 * the stored file runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DouyinSignInTest {

    /**
     * The class name is passed as the third AuthConfig argument; it is the same activity that
     * answerDouyin builds with the answer intent.
     */
    private static final String ENTRY = DefaultDouyinAuthorizeActivity.class.getName();

    private final MainEntrance unity = MainEntrance.getInstance();
    private final Recorder events = new Recorder();
    private Activity activity;
    private OpenPlatformServer server;

    @Before
    public void setUp() throws IOException {
        server = Recorder.startPlatform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        events.start(activity, "100001");
        unity.quitLogin();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Signs in through AccountManager with the given client key; returns the auth callback's record.
     */
    private Recorder requestAuth(String clientKey) {
        // A separate Recorder keeps the AuthCallback calls apart from events, which holds
        // MainEntrance's callbacks.
        Recorder auth = new Recorder();
        AccountManager.INSTANCE.requestAuth(activity, new AuthConfig(clientKey, "user_info", ENTRY), auth.as(AuthCallback.class));
        // The request starts an activity; answerDouyin replays its intent into the authorize
        // activity, which completes the exchange.
        Recorder.answerDouyin();
        return auth;
    }

    @Test
    public void signInIsAuthorizedAndSignOut() {
        // isAuthorized answers through the listener, as the text "isAuthorized false" or
        // "isAuthorized true", not as a return value.
        unity.isAuthorized();
        assertEquals("isAuthorized false", events.next());
        events.login();
        unity.isAuthorized();
        assertEquals("isAuthorized true", events.next());
        unity.getDyUserInfo();
        assertTrue(events.next().startsWith("OnDyUserInfo Anchor One "));

        // After quitLogin, user info fails with -10001, the same as when nobody has signed in.
        unity.quitLogin();
        unity.isAuthorized();
        assertEquals("isAuthorized false", events.next());
        unity.getDyUserInfo();
        assertEquals("onFailure 2 -10001 未授权", events.next());
    }

    /**
     * The leading "a" sorts this name first under NAME_ASCENDING, so it runs first, as the class
     * comment requires.
     */
    @Test
    public void aTokenIsStoredEncryptedAndClearedOnSignOut() {
        events.login();
        Token token = DouyinAuthManager.INSTANCE.fetchToken();
        // Mode 0 is Context.MODE_PRIVATE. The file holds the token under the SecStorage hash of
        // the key name, not under the plain name, and the values do not appear in plain form.
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("sp_token", 0);
        assertTrue(stored.contains(SecStorage.Companion.hash("access_token")));
        assertFalse(stored.contains("access_token"));
        assertFalse(stored.getAll().toString().contains(token.getAccessToken()));
        assertFalse(stored.getAll().toString().contains(token.getOpenId()));
        assertEquals("_000dyanchor01", token.getOpenId());
        // The expiry is compared with System.currentTimeMillis, so it is an epoch time in
        // milliseconds, and here it lies in the future.
        assertTrue(token.getExpireAt() > System.currentTimeMillis());

        unity.quitLogin();
        // quitLogin empties the whole sp_token file, not just the token entry.
        assertTrue(stored.getAll().isEmpty());
    }

    @Test
    public void refreshTokenSavesTheNewToken() {
        events.login();
        Token old = DouyinAuthManager.INSTANCE.fetchToken();
        Recorder refreshed = new Recorder();
        AccountManager.INSTANCE.refreshToken(old.getRefreshToken(), "awstandin0001", refreshed.as(AuthCallback.class));
        // The Token is the first argument of onAuth, which is index 1 in Recorder's {name,
        // args...} record.
        Token token = (Token) refreshed.next("onAuth")[1];
        assertNotEquals(old.getAccessToken(), token.getAccessToken());
        // fetchToken now returns the refreshed access token, so the refresh also saved it.
        assertEquals(token.getAccessToken(), DouyinAuthManager.INSTANCE.fetchToken().getAccessToken());
        unity.getDyUserInfo();
        assertTrue(events.next().startsWith("OnDyUserInfo Anchor One "));
    }

    @Test
    public void refreshWithAnExpiredRefreshTokenIsReported() {
        // app 100002's refresh tokens expire at once
        Token token = (Token) requestAuth("awstandin0002").next("onAuth")[1];
        Recorder refreshed = new Recorder();
        AccountManager.INSTANCE.refreshToken(token.getRefreshToken(), "awstandin0002", refreshed.as(AuthCallback.class));
        // A refresh failure comes back through onCancel, as the failing step's name followed by
        // the message.
        assertEquals("onCancel refreshAccessToken refresh_token is expired", refreshed.next());
    }

    @Test
    public void failedExchangeAndStaleAnswers() {
        // An unregistered client key makes the code exchange fail with 10013, reported through
        // onCancel.
        assertEquals("onCancel getAccessToken error : 10013 client_key is not registered", requestAuth("unknown").next());

        // an answer to an earlier request is refused: the pending request's own answer signs in
        Intent answer = events.login();
        unity.quitLogin();
        unity.dyLogin();
        Robolectric.buildActivity(DefaultDouyinAuthorizeActivity.class, answer).create();
        Recorder.answerDouyin();
        assertEquals("OnDyLoginSuccessful", events.next());
    }

    @Test
    public void cancelUnknownAndErrorAnswers() {
        DefaultAuthApiEventHandler handler = new DefaultAuthApiEventHandler(activity);
        Authorization.Response cancel = new Authorization.Response();
        // Error code -2 is reported as "user cancel" with a null message, and the handler finishes
        // the activity it was given.
        cancel.errorCode = -2;
        unity.dyLogin();
        handler.onResp(cancel);
        assertEquals("onFailure 1 1 onAuthCodeUpdate authCode is null : user cancel ---auth_pattern : |null|"
                + " ---error_code:-2---error_msg:null", events.next());
        assertTrue(activity.isFinishing());

        Authorization.Response failed = new Authorization.Response();
        // Any other code, such as -1, is reported as "unknown", together with the response's error
        // message.
        failed.errorCode = -1;
        failed.errorMsg = "denied";
        unity.dyLogin();
        handler.onResp(failed);
        assertEquals("onFailure 1 1 onAuthCodeUpdate authCode is null : unknown ---auth_pattern : |null|"
                + " ---error_code:-1---error_msg:denied", events.next());

        unity.dyLogin();
        // An intent with no extras gives the onErrorIntent failure, and the entry activity is left
        // running.
        Activity entry = Robolectric.buildActivity(DefaultDouyinAuthorizeActivity.class, new Intent()).create().get();
        assertEquals("onFailure 1 1 onAuthCodeUpdate authCode is null : onErrorIntent", events.next());
        assertFalse(entry.isFinishing());
    }
}
