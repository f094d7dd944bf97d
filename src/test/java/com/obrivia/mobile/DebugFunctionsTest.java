/*
 * Calls the page's debug bridge functions and checks what each leaves behind: a toast of the given
 * text, a market link for the package, a main-thread block of at least 6 seconds, a crash log and
 * an image-to-video render. The crash surfaces on the test thread, where invoke runs the bridge
 * call, so the test passes the exception to the default handler itself. The render is checked
 * through its PNG frames, their pixels and the frame count ffprobe reads from the finished video.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The page's debug functions. */
public class DebugFunctionsTest extends AppTest {

    @Test
    public void toastMarketAndSleep() {
        startApp();
        invoke("InvokeTest", "来自页面的测试");
        assertEquals("来自页面的测试", ShadowToast.getTextOfLatestToast());

        invoke("TestSwitchToAppMarket", "");
        Intent market = awaitStarted(Intent.ACTION_VIEW);
        assertEquals("market://details?id=com.obrivia.mobile", market.getDataString());

        long start = System.nanoTime();
        invoke("ANRSleep", "");
        // The nanoTime difference divided by 1,000,000 gives milliseconds.
        assertTrue("ANRSleep holds the main thread for 6 s", (System.nanoTime() - start) / 1_000_000 >= 6000);
    }

    @Test
    public void emptyPointerCrashWritesItsLog() throws Exception {
        startApp();
        Throwable crash = null;
        try {
            invoke("EmptyPointerCrash", "");
        } catch (Throwable t) {
            crash = t;
        }
        assertTrue("the page's call crashes the main thread", crash instanceof NullPointerException);
        // What the VM does with an exception no one catches: it hands it to the default handler and ignores what that throws.
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
        } catch (Throwable ignored) {
        }
        Application app = RuntimeEnvironment.getApplication();
        // The handler writes exactly one file into ErrorLog under the files directory.
        File[] logs = new File(app.getFilesDir(), "ErrorLog").listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        // The name is a four-digit year and five two-digit fields joined by underscores, ending in
        // .log.
        assertTrue(logs[0].getName(), logs[0].getName().matches("\\d{4}(_\\d{2}){5}\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The log opens with process name and app version lines, then holds the stack trace naming
        // the bridge method.
        assertTrue(log, log.contains("ProcessName:com.obrivia.mobile\nAppVersion:1.0.0\n"));
        assertTrue(log, log.contains("java.lang.NullPointerException") && log.contains("EmptyPointerCrash"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageSynthesisDrawsTheRainIntoAVideo() {
        // NATIVE graphics mode makes bitmaps hold real pixels, so the drawn frames can be read
        // back.
        startApp();
        // A 72 by 128 picture placed in external storage.
        File picture = MediaHost.makeImage(new File(Environment.getExternalStorageDirectory(), "下载.jpg"), 72, 128);
        invoke("TestImageSynthesis", "");
        File workDir = new File(Constants.FileDirPath, "image_synthesis");
        // Waits for the utility's finished log line before reading its output.
        assertTrue("ffmpeg finishes", await(() -> ShadowLog.getLogsForTag("ImageSynthesisUtil").stream()
                .anyMatch(l -> l.msg.equals("finished"))));
        File[] frames = workDir.listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(3, frames.length);
        Bitmap first = BitmapFactory.decodeFile(new File(workDir, "work0.png").getPath());
        // At (18, 20) the first frame has the drop colour; at (0, 0) it keeps the source picture's
        // pixel.
        assertEquals("the first drop is drawn", Color.rgb(30, 136, 229), first.getPixel(18, 20));
        assertEquals("the picture shows around it", BitmapFactory.decodeFile(picture.getPath()).getPixel(0, 0), first.getPixel(0, 0));
        // ffprobe decodes work.mp4 and prints its frame count, which must equal the PNG count of
        // 3.
        assertEquals(Collections.singletonList(String.valueOf(frames.length)), MediaHost.run("ffprobe", "-v", "error", "-count_frames",
                "-select_streams", "v:0", "-show_entries", "stream=nb_read_frames", "-of", "default=nw=1:nk=1",
                new File(workDir, "work.mp4").getPath()));
    }
}
