// Stand-in for the image cropper's CropImageView: only its Guidelines setting is used.
package com.upupoo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF
    }
}
