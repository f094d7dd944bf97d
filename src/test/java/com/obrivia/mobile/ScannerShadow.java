package com.obrivia.mobile;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The device's media scanner, the host's part: scanFile answers each path on a background thread,
 * with a media Uri for a file that exists and null for one that does not.
 */
@Implements(MediaScannerConnection.class)
public class ScannerShadow {
    /**
     * Shared by all scans and their threads; the first Uri gets id 1001.
     */
    private static final AtomicLong ids = new AtomicLong(1000);

    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        // Callbacks run on this thread, never on the main thread, as on a device.
        new Thread(() -> {
            for (String path : paths) {
                Uri uri = new File(path).exists()
                        ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ids.incrementAndGet())
                        : null;
                try {
                    if (callback != null) {
                        callback.onScanCompleted(path, uri);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, "media-scanner").start();
    }
}
