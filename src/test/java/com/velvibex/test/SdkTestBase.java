package com.velvibex.test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.velvibex.example.ExampleApp;
import com.velvibex.example.GameActivity;
import com.velvibex.example.ScreenDriver;
import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.third.pay.GooglePlayBillingHelper;
import com.velvibex.overseas.micasdk.ui.pay.PayHelper;
import com.velvibex.sdk.helper.MTSDKHelper;
import com.velvibex.stubserver.MicaRoutes;
import com.velvibex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubDevice;

/**
 * Starts the server stand-in and the example's game Activity, and drives the SDK as the game does:
 * through MTSDKHelper, reading what Unity hears and what the screen on top shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class, sdk = 35)
public abstract class SdkTestBase {
    protected static final long TIMEOUT_MS = 10_000;

    protected StubServer server;
    protected MicaRoutes routes;
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;
    protected ScreenDriver screen;

    @Before
    public void startGame() throws ReflectiveOperationException {
        freshSingletons(InterfaceImpl.class, InterfaceImplHelper.class, ConfigsHelper.class, UserHelper.class, PayHelper.class,
                CSLib.class, SDKActivityCache.class, GooglePlayBillingHelper.class);
        StubDevice.reset();
        UnityPlayer.clearMessages();
        server = StubServer.start();
        routes = MicaRoutes.of(server);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        screen = new ScreenDriver(controller);
    }

    /**
     * Robolectric keeps static state from test to test: each test starts as a new process would,
     * with the fields of a newly made instance in each SDK singleton.
     */
    private static void freshSingletons(Class<?>... classes) throws ReflectiveOperationException {
        for (Class<?> c : classes) {
            Object live = c.getMethod("getInstance").invoke(null);
            Constructor<?> make = c.getDeclaredConstructor();
            make.setAccessible(true);
            Object fresh = make.newInstance();
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                Object value = Modifier.isStatic(f.getModifiers()) ? null : f.get(fresh);
                // Listeners made in field initialisers (inner classes) stay bound to the live instance.
                if (!Modifier.isStatic(f.getModifiers()) && (value == null || value.getClass().getEnclosingClass() != c)) {
                    f.set(live, value);
                }
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Init params pointing every base URL at the server; pairs of extra keys and values override. */
    protected String params(String... keysAndValues) {
        JsonObject p = new JsonObject();
        for (String key : new String[]{"SDK_ACCOUNT_BASE_URL", "SDK_OTHER_BASE_URL", "SDK_PAY_BASE_URL",
                "SDK_CONFIG_BASE_URL", "SDK_CS_BASE_URL", "SDK_CS_OSS_URL"}) {
            p.addProperty(key, server.baseUrl());
        }
        p.addProperty("GAME_NAME", "demo");
        p.addProperty("GAME_CHANNEL_ID", "1");
        p.addProperty("LANGUAGE_TYPE", "en");
        p.addProperty("EXTEND_JSON", "{\"google_client_id\":\"demo-client.apps\"}");
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            p.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return p.toString();
    }

    /**
     * One bridge call, a second after the last so InterfaceImpl's repeat guard lets it through. The
     * guard reads the wall clock (Robolectric does not instrument app classes), so its last
     * accepted time is cleared too.
     */
    protected void bridge(Runnable call) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        try {
            Field lastMS = InterfaceImpl.class.getDeclaredField("lastMS");
            lastMS.setAccessible(true);
            lastMS.setLong(InterfaceImpl.getInstance(), 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        call.run();
        screen.settle();
    }

    /** Payloads Unity has received for this method so far. */
    protected List<String> unity(String method) {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.getMessages()) {
            if (m[1].equals(method)) {
                out.add(m[2]);
            }
        }
        return out;
    }

    /** Waits until Unity has more than {@code seen} messages to this method and returns the newest. */
    protected String awaitUnity(String method, int seen) {
        if (!screen.waitUntil(() -> unity(method).size() > seen, TIMEOUT_MS)) {
            fail("Unity heard no " + method + "; on screen: " + screen.texts());
        }
        List<String> all = unity(method);
        return all.get(all.size() - 1);
    }

    protected boolean shows(String id) {
        try {
            View v = screen.find(id);
            return v.isShown();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    protected void waitFor(String id) {
        assertTrue("no " + id + " on " + screen.texts(), screen.waitUntil(() -> shows(id), TIMEOUT_MS));
    }

    protected boolean screenHas(String text) {
        for (String line : screen.texts()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected void waitForText(String text) {
        assertTrue("no \"" + text + "\" on " + screen.texts(), screen.waitUntil(() -> screenHas(text), TIMEOUT_MS));
    }

    /** Init through the bridge, accepting the privacy agreement; returns OnInit's payload. */
    protected JsonObject initAgreed(String... extraParams) {
        int seen = unity("OnInit").size();
        bridge(() -> MTSDKHelper.init(game, params(extraParams)));
        waitFor("btn_mts_user_privacy_accept");
        screen.tap("btn_mts_user_privacy_accept");
        return JsonParser.parseString(awaitUnity("OnInit", seen)).getAsJsonObject();
    }

    /** Registers a verified e-mail account with the password "secret12" on the server. */
    protected void addAccount(String email) {
        MicaRoutes.Account acc = new MicaRoutes.Account();
        acc.psw = MD5U.encrypt("secret12");
        acc.verified = true;
        routes.accounts.put(email, acc);
    }

    /** Logs in as this device's guest from the login choices; returns OnLogin's payload. */
    protected JsonObject guestLogin() {
        int seen = unity("OnLogin").size();
        bridge(MTSDKHelper::login);
        waitFor("btn_mts_login_guest");
        screen.tap("btn_mts_login_guest");
        waitFor("btn_mts_attention_confirm");
        screen.tap("btn_mts_attention_confirm");
        return JsonParser.parseString(awaitUnity("OnLogin", seen)).getAsJsonObject();
    }
}
