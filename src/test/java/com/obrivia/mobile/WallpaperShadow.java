package com.obrivia.mobile;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper service, the host's part, in place of Robolectric's own shadow (4.18.1's
 * names an SDK 36 class and cannot load at SDK 35): keeps the bitmap set for home and lock screen.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    private Bitmap home;
    private Bitmap lock;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            home = fullImage;
        }
        if ((which & WallpaperManager.FLAG_LOCK) != 0) {
            lock = fullImage;
        }
        return (which & (WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK)) != 0 ? 1 : 0;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected boolean isWallpaperSupported() {
        return true;
    }

    @Implementation
    protected boolean isSetWallpaperAllowed() {
        return true;
    }

    public Bitmap getBitmap(int which) {
        return which == WallpaperManager.FLAG_LOCK ? lock : home;
    }
}
