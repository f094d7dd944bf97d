package com.obrivia.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** MediaManager's wallpaper and draft tables in wallpaper.db, opened as MainActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String dbPath = context.getDatabasePath(MediaManager.DB_NAME).getAbsolutePath();
    private MediaManager media;

    @Before
    public void open() {
        Constants.FileDirPath = context.getFilesDir().getAbsolutePath();
        Constants.WallpaperPath = "/storage/emulated/0/Android/media/com.obrivia.mobile/Upupoo壁纸I";
        media = MediaManager.getInstance();
        media.Init(dbPath, context);
    }

    private File write(String name, String content) {
        File file = new File(context.getCacheDir(), name);
        Constants.WriteFile(file.getPath(), content);
        return file;
    }

    @Test
    public void wallpaperRecordsByUserAndDirectory() {
        String inside = Constants.WallpaperPath + "/I_lake.jpg";
        String outside = "/storage/emulated/0/Pictures/Upupoo壁纸O/O_clip.mp4";
        media.AddMedia("10001", inside, MediaManager.MediaType.PICTURE, MediaManager.MediaSource.DOWNLOAD);
        media.AddMedia("10001", inside, MediaManager.MediaType.PICTURE, MediaManager.MediaSource.DOWNLOAD);
        media.AddMedia("10001", outside, MediaManager.MediaType.VIDEO, MediaManager.MediaSource.EDIT);
        media.AddMedia("10002", Constants.WallpaperPath + "/I_forest.jpg", MediaManager.MediaType.PICTURE, MediaManager.MediaSource.DOWNLOAD);
        assertArrayEquals(new String[]{inside}, media.GetAllMediaPathInCurrentWallpaperDir("10001"));

        List<MediaManager.MediaInfoA> out = media.GetAllMediaPathInOutsideWallpaperDir("10001");
        assertEquals(1, out.size());
        assertEquals(outside, out.get(0).path);
        assertEquals(MediaManager.MediaType.VIDEO, out.get(0).mediaType);
        assertEquals(MediaManager.MediaSource.EDIT, out.get(0).sourceType);

        MediaManager.MediaInfoA moved = media.new MediaInfoA();
        moved.userID = "10001";
        moved.path = Constants.WallpaperPath + "/O_clip.mp4";
        moved.mediaType = MediaManager.MediaType.VIDEO;
        moved.sourceType = MediaManager.MediaSource.EDIT;
        media.UpdateFromMoveO2I(out, Collections.singletonList(moved));
        assertTrue(media.GetAllMediaPathInOutsideWallpaperDir("10001").isEmpty());

        media.DeleteMedia(inside, "10001");
        media.Init(dbPath, context);
        assertArrayEquals(new String[]{moved.path}, media.GetAllMediaPathInCurrentWallpaperDir("10001"));
        assertEquals(1, media.GetAllMediaPathInCurrentWallpaperDir("10002").length);
    }

    @Test
    public void draftsAreCopiedIntoTheDraftDirAndRemovedWithTheirFiles() {
        File video = write("clip.mp4", "video");
        File thumb = write("clip.jpg", "thumb");
        File picture = write("pic.jpg", "picture");
        JSONObject raw = new JSONObject();
        raw.put("type", "1");
        raw.put("thumbnail", thumb.getPath());
        raw.put("title", "海边");
        assertTrue(media.SaveDraft("10001", video.getPath(), raw.toJSONString()));
        assertTrue(media.SaveDraft("10002", picture.getPath(), "{\"type\":\"0\"}"));

        File draftDir = new File(Constants.FileDirPath, "draft");
        JSONArray drafts = media.QueryDraft("10001");
        assertEquals(1, drafts.size());
        String local = drafts.getJSONObject(0).getString("localPath");
        JSONObject rawData = drafts.getJSONObject(0).getJSONObject("rawData");
        String localThumb = rawData.getString("thumbnail");
        assertEquals(new File(draftDir, "clip.mp4").getPath(), local);
        assertEquals(new File(draftDir, "clip.jpg").getPath(), localThumb);
        assertEquals("video", Constants.ReadFile(local));
        assertEquals("thumb", Constants.ReadFile(localThumb));
        assertEquals("海边", rawData.getString("title"));

        // saved again from its own copy: the copy stays and there is still one row
        assertTrue(media.SaveDraft("10001", local, rawData.toJSONString()));
        assertEquals(1, media.QueryDraft("10001").size());
        assertEquals("video", Constants.ReadFile(local));

        media.DeleteDraft("10001", local, true);
        assertEquals(0, media.QueryDraft("10001").size());
        assertFalse(new File(local).exists());
        assertFalse(new File(localThumb).exists());
        assertTrue(video.exists());
        assertEquals(1, media.QueryDraft("10002").size());
    }
}
