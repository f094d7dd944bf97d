package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.widget.Widget1Provider;
import com.obrivia.mobile.widget.Widget1_countdown_Provider;
import com.obrivia.mobile.widget.Widget2Provider;
import com.obrivia.mobile.widget.Widget2_countdown_Provider;
import com.obrivia.mobile.widget.Widget3_countdown_Provider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Issue 10: the lock-screen video on a ringing call and on screen-on, boot restart, widget timers. */
@Config(shadows = {ScannerShadow.class, WallpaperShadow.class, SlipsTest.CountingWidgets.class})
public class SlipsTest extends AppTest {

    /** Counts each redraw that a widget service sends for its provider. */
    @Implements(AppWidgetManager.class)
    public static class CountingWidgets extends ShadowAppWidgetManager {
        static final Map<String, Integer> updates = new ConcurrentHashMap<>();

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updates.merge(provider.getClassName(), 1, Integer::sum);
        }

        static int of(Class<?> provider) {
            return updates.getOrDefault(provider.getName(), 0);
        }
    }

    private static JSONObject setVideo(String path, String mute, String setType) {
        return WallpaperJobsTest.param("localPath", path, "type", "1", "mute", mute, "setType", setType);
    }

    @Test
    public void lockScreenVideoShowsOnRingingAndScreenOn() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("MainActivity starts ViewWallpaperService", started);
        } while (!ViewWallpaperService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<ViewWallpaperService> service =
                Robolectric.buildService(ViewWallpaperService.class, started).create().startCommand(0, 1);

        File mp4 = WallpaperJobsTest.video(new File(Constants.WallpaperPath), "I_lock.mp4");
        invoke("SetWallpaper", setVideo(mp4.getAbsolutePath(), "1", "1"));
        assertEquals("0", JSON.parseObject(awaitAnswer("OnSetWallpaper")).getString("ret"));
        shadowOf(app).clearNextStartedActivities();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800138000"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertNotNull("a ringing call shows the lock-screen video", lock);
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        lock = shadowOf(app).getNextStartedActivity();
        assertNotNull("screen-on shows the lock-screen video", lock);
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void bootRestartsTheVideoWallpaperSetInTheApp() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        File mp4 = WallpaperJobsTest.video(new File(Constants.WallpaperPath), "I_home.mp4");
        invoke("SetWallpaper", setVideo(mp4.getAbsolutePath(), "0", "0"));
        assertEquals("0", JSON.parseObject(awaitAnswer("OnSetWallpaper")).getString("ret"));
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull("boot starts the video wallpaper again", chooser);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, VideoWallpaper.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        VideoParam.loadParam(app);
        assertEquals(mp4.getAbsolutePath(), VideoParam.getVideoPath());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void widgetTimersStopWithTheirService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetProvider[] providers = {new Widget1Provider(), new Widget2Provider(),
                new Widget1_countdown_Provider(), new Widget2_countdown_Provider(), new Widget3_countdown_Provider()};
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (AppWidgetProvider provider : providers) {
            provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
            Intent start = shadowOf(app).getNextStartedService();
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(start.getComponent().getClassName());
            services.add(Robolectric.buildService(cls, start).create().startCommand(0, 1));
        }
        for (AppWidgetProvider provider : providers) {
            assertTrue(provider.getClass().getSimpleName() + " is drawn",
                    await(() -> CountingWidgets.of(provider.getClass()) > 0));
        }
        for (int i = 0; i < providers.length; i++) {
            providers[i].onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
            assertEquals(services.get(i).get().getClass().getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
            services.get(i).destroy();
        }
        Thread.sleep(300);
        int[] after = new int[providers.length];
        for (int i = 0; i < providers.length; i++) {
            after[i] = CountingWidgets.of(providers[i].getClass());
        }
        Thread.sleep(2500);
        for (int i = 0; i < providers.length; i++) {
            assertEquals(providers[i].getClass().getSimpleName() + " is not redrawn after removal",
                    after[i], CountingWidgets.of(providers[i].getClass()));
        }
    }
}
