/*
 * Runs the micro-wallpaper bridge calls end to end: download a foreground package, list it, then
 * generate an mp4 from a picture with it, covering both success answers and failure answers.
 * Answers are cleared before each call so the await sees only the new one. MediaHost makes the
 * input pictures and probes the output video; NATIVE graphics mode gives real bitmap decoding and
 * drawing.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.micro_wallpaper.ForegroundManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/** A micro-wallpaper foreground is downloaded from the stand-in server, listed, and drawn over a picture into an mp4. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MicroWallpaperTest extends AppTest {

    @Test
    public void downloadQueryAndGenerate() {
        MainActivity main = startApp();
        JSONObject download = param("foregroundTag", "snowflake", "foregroundName", "雪花",
                "foregroundUrl", Constants.ServerHost + "/files/fretting/snowflake.zip");
        invoke("DownloadMicroWallpaperResource", download);
        // ret "0" is the success code, and tag echoes the foregroundTag that was sent.
        JSONObject got = JSON.parseObject(awaitAnswer("OnDownloadMicroWallpaperResource"));
        assertEquals("0", got.getString("ret"));
        assertEquals("snowflake", got.getString("tag"));

        clearAnswers();
        invoke("QueryMicroWallpaperResource", "");
        JSONArray resources = JSON.parseArray(awaitAnswer("OnQueryMicroWallpaperResource"));
        assertEquals(1, resources.size());
        JSONObject snow = resources.getJSONObject(0);
        assertEquals("雪花", snow.getString("name"));
        // Eight frames at 20 fps give the 8 / 20 = 0.4 s duration that is probed from the output
        // video further down.
        assertEquals(8, snow.getIntValue("count"));
        assertEquals(20, snow.getIntValue("framePerSecond"));

        clearAnswers();
        // The same tag a second time answers ret "1".
        invoke("DownloadMicroWallpaperResource", download);
        assertEquals("1", JSON.parseObject(awaitAnswer("OnDownloadMicroWallpaperResource")).getString("ret"));

        clearAnswers();
        // The picture is 540x960 but the video is checked to be 720x1280, so the output size does
        // not follow the input.
        File picture = MediaHost.makeImage(new File(main.getFilesDir(), "photo.jpg"), 540, 960);
        invoke("GenerateMicroWallpaper", param("srcPath", picture.getAbsolutePath(), "foregroundTag", "snowflake"));
        JSONObject made = JSON.parseObject(awaitAnswer("OnGenerateMicroWallpaper"));
        assertEquals("0", made.getString("ret"));
        File video = new File(made.getString("videoPath"));
        // size is the video's byte length written as decimal text.
        assertEquals(String.valueOf(video.length()), made.getString("size"));
        assertEquals(Arrays.asList("720", "1280", "0.400000"), MediaHost.probe(video));
        assertTrue(new File(made.getString("thumbnailPath")).isFile());
        // The busy flag must be cleared once generation has answered.
        assertTrue(!Constants.isWebBusy);

        clearAnswers();
        // "rain" was never downloaded, so the answer carries the missing-resource error text.
        invoke("GenerateMicroWallpaper", param("srcPath", picture.getAbsolutePath(), "foregroundTag", "rain"));
        assertEquals("微动资源不存在", JSON.parseObject(awaitAnswer("OnGenerateMicroWallpaper")).getString("errorInfo"));

        clearAnswers();
        // A picture that already has the output size must also succeed.
        File screen = MediaHost.makeImage(new File(main.getFilesDir(), "screen.jpg"), 720, 1280);
        invoke("GenerateMicroWallpaper", param("srcPath", screen.getAbsolutePath(), "foregroundTag", "snowflake"));
        assertEquals("a picture of the output size", "0", awaitJson("OnGenerateMicroWallpaper").getString("ret"));
        clearAnswers();
        // A text file given as srcPath must fail with ret "1".
        File text = new File(main.getFilesDir(), "note.txt");
        Constants.WriteFile(text.getAbsolutePath(), "not a picture");
        invoke("GenerateMicroWallpaper", param("srcPath", text.getAbsolutePath(), "foregroundTag", "snowflake"));
        assertEquals("1", awaitJson("OnGenerateMicroWallpaper").getString("ret"));
        clearAnswers();
        // One extra non-frame file in the foreground folder is enough to make generation fail.
        Constants.WriteFile(ForegroundManager.getInstance().getForegroundPath("snowflake") + "/zz.txt", "x");
        invoke("GenerateMicroWallpaper", param("srcPath", screen.getAbsolutePath(), "foregroundTag", "snowflake"));
        assertEquals("a stray file among the frames", "1", awaitJson("OnGenerateMicroWallpaper").getString("ret"));
    }
}
