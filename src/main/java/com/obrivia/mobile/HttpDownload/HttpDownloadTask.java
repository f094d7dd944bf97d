/*
 * Runs one HttpDownloader download on an AsyncTask background thread and relays its progress and
 * outcome to UI-thread listeners. The task hands itself to the downloader as both stop controller
 * and progress sink. A cancel() call therefore makes needStop() return true, and each downloader
 * progress call becomes a publishProgress triple that onProgressUpdate unpacks. The progress
 * listener must be set before execute(), because doInBackground checks it once to decide whether
 * to hook up progress.
 */
package com.obrivia.mobile.HttpDownload;

import android.os.AsyncTask;

import com.obrivia.mobile.imagechooser.OnTaskResultListener;

// 下载单个文件， 单独开个异步
public class HttpDownloadTask extends AsyncTask<HttpDownloader.DownloadParam, Long, Boolean> implements IHttpDownloaderController, IHttpDownloaderProgressListener {
    public enum TaskType
    {
        DOWNLOAD_WALLPAPER,
        DOWNLOAD_AND_SET_WALLPAPER,
        DOWNLOAD_PC_WALLPAPER,
        DOWNLOAD_SHARE_PIC,
        DOWNLOAD_CROP_PIC,
        DOWNLOAD_MICRO_FOREGROUND
    }

    protected OnTaskResultListener resultListener = null;
    protected IHttpDownloadTaskProgressListener progressListener = null;
    protected TaskType mTaskType;
    protected String error = "";
    protected Object result = null;

    public HttpDownloadTask(TaskType taskType)
    {
        mTaskType = taskType;
    }

    public TaskType getTaskType() {
        return mTaskType;
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        if (null!=resultListener)
        {
            resultListener.onResult(success, error, result);
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (null!=progressListener)
        {
            // Only the three-value form published by onProgress is forwarded; values[2] carries
            // the percentage widened to long.
            if (3==values.length)
            {
                progressListener.onProgress(values[0], values[1], values[2].intValue());
            }
        }
    }


    public void cancel()
    {
        // Passing false does not interrupt a running download; it stops at its next needStop()
        // check between 1 KB reads. AsyncTask then skips onPostExecute, so the result listener is
        // not called.
        super.cancel(false);
    }

    public void setOnResultListener(OnTaskResultListener listener)
    {
        resultListener = listener;
    }

    public void setOnProgressListener(IHttpDownloadTaskProgressListener listener)
    {
        progressListener = listener;
    }

    // IHttpDownloaderController
    @Override
    public boolean needStop() {
        return this.isCancelled();
    }

    // IHttpDownloaderProgressListener
    @Override
    public void onProgress(long current, long total, int progress)
    {
        // 通知onProgressUpdate
        publishProgress(current, total, (long)progress);
    }

    @Override
    protected Boolean doInBackground(HttpDownloader.DownloadParam... downloadParams) {
        if (1!=downloadParams.length)
            return false;
        HttpDownloader.DownloadParam downloadParam = downloadParams[0];
        if (null!=progressListener)
        {
            downloadParam.progressListener = this;
        }
        downloadParam.controller = this;
        HttpDownloader downloader = new HttpDownloader();
        // result holds the DownloadRet, so the true returned below only means the download was
        // attempted; listeners read the outcome from result.
        result = downloader.Download(downloadParam);
        return true;
    }
}
