/*
 * Polled by HttpDownloader between reads; true aborts with ERROR_STOPPED.
 */
package com.obrivia.mobile.HttpDownload;

// 下载任务控制
public interface IHttpDownloaderController {
    boolean needStop();
}
