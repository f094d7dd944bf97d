/*
 * Full-screen lock screen that loops a stored video behind a date view, an unlock animation and a
 * sound button, and closes on an upward swipe. onCreate reads the video settings, registers the
 * screen receiver and installs the surface callback. Creating the surface prepares the player, and
 * the prepared callback starts playback and posts the delayed message that reveals the controls.
 * Screen-off, a playback error, a bad source and the swipe all go to stopWallpaper. Start, stop
 * and mute changes are announced as broadcasts with action
 * com.obrivia.mobile.action.video_wallpaper and a msg extra.
 */
package com.obrivia.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

public class LockScreenActivity extends Activity
{
    /**
     * A window flag value kept in this class; onCreate sets it on the window with itself as the
     * mask.
     */
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000; //需要自己定义标志
    /**
     * Wait after playback starts before the date, unlock hint and sound button appear; it goes to
     * sendEmptyMessageDelayed, so it is in milliseconds.
     */
    private static final int TIME_DELAY = 200;
    private static final int MSG_DELAY_SHOW_LAYOUT_CONTROLS = 1;
    private ImageButton mBtnSound;
    private View mDateView;
    private View mUnlockAnimationView;
    private View mUnlockTextView;
    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    private final String TAG = LockScreenActivity.class.getName();
    /**
     * Minimum upward travel, in the touch event's pixel units, between finger down and finger up
     * that closes the screen.
     */
    private static float UP_SLIDE_EFFECTIVE_DISTANCE = 300F;
    /**
     * Y of the last ACTION_DOWN, compared with the ACTION_UP Y in the touch listener.
     */
    float mDownY = 0.0F;

    /**
     * Created while the activity is built, so it runs on that thread and the delayed message may
     * touch views.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_DELAY_SHOW_LAYOUT_CONTROLS:
                {
                    Log.d(TAG, "MSG_DELAY_SHOW_LAYOUT_CONTROLS");
                    if (mDateView != null)
                    {
                        mDateView.setVisibility(View.VISIBLE);
                    }
                    if (mUnlockAnimationView != null)
                    {
                        mUnlockAnimationView.setVisibility(View.VISIBLE);

                        // The view's background in the layout must be an AnimationDrawable, or
                        // this cast throws.
                        AnimationDrawable frameAnimation = (AnimationDrawable)mUnlockAnimationView.getBackground();
                        frameAnimation.start();
                    }
                    if (mUnlockTextView != null)
                    {
                        mUnlockTextView.setVisibility(View.VISIBLE);
                    }
                    if (mBtnSound != null)
                    {
                        mBtnSound.setVisibility(View.VISIBLE);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 屏幕状态广播
     */
    ScreenReceiver mScreenReceiver;

    class ScreenReceiver extends BroadcastReceiver
    {
        /**
         * Guards both directions, so a second register or unregister does nothing; this lets
         * stopWallpaper and onDestroy both call unregister.
         */
        private boolean isRegisterReceiver = false;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // 开屏
            if (action.equals(Intent.ACTION_SCREEN_ON))
            {
                Log.d(TAG, "ACTION_SCREEN_ON");
            }
            // 息屏
            else if (action.equals(Intent.ACTION_SCREEN_OFF))
            {
                Log.d(TAG, "ACTION_SCREEN_OFF");

                // Only screen-off acts; screen-on and user-present are just logged.
                stopWallpaper();
            }
            // 解锁
            else if (action.equals(Intent.ACTION_USER_PRESENT))
            {
                Log.d(TAG, "ACTION_USER_PRESENT");
            }
        }

        public void registerScreenActionReceiver(Context context)
        {
            if (!isRegisterReceiver)
            {
                isRegisterReceiver = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                context.registerReceiver(this, filter);
            }
        }

        public void unRegisterScreenActionReceiver(Context context)
        {
            if (isRegisterReceiver)
            {
                isRegisterReceiver = false;
                context.unregisterReceiver(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        // Portrait is requested on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        {
            // 设置竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // 1.标记拦截home键
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
        // The two flags are joined with +, which matches OR here because they are different
        // single-bit constants.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED + // 2.显示在键盘锁之上
                // 3.状态栏透明
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.view_wallpaper_layout);

        View decorView = getWindow().getDecorView();

        // 4. 布局延伸到状态栏下
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        mScreenReceiver = new ScreenReceiver();
        // Unregistered later either in stopWallpaper or in onDestroy.
        mScreenReceiver.registerScreenActionReceiver(this);

        // Created now but given its surface, source and volume only in surfaceCreated.
        mMediaPlayer = new MediaPlayer();

        // Path, mute state and volume are read once here and captured by the surface callback; the
        // sound button rereads them itself.
        VideoParam.loadParam(this);
        final String videoPath = VideoParam.getLockScreenVideoPath();
        final boolean isMute = VideoParam.getIsMute_suoping();
        final int volume = VideoParam.getVolume();

        View contentView = decorView.findViewById(android.R.id.content);
        mDateView = findViewById(R.id.dateView);
        mUnlockAnimationView = findViewById(R.id.imageView);
        mUnlockTextView = findViewById(R.id.textView);
        mBtnSound = (ImageButton)findViewById(R.id.checkSound);
        if (mBtnSound != null)
        {
            // The icon shows the stored mute state when the screen opens.
            if (isMute)
            {
                mBtnSound.setBackground(this.getResources().getDrawable(R.drawable.sound_close));
            }
            else
            {
                mBtnSound.setBackground(this.getResources().getDrawable(R.drawable.sound_open));
            }

            mBtnSound.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // 切换静音状态
                    VideoParam.loadParam(LockScreenActivity.this);
                    // Reloaded on each tap, so the toggle starts from the stored value rather than
                    // the isMute captured in onCreate.
                    boolean isMute = VideoParam.getIsMute_suoping();
                    isMute = !isMute;
                    VideoParam.setIsMute_suoping(isMute);
                    if (isMute)
                        mBtnSound.setBackground(LockScreenActivity.this.getResources()
                                .getDrawable(R.drawable.sound_close));
                    else
                        mBtnSound.setBackground(LockScreenActivity.this.getResources()
                                .getDrawable(R.drawable.sound_open));

                    Intent intent = new Intent();// 创建Intent对象
                    // Tells whoever listens for this action whether sound is now on
                    // ("voice_normal") or off ("voice_silence").
                    intent.setAction("com.obrivia.mobile.action.video_wallpaper");
                    if (!isMute)
                        intent.putExtra("msg", "voice_normal");
                    else
                        intent.putExtra("msg", "voice_silence");
                    sendBroadcast(intent);

                    int volume = VideoParam.getVolume();
                    // Clamped to 0..100 and scaled to the player's 0..1 range, e.g. 150 gives 1.0
                    // and 45 gives 0.45.
                    if (volume > 100)
                    {
                        volume = 100;
                    }
                    else if (volume < 0)
                    {
                        volume = 0;
                    }
                    float newVolume = (float)volume / 100;
                    // Null once stopWallpaper has released the player.
                    if (mMediaPlayer != null)
                    {
                        if (isMute)
                        {
                            mMediaPlayer.setVolume(0, 0);
                        }
                        else
                        {
                            mMediaPlayer.setVolume(newVolume, newVolume);
                        }
                    }
                }
            });
        }

        // 手动设置锁屏界面触摸事件，Y方向向上偏移量大于一定距离则取消锁屏界面
        contentView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The listener returns true for every event, so it keeps receiving the gesture
                // after ACTION_DOWN. Down at Y 900 and up at Y 550 is a 350 lift, at least 300, so
                // the screen closes; up at 700 (200) leaves it open.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    Log.d(TAG, "ACTION_DOWN Y:" + event.getY());
                    mDownY = event.getY();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    Log.d(TAG, "ACTION_UP Y:" + event.getY());
                    float upY = event.getY();
                    if (mDownY - upY >= UP_SLIDE_EFFECTIVE_DISTANCE)
                    {
                        stopWallpaper();
                    }
                    v.performClick();
                }

                return true;
            }
        });

        mSurfaceView = (SurfaceView)findViewById(R.id.surfaceView);
        // 资源加载
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
        {

            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                // reset puts the player back in its idle state so setDataSource is allowed, also
                // when the surface is created again.
                mMediaPlayer.reset();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        Log.d(TAG,
                                "datasourceWidth and Height:" + mMediaPlayer.getVideoHeight() + " " + mMediaPlayer.getVideoWidth());
                        // Playback begins only once async preparation finishes; the controls
                        // appear TIME_DELAY later via the handler.
                        mMediaPlayer.start();
                        mHandler.sendEmptyMessageDelayed(MSG_DELAY_SHOW_LAYOUT_CONTROLS, TIME_DELAY);
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {
                        // Any playback error closes the lock screen.
                        stopWallpaper();
                        return false;
                    }
                });
                mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
                {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
                    {
                        // Fills the surface and crops the overflow rather than letterboxing.
                        mMediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    }

                });
                // Looping keeps the video running until the screen is closed.
                mMediaPlayer.setLooping(true);

                mMediaPlayer.setSurface(mSurfaceView.getHolder().getSurface());
                try
                {
                    // A bad path throws here; the screen then closes and preparation never starts.
                    mMediaPlayer.setDataSource(videoPath);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    stopWallpaper();
                    return;
                }
                if (isMute)
                {
                    mMediaPlayer.setVolume(0, 0);
                }
                else
                {
                    // The stored 0..100 volume becomes the player's 0..1 level, e.g. 60 gives 0.6.
                    float newVolume = (float)volume / 100;
                    mMediaPlayer.setVolume(newVolume, newVolume);
                }
                // Returns at once; onPrepared above starts playback.
                mMediaPlayer.prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {

            }
        });

        // 告诉申请者，app已经启动完了
        Intent videoWallpaperIntent = new Intent();
        // Announces through the application context that the lock screen has started.
        videoWallpaperIntent.setAction("com.obrivia.mobile.action.video_wallpaper");
        videoWallpaperIntent.putExtra("msg", "view_wallpaper_start");
        getApplicationContext().sendBroadcast(videoWallpaperIntent);
    }

    /**
     * True until stopWallpaper runs; onStop uses it to tell leaving by other means from the swipe
     * close.
     */
    private boolean isHome = true;

    /**
     * Empty, so the back key does not close the screen.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 屏蔽home键，只能通过屏幕上滑来实现关闭
        if (keyCode == KeyEvent.KEYCODE_HOME)
        {
            // Consumes the home key; other keys get the default handling.
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The player is released and nulled here, so a second call skips it. onStop skips it because
     * isHome is now false. The order matters: the broadcast goes out first, then the player stops
     * and is released, then the receiver is unregistered, then finish.
     */
    private void stopWallpaper()
    {
        isHome = false;
        // 告诉申请者，要关闭当前的锁屏素材视频播放
        Intent videoWallpaperIntent = new Intent();
        videoWallpaperIntent.setAction("com.obrivia.mobile.action.video_wallpaper");
        videoWallpaperIntent.putExtra("msg", "view_wallpaper_stop");
        sendBroadcast(videoWallpaperIntent);

        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.stop();
        }
        // Clearing the views makes a still pending MSG_DELAY_SHOW_LAYOUT_CONTROLS skip every view.
        mDateView = null;
        mUnlockAnimationView = null;
        mUnlockTextView = null;
        mBtnSound = null;
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // 解注册锁屏广播
        mScreenReceiver.unRegisterScreenActionReceiver(this);
        finish();
    }

    /**
     * Sizes the surface view so the video covers the whole display while keeping its aspect. The
     * smaller of the two video-to-display ratios divides both sides. For example, a 1920x1080
     * video on a 1080x2340 display gives ratios 1.78 and 0.46, so the view becomes about
     * 4160x2340, wider than the screen.
     */
    public void changeVideoSize()
    {
        if (mSurfaceView == null || mMediaPlayer == null)
        {
            return;
        }
        int datasourceWidth = mMediaPlayer.getVideoWidth();
        int datasourceHeight = mMediaPlayer.getVideoHeight();
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        float ratio = Math.min((float)datasourceWidth / displayWidth, (float)datasourceHeight / displayHeight);

        ViewGroup.LayoutParams p = mSurfaceView.getLayoutParams();
        p.width = (int)(datasourceWidth / ratio);
        p.height = (int)(datasourceHeight / ratio);
        mSurfaceView.setLayoutParams(p);
    }

    @Override
    protected void onStop()
    {
        // Reached when the activity stops without the swipe; playback stops, but the player is
        // kept for onDestroy to release.
        if (isHome)
        {
            // 告诉申请者，要关闭当前的锁屏素材视频播放
            Intent videoWallpaperIntent = new Intent();
            videoWallpaperIntent.setAction("com.obrivia.mobile.action.video_wallpaper");
            videoWallpaperIntent.putExtra("msg", "view_wallpaper_stop");
            sendBroadcast(videoWallpaperIntent);

            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }
        }
        super.onStop();
    }

    /**
     * Leaving without a swipe keeps the receiver and player until here, so both are let go now.
     */
    @Override
    protected void onDestroy()
    {
        mScreenReceiver.unRegisterScreenActionReceiver(this);
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }
}
