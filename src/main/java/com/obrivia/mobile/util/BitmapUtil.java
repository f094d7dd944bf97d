package com.obrivia.mobile.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmaps for the widgets' RemoteViews.
 */
public class BitmapUtil {
    // RemoteViews carry the bitmap across processes, so it is kept small.
    private static final int MAX_SIZE = 600;
    // Shapes without a size of their own are drawn at this size.
    private static final int DEFAULT_SIZE = 200;
    /**
     * At density 3 this is 75 px.
     */
    private static final float CORNER_RADIUS_DP = 25;

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The drawable's own bitmap is returned as it is. Callers must not recycle it or draw on
        // it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes of 0 or -1 fall back to DEFAULT_SIZE.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the picture at path, sampled down to at most MAX_SIZE a side, with rounded
     * corners; null when it cannot be decoded.
     */
    public static Bitmap getRoundedCornerBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles until both sides fit, since the decoder rounds down to a power of
        // two. 2400×1800 gives 4, which decodes as 600×450. When the bounds do not decode, the
        // sides are -1 and the sample stays 1.
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP only matters outside the source bounds, and the rectangle never reaches outside
        // them.
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Uses the system density, not a context, so this works without one.
        float radius = CORNER_RADIUS_DP * Resources.getSystem().getDisplayMetrics().density;
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }
}
