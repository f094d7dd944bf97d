/*
 * Checks the move that a login runs: media recorded for user 10001 with an O_ prefix in an
 * external-storage folder is moved into Constants.WallpaperPath with an I_ prefix. A file still on
 * the device is copied byte for byte and its original removed, and a recorded file that is absent
 * is downloaded again from the server's /mobile/ path. Afterwards the MediaManager record lists
 * only the new paths. The second test makes both routes fail and expects the original to be kept.
 * Storage permissions are granted before startApp because the move reads and deletes on external
 * storage.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** A login (SyncLoginInfo syncType 0) moves the user's recorded O_ wallpapers to I_ files. */
public class MoveO2ITest extends AppTest {

    @Test
    public void loginMovesRecordedOWallpapers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startApp();
        File oldDir = new File(Environment.getExternalStorageDirectory(), "Upupoo壁纸O");
        File onDevice = MediaHost.makeImage(new File(oldDir, "O_lake.jpg"), 72, 128);
        byte[] onDeviceBytes = Files.readAllBytes(onDevice.toPath());
        // This path is recorded but never created, so the file can only come from the server,
        // under the same name without its prefix.
        String goneFromDevice = new File(oldDir, "O_100011700000000.jpg").getAbsolutePath();
        MediaManager media = MediaManager.getInstance();
        media.AddMedia("10001", onDevice.getAbsolutePath(), MediaManager.MediaType.PICTURE, MediaManager.MediaSource.DOWNLOAD);
        media.AddMedia("10001", goneFromDevice, MediaManager.MediaType.PICTURE, MediaManager.MediaSource.DOWNLOAD);

        login("10001", "tk-10001-7f3a9c");
        AlertDialog progress = null;
        // The last dialog whose title matches the move's progress title is kept; titles are
        // compared as text through the shadow.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "由于安卓系统限制，正在为您迁移壁纸".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                progress = (AlertDialog) d;
            }
        }
        assertNotNull("the move shows its progress", progress);
        AlertDialog shown = progress;
        // The dialog closing marks the end of the move; every check below depends on it.
        assertTrue("the progress dialog closes", await(() -> !shown.isShowing()));

        File copied = new File(Constants.WallpaperPath, "I_lake.jpg");
        File fetched = new File(Constants.WallpaperPath, "I_100011700000000.jpg");
        assertArrayEquals("a file still on the device is copied", onDeviceBytes, Files.readAllBytes(copied.toPath()));
        assertFalse("the O_ file is removed", onDevice.exists());
        // The expected bytes are read straight from the server, so the check does not depend on
        // what that file holds.
        try (InputStream in = new URL(Constants.ServerHost + "/mobile/100011700000000.jpg").openStream()) {
            assertArrayEquals("a file gone from the device is fetched again", in.readAllBytes(), Files.readAllBytes(fetched.toPath()));
        }
        // Compared as sets, so the order in which paths are returned does not matter.
        assertEquals(new HashSet<>(Arrays.asList(copied.getAbsolutePath(), fetched.getAbsolutePath())),
                new HashSet<>(Arrays.asList(media.GetAllMediaPathInCurrentWallpaperDir("10001"))));
        assertTrue(media.GetAllMediaPathInOutsideWallpaperDir("10001").isEmpty());
    }

    @Test
    public void aWallpaperNeitherCopiedNorFetchedStaysOnTheDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startApp();
        // the app's wallpaper folder was removed, so the copy fails, and the server has no such file
        File folder = new File(Constants.WallpaperPath);
        // The folder is emptied first because File.delete fails on a non-empty directory; the
        // assert proves it is gone.
        Arrays.stream(folder.listFiles()).forEach(File::delete);
        assertTrue(folder.delete());
        File own = MediaHost.makeImage(new File(Environment.getExternalStorageDirectory(), "Upupoo壁纸O/O_own.jpg"), 72, 128);
        MediaManager.getInstance().AddMedia("10001", own.getAbsolutePath(), MediaManager.MediaType.PICTURE, MediaManager.MediaSource.DOWNLOAD);
        login("10001", "tk-10001-7f3a9c");
        // The latest dialog is taken as the progress dialog, without the title search the first
        // test uses.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> !progress.isShowing()));
        assertTrue("a wallpaper that was not moved is kept", own.exists());
    }
}
