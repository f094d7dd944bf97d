/*
 * Plays a video file as an Android live wallpaper, and offers static helpers that let other app
 * code install the wallpaper, swap its video or change its sound. Each VideoEngine builds a
 * MediaPlayer when its surface is created and prepares the stored path asynchronously with looping
 * on. Playback starts only after preparation finishes and checkVisible allows it. Playback pauses
 * when the engine is hidden or a lock-screen view reports that it has started, and resumes after a
 * delayed visibility check, on user unlock, or when that view stops. The static helpers save
 * settings through VideoParam, then either open the system live-wallpaper chooser or send a
 * package-scoped broadcast that the running engine's receiver handles.
 */
package com.obrivia.mobile;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoWallpaper extends WallpaperService {

    /**
     * Action of the package-scoped broadcasts built by the static helpers below; KEY_MSG carries
     * one of the VALUE_ strings, which selects what the engine's receiver does.
     */
    public static final String ACTION_VIDEO_WALLPAPER = "com.obrivia.mobile.action.video_wallpaper";
    public static final String KEY_MSG = "msg";
    public static final String KEY_VIDEO_PATH = "video_path";
    public static final String KEY_IS_MUTE = "is_mute";

    public static final String KEY_POSITION = "position";
    public static final String KEY_VALUE_INT = "value_int";
    public static final String KEY_IS_VIDEO = "is_video";

    public static final String VALUE_SET_VIDEO = "set_video";
    public static final String VALUE_VOICE_NORMAL = "voice_normal";
    public static final String VALUE_VOICE_SILENCE = "voice_silence";
    public static final String VALUE_VOLUME = "volume";

    /**
     * Messages that mark the lock-screen view as started or stopped; while it is started,
     * checkVisible returns false and playback stays paused.
     */
    public static final String VALUE_VIEW_WALLPAPER_START = "view_wallpaper_start";
    public static final String VALUE_VIEW_WALLPAPER_STOP = "view_wallpaper_stop";

    /**
     * Handler message that re-checks visibility TIME_DELAY (300 ms) after the engine becomes
     * visible, before playback is started.
     */
    private static final int MSG_DELAY_CHECK_VISIBLE = 2;
    private static final int TIME_DELAY = 300;

    private static final String TAG = VideoWallpaper.class.getName();
    /**
     * Compared with WallpaperInfo.getServiceName() to tell whether this service is the current
     * live wallpaper, so it must match this class's fully qualified name.
     */
    private static final String SERVICE_NAME = "com.obrivia.mobile.VideoWallpaper";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        // Each call creates an independent engine with its own player, receiver and handler.
        return new VideoEngine();
    }

    /**
     * isPrepared is true only between a finished prepareAsync and the next reset; checkPrepared
     * adds a non-null player check, so isPlaying, start and pause are called only on a prepared
     * player.
     */
    private class VideoEngine extends Engine implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        private MediaPlayer mPlayer;
        private String mVideoPath;
        private boolean mIsMute;
        private boolean isPrepared = false;
        /**
         * Set by the VIEW_WALLPAPER_START and VIEW_WALLPAPER_STOP messages; while it is true,
         * checkVisible is false and playback is held paused.
         */
        private boolean mLockScreenViewExist = false;

        private VideoEngine() {
            super();
            // Settings are read once here; onSurfaceCreated later uses these cached values, while
            // a SET_VIDEO message reads them again.
            VideoParam.loadParam(VideoWallpaper.this);
            mIsMute = VideoParam.getIsMute();
            mVideoPath = VideoParam.getVideoPath();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_VIDEO_WALLPAPER);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Registered on the service context, so onDestroy must unregister it once for each
            // engine.
            VideoWallpaper.this.registerReceiver(mReceiver, intentFilter);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(mReceiver);
            // Drops any pending delayed visibility check so the handler does not act after the
            // engine is gone.
            mHandler.removeMessages(MSG_DELAY_CHECK_VISIBLE);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                Log.d(TAG, "visible");
                // Starting is deferred by 300 ms rather than done here; the handler evaluates
                // checkVisible at that moment, including lock state and the lock-screen view flag.
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_CHECK_VISIBLE, TIME_DELAY);

            } else {
                Log.d(TAG, "unvisible");
                // checkPrepared keeps isPlaying from being called on a null or unprepared player.
                if (checkPrepared() && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
            }

        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A fresh player is created for each surface; setVideo then configures it against this
            // surface and prepares it.
            mPlayer = new MediaPlayer();
            setVideo(mVideoPath, mIsMute);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                // Nulling the player makes checkPrepared false, so later broadcasts and handler
                // messages skip playback calls until a new surface creates a new player.
                mPlayer.release();
                mPlayer = null;
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Marks the player ready; if checkVisible fails now, a later visibility check, unlock
            // or lock-view stop event starts playback instead.
            isPrepared = true;
            if (checkVisible()) {
                mp.start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Any completion the player reports clears the system wallpaper.
            closeWallpaper(getApplicationContext());
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // Returning true tells MediaPlayer the error is handled, so onCompletion is not called
            // as well.
            closeWallpaper(getApplicationContext());
            return true;
        }

        private BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen-on and screen-off are only logged; playback resumes on
                // ACTION_USER_PRESENT, the unlock event.
                switch (intent.getAction()) {
                    case ACTION_VIDEO_WALLPAPER:
                        Log.d(TAG, "ACTION_VIDEO_WALLPAPER");
                        String msg = intent.getStringExtra(KEY_MSG);
                        if (msg == null) {
                            break;
                        }
                        switch (msg) {
                            case VALUE_SET_VIDEO:
                                // Settings are read again because the sender saved them before
                                // broadcasting; the path and mute extras in the intent are not
                                // read.
                                VideoParam.loadParam(VideoWallpaper.this);
                                String path = VideoParam.getVideoPath();
                                boolean isMute = VideoParam.getIsMute();
                                setVideo(path, isMute);
                                break;
                            case VALUE_VOICE_NORMAL:
                            case VALUE_VOICE_SILENCE:
                            // All three sound messages recompute the volume from stored settings
                            // through getVolume, so the intent's extras make no difference.
                            case VALUE_VOLUME:
                                setVolume();
                                break;
                            case VALUE_VIEW_WALLPAPER_START:
                                //锁屏界面启动
                                mLockScreenViewExist = true;
                                if (checkPrepared() && mPlayer.isPlaying()) {
                                    mPlayer.pause();
                                }
                                break;
                            case VALUE_VIEW_WALLPAPER_STOP:
                                //锁屏界面退出
                                mLockScreenViewExist = false;
                                // Resumes only when nothing blocks playback: the screen is
                                // unlocked, the engine is visible, and the player is prepared and
                                // not already playing.
                                if (checkVisible() && checkPrepared() && !mPlayer.isPlaying()) {
                                    Log.d(TAG, "VALUE_VIEW_WALLPAPER_STOP_start");
                                    mPlayer.start();
                                }
                                break;
                        }
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        Log.d(TAG, "ACTION_SCREEN_ON");
                        break;
                    case Intent.ACTION_USER_PRESENT:
                        //锁屏界面退出，桌面重现
                        Log.d(TAG, "ACTION_USER_PRESENT");
                        if (checkVisible() && checkPrepared() && !mPlayer.isPlaying()) {
                            Log.d(TAG, "ACTION_USER_PRESENT_start");
                            mPlayer.start();
                        }
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        Log.d(TAG, "ACTION_SCREEN_OFF");
                        break;
                }
            }
        };

        /**
         * Handler() with no Looper binds to the thread that creates the engine; the only message
         * it handles is the delayed visibility check.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DELAY_CHECK_VISIBLE:
                        Log.d(TAG, "checkVisible" + checkVisible());
                        Log.d(TAG, "checkPrepared()" + checkPrepared());
                        Log.d(TAG, " !mPlayer.isPlaying()" + (checkPrepared() && !mPlayer.isPlaying()));
                        if (checkVisible() && checkPrepared() && !mPlayer.isPlaying()) {
                            Log.d(TAG, "MSG_DELAY_CHECK_VISIBLE_start");
                            mPlayer.start();
                        }
                        break;
                }
            }
        };

        /**
         * Stops the current player if it is playing, resets it to idle, reattaches listeners,
         * surface and volume, sets the source and prepares asynchronously; onPrepared then starts
         * playback. A null or empty path clears the wallpaper instead, and a null mPlayer makes
         * this a no-op.
         */
        private void setVideo(String path, boolean isMute) {
            if (TextUtils.isEmpty(path)) {
                closeWallpaper(getApplicationContext());
                System.out.print("video path is null");
                return;
            }
            if (mPlayer != null) {
                // isPrepared is checked first so isPlaying() is only asked of a prepared player.
                if (isPrepared && mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.reset();
                // Reset returns the player to idle, so it counts as unprepared until onPrepared
                // fires again.
                isPrepared = false;
                try {
                    mPlayer.setOnPreparedListener(this);
                    mPlayer.setOnCompletionListener(this);
                    mPlayer.setOnErrorListener(this);
                    mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                            // Crop-to-fill scaling is applied each time the player reports the
                            // video size.
                            mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                        }
                    });
                    // Looping keeps the video repeating instead of ending.
                    mPlayer.setLooping(true);
                    mPlayer.setSurface(getSurfaceHolder().getSurface());
                    // Volume is applied before preparing, so the first frames already play at the
                    // stored level.
                    setVolume();
                    mPlayer.setDataSource(path);
                    mPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unreadable file clears the wallpaper, as a player error does.
                    closeWallpaper(getApplicationContext());
                }
            }
        }

        private void setVolume() {
            if (mPlayer != null) {
                float volume = getVolume();
                mPlayer.setVolume(volume, volume);
            }
        }

        /**
         * Clamps the stored 0–100 setting and maps it to MediaPlayer's 0.0–1.0 scale; mute forces
         * 0. Example: 150 clamps to 100 and gives 1.0, 35 gives 0.35, and -5 clamps to 0.
         */
        private float getVolume() {
            VideoParam.loadParam(VideoWallpaper.this);

            if (VideoParam.getIsMute()) {
                return 0;
            } else {
                int volume = VideoParam.getVolume();
                if (volume > 100) {
                    volume = 100;
                }
                if (volume < 0) {
                    volume = 0;
                }
                return volume / 100f;
            }
        }

        private boolean checkViewExist() {
            return mLockScreenViewExist;
        }

        private boolean checkVisible() {
            // Playback is allowed only when all three hold: Constants.isScreenLocked is false, no
            // lock-screen view is active, and the engine's isVisible() is true.
            return (!Constants.isScreenLocked(VideoWallpaper.this)) && (!checkViewExist()) && isVisible();
        }

        private boolean checkPrepared() {
            return (mPlayer != null) && isPrepared;
        }

    }

    /**
     * True only when a live wallpaper is set and its service name equals SERVICE_NAME.
     */
    public static boolean CheckCurrentService(Context context) {
        WallpaperInfo wi = WallpaperManager.getInstance(context).getWallpaperInfo();
        return (wi != null && SERVICE_NAME.equals(wi.getServiceName()));
    }

    /**
     * Both branches save the settings first. If this service is not the active wallpaper, the
     * system chooser is opened; otherwise a SET_VIDEO broadcast tells the running engine to
     * reload.
     */
    public static void startWallPaper(Context context, String path, boolean isMute, boolean newTask) {
        WallpaperInfo wi = WallpaperManager.getInstance(context).getWallpaperInfo();
        if (wi == null || !SERVICE_NAME.equals(wi.getServiceName())) {
            startNewWallpaper(context, path, isMute, newTask);
        } else {
            changeVideo(context, path, isMute);
        }
    }

    /**
     * WallpaperManager.clear() restores the system default wallpaper; an IOException is only
     * printed.
     */
    public static void closeWallpaper(Context context) {
        try {
            WallpaperManager.getInstance(context).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void startNewWallpaper(Context context, String path, boolean isMute, boolean newTask) {
        saveVideoParam(context, path, isMute, null);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Preselects this class in the system live-wallpaper preview, so the user only has to
        // confirm.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaper.class));

        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, for example a
        // service or the application context.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void changeVideo(Context context, String path, boolean isMute) {
        saveVideoParam(context, path, isMute, null);
        Intent intent = new Intent();
        intent.setAction(ACTION_VIDEO_WALLPAPER);
        intent.putExtra(KEY_MSG, VALUE_SET_VIDEO);
        intent.putExtra(KEY_VIDEO_PATH, path);
        intent.putExtra(KEY_IS_MUTE, isMute);
        // Limiting the broadcast to this package routes it only to receivers inside the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void setMute(Context context, boolean isMute) {
        // Null path and volume leave those stored settings unchanged, so only mute is written.
        saveVideoParam(context, null, isMute, null);
        Intent intent = new Intent();
        intent.setAction(ACTION_VIDEO_WALLPAPER);
        if (isMute) {
            intent.putExtra(KEY_MSG, VALUE_VOICE_NORMAL);
        } else {
            intent.putExtra(KEY_MSG, VALUE_VOICE_SILENCE);
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void setVolume(Context context, int volume) {
        // Null path and mute leave those settings unchanged, so only volume is written.
        saveVideoParam(context, null, null, volume);
        Intent intent = new Intent();
        intent.setAction(ACTION_VIDEO_WALLPAPER);
        intent.putExtra(KEY_MSG, VALUE_VOLUME);
        intent.putExtra(KEY_VALUE_INT, volume);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Loads the stored settings, overwrites only the non-null arguments in memory, then writes
     * everything back once; a non-null path also sets the video flag to true. Example:
     * setVolume(ctx, 40) passes a null path and a null mute, so only the volume changes.
     */
    private static void saveVideoParam(Context context, String videoPath, Boolean isMute, Integer volume) {
        VideoParam.loadParam(context);
        if (videoPath != null) {
            VideoParam.setVideoPathWithoutUpdateToLocal(videoPath);
            VideoParam.setIsVideoWithoutUpdateToLocal(true);
        }
        if (isMute != null) {
            VideoParam.setIsMuteWithoutUpdateToLocal(isMute);
        }
        if (volume != null) {
            VideoParam.setVolumeWithoutUpdateToLocal(volume);
        }
        VideoParam.updateToLocal();
    }

}
