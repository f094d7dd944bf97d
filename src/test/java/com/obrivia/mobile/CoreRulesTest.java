/*
 * AppConfig is exercised by rewriting its JSON config file between simulated launches. Each launch
 * clears AppConfig's static launch state by reflection and then calls init on the same file, so
 * the file, not memory, carries its state from one launch to the next. The launch walk covers a
 * first launch, a same-day relaunch, a launch the day after and a launch with an unreadable date.
 * VideoParam is checked by setting values and reloading them, and the Constants checks feed each
 * helper null, empty, malformed or missing input and expect empty or zero results.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

/** AppConfig's launch-day and prompt rules, VideoParam's file, and the Constants helpers they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** AppConfig keeps its launch state in statics for the life of the process: start a new one. */
    private static void newProcess() throws Exception {
        for (String name : new String[]{"mFirstLaunchDate", "mLastLaunchDate", "mAnotherDayFromLastLaunch"}) {
            Field f = AppConfig.class.getDeclaredField(name);
            f.setAccessible(true);
            // A primitive boolean field cannot be set to null, so it gets FALSE; the date fields
            // are cleared to null.
            f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
        }
    }

    private static void launch(String path) throws Exception {
        // Clears first, so init reads the launch dates from the file as a fresh process would.
        newProcess();
        AppConfig.init(path);
    }

    private static void edit(String path, String key, Object value) {
        // Read, change one key, write back, keeping the other keys; a missing or bad file parses
        // to an empty object, so the file then holds just this key.
        JSONObject config = Constants.safeParseJsonObject(Constants.ReadFile(path));
        config.put(key, value);
        Constants.WriteFile(path, config.toJSONString());
    }

    @Test
    public void launchDayAndPromptRules() throws Exception {
        String path = new File(context.getFilesDir(), AppConfig.CONFIG_FILE_NAME).getAbsolutePath();
        // Exactly 24 hours before now, in the config's date format.
        String yesterday = Constants.DateToDateString(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));

        launch(path);
        // On a fresh file the protocol prompt is due and both launch dates are set to this launch.
        assertTrue(AppConfig.getNeedPopUserProtocol());
        assertFalse(AppConfig.getNeedYouthModel_home());
        JSONObject saved = JSON.parseObject(Constants.ReadFile(path));
        assertEquals(saved.getString("firstLaunchDate"), saved.getString("lastLaunchDate"));
        assertEquals("", saved.getString("firstToastYouthDate"));
        // Stored in the config, so the next launch no longer asks.
        AppConfig.setUserProtocolPopped(true);

        launch(path);
        // A same-day relaunch shows neither prompt.
        assertFalse(AppConfig.getNeedPopUserProtocol());
        assertFalse(AppConfig.getNeedYouthModel_home());

        // the last launch was yesterday: youth prompt on the home page; the score prompt once youth was asked
        edit(path, "lastLaunchDate", yesterday);
        edit(path, "youthmodel_pop", true);
        launch(path);
        assertTrue(AppConfig.getNeedYouthModel_home());
        assertTrue(AppConfig.getNeedPopScore());
        // The first launch date is kept while the last one is rewritten to this launch.
        assertEquals(saved.getString("firstLaunchDate"), JSON.parseObject(Constants.ReadFile(path)).getString("firstLaunchDate"));
        assertFalse(JSON.parseObject(Constants.ReadFile(path)).getString("lastLaunchDate").equals(yesterday));
        AppConfig.setScoredPopped(true);
        assertFalse(AppConfig.getNeedPopScore());
        // A user already in youth mode gets no youth prompt even on another day; the flag is
        // cleared again so the next step is unaffected.
        SpUtil.getInstance().setBooleanValue("is_youthmodel", true);
        assertFalse(AppConfig.getNeedYouthModel_home());
        SpUtil.getInstance().setBooleanValue("is_youthmodel", false);

        // an unreadable launch date resets the pair: a first launch again, not another day
        edit(path, "firstLaunchDate", yesterday);
        edit(path, "lastLaunchDate", "not a date");
        launch(path);
        assertFalse(AppConfig.getNeedYouthModel_home());
        saved = JSON.parseObject(Constants.ReadFile(path));
        assertEquals(saved.getString("firstLaunchDate"), saved.getString("lastLaunchDate"));
        // The popped protocol flag survives the reset, so the protocol prompt stays off.
        assertFalse(AppConfig.getNeedPopUserProtocol());
    }

    @Test
    public void videoParamFileRoundTripAndDefaults() {
        // Without saved settings, every path is empty, video is off, both mute flags are on and
        // volume is 100.
        VideoParam.loadParam(context);
        assertEquals("", VideoParam.getVideoPath());
        assertEquals("", VideoParam.getLockScreenVideoPath());
        assertEquals("", VideoParam.getCallShowVideoPath());
        assertFalse(VideoParam.getIsVideo());
        assertTrue("no file keeps both mute defaults", VideoParam.getIsMute() && VideoParam.getIsMute_suoping());
        assertEquals(100, VideoParam.getVolume());

        // Each setter writes the file itself, so loadParam reads back what they set.
        VideoParam.setVideoPath("/v/home.mp4");
        VideoParam.setLockScreenVideoPath("/v/lock.mp4");
        VideoParam.setCallShowVideoPath("/v/call.mp4");
        VideoParam.setIsVideo(true);
        VideoParam.setIsMute(false);
        VideoParam.setIsMute_suoping(true);
        VideoParam.setIsLockScreenVideoWallpaper(true);
        // 150 reloads as 100, and the 30 from setVolumeWithoutUpdateToLocal never reaches the
        // file, so the reload still reads 100.
        VideoParam.setVolume(150);
        VideoParam.setVolumeWithoutUpdateToLocal(30);
        VideoParam.loadParam(context);
        assertEquals("/v/home.mp4", VideoParam.getVideoPath());
        assertEquals("/v/lock.mp4", VideoParam.getLockScreenVideoPath());
        assertEquals("/v/call.mp4", VideoParam.getCallShowVideoPath());
        assertTrue(VideoParam.getIsVideo());
        assertFalse(VideoParam.getIsMute());
        assertTrue(VideoParam.getIsMute_suoping());
        assertTrue(VideoParam.getIsLockScreenVideoWallpaper());
        assertEquals(100, VideoParam.getVolume());

        // -5 reloads as 0, while the earlier values stay in the file.
        VideoParam.setVolume(-5);
        VideoParam.loadParam(context);
        assertEquals(0, VideoParam.getVolume());
        JSONObject file = JSON.parseObject(Constants.ReadFile(
                new File(context.getFilesDir(), "current_video_wallpaper.json").getPath()));
        assertEquals("/v/home.mp4", file.getString("video_path"));
        assertTrue(file.getBooleanValue("is_video"));
    }

    @Test
    public void constantsHelpersNeverNullAndParseNumbers() {
        // null, empty, malformed text, an array and the literal null all parse to an empty object;
        // the array parser gets null or a lone brace and returns an empty array.
        for (String bad : new String[]{null, "", "{bad", "[1,2]", "null"}) {
            assertTrue(Constants.safeParseJsonObject(bad).isEmpty());
            assertEquals(0, Constants.safeParseJsonArray(bad == null ? null : "{").size());
        }
        JSONObject o = JSON.parseObject("{\"n\":5,\"s\":\"1\",\"ts\":\"1700000000123\",\"x\":\"abc\",\"nil\":null,\"b\":true}");
        // String lookups give an empty string for a null object, a missing key or a JSON null, and
        // turn numbers into their text.
        assertEquals("", Constants.safeGetJsonString(null, "s"));
        assertEquals("", Constants.safeGetJsonString(o, "missing"));
        assertEquals("", Constants.safeGetJsonString(o, "nil"));
        assertEquals("5", Constants.safeGetJsonString(o, "n"));
        // Numeric lookups parse numeric strings and fall back to 0 on text such as abc or on a
        // missing key.
        assertEquals(1, Constants.safeGetJsonInt(o, "s"));
        assertEquals(0, Constants.safeGetJsonInt(o, "x"));
        assertEquals(0, Constants.safeGetJsonInt(o, "missing"));
        assertEquals(1700000000123L, Constants.safeGetJsonLong(o, "ts"));
        assertEquals(0, Constants.safeGetJsonLong(o, "x"));
        assertTrue(Constants.safeGetJsonBoolean(o, "b"));
        assertFalse(Constants.safeGetJsonBoolean(o, "missing"));
        assertEquals(0, Constants.safeGetJsonArray(o, "missing").size());
        // A missing object comes back non-null, so a chained lookup still yields an empty string.
        assertEquals("", Constants.safeGetJsonString(Constants.safeGetJsonObject(o, "missing"), "targetID"));
        assertEquals(0, Constants.safeStringToInt(""));
        assertEquals(12, Constants.safeStringToInt("12"));
        assertEquals(0, Constants.safeStringToLong("abc"));
        assertEquals(1700000000123L, Constants.safeStringToLong("1700000000123"));

        File file = new File(context.getFilesDir(), "t.json");
        // Reading a missing file gives an empty string; writing and reading back keeps non-ASCII
        // text intact.
        assertEquals("", Constants.ReadFile(file.getPath()));
        Constants.WriteFile(file.getPath(), "{\"名\":\"壁纸\"}");
        assertEquals("{\"名\":\"壁纸\"}", Constants.ReadFile(file.getPath()));

        // Dates use the yyyy-MM-dd HH:mm:ss pattern both ways; a null date formats to empty and
        // unparseable text parses to null.
        assertEquals("", Constants.DateToDateString(null));
        assertNull(Constants.DateStringToDate("not a date"));
        Date date = Constants.DateStringToDate("2024-03-01 08:00:00");
        assertEquals("2024-03-01 08:00:00", Constants.DateToDateString(date));
        // The long-string form is the parsed date's epoch milliseconds as decimal text.
        assertEquals(String.valueOf(date.getTime()), Constants.DateStringToTimeLongString("2024-03-01 08:00:00"));
        // In the single test process the current process name equals the package name.
        assertEquals(context.getPackageName(), Constants.getCurProcessName(context));
    }
}
