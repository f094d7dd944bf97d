/*
 * Receives HttpDownloader progress on the downloading thread, per whole-percent rise.
 */
package com.obrivia.mobile.HttpDownload;

// 下载进度通知
public interface IHttpDownloaderProgressListener {
    void onProgress(long cur, long total, int progress);
}
