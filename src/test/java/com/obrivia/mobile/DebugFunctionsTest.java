package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J33: the page's debug functions. */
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
        File[] logs = new File(app.getFilesDir(), "ErrorLog").listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName(), logs[0].getName().matches("\\d{4}(_\\d{2}){5}\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("ProcessName:com.obrivia.mobile\nAppVersion:1.0.0\n"));
        assertTrue(log, log.contains("java.lang.NullPointerException") && log.contains("EmptyPointerCrash"));
    }

    @Test
    public void imageSynthesisRunsFfmpeg() {
        startApp();
        MediaHost.makeImage(new File(Environment.getExternalStorageDirectory(), "下载.jpg"), 72, 128);
        invoke("TestImageSynthesis", "");
        String workDir = Constants.FileDirPath + File.separator + "image_synthesis";
        assertTrue(new File(workDir).isDirectory());
        assertTrue("ffmpeg runs over the work frames", await(() -> ShadowLog.getLogsForTag("ImageSynthesisUtil").stream()
                .anyMatch(l -> l.msg.equals("finished") || l.msg.contains(workDir + "/work%d.png"))));
    }
}
