/*
 * Holds ImageStruct, one mutable entry per listed media file with its path, media id, thumbnail,
 * image-or-video kind, duration in seconds and size.
 */
package com.obrivia.mobile.imagechooser;

/**
 * Media entries collected by the local-media tasks.
 */
public class ImageGroup {

    public static class ImageStruct {
        public String path;
        public int mediaId;
        public String thumbnail;
        public int mimetype; // 0 image, 1 video
        public int duration; // seconds
        public long size;

        /**
         * Takes every field in declaration order; mimetype and duration follow the codes noted on
         * the fields.
         */
        public ImageStruct(String path, int mediaId, String thumbnail, int mimetype, int duration, long size) {
            this.path = path;
            this.mediaId = mediaId;
            this.thumbnail = thumbnail;
            this.mimetype = mimetype;
            this.duration = duration;
            this.size = size;
        }
    }
}
