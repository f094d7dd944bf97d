/*
 * Exercises calls the web page makes into the app through invoke, reading each reply by callback
 * name with awaitJson or awaitAnswer. Drafts are checked for copying into the draft folder,
 * replacement, deletion and a missing path. Video wallpaper flags are checked in three places: the
 * query reply, current_video_wallpaper.json, and the broadcasts sent to the wallpaper engine.
 * Other tests cover stored toggles, youth mode, the assembly and home tab lists, and when the
 * youth-mode prompt follows a page load. clearAnswers comes before a repeated callback so that
 * awaiting it sees the new reply rather than an earlier one.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** Drafts, video-wallpaper settings, stored toggles, youth mode, assembly and home tabs. */
public class DraftsAndSettingsTest extends AppTest {

    /**
     * This is taken when the test object is built, before the test runs, so cleanup knows whether
     * /sdcard was already there.
     */
    private final boolean hadSdcard = new File("/sdcard").exists();

    @After
    public void removeSdcardFiles() {
        // the app writes these two to a fixed /sdcard/UPUPOO path, on this host the machine's own
        new File("/sdcard/UPUPOO/Assembly.json").delete();
        new File("/sdcard/UPUPOO/HomeList.json").delete();
        // Directories are removed only when this run created them. File.delete on a non-empty
        // directory fails and leaves it in place.
        if (!hadSdcard) {
            new File("/sdcard/UPUPOO").delete();
            new File("/sdcard").delete();
        }
    }

    @Test
    public void draftsAreSavedQueriedAndDeleted() throws Exception {
        startApp();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The source clip and thumbnail sit in the app cache, outside the draft folder, so saving
        // has to copy them.
        File clip = WallpaperJobsTest.video(cache, "edit.mp4");
        File thumb = WallpaperJobsTest.picture(cache, "edit.jpg");
        // param builds a JSON object from alternating keys and values. rawData is passed to
        // SaveDraft as a JSON string inside it.
        JSONObject raw = param("type", "1", "thumbnail", thumb.getAbsolutePath(), "title", "雪");
        invoke("SaveDraft", param("localPath", clip.getAbsolutePath(), "rawData", raw.toJSONString()));
        // A ret of "0" is the success answer.
        assertEquals("0", awaitJson("OnSaveDraft").getString("ret"));

        invoke("QueryDraft", "");
        JSONArray drafts = awaitJson("OnQueryDraft").getJSONArray("ret");
        assertEquals(1, drafts.size());
        // The draft keeps the source file name under Constants.FileDirPath/draft, so
        // cache/edit.mp4 becomes draft/edit.mp4.
        File draftDir = new File(Constants.FileDirPath, "draft");
        String draftClip = drafts.getJSONObject(0).getString("localPath");
        assertEquals(new File(draftDir, "edit.mp4").getAbsolutePath(), draftClip);
        JSONObject storedRaw = drafts.getJSONObject(0).getJSONObject("rawData");
        assertEquals("雪", storedRaw.getString("title"));
        // The stored rawData has its thumbnail pointed at a copy inside the draft folder rather
        // than at the cache file.
        File draftThumb = new File(storedRaw.getString("thumbnail"));
        assertEquals(draftDir, draftThumb.getParentFile());
        // A length equal to the source shows the clip was copied in full.
        assertEquals(clip.length(), new File(draftClip).length());
        assertTrue(draftThumb.exists());

        // saved again from its own copy, then from the outside file: the copy stays and there is still one draft
        clearAnswers();
        // Source and destination are the same file here. The length check after the next query
        // shows the copy was not emptied by copying onto itself.
        invoke("SaveDraft", param("localPath", draftClip, "rawData", storedRaw.toJSONString()));
        assertEquals("0", awaitJson("OnSaveDraft").getString("ret"));
        invoke("SaveDraft", param("localPath", clip.getAbsolutePath(), "rawData", raw.toJSONString()));
        invoke("QueryDraft", "");
        assertEquals(1, awaitJson("OnQueryDraft").getJSONArray("ret").size());
        assertEquals(clip.length(), new File(draftClip).length());
        assertTrue(draftThumb.exists());

        clearAnswers();
        // Deleting by the draft clip's path also removes its copied thumbnail.
        invoke("DeleteDraft", param("localPath", draftClip));
        assertEquals("0", awaitJson("OnDeleteDraft").getString("ret"));
        assertFalse(new File(draftClip).exists());
        assertFalse(draftThumb.exists());
        invoke("QueryDraft", "");
        assertEquals(0, awaitJson("OnQueryDraft").getJSONArray("ret").size());

        // Without localPath the save is refused, and errorInfo carries the path error text instead
        // of a ret.
        invoke("SaveDraft", param("rawData", "{}"));
        assertEquals("文件路径无效", awaitJson("OnSaveDraft").getString("errorInfo"));
    }

    @Test
    public void videoWallpaperSettingsRoundTripAndReachTheEngine() throws Exception {
        MainActivity main = startApp();
        invoke("SetIsUsingLockScreenWallpaper", param("value", "1"));
        invoke("SetIsMute", param("value", "1"));
        invoke("SetVolume", param("value", "40"));
        // Values go in as the strings "1" and "40" and must come back as the same strings in the
        // query reply.
        invoke("QueryVideoWallpaperConfig", "");
        JSONObject config = awaitJson("OnQueryVideoWallpaperConfig");
        assertEquals("1", config.getString("isUsingLockScreenWallpaper"));
        assertEquals("1", config.getString("isMute"));
        assertEquals("40", config.getString("volume"));
        invoke("QueryIsUsingLockScreenWallpaper", "");
        assertEquals("1", awaitJson("OnQueryIsUsingLockScreenWallpaper").getString("value"));

        invoke("SetVideoVoiceOpen", param("value", "1"));
        invoke("QueryVideoVoiceOpen", "");
        assertEquals("1", awaitJson("onQueryVideoVoiceOpen").getString("isShow"));

        // The file in getFilesDir holds typed values. is_mute is expected false here, with
        // SetVideoVoiceOpen turning voice on after SetIsMute.
        JSONObject stored = JSON.parseObject(new String(Files.readAllBytes(
                new File(main.getFilesDir(), "current_video_wallpaper.json").toPath()), "UTF-8"));
        assertEquals(40, stored.getIntValue("volume"));
        assertFalse(stored.getBooleanValue("is_mute"));
        assertTrue(stored.getBooleanValue("is_lock_screen_video_wallpaper"));

        // All broadcasts are scanned rather than taken in order, since several settings each send
        // their own.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        boolean voice = false;
        boolean volume = false;
        for (Intent i : sent) {
            if (VideoWallpaper.ACTION_VIDEO_WALLPAPER.equals(i.getAction())) {
                String msg = i.getStringExtra(VideoWallpaper.KEY_MSG);
                // Either voice message passes, since both the mute call and the voice call change
                // the sound setting.
                voice |= VideoWallpaper.VALUE_VOICE_NORMAL.equals(msg) || VideoWallpaper.VALUE_VOICE_SILENCE.equals(msg);
                // The volume message must carry 40 as its int extra. The 0 default applies when
                // the extra is absent, so an absent extra fails the check.
                volume |= VideoWallpaper.VALUE_VOLUME.equals(msg) && i.getIntExtra(VideoWallpaper.KEY_VALUE_INT, 0) == 40;
            }
        }
        assertTrue(voice);
        assertTrue(volume);
    }

    @Test
    public void storedTogglesAssemblyAndHomeTabs() {
        startApp();
        // The toggles take an int value, yet they are answered as the string "1" under isShow.
        invoke("SetAlarmClock", param("value", 1));
        invoke("QueryAlarmClock", "");
        assertEquals("1", awaitJson("onQueryAlarmClock").getString("isShow"));
        invoke("SetAlarmClockVoice", param("value", 1));
        invoke("QueryAlarmClockVoice", "");
        assertEquals("1", awaitJson("onQueryAlarmClockVoice").getString("isShow"));

        invoke("setYouthModel", param("youthModel", true, "password", "2580"));
        invoke("QueryYouthModel", "");
        JSONObject youth = awaitJson("onQueryYouthModel");
        assertEquals("true", youth.getString("youthModel"));
        assertEquals("2580", youth.getString("password"));
        clearAnswers();
        // Turning youth mode off clears the stored password. The query therefore answers an empty
        // string even though 2580 was passed again.
        invoke("setYouthModel", param("youthModel", false, "password", "2580"));
        invoke("QueryYouthModel", "");
        assertEquals("", awaitJson("onQueryYouthModel").getString("password"));

        // The assembly and tab lists are passed as raw JSON strings and must come back character
        // for character.
        String assembly = "[{\"id\":\"5\",\"name\":\"时钟\"},{\"id\":\"4\",\"name\":\"倒数日\"}]";
        invoke("SaveAssembly", assembly);
        invoke("GetAssembly", "");
        assertEquals(assembly, awaitAnswer("OnGetAssembly"));
        String tabs = "[\"推荐\",\"动态\",\"静态\"]";
        invoke("SetTabHomeList", tabs);
        invoke("QueryHomeTabList", "");
        assertEquals(tabs, awaitAnswer("onQueryHomeTabList"));
    }

    @Test
    public void youthPopOnTheFirstPageOfANewDayUnlessYouthModeIsOn() throws Exception {
        // the last launch was yesterday
        JSONObject config = new JSONObject();
        // This steps back 24 * 3600 * 1000L = 86,400,000 ms from now. It is formatted by the app's
        // own DateToDateString so it has the app's date format.
        String yesterday = Constants.DateToDateString(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        config.put("firstLaunchDate", yesterday);
        config.put("lastLaunchDate", yesterday);
        config.put("userProtocolPopped", true);
        // This is written before startApp, so the launch reads a config whose last launch was
        // yesterday and whose user-protocol prompt was already shown.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.json").toPath(),
                config.toJSONString().getBytes("UTF-8"));
        startApp();
        // The page's onloadend is what leads to the youth-mode prompt check.
        invoke("onloadend", "");
        awaitAnswer("IsShowYouthModelPop");

        clearAnswers();
        invoke("setYouthModel", param("youthModel", true, "password", "2580"));
        invoke("onloadend", "");
        // An absent answer can't be awaited, so a fixed wait is used instead. The prompt must not
        // arrive within 500 ms once youth mode is on.
        run(500);
        assertNull(answer("IsShowYouthModelPop"));
    }
}
