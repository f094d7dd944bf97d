/*
 * Holds the video wallpaper settings (paths, video mode, mute flags, lock-screen mode and volume)
 * in static fields backed by current_video_wallpaper.json in the app's files directory. loadParam
 * fills the fields from that file and fixes its path. Each plain setter changes one field and then
 * rewrites the whole file through updateToLocal. The WithoutUpdateToLocal setters change memory
 * only, so callers can make several changes and save them with one explicit updateToLocal.
 */
package com.obrivia.mobile;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class VideoParam {

    private static String mConfigFilePath;

    private static final String CONFIG_FILE_NAME = "current_video_wallpaper.json";
    private static final String KEY_VIDEO_PATH = "video_path";
    private static final String KEY_LOCK_SCREEN_VIDEO_PATH = "lock_screen_video_path";
    private static final String KEY_CALLSHOW_VIDEO_PATH = "callshow_videopath";
    private static final String KEY_IS_VIDEO = "is_video";
    private static final String KEY_IS_MUTE = "is_mute";
    private static final String KEY_IS_MUTE_SUOPING = "is_mute_suoping";
    private static final String KEY_IS_LOCK_SCREEN_VIDEO_WALLPAPER = "is_lock_screen_video_wallpaper";
    private static final String KEY_VOLUME = "volume";

    public static String getVideoPath()
    {
        return mVideoPath;
    }

    public static String getLockScreenVideoPath()
    {
        return mLockScreenVideoPath;
    }

    public static boolean getIsMute()
    {
        return mIsMute;
    }

    public static boolean getIsMute_suoping()
    {
        return mIsMute_suoping;
    }


    public static int getVolume()
    {
        return mVolume;
    }

    public static boolean getIsVideo()
    {
        return mIsVideo;
    }

    public static boolean getIsLockScreenVideoWallpaper()
    {
        return mIsLockScreenVideoWallpaper;
    }

    public static void setVideoPath(String videoPath)
    {
        mVideoPath = videoPath;

        updateToLocal();
    }

    public static void setLockScreenVideoPath(String lockScreenVideoPath)
    {
        mLockScreenVideoPath = lockScreenVideoPath;

        updateToLocal();
    }

    public static void setCallShowVideoPath(String callShowVideoPath)
    {
        mCallShowVideoPath = callShowVideoPath;

        updateToLocal();
    }

    public static String getCallShowVideoPath()
    {
        return mCallShowVideoPath;
    }

    public static void setIsMute(boolean isMute)
    {
        mIsMute = isMute;

        updateToLocal();
    }
    public static void setIsMute_suoping(boolean isMute)
    {
        mIsMute_suoping = isMute;

        updateToLocal();
    }

    public static void setIsVideo(boolean isVideo)
    {
        mIsVideo = isVideo;

        updateToLocal();
    }

    /**
     * Clamps before storing and saving. For example, 150 becomes 100 and -5 becomes 0.
     */
    public static void setVolume(int volume)
    {
        if (volume > 100)
        {
            volume = 100;
        }

        if (volume < 0)
        {
            volume = 0;
        }

        mVolume = volume;

        updateToLocal();
    }

    public static void setIsLockScreenVideoWallpaper(boolean isLockScreenVideoWallpaper)
    {
        mIsLockScreenVideoWallpaper = isLockScreenVideoWallpaper;

        updateToLocal();
    }

    /**
     * Leaves the file stale. The next updateToLocal, or any saving setter, writes this value
     * together with every other field.
     */
    public static void setVideoPathWithoutUpdateToLocal(String videoPath)
    {
        mVideoPath = videoPath;
    }

    public static void setLockScreenVideoPathWithoutUpdateToLocal(String lockScreenVideoPath)
    {
        mLockScreenVideoPath = lockScreenVideoPath;
    }

    public static void setIsMuteWithoutUpdateToLocal(boolean isMute)
    {
        mIsMute = isMute;
    }

    public static void setIsMuteWithoutUpdateToLocal_suoping(boolean isMute)
    {
        mIsMute_suoping = isMute;
    }

    public static void setIsVideoWithoutUpdateToLocal(boolean isVideo)
    {
        mIsVideo = isVideo;
    }

    public static void setIsLockScreenVideoWallpaperWithoutUpdateToLocal(boolean isLockScreenVideoWallpaper)
    {
        mIsLockScreenVideoWallpaper = isLockScreenVideoWallpaper;
    }

    /**
     * Uses the same 0 to 100 clamp as setVolume but does not save.
     */
    public static void setVolumeWithoutUpdateToLocal(int volume)
    {
        if (volume > 100)
        {
            volume = 100;
        }

        if (volume < 0)
        {
            volume = 0;
        }

        mVolume = volume;
    }

    /**
     * Sets mConfigFilePath, so it must run before any setter that saves. Loaded values replace the
     * declared defaults; absent mute and volume keys give the defaults.
     */
    public static void loadParam(Context context) {

        // Built from the application context, so every caller resolves to the same file whichever
        // Context it passes.
        mConfigFilePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + CONFIG_FILE_NAME;

        String content = Constants.ReadFile(mConfigFilePath);

        JSONObject jsonObject = Constants.safeParseJsonObject(content);

        mVideoPath = Constants.safeGetJsonString(jsonObject, KEY_VIDEO_PATH);
        mLockScreenVideoPath = Constants.safeGetJsonString(jsonObject, KEY_LOCK_SCREEN_VIDEO_PATH);
        mCallShowVideoPath=Constants.safeGetJsonString(jsonObject,KEY_CALLSHOW_VIDEO_PATH);

        mIsVideo = Constants.safeGetJsonBoolean(jsonObject, KEY_IS_VIDEO);
        // An absent mute key keeps the declared default, muted.
        mIsMute = !jsonObject.containsKey(KEY_IS_MUTE) || Constants.safeGetJsonBoolean(jsonObject, KEY_IS_MUTE);
        // Same rule as the main mute flag: absent reads as muted, and a stored false reads as
        // unmuted.
        mIsMute_suoping = !jsonObject.containsKey(KEY_IS_MUTE_SUOPING) || Constants.safeGetJsonBoolean(jsonObject, KEY_IS_MUTE_SUOPING);
        Log.e("getPath",mCallShowVideoPath);

        mIsLockScreenVideoWallpaper = Constants.safeGetJsonBoolean(jsonObject, KEY_IS_LOCK_SCREEN_VIDEO_WALLPAPER);

        // A stored volume is taken as is, with no 0 to 100 clamp, unlike the two volume setters.
        if (!jsonObject.containsKey(KEY_VOLUME))
        {
            mVolume = 100;
        }
        else
        {
            mVolume = Constants.safeGetJsonInt(jsonObject, KEY_VOLUME);
        }
    }

    /**
     * Serialises every field on each call, so saving one setting also persists any earlier
     * in-memory-only changes. It is public so a batch of WithoutUpdateToLocal calls can be saved
     * once.
     */
    public static void updateToLocal() {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put(KEY_VIDEO_PATH, mVideoPath);

        jsonObject.put(KEY_LOCK_SCREEN_VIDEO_PATH, mLockScreenVideoPath);

        jsonObject.put(KEY_IS_MUTE, mIsMute);

        jsonObject.put(KEY_IS_MUTE_SUOPING, mIsMute_suoping);

        jsonObject.put(KEY_IS_VIDEO, mIsVideo);

        jsonObject.put(KEY_IS_LOCK_SCREEN_VIDEO_WALLPAPER, mIsLockScreenVideoWallpaper);

        jsonObject.put(KEY_VOLUME, mVolume);

        // Written with the other keys so that loadParam's KEY_CALLSHOW_VIDEO_PATH read gets it
        // back.
        jsonObject.put(KEY_CALLSHOW_VIDEO_PATH,mCallShowVideoPath);
        Log.e("setPath",mCallShowVideoPath);
        Constants.WriteFile(mConfigFilePath, jsonObject.toJSONString());
    }

    /**
     * Static initialisers run when the class is initialised, before any of its static methods, so
     * the getters see these defaults until loadParam replaces them. The muted and volume 100
     * defaults match loadParam's fallbacks for absent keys.
     */
    private static String mVideoPath = "";
    private static String mLockScreenVideoPath = "";
    private static String mCallShowVideoPath = "";
    private static boolean mIsVideo = false;
    private static boolean mIsMute = true;
    private static boolean mIsMute_suoping = true;
    private static boolean mIsLockScreenVideoWallpaper = false;
    private static int mVolume = 100;
}
