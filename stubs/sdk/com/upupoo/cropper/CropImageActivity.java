// Stand-in for the image cropper's crop screen: centre-crops the picture to the asked aspect ratio and returns the file.
package com.upupoo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unlike the real crop screen, it shows nothing: onCreate crops at once, writes a quality-90 JPEG
 * to the cache directory and finishes, and any failure returns code 204 with the exception.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Intent result = new Intent();
        try {
            Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
            if (bitmap == null) {
                throw new IOException("cannot decode " + source);
            }
            Bitmap cropped = centreCrop(bitmap, in.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream os = new FileOutputStream(out);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    // The largest centred part of the picture with the ratio x:y (the whole picture when no ratio is set).
    private static Bitmap centreCrop(Bitmap src, int x, int y) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (x <= 0 || y <= 0) {
            return src;
        }
        int cw = w;
        int ch = (int) ((long) w * y / x);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * x / y);
        }
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
    }
}
