/*
 * Mutable, Serializable description of one downloaded wallpaper file: its path, media kind and
 * length.
 */
package com.obrivia.mobile.bean;

import java.io.Serializable;

/**
 * 本地已下载壁纸 (mime 1 视频, 0 图片; duration 秒)
 */
public class LocalPathBean implements Serializable {

    /**
     * Uses the same 0/1 coding as ImageGroup.ImageStruct.mimetype.
     */
    private int mime;
    private String path;
    /**
     * An int, so an unset duration reads 0.
     */
    private int duration;

    public int getMime() {
        return mime;
    }

    public void setMime(int mime) {
        this.mime = mime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
