/*
 * Shows two live wallpaper engines on a surface backed by a real bitmap, through the ScreenSurface
 * shadow. It checks what each engine does while shown and after being hidden. The lightning engine
 * must keep posting frames whose pixels are mostly night sky, then stop posting after
 * onVisibilityChanged(false). The camera engine must open the back camera and preview onto the
 * engine's surface holder with that camera's orientation. When hidden, it must stop the preview
 * and release the camera. Native graphics mode makes drawing into the buffer produce real pixels
 * to read back.
 */
package com.obrivia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.obrivia.mobile.wallpaperservice.CameraWallpaperService;
import com.obrivia.mobile.wallpaperservice.LightnWallpaperService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers;

/** The magic live wallpapers' engines, shown on a wallpaper surface as the system shows a chosen wallpaper. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MagicWallpaperEngineTest.ScreenSurface.class)
public class MagicWallpaperEngineTest extends AppTest {
    /**
     * This is the surface size, so the pixel scan covers 72 * 128 = 9,216 pixels.
     */
    private static final int W = 72, H = 128;

    /** The wallpaper window's buffer, the host's part: Robolectric's own Surface.lockCanvas gives a 0 x 0 canvas. */
    @Implements(Surface.class)
    public static class ScreenSurface extends ShadowNativeSurface {
        /**
         * Made on the first lock at the dirty rect's size and then reused. Every frame draws into
         * the same bitmap, so the latest one can be read.
         */
        Bitmap buffer;
        /**
         * Counts posts, so the test can compare the number before and after hiding.
         */
        int posted;

        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            if (buffer == null) {
                buffer = Bitmap.createBitmap(dirty.width(), dirty.height(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(buffer);
        }

        @Implementation
        @Override
        protected void unlockCanvasAndPost(Canvas canvas) {
            // Posting only bumps the count; nothing is displayed.
            posted++;
        }
    }

    @Test
    public void lightningDrawsFramesOnTheWallpaperSurfaceOnlyWhileShown() {
        WallpaperService.Engine engine = showWallpaper(LightnWallpaperService.class, W, H);
        ScreenSurface screen = Shadow.extract(engine.getSurfaceHolder().getSurface());
        // 400 ms of run time must yield at least 5 frames.
        run(400);
        assertTrue("frames keep coming while shown: " + screen.posted, screen.posted >= 5);
        int[] px = new int[W * H];
        screen.buffer.getPixels(px, 0, W, 0, 0, W, H);
        int sky = 0;
        for (int p : px) {
            // A pixel counts as sky when it is opaque, with blue at least 28 and above red.
            sky += Color.alpha(p) == 255 && Color.blue(p) >= 28 && Color.blue(p) > Color.red(p) ? 1 : 0;
        }
        // More than half the frame means over 4,608 of the 9,216 pixels.
        assertTrue("the night sky fills the frame: " + sky, sky > W * H / 2);

        engine.onVisibilityChanged(false);
        // Frames posted before hiding are the baseline; none may be added in the next 400 ms.
        int shown = screen.posted;
        run(400);
        assertEquals("no frames while hidden", shown, screen.posted);
    }

    @Test
    public void cameraPreviewsOnTheWallpaperSurfaceAndIsReleasedWhenHidden() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Id 0 faces front and id 1 faces back at 90 degrees, so choosing the back camera means
        // opening id 1.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);

        WallpaperService.Engine engine = showWallpaper(CameraWallpaperService.class, W, H);
        assertEquals("the back camera", 1, ShadowCamera.getLastOpenedCameraId());
        // mCamera is read by reflection to reach the Camera the engine holds.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(engine, "mCamera"));
        assertSame(engine.getSurfaceHolder(), camera.getPreviewDisplay());
        assertTrue(camera.isPreviewing());
        assertEquals(90, camera.getDisplayOrientation());

        engine.onVisibilityChanged(false);
        assertFalse(camera.isPreviewing());
        // Once hidden, the preview must have stopped and the camera must have been released.
        assertTrue("the camera is given back when hidden", camera.isReleased());
    }
}
