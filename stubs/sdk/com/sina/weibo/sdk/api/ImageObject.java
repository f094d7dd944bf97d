// Stand-in for the Weibo 4.x SDK's ImageObject: the picture as JPEG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = BaseMediaObject.toBytes(bitmap, 90);
    }
}
