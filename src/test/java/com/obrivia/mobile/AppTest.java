package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Base of the tests: the stand-in server, the app started as the launcher starts it, the page's part, the
 * device's wallpaper service and media scanner, and the shared steps (sign-in, started activities, list taps).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RecordingWebView.class, WallpaperShadow.class, ScannerShadow.class})
public abstract class AppTest {

    /** Keeps every script the app sends to the page, as the page would receive them. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and shared by all tests, so startServer clears it. Calls may come from other
         * threads, hence the lock.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            synchronized (scripts) {
                scripts.add(script);
            }
            // The shadow still records the call for its own getters.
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
        // Port 0 takes any free port. ServerHost must point at it before startApp, or the app
        // talks to another host.
        server.start(0);
        Constants.ServerHost = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts MainActivity with the launcher Intent and runs the main looper past the start page. */
    protected MainActivity startApp() {
        MainActivity a = launchApp();
        run(4000);
        return a;
    }

    /** Starts MainActivity with the launcher Intent, as the launcher does. */
    protected MainActivity launchApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obrivia.mobile", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    /** Lets background threads work and the main looper run for the given time. */
    protected static void run(long millis) {
        // Each pass sleeps 20 ms of real time for the background threads and moves the looper 100
        // ms. Looper time rounds up to steps of 100: run(150) advances 200 ms.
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
        // The limit is real time, not looper time. Returns false on timeout and leaves asserting
        // to the caller.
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
        // Runs what the bridge posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the last answer named so that the page has received, or null. */
    protected static String answer(String name) {
        // An answer arrives as this prefix, the escaped data and a closing "')", whose two
        // characters substring drops.
        String head = "javascript:$Hybrid.registerHandler('android', '" + name + "', '";
        synchronized (RecordingWebView.scripts) {
            // Newest first, so a repeated answer gives its latest data; clearAnswers hides older
            // ones.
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
        // await's result is ignored; assertNotNull then names the missing answer.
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

    /** A page call's param of the given keys and values. */
    protected static JSONObject param(Object... kv) {
        JSONObject p = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys at even, values at odd positions; an odd count throws
            // ArrayIndexOutOfBoundsException.
            p.put((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    protected static JSONObject awaitJson(String name) {
        return JSON.parseObject(awaitAnswer(name));
    }

    /** Signs in as the page does after a login (SyncLoginInfo syncType 0). */
    protected static void login(String id, String token) {
        invoke("SyncLoginInfo", param("peopleID", id, "token", token, "syncType", "0", "info", new JSONArray()));
    }

    /** The next activity start that matches, dropping the other starts on the way, or null. */
    protected static Intent nextStarted(Predicate<Intent> match) {
        Intent i;
        // getNextStartedActivity consumes each start, so a start skipped here is gone for later
        // waits.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (match.test(i)) {
                return i;
            }
        }
        return null;
    }

    /** Waits for the app to start an activity that matches. */
    protected static Intent awaitStarted(Predicate<Intent> match, String what) {
        Intent[] found = new Intent[1];
        // A one-slot array lets the lambda hand the match out.
        await(() -> (found[0] = nextStarted(match)) != null);
        assertNotNull("not started: " + what, found[0]);
        return found[0];
    }

    /** Waits for the app to start an activity of this action or class name. */
    protected static Intent awaitStarted(String actionOrClass) {
        return awaitStarted(i -> actionOrClass.equals(i.getAction())
                || (i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())), actionOrClass);
    }

    protected static Intent awaitStarted(Class<?> cls) {
        return awaitStarted(cls.getName());
    }

    /** Waits for the live-wallpaper chooser to be opened for this wallpaper service. */
    protected static void awaitChooser(Class<? extends WallpaperService> service) {
        Intent chooser = awaitStarted(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), service),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /** Waits for the app to start a service of this class. */
    protected static Intent awaitService(Class<?> cls) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("not started: " + cls.getSimpleName(), found[0]);
        return found[0];
    }

    /** Starts the activity of the Intent as Android would. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        run(300);
        return a;
    }

    /** The view of the list's item at pos, laid out on a phone-sized screen if need be. */
    protected static View item(RecyclerView rv, int pos) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        if (h == null) {
            // A list has no view holders until laid out. It is laid out once at 1080×2400; an item
            // past that screen still fails the assert.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 2400);
            h = rv.findViewHolderForAdapterPosition(pos);
        }
        assertNotNull("no item " + pos, h);
        return h.itemView;
    }

    /** Taps the view (or the item itself when id is 0) of the list's item at pos. */
    protected static void tapItem(RecyclerView rv, int pos, int id) {
        View v = id == 0 ? item(rv, pos) : item(rv, pos).findViewById(id);
        v.performClick();
        run(200);
    }

    /** True once the CSJ reward-ad stand-in has been shown and closed through AdConfig_csj. */
    protected static boolean rewardAdPlayed() {
        // A close counts only after a show, in log order.
        boolean shown = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdConfig_csj")) {
            if (item.msg.contains("rewardVideoAd show")) {
                shown = true;
            } else if (shown && item.msg.contains("rewardVideoAd close")) {
                return true;
            }
        }
        return false;
    }

    /** The overlay window holding this view among the windows the app has added, or null. */
    protected static View overlay(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    /** What the system does with a chosen wallpaper: binds the service, creates the engine, lays out its window, shows it. */
    protected static WallpaperService.Engine showWallpaper(Class<? extends WallpaperService> type, int width, int height) {
        // Same order as the system: engine created, onCreate, surface sized, created, changed,
        // then shown.
        WallpaperService.Engine engine = Robolectric.buildService(type).create().get().onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        holder.getSurfaceFrame().set(0, 0, width, height);
        // Fields the framework sets on attach. isVisible() reads mReportedVisible, set after
        // onSurfaceChanged, so the start comes from onVisibilityChanged.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        return engine;
    }
}
