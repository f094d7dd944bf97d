package com.obrivia.mobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the job tests: the stand-in server, the app started as the launcher starts it, and the page's part. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {

    /** Keeps every script the app sends to the page, as the page would receive them. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            synchronized (scripts) {
                scripts.add(script);
            }
            super.evaluateJavascript(script, callback);
        }
    }

    protected StubServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        RecordingWebView.scripts.clear();
        // a device always has its shared storage volume (MainActivity.setMediaDir)
        ShadowEnvironment.addExternalDir("emulated/0");
        server = new StubServer();
        server.start(0);
        Constants.ServerHost = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts MainActivity with the launcher Intent and runs the main looper past the start page. */
    protected MainActivity startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obrivia.mobile", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        run(4000);
        return controller.get();
    }

    /** Lets background threads work and the main looper run for the given time. */
    protected static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the looper until the condition holds, at most 15 s of real time. */
    protected static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(100);
        }
        return true;
    }

    /** Calls the bridge as the page does: Upupoo.Invoke(JSON.stringify({function, param})). */
    protected static void invoke(String function, Object param) {
        JSONObject call = new JSONObject();
        call.put("function", function);
        call.put("param", param);
        WebInterface.getInstance().Invoke(call.toJSONString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the last answer named so that the page has received, or null. */
    protected static String answer(String name) {
        String head = "javascript:$Hybrid.registerHandler('android', '" + name + "', '";
        synchronized (RecordingWebView.scripts) {
            for (int i = RecordingWebView.scripts.size() - 1; i >= 0; i--) {
                String s = RecordingWebView.scripts.get(i);
                if (s.startsWith(head)) {
                    return s.substring(head.length(), s.length() - 2)
                            .replace("\\'", "'").replace("\\n", "\n").replace("\\r", "\r").replace("\\\\", "\\");
                }
            }
        }
        return null;
    }

    /** Waits for an answer named so and returns its data. */
    protected static String awaitAnswer(String name) {
        await(() -> answer(name) != null);
        String data = answer(name);
        assertNotNull("no answer " + name, data);
        return data;
    }

    protected static void clearAnswers() {
        synchronized (RecordingWebView.scripts) {
            RecordingWebView.scripts.clear();
        }
    }
}
