/*
 * Tests the video wallpaper engine and the lock-screen video, which opens on screen-on and on a
 * ringing call, and the restart of the wallpaper at boot, all on ShadowMediaPlayer. A create
 * listener records each MediaPlayer the app builds, so the latest entry in players is the one just
 * opened. video registers each file's media info so the shadow player can prepare it. Settings go
 * in through VideoParam setters or the page's SetWallpaper call, and VideoParam.loadParam reads
 * them back from storage.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The live video wallpaper's engine and its restart at boot, the lock-screen video that ViewWallpaperService
 * opens on screen-on and on a ringing call.
 */
public class VideoWallpaperTest extends AppTest {

    /**
     * Every player created in the test, in creation order; tests take the last entry as the newest
     * one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void watchPlayers() {
        // Set before each test, so no player the app creates is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** A small mp4 that the device's decoder plays. */
    private File video(String name) {
        // A one-second, 72x128 clip under the app's external files folder.
        File f = MediaHost.makeVideo(new File(app.getExternalFilesDir(null), name), 72, 128, 1);
        // Without registered media info the shadow player cannot prepare this path; here the
        // duration is 60000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new MediaInfo(60000, 0));
        return f;
    }

    /** The system shows the wallpaper the user chose; returns the engine's player. */
    private MediaPlayer startEngine() {
        // Shows the wallpaper on a 1080x2400 surface, then allows 400 ms for the engine to open
        // and start its player; get throws if no player was created.
        showWallpaper(VideoWallpaper.class, 1080, 2400);
        run(400);
        return players.get(players.size() - 1);
    }

    /**
     * Checks the player's data source, that it is STARTED, and its left volume within 0.001.
     */
    private static void assertPlays(File video, float volume, MediaPlayer player) {
        assertEquals(DataSource.toDataSource(video.getAbsolutePath()), shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(volume, shadowOf(player).getLeftVolume(), 0.001f);
    }

    @Test
    public void enginePlaysTheSetVideoAndFollowsVolumeAndMute() {
        File home = video("I_home.mp4");
        // startWallPaper must lead to the live-wallpaper chooser for VideoWallpaper before the
        // engine is shown.
        VideoWallpaper.startWallPaper(app, home.getAbsolutePath(), false, true);
        awaitChooser(VideoWallpaper.class);

        MediaPlayer player = startEngine();
        assertPlays(home, 1f, player);
        // Volume 40 reaches the player as 0.4f; mute sets 0, and unmute restores 0.4, so the level
        // survives a mute.
        VideoWallpaper.setVolume(app, 40);
        run(100);
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
        VideoWallpaper.setMute(app, true);
        run(100);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0.001f);
        VideoWallpaper.setMute(app, false);
        run(100);
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);

        // A second engine has its surface destroyed before its delayed start runs; the 400 ms let
        // that start run, and the test only needs it to pass without throwing.
        WallpaperService.Engine gone = showWallpaper(VideoWallpaper.class, 1080, 2400);
        gone.onSurfaceDestroyed(gone.getSurfaceHolder());
        run(400); // the delayed start finds no player
    }

    @Test
    public void lockScreenPlaysTogglesSoundAndClosesOnSwipeUp() {
        File home = video("I_home.mp4");
        File lock = video("I_lock.mp4");
        // loadParam comes before the setters; the engine then plays the home video at volume 60,
        // which is 0.6f.
        VideoParam.loadParam(app);
        VideoParam.setVideoPath(home.getAbsolutePath());
        VideoParam.setIsMute(false);
        VideoParam.setLockScreenVideoPath(lock.getAbsolutePath());
        VideoParam.setIsLockScreenVideoWallpaper(true);
        VideoParam.setIsMute_suoping(false);
        VideoParam.setVolume(60);
        MediaPlayer homePlayer = startEngine();
        assertPlays(home, 0.6f, homePlayer);

        // The service is created before the screen-on broadcast, which must then start
        // LockScreenActivity in a new task.
        ServiceController<ViewWallpaperService> watcher = Robolectric.buildService(ViewWallpaperService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run(100);
        Intent shown = awaitStarted(LockScreenActivity.class);
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, shown).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // The fake surface never calls its callbacks itself, so each one is told the surface
        // exists; the list is copied in case a callback changes it during the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(surface.getHolder());
        }
        run(400);
        assertEquals("the home wallpaper pauses under the lock screen", State.PAUSED, shadowOf(homePlayer).getState());
        MediaPlayer lockPlayer = players.get(players.size() - 1);
        assertPlays(lock, 0.6f, lockPlayer);

        ImageButton sound = activity.findViewById(R.id.checkSound);
        assertEquals(View.VISIBLE, sound.getVisibility());
        // The button toggles the lock-screen mute and stores it; reloading VideoParam reads the
        // stored value back.
        sound.performClick();
        VideoParam.loadParam(app);
        assertTrue("the toggle mutes the lock-screen video", VideoParam.getIsMute_suoping());
        assertEquals(0f, shadowOf(lockPlayer).getLeftVolume(), 0.001f);

        View content = activity.findViewById(android.R.id.content);
        View.OnTouchListener touch = shadowOf(content).getOnTouchListener();
        // A 100-pixel swipe up (1000 to 900) keeps the screen, while a 400-pixel one (1000 to 600)
        // closes it.
        touch.onTouch(content, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 1000, 0));
        touch.onTouch(content, MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 300, 900, 0));
        assertTrue("a short swipe keeps it", !activity.isFinishing());
        touch.onTouch(content, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 1000, 0));
        touch.onTouch(content, MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 300, 600, 0));
        assertTrue("a swipe up closes the lock screen", activity.isFinishing());
        // Makes the lock player emulate a device's handling of calls in an invalid state, then
        // swipes again on the finishing screen; the home player must still end up STARTED.
        shadowOf(lockPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // a device's released player
        touch.onTouch(content, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 1000, 0));
        touch.onTouch(content, MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 300, 600, 0));
        run(100);
        assertEquals("the home wallpaper plays again", State.STARTED, shadowOf(homePlayer).getState());

        // A second lock screen destroyed without any swipe must move its player to END and leave
        // no ScreenReceiver registered.
        ActivityController<LockScreenActivity> left = Robolectric.buildActivity(LockScreenActivity.class, shown).setup();
        MediaPlayer leftPlayer = players.get(players.size() - 1);
        left.pause().stop().destroy();
        assertEquals("destroy without a swipe releases the player", State.END, shadowOf(leftPlayer).getState());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver instanceof LockScreenActivity.ScreenReceiver));
        watcher.destroy();
    }

    @Test
    public void ringingCallShowsTheLockScreenVideoSetFromThePage() throws Exception {
        startApp();
        // startApp must start ViewWallpaperService; the service is built from that Intent and
        // given a start command so it reacts to the call.
        Intent started = awaitService(ViewWallpaperService.class);
        ServiceController<ViewWallpaperService> service =
                Robolectric.buildService(ViewWallpaperService.class, started).create().startCommand(0, 1);

        File mp4 = MediaHost.makeVideo(new File(Constants.WallpaperPath, "I_lock.mp4"), 72, 128, 1);
        // setType "1" is used here and "0" in the boot test; with "1", a ringing call must later
        // show LockScreenActivity.
        invoke("SetWallpaper", param("localPath", mp4.getAbsolutePath(), "type", "1", "mute", "1", "setType", "1"));
        assertEquals("0", awaitJson("OnSetWallpaper").getString("ret"));
        // Drops the starts left over from SetWallpaper, so the next started activity can only come
        // from the call.
        shadowOf(app).clearNextStartedActivities();

        // The permission and the ringing state are set before the broadcast that reports the call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800138000"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertNotNull("a ringing call shows the lock-screen video", lock);
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void bootRestartsTheVideoWallpaperSetInTheApp() throws Exception {
        startApp();
        File mp4 = MediaHost.makeVideo(new File(Constants.WallpaperPath, "I_home.mp4"), 72, 128, 1);
        invoke("SetWallpaper", param("localPath", mp4.getAbsolutePath(), "type", "1", "mute", "0", "setType", "0"));
        assertEquals("0", awaitJson("OnSetWallpaper").getString("ret"));
        // Drops the starts from SetWallpaper, so the chooser found after boot comes from the boot
        // broadcast.
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull("boot starts the video wallpaper again", chooser);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The boot chooser must name VideoWallpaper, and the stored home video path must be the
        // file SetWallpaper set.
        assertEquals(new ComponentName(app, VideoWallpaper.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        VideoParam.loadParam(app);
        assertEquals(mp4.getAbsolutePath(), VideoParam.getVideoPath());
    }
}
