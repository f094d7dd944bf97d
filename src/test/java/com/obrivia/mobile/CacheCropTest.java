/*
 * Checks cache measuring and clearing, and cropping a picture to 9:16 for the page, both from a
 * local file and from a download. GraphicsMode NATIVE makes Robolectric encode and decode real
 * bitmaps, so the crop sizes can be checked. Each crop ends in the crop helper, which runs the
 * crop screen from the Intent the app started and returns its result to MainActivity. The helper
 * then checks the file and size that the page was told about.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.upupoo.cropper.CropImage;
import com.upupoo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/** Cache size and clearing, cropping a local or downloaded picture to 9:16 for the page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheCropTest extends AppTest {

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws Exception {
        MainActivity main = startApp();
        File nested = new File(main.getCacheDir(), "imagechooser/thumb.png");
        nested.getParentFile().mkdirs();
        Files.write(nested.toPath(), new byte[1024]);
        Files.write(new File(main.getExternalCacheDir(), "x.bin").toPath(), new byte[512]);

        // the start page's picture is in Glide's disk cache too
        long total = 0;
        // The expected size is the sum of every regular file under both cache folders, so files
        // written at start count as well as the two written here.
        for (File dir : new File[]{main.getCacheDir(), main.getExternalCacheDir()}) {
            total += Files.walk(dir.toPath()).filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
        }
        invoke("QueryCacheSize", "");
        // The size is shown in KB with one decimal: 1536 bytes would be "1.5KB".
        assertEquals(String.format(Locale.US, "%.1fKB", total / 1024.0),
                JSON.parseObject(awaitAnswer("OnQueryCacheSize")).getString("ret"));
        invoke("ClearCache", "");
        JSONObject cleared = JSON.parseObject(awaitAnswer("OnClearCache"));
        assertEquals("0", cleared.getString("ret"));
        // Clearing must leave both folders empty, the nested imagechooser folder included.
        assertEquals(0, main.getCacheDir().list().length);
        assertEquals(0, main.getExternalCacheDir().list().length);
        // The bridge's busy flag must be back to false once clearing has answered.
        assertTrue(!Constants.isWebBusy);
        invoke("QueryCacheSize", "");
        // An empty cache is reported as "0B", not "0.0KB".
        assertEquals("0B", JSON.parseObject(awaitAnswer("OnQueryCacheSize")).getString("ret"));
    }

    // The cropper's answer goes back to MainActivity.onActivityResult, which hands the file to the page.
    private JSONObject crop(MainActivity main) {
        Intent request = awaitStarted(CropImageActivity.class);
        // Building the crop screen from the app's own request lets it produce the result that the
        // app gets back.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, request).setup().get());
        // Older answers are cleared so that awaitAnswer can only find the one for this crop.
        clearAnswers();
        shadowOf(main).receiveResult(request, cropper.getResultCode(), cropper.getResultIntent());
        JSONObject answer = JSON.parseObject(awaitAnswer("OnCropImage"));
        assertEquals(0, answer.getIntValue("ret"));
        File out = new File(answer.getString("path"));
        // The size sent to the page must match the file on disk.
        assertEquals(out.length(), answer.getLongValue("size"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), o);
        // Only the bounds are decoded; a 480-pixel-high result should be about 270 wide, within
        // one pixel.
        assertEquals(o.outHeight * 9 / 16.0, o.outWidth, 1);
        return answer;
    }

    @Test
    public void cropImageFromFileAndFromUrl() throws Exception {
        MainActivity main = startApp();
        File picture = MediaHost.makeImage(new File(main.getFilesDir(), "pick.jpg"), 640, 480);
        JSONObject local = new JSONObject();
        local.put("imgPath", picture.getAbsolutePath());
        local.put("type", 0);
        invoke("CropImage", local);
        // The 640×480 source keeps its full 480-pixel height in the crop.
        assertEquals(480, BitmapFactory.decodeFile(crop(main).getString("path")).getHeight());

        // the screen is made anew, and a broken earlier download left part of another picture
        controller.pause().stop().destroy();
        main = startApp();
        File part = new File(Constants.FileDirPath, "cropImgTmp/cropImg.bmp.download");
        part.getParentFile().mkdirs();
        // A 200-byte cut of the local picture stands at the download's part-file path.
        Files.write(part.toPath(), Arrays.copyOf(Files.readAllBytes(picture.toPath()), 200));
        JSONObject remote = new JSONObject();
        remote.put("imgPath", Constants.ServerHost + "/files/avatar/10001.png");
        remote.put("type", 1);
        invoke("CropImage", remote);
        // The downloaded picture's crop is expected to be 96 pixels high.
        assertEquals(96, BitmapFactory.decodeFile(crop(main).getString("path")).getHeight());
        // The image editor must now be bound to the new main screen, not the destroyed one.
        assertSame(main, ReflectionHelpers.getField(ImageEditor.getInstance(), "activity"));
    }
}
