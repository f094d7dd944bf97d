package com.obrivia.mobile.imagechooser;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes encoded image bytes to files and scales bitmaps down to a box.
 */
public class ImageCompressUtil {

    /**
     * Creates missing parent folders and overwrites any existing file. Null data throws instead of
     * writing an empty file.
     */
    public static void byte2File(byte[] buf, File file) throws IOException {
        if (buf == null) {
            throw new IOException("no data for " + file);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(buf);
        }
    }

    /**
     * Scales the bitmap to fit maxWidth x maxHeight, keeping its aspect ratio.
     */
    public static Bitmap zoomImageLocked(Bitmap bitmap, double maxWidth, double maxHeight) {
        // The smaller ratio keeps both sides inside the box, e.g. 2000x1000 into 500x500 gives
        // scale 0.25 and 500x250. Smaller bitmaps are scaled up.
        double scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        // At least 1 px, because createScaledBitmap rejects a size of zero.
        int width = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
