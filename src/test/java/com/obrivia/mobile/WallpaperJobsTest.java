/*
 * Exercises the app's wallpaper page calls end to end under Robolectric. Each test starts the app,
 * sends a call by name with a JSON parameter, and waits for the JSON answer under its reply name.
 * It then checks the files on disk, the current user's media list, the bitmap kept by
 * WallpaperShadow, the activities started, and the objects stored on the test server. Between
 * calls that reply under the same name, clearAnswers comes first so the next wait reads the later
 * answer. The helpers write a small red JPEG or a short video, and fetch what the server sends for
 * a URL so that bytes can be compared.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.activity.CallShowPreActivity;
import com.obrivia.mobile.oss.OssUploader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** Download, set, delete and upload wallpapers through the page's calls. */
public class WallpaperJobsTest extends AppTest {

    @Before
    public void newProcess() {
        // each test is a new app process: no OSS token kept from another test's server
        ReflectionHelpers.setStaticField(OssUploader.class, "mSingleton", null);
    }

    /**
     * Reads the whole body the test server returns for url; it is the expected content that
     * downloaded or uploaded files are compared against.
     */
    private byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return StreamTool.read(in);
        }
    }

    /**
     * Writes a 90x160 solid red JPEG at quality 90 into dir, creating dir first. The upload test
     * relies on that width of 90, and the set test relies on the red centre pixel.
     */
    static File picture(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * The file comes from MediaHost.makeVideo with 72x128 and a last argument of 1; whatever that
     * returns is passed on.
     */
    static File video(File dir, String name) {
        return MediaHost.makeVideo(new File(dir, name), 72, 128, 1);
    }

    @Test
    public void downloadWallpaperWithAndWithoutAd() throws Exception {
        startApp();
        String url = Constants.ServerHost + "/files/wallpaper/lake.jpg";
        // Before the file is on disk this check answers isDownload "1". After the download the
        // same check answers "0" with isNum "1", so here the flag reads the other way from the
        // download answer's isDownload.
        invoke("CheckWallpaperIsDownload", param("url", url, "type", "0"));
        assertEquals("1", awaitJson("onCheckWallpaperIsDownload").getString("isDownload"));

        invoke("DownloadWallpaper", param("url", url, "type", "0", "showAd", 0));
        JSONObject done = awaitJson("OnDownloadWallpaper");
        assertEquals("0", done.getString("ret"));
        assertEquals("1", done.getString("isDownload"));
        // The local file is the URL's file name with an I_ prefix, in Constants.WallpaperPath:
        // lake.jpg becomes I_lake.jpg.
        File local = new File(Constants.WallpaperPath, "I_lake.jpg");
        assertArrayEquals(served(url), Files.readAllBytes(local.toPath()));
        // A download must also add the path to the current user's wallpaper media list, not just
        // write the file.
        assertTrue(Arrays.asList(MediaManager.getInstance().GetAllMediaPathInCurrentWallpaperDir(UserManager.getUserID()))
                .contains(local.getAbsolutePath()));

        clearAnswers();
        invoke("CheckWallpaperIsDownload", param("url", url, "type", "0"));
        JSONObject check = awaitJson("onCheckWallpaperIsDownload");
        assertEquals("0", check.getString("isDownload"));
        assertEquals("1", check.getString("isNum"));

        // showAd 1: the reward ad stand-in plays, then the same download runs
        clearAnswers();
        String url2 = Constants.ServerHost + "/files/wallpaper/forest.jpg";
        invoke("DownloadWallpaper", param("url", url2, "type", "0", "showAd", 1));
        assertEquals("0", awaitJson("OnDownloadWallpaper").getString("ret"));
        assertArrayEquals(served(url2), Files.readAllBytes(new File(Constants.WallpaperPath, "I_forest.jpg").toPath()));
    }

    @Test
    public void downloadOverALeftPartWhenTheServerSendsTheWholeFile() throws Exception {
        startApp();
        // The regular server's copy of lake.jpg is the exact content the second server will send.
        byte[] body = served(Constants.ServerHost + "/files/wallpaper/lake.jpg");
        // a server that ignores Range answers 200 with the whole file
        HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        whole.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        whole.start();
        // the part a cancelled earlier download left
        Files.write(new File(Constants.WallpaperPath, "I_whole.jpg.download").toPath(), Arrays.copyOf(body, 1000));
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + whole.getAddress().getPort() + "/whole.jpg";
        invoke("DownloadWallpaper", param("url", url, "type", "0"));
        JSONObject done = awaitJson("OnDownloadWallpaper");
        // The server is stopped only after the answer arrives, so it stays up for the whole
        // download.
        whole.stop(0);
        assertEquals("0", done.getString("ret"));
        // The result must equal the body exactly: if the 200 body were appended to the 1000 bytes
        // already on disk, the file would be 1000 bytes too long.
        assertArrayEquals(body, Files.readAllBytes(new File(Constants.WallpaperPath, "I_whole.jpg").toPath()));
    }

    @Test
    public void setPictureWallpaperGivesWallpaperManagerTheBitmap() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        // no app here offers "set as" or a wallpaper cropper: the picture goes to WallpaperManager itself
        shadowOf(app).checkActivities(true);
        // The picture is written into the wallpaper directory, where the app keeps downloaded
        // wallpapers.
        File pic = picture(new File(Constants.WallpaperPath), "I_red.jpg");
        invoke("SetWallpaper", param("localPath", pic.getAbsolutePath(), "type", "0", "scale", "1", "setType", "0"));
        assertEquals("0", awaitJson("OnSetWallpaper").getString("ret"));
        // WallpaperShadow keeps the bitmap handed to setBitmap for FLAG_SYSTEM; null here would
        // mean the home screen was never set.
        Bitmap set = ((WallpaperShadow) Shadow.extract(WallpaperManager.getInstance(app))).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        // The centre pixel is checked with slack because JPEG is lossy, so the red may come back
        // slightly off pure red.
        int middle = set.getPixel(set.getWidth() / 2, set.getHeight() / 2);
        assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16 && Color.blue(middle) < 16);

        clearAnswers();
        // A path with .gone appended does not exist; instead of ret "0" the answer carries an
        // errorInfo text.
        invoke("SetWallpaper", param("localPath", pic.getAbsolutePath() + ".gone", "type", "0", "setType", "0"));
        assertEquals("本地壁纸文件不存在", awaitJson("OnSetWallpaper").getString("errorInfo"));
    }

    @Test
    public void setVideoWallpaperBySetType() throws Exception {
        MainActivity main = startApp();
        // Clears any start left over from startApp, so getNextStartedActivity returns only what
        // these calls start.
        shadowOf(main).clearNextStartedActivities();
        File mp4 = video(new File(Constants.WallpaperPath), "I_clip.mp4");
        String path = mp4.getAbsolutePath();

        // 0: home screen, through the live-wallpaper chooser for VideoWallpaper
        invoke("SetWallpaper", param("localPath", path, "type", "1", "mute", "1", "setType", "0"));
        assertEquals("0", awaitJson("OnSetWallpaper").getString("ret"));
        // With setType 0 the app opens the live-wallpaper change screen naming VideoWallpaper as
        // the component.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(main, VideoWallpaper.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The params are reloaded from storage before reading, so the values checked are the ones
        // the call saved.
        VideoParam.loadParam(main);
        assertEquals(path, VideoParam.getVideoPath());
        assertFalse(VideoParam.getIsLockScreenVideoWallpaper());

        // 1: lock screen only: the lock-screen params, no chooser
        clearAnswers();
        invoke("SetWallpaper", param("localPath", path, "type", "1", "mute", "0", "setType", "1"));
        assertEquals("0", awaitJson("OnSetWallpaper").getString("ret"));
        // setType 1 starts no activity: only the lock-screen params change.
        assertNull(shadowOf(main).getNextStartedActivity());
        VideoParam.loadParam(main);
        assertEquals(path, VideoParam.getLockScreenVideoPath());
        assertTrue(VideoParam.getIsLockScreenVideoWallpaper());
        // mute "0" gives a lock-screen mute flag of false.
        assertFalse(VideoParam.getIsMute_suoping());

        // 2: both
        clearAnswers();
        File other = video(new File(Constants.WallpaperPath), "I_clip2.mp4");
        invoke("SetWallpaper", param("localPath", other.getAbsolutePath(), "type", "1", "mute", "1", "setType", "2"));
        assertEquals("0", awaitJson("OnSetWallpaper").getString("ret"));
        // setType 2 saves the path for both screens and opens the chooser again.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(main).getNextStartedActivity().getAction());
        VideoParam.loadParam(main);
        assertEquals(other.getAbsolutePath(), VideoParam.getLockScreenVideoPath());
        assertEquals(other.getAbsolutePath(), VideoParam.getVideoPath());

        // 3: call show
        invoke("SetWallpaper", param("localPath", path, "type", "1", "setType", "3"));
        Intent callShow = shadowOf(main).getNextStartedActivity();
        assertEquals(CallShowPreActivity.class.getName(), callShow.getComponent().getClassName());
        assertEquals(path, callShow.getStringExtra("localpath"));
    }

    @Test
    public void downloadAndSetAfterTheRewardAd() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        String url = Constants.ServerHost + "/files/wallpaper/lake.jpg";
        // With showAd 1 the ad runs first; then the download and the set both run, and their
        // result comes back under a single answer.
        invoke("DownloadAndSetWallpaper", param("url", url, "type", "0", "scale", "1", "setType", "0", "showAd", 1));
        JSONObject done = awaitJson("OnDownloadAndSetWallpaper");
        assertEquals("0", done.getString("ret"));
        assertEquals("1", done.getString("isDownload"));
        assertTrue(new File(Constants.WallpaperPath, "I_lake.jpg").exists());
        assertNotNull(((WallpaperShadow) Shadow.extract(WallpaperManager.getInstance(app))).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void deleteWallpaperRemovesFilesAndRows() throws Exception {
        startApp();
        String url = Constants.ServerHost + "/files/wallpaper/lake.jpg";
        invoke("DownloadWallpaper", param("url", url, "type", "0"));
        assertEquals("0", awaitJson("OnDownloadWallpaper").getString("ret"));
        File local = new File(Constants.WallpaperPath, "I_lake.jpg");
        // This file lies outside the wallpaper directory; the delete below must leave it in place
        // even though its path is in the list.
        File outside = picture(new File(Constants.FileDirPath), "keep.jpg");

        JSONArray paths = new JSONArray();
        paths.add(local.getAbsolutePath());
        paths.add(outside.getAbsolutePath());
        invoke("DeleteWallpaper", param("localPath", paths));
        assertEquals("0", awaitJson("OnDeleteWallpaper").getString("ret"));
        assertFalse(local.exists());
        assertTrue(outside.exists());
        // After the delete the media list holds no wallpaper rows at all.
        assertEquals(0, MediaManager.getInstance().GetAllMediaPathInCurrentWallpaperDir(UserManager.getUserID()).length);

        clearAnswers();
        // An empty path list answers ret "1" rather than "0".
        invoke("DeleteWallpaper", param("localPath", new JSONArray()));
        assertEquals("1", awaitJson("OnDeleteWallpaper").getString("ret"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadWallpaperIntoOss() throws Exception {
        startApp();
        login("10001", "tk-10001-7f3a9c");
        // The test waits until the login has stored the OSS bucket name in SpUtil before
        // uploading.
        assertTrue(await(() -> !com.obrivia.mobile.util.SpUtil.getInstance().getStringValue("oss_bucket_name").isEmpty()));
        File pic = picture(new File(Constants.FileDirPath), "mine.jpg");
        invoke("UploadWallpaper", param("path", pic.getAbsolutePath(), "coverpath", "", "mime", 0));
        JSONObject result = awaitJson("UploadResult");
        assertEquals("0", result.getString("result"));
        assertEquals(90, result.getIntValue("width"));
        String image = result.getString("desimage");
        // The object key is the URL minus ServerHost and the slash that follows it. For example,
        // ServerHost + "/mobile/10001/a.jpg" gives the key "mobile/10001/a.jpg".
        String key = image.substring(Constants.ServerHost.length() + 1);
        // Uploaded keys sit under the logged-in user's id.
        assertTrue(key.startsWith("mobile/10001"));
        assertNotNull(server.getObject(key));
        assertNotNull(server.getObject(result.getString("thumbnail").substring(Constants.ServerHost.length() + 1)));
        // The object stored and the bytes served at the returned URL must be the same.
        assertArrayEquals(server.getObject(key), served(image));

        clearAnswers();
        // a date-stamped picture already of the thumbnail's size
        File exact = MediaHost.makeImage(new File(Constants.FileDirPath, "shot.20260101.jpg"), 320, 446);
        invoke("UploadWallpaper", param("path", exact.getAbsolutePath(), "coverpath", "", "mime", 0));
        JSONObject same = awaitJson("UploadResult");
        assertTrue(same.getString("desimage").endsWith(".jpg"));
        assertTrue(server.getObject(same.getString("thumbnail").substring(Constants.ServerHost.length() + 1)).length > 0);

        clearAnswers();
        File clip = video(new File(Constants.FileDirPath), "mine.mp4");
        // mime 1 is a video upload, with the red picture given as its cover.
        invoke("UploadWallpaper", param("path", clip.getAbsolutePath(), "coverpath", pic.getAbsolutePath(), "mime", 1));
        // A second upload while this one runs is refused; the running one still ends.
        invoke("UploadWallpaper", param("path", pic.getAbsolutePath(), "coverpath", "", "mime", 0));
        // The refused call may answer UploadResult too, so the test waits until the stored answer
        // shows result "0" before reading it.
        assertTrue(await(() -> String.valueOf(answer("UploadResult")).contains("\"result\":\"0\"")));
        JSONObject video = awaitJson("UploadResult");
        assertEquals("0", video.getString("result"));
        // totalsize is the video file's length in bytes.
        assertEquals(clip.length(), video.getLongValue("totalsize"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()),
                server.getObject(video.getString("desvideo").substring(Constants.ServerHost.length() + 1)));
    }

    @Test
    public void crashLogIsUploadedAndRemovedAtStart() throws Exception {
        startApp();
        login("10001", "tk-10001-7f3a9c");
        assertTrue(await(() -> !com.obrivia.mobile.util.SpUtil.getInstance().getStringValue("oss_bucket_name").isEmpty()));
        // The activity is torn down before the log file exists, so only the next start can find
        // the log.
        controller.pause().stop().destroy();

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ErrorLog");
        dir.mkdirs();
        // ErrorLog under the app's files directory is where a start looks for crash logs.
        File log = new File(dir, "20260101120000.log");
        Files.write(log.toPath(), "java.lang.NullPointerException".getBytes());
        startApp();
        // The log is deleted once it has been uploaded.
        assertTrue(await(() -> !log.exists()));
        // The object is stored under mobile/dump/, then today's date as Constants.getTodayYMD
        // formats it, then the log's file name.
        byte[] stored = server.getObject("mobile/dump/" + Constants.getTodayYMD() + "/" + log.getName());
        assertEquals("java.lang.NullPointerException", new String(stored));
    }
}
