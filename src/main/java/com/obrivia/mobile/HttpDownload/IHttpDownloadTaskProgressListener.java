/*
 * Progress callback for an HttpDownloadTask, delivered on the UI thread.
 */
package com.obrivia.mobile.HttpDownload;

// 下载任务进度通知
public interface IHttpDownloadTaskProgressListener {
    void onProgress(long cur, long total, int progress);
}
