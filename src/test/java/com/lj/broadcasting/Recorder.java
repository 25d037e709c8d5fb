package com.lj.broadcasting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.android.dy.saas.auth.handler.DefaultDouyinAuthorizeActivity;
import com.lj.broadcasting.interactor.DyLoginCallback;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.OpenPlatformServer;

/**
 * Test helper: implements any callback interface, records each call as {name, args...} in order,
 * and drives the steps that the host (Unity and Android) takes.
 */
public class Recorder implements InvocationHandler {

    private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    /**
     * Whether waiting runs the main looper.
     */
    public boolean idle = true;

    /**
     * Starts the stand-in open platform on a free loopback port and points the library at it.
     */
    public static OpenPlatformServer startPlatform() throws IOException {
        OpenPlatformServer server = OpenPlatformServer.start(0);
        System.setProperty("open.platform.url", server.url());
        return server;
    }

    /**
     * Points the library at a loopback server that answers every request with the given body, for
     * replies that the platform stand-in does not give.
     */
    public static HttpServer answerEveryRequest(String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("open.platform.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /**
     * Waits until the condition holds, at most 15 s; with idle, the main looper runs meanwhile.
     */
    public static void await(BooleanSupplier condition, boolean idle) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (idle) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
        }
        Object[] call = new Object[1 + (args == null ? 0 : args.length)];
        call[0] = method.getName();
        if (args != null) {
            System.arraycopy(args, 0, call, 1, args.length);
        }
        calls.add(call);
        return null;
    }

    public boolean isEmpty() {
        return calls.isEmpty();
    }

    /**
     * The next call named so, waiting for it; calls of other names before it are dropped.
     */
    public Object[] next(String name) {
        while (true) {
            await(() -> !calls.isEmpty(), idle);
            Object[] call = calls.poll();
            if (call[0].equals(name)) {
                return call;
            }
        }
    }

    /**
     * The next call as text: its name and arguments, space-separated.
     */
    public String next() {
        await(() -> !calls.isEmpty(), idle);
        StringBuilder text = new StringBuilder();
        for (Object part : calls.poll()) {
            text.append(text.length() == 0 ? "" : " ").append(part);
        }
        return text.toString();
    }

    /**
     * DyInit, DyAddListener with this recorder and dyDyStart, as Unity calls them; the start must
     * succeed.
     */
    public void start(Activity activity, String appId) {
        MainEntrance.getInstance().DyInit(RuntimeEnvironment.getApplication(), activity, appId, "webcast", "client");
        MainEntrance.getInstance().DyAddListener(as(DyLoginCallback.class));
        MainEntrance.getInstance().dyDyStart();
        assertEquals("OnDyInitSuccessful", next());
    }

    /**
     * Android starts the activity that the Douyin app answered to; returns its intent.
     */
    public static Intent answerDouyin() {
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(DefaultDouyinAuthorizeActivity.class, answer).create();
        return answer;
    }

    /**
     * dyLogin as Unity calls it, answered by the Douyin app; returns the answer's intent.
     */
    public Intent login() {
        MainEntrance.getInstance().dyLogin();
        Intent answer = answerDouyin();
        assertEquals("OnDyLoginSuccessful", next());
        return answer;
    }
}
