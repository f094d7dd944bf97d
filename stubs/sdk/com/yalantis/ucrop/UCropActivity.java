// Stand-in for uCrop's crop screen: centre-crops to the asked ratio, bounds the size and writes the asked format to the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap = decode((Uri) in.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            if (bitmap == null || output == null) {
                throw new IOException("nothing to crop");
            }
            bitmap = centreCrop(bitmap, in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
            bitmap = bound(bitmap, in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            String format = in.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
            OutputStream os = new FileOutputStream(output.getPath());
            try {
                bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                        in.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90), os);
            } finally {
                os.close();
            }
            // Only the output Uri is returned, while uCrop also adds the crop's aspect ratio, size
            // and offset extras.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // A failure gives RESULT_CANCELED with no error extra, whereas uCrop returns
            // UCrop.RESULT_ERROR with EXTRA_ERROR.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        // EXIF orientation is ignored here, while uCrop rotates the picture to match it.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        InputStream is = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    private static Bitmap centreCrop(Bitmap src, float x, float y) {
        if (x <= 0 || y <= 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = Math.round(w * y / x);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * x / y);
        }
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
    }

    // Scales down, keeping the ratio, until the picture fits maxW x maxH.
    private static Bitmap bound(Bitmap src, int maxW, int maxH) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (maxW <= 0 || maxH <= 0 || (w <= maxW && h <= maxH)) {
            return src;
        }
        float scale = Math.min((float) maxW / w, (float) maxH / h);
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}
