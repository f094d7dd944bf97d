/*
 * Follows video from the page's requests into VideoTrimmerActivity and back to the page as a
 * LoadVideos answer. One path picks an album video and opens the trimmer on a copy. Another
 * downloads a server video into the cache, then trims and crops it. MediaHost writes real mp4
 * files and probes the output on the host, its Retriever class is registered as a shadow, and
 * MediaHost.install runs before every test. Other cases check a path with a space, the crop
 * frame's drawing and dragging, and a file that cannot be read.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.VideoEdit.VideoTrimmerActivity;
import com.obrivia.mobile.VideoEdit.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** An album pick of a video opens the trimmer; a PC-synced video is trimmed and cropped to 9:16 for the page. */
@Config(shadows = MediaHost.Retriever.class)
public class VideoTrimTest extends AppTest {

    @Before
    public void device() {
        MediaHost.install();
    }

    @Test
    public void albumVideoOpensTheTrimmerOnACopy() throws Exception {
        // A 160x90, 4-second clip in the DCIM folder, registered so that the album result can
        // carry it as a URI.
        File clip = MediaHost.makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 160, 90, 4);
        Uri uri = MediaHost.addVideo(clip);
        MainActivity main = startApp();

        invoke("openAlbum", "video/*");
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        // Delivers the picked URI as the album result; the trimmer must then open on a file path,
        // not on the URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // The trimmer's path must point to a byte-for-byte copy of the original clip.
        File copy = new File(awaitStarted(VideoTrimmerActivity.class).getStringExtra("video-file-path"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void pcVideoIsDownloadedTrimmedAndCroppedForThePage() throws Exception {
        MainActivity main = startApp();
        File clip = MediaHost.makeVideo(new File(main.getFilesDir(), "pc/clip.mp4"), 320, 180, 4);
        server.putFile("pc/clip.mp4", Files.readAllBytes(clip.toPath()));

        // The page passes the server URL, and the downloaded file must land in the trimmer's cache
        // directory.
        invoke("syncPCvideo", Constants.ServerHost + "/files/pc/clip.mp4");
        Intent edit = awaitStarted(VideoTrimmerActivity.class);
        File local = new File(edit.getStringExtra("video-file-path"));
        assertEquals(StorageUtil.getCacheDir(main), local.getParent());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(local.toPath()));

        // setup takes the activity through resume, and run(500) gives it time to load the video
        // before Done is clicked.
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, edit).setup().get();
        run(500);
        trimmer.findViewById(R.id.trimmer_done).performClick();
        JSONObject video = JSON.parseObject(awaitAnswer("LoadVideos"));
        File out = new File(video.getString("path"));
        // The output name, size, duration and thumbnail all come from the LoadVideos answer the
        // page receives.
        assertTrue(out.getName().startsWith("cropVideo_"));
        assertEquals(out.length(), video.getLongValue("size"));
        assertEquals(4, video.getIntValue("duration"));
        assertTrue(new File(video.getString("thumbnail")).isFile());
        List<String> probe = MediaHost.probe(out);
        int width = Integer.parseInt(probe.get(0)), height = Integer.parseInt(probe.get(1));
        // Crop to 9:16 keeps the height: 180 within 2, and width 180 * 9 / 16 = 101.25 within 4,
        // so roughly 97 to 105 pixels.
        assertEquals(180, height, 2);
        assertEquals(height * 9 / 16.0, width, 4);
        // Sending the result also finishes the trimmer.
        assertTrue(trimmer.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoPathWithASpaceIsTrimmedAndTheFrameStaysDrawnAndSized() throws Exception {
        MainActivity main = startApp();
        // The space in "my clip.mp4" checks that the path reaches the trimming step intact.
        File clip = MediaHost.makeVideo(new File(StorageUtil.getCacheDir(main), "my clip.mp4"), 320, 180, 4);
        VideoTrimmerActivity trimmer = open(VideoTrimmerActivity.class,
                new Intent(main, VideoTrimmerActivity.class).putExtra("video-file-path", clip.getPath()));
        run(500);
        // mDrawView is the crop frame, and mRect is its window; the test holds the live rectangle,
        // so later reads see any change the drag makes.
        View frame = ReflectionHelpers.getField(trimmer, "mDrawView");
        RectF rect = ReflectionHelpers.getField(frame, "mRect");
        int cx = (int) rect.centerX(), cy = (int) rect.centerY();
        float width = rect.width();
        // every pass clears the frame's window out of the dimmed layer
        Bitmap shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing twice on the same bitmap checks that the centre pixel stays fully transparent on
        // a repeated draw, not only the first one.
        for (int pass = 0; pass < 2; pass++) {
            frame.draw(new Canvas(shot));
            assertEquals("pass " + pass, 0, Color.alpha(shot.getPixel(cx, cy)));
        }
        // after reset a drag against the left edge keeps the frame's size
        ReflectionHelpers.callInstanceMethod(frame, "reset");
        // Down at the centre, then move and up at x 0, drag the frame hard against the left edge;
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? cx : 0, cy, 0));
        }
        // The width must still match the one before the drag within a pixel, so hitting the edge
        // moves the frame without shrinking it.
        assertEquals(width, rect.width(), 1);

        trimmer.findViewById(R.id.trimmer_done).performClick();
        assertTrue(new File(JSON.parseObject(awaitAnswer("LoadVideos")).getString("path")).isFile());
    }

    @Test
    public void unreadableVideoAnswersEmpty() throws Exception {
        MainActivity main = startApp();
        File broken = new File(StorageUtil.getCacheDir(main), "broken.mp4");
        // Three bytes that are no video at all.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Intent edit = new Intent(main, VideoTrimmerActivity.class).putExtra("video-file-path", broken.getAbsolutePath());
        Robolectric.buildActivity(VideoTrimmerActivity.class, edit).setup();
        // A file that cannot be read answers LoadVideos with an empty string instead of a result
        // object.
        assertEquals("", awaitAnswer("LoadVideos"));
    }
}
