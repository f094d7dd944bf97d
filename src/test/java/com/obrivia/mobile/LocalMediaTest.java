/*
 * Covers the media lists the page asks for. QueryLocalMedia answers LoadAllMedias,
 * QueryDownloadWallpaper answers LoadDownloadedMedias, and openAlbum starts a pick whose result
 * comes back as LoadImages. Sample files are made and registered with MediaHost, and each answer
 * entry carries path, mime, size, thumbnail and, for videos, duration. In these answers mime is 1
 * for a video and 0 for an image.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Local and downloaded media lists, an album pick of a picture, through the page's calls. */
@Config(shadows = MediaHost.Retriever.class)
public class LocalMediaTest extends AppTest {
    /**
     * This is the camera folder on external storage, where the sample files are placed.
     */
    private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");

    @Before
    public void device() {
        // Runs before each test, so every test starts with MediaHost set up.
        MediaHost.install();
    }

    /**
     * Finds the entry by exact path, since list order isn't checked. When the path is missing it
     * fails with the whole list in the message.
     */
    private static JSONObject item(JSONArray list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (path.equals(list.getJSONObject(i).getString("path"))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError(path + " not in " + list);
    }

    @Test
    public void localMediaListsShortVideosAndImages() {
        // The arguments are width, height and length in seconds: 160 x 90 and 4 s here.
        File clip = MediaHost.makeVideo(new File(dcim, "clip.mp4"), 160, 90, 4);
        File longClip = MediaHost.makeVideo(new File(dcim, "long.mp4"), 160, 90, 17);
        File photo = MediaHost.makeImage(new File(dcim, "photo.jpg"), 320, 240);
        MediaHost.addVideo(clip);
        MediaHost.addVideo(longClip);
        MediaHost.addImage(photo);
        startApp();

        invoke("QueryLocalMedia", "");
        JSONArray list = JSON.parseArray(awaitAnswer("LoadAllMedias"));
        assertEquals("the 17 s video is over the 15 s limit: " + list, 2, list.size());
        JSONObject video = item(list, clip.getAbsolutePath());
        assertEquals(1, video.getIntValue("mime"));
        assertEquals(4, video.getIntValue("duration"));
        // size is the file length in bytes. thumbnail must name a file the app actually wrote.
        assertEquals(clip.length(), video.getLongValue("size"));
        assertTrue(new File(video.getString("thumbnail")).isFile());
        JSONObject image = item(list, photo.getAbsolutePath());
        assertEquals(0, image.getIntValue("mime"));
        assertEquals(photo.length(), image.getLongValue("size"));
        assertTrue(new File(image.getString("thumbnail")).isFile());
    }

    @Test
    public void imagesNamedAlikeUpToTheirLastDotGetTheirOwnThumbnails() {
        // The two images share the IMG prefix and the extension. They must still not end up
        // sharing one thumbnail file.
        MediaHost.addImage(MediaHost.makeImage(new File(dcim, "IMG.1.jpg"), 320, 240));
        MediaHost.addImage(MediaHost.makeImage(new File(dcim, "IMG.2.jpg"), 320, 240));
        startApp();
        invoke("QueryLocalMedia", "");
        JSONArray list = JSON.parseArray(awaitAnswer("LoadAllMedias"));
        assertNotEquals(list.getJSONObject(0).getString("thumbnail"), list.getJSONObject(1).getString("thumbnail"));
    }

    @Test
    public void downloadedListHoldsOnlyTheUsersWallpapers() {
        startApp();
        // The downloaded picture is in WallpaperPath and registered for the current user.
        // other.jpg is only in DCIM, so exactly one entry is expected.
        File downloaded = MediaHost.makeImage(new File(Constants.WallpaperPath, "I_lake.jpg"), 72, 128);
        MediaManager.getInstance().AddMedia(UserManager.getUserID(), downloaded.getAbsolutePath(),
                MediaManager.MediaType.PICTURE, MediaManager.MediaSource.DOWNLOAD);
        MediaHost.addImage(downloaded);
        MediaHost.addImage(MediaHost.makeImage(new File(dcim, "other.jpg"), 72, 128));

        invoke("QueryDownloadWallpaper", "");
        JSONArray list = JSON.parseArray(awaitAnswer("LoadDownloadedMedias"));
        assertEquals(1, list.size());
        JSONObject image = item(list, downloaded.getAbsolutePath());
        assertEquals(0, image.getIntValue("mime"));
        assertTrue(new File(image.getString("thumbnail")).isFile());
    }

    @Test
    public void albumPictureIsCopiedAndHandedToThePage() throws Exception {
        File photo = MediaHost.makeImage(new File(dcim, "pick.jpg"), 320, 240);
        Uri uri = MediaHost.addImage(photo);
        MainActivity main = startApp();

        // openAlbum's argument becomes the pick intent's MIME type.
        invoke("openAlbum", "image/*");
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The shadow hands the pick result back to MainActivity with the photo's MediaHost URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        JSONObject picked = JSON.parseObject(awaitAnswer("LoadImages"));
        // path names a copy, not the DCIM file. Byte equality with the original proves the copy is
        // complete.
        File copy = new File(picked.getString("path"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        // For a picked image the thumbnail is the copy itself, and size is the original's length.
        assertEquals(copy.getPath(), picked.getString("thumbnail"));
        assertEquals(photo.length(), picked.getLongValue("size"));
        assertEquals(0, picked.getIntValue("mime"));
    }
}
