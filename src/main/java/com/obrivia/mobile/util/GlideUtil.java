/*
 * Loads a Glide image into an ImageView, either center-cropped with rounded corners or cropped to
 * a circle.
 */
package com.obrivia.mobile.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide loads of a URL or local file (a video gives its first frame) into an ImageView.
 */
public class GlideUtil {
    /**
     * The radius is in dp and converted per device, so the corners look the same at any screen
     * density.
     */
    private static final int ROUND_RADIUS_DP = 8;

    public static void loadRound(Context context, String url, ImageView imageView) {
        int radius = DisplayUtil.dp2px(context, ROUND_RADIUS_DP);
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radius)))
                .into(imageView);
    }

    public static void loadCircle(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }
}
