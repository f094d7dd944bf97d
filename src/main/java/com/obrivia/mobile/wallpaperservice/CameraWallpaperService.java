/*
 * Shows the live camera preview as the wallpaper, holding the camera only while the wallpaper is
 * visible. The engine's visibility, surface-change and surface-destroy callbacks all go through a
 * start/stop pair that shares one Camera field. startPreview opens the first back-facing camera,
 * or camera 0 if there is none, turns its preview to match the display rotation and points it at
 * the wallpaper's surface. stopPreview stops and releases the camera and clears the field, so the
 * next start opens it again.
 */
package com.obrivia.mobile.wallpaperservice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Live wallpaper that shows the back camera's preview on the wallpaper surface while it is visible.
 */
public class CameraWallpaperService extends WallpaperService {
    private static final String TAG = "CameraWallpaper";

    @Override
    public Engine onCreateEngine() {
        return new CameraEngine();
    }

    private class CameraEngine extends Engine {
        /**
         * Non-null exactly while a camera is open; startPreview and stopPreview both use it as
         * their guard.
         */
        private Camera mCamera;

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                startPreview();
            } else {
                stopPreview();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Restarts only while visible, so a surface change while hidden never opens the
            // camera; the restart attaches the new surface and works out the orientation again.
            if (isVisible()) {
                stopPreview();
                startPreview();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Releases the camera before the base class tears the surface down, so the preview is
            // not left drawing into it.
            stopPreview();
            super.onSurfaceDestroyed(holder);
        }

        private void startPreview() {
            // A camera that is already open makes repeated visibility or surface callbacks
            // harmless, and a device with no camera returns before Camera.open is reached.
            if (mCamera != null || Camera.getNumberOfCameras() == 0) {
                return;
            }
            // Without the CAMERA permission it returns quietly; the next visible or surface-change
            // callback tries again.
            if (ContextCompat.checkSelfPermission(CameraWallpaperService.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                int cameraId = findBackCamera();
                mCamera = Camera.open(cameraId);
                mCamera.setDisplayOrientation(getDisplayOrientation(cameraId));
                mCamera.setPreviewDisplay(getSurfaceHolder());
                mCamera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "camera preview failed", e);
                stopPreview();
            }
        }

        private void stopPreview() {
            if (mCamera == null) {
                return;
            }
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                Log.e(TAG, "stop preview failed", e);
            }
            // Release runs even when stopping the preview threw, and the field is cleared so
            // startPreview can open the camera again.
            mCamera.release();
            mCamera = null;
        }

        private int findBackCamera() {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
            // With no back-facing camera it falls back to camera 0, which startPreview has already
            // checked exists.
            return 0;
        }

        private int getDisplayOrientation(int cameraId) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // getRotation gives 0 to 3 quarter turns, so ROTATION_90 becomes 90 degrees; with no
            // window manager it assumes no rotation.
            int degrees = windowManager == null ? 0 : windowManager.getDefaultDisplay().getRotation() * 90;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // A front camera is mirrored, so its angle is subtracted from 360: sensor 270 at
                // rotation 0 gives (360 - 270) % 360 = 90.
                return (360 - (info.orientation + degrees) % 360) % 360;
            }
            // For a back camera, sensor 90 at rotation 0 gives 90, and at rotation 90 gives (90 -
            // 90 + 360) % 360 = 0.
            return (info.orientation - degrees + 360) % 360;
        }
    }
}
