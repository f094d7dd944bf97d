/*
 * Downloads one URL to a local file through a sibling temp file with a ".download" suffix. It
 * resumes from that file's length with an HTTP range request and renames the file over the target
 * only once every expected byte has arrived. A caller fills a DownloadParam, calls Download on its
 * own thread and gets a DownloadRet, which TranslateError turns into a user-facing message.
 * Between 1 KB reads the optional controller can stop the transfer, and the optional progress
 * listener is told of each whole-percent rise. Stopped or failed transfers leave the temp file in
 * place for a later resume.
 */
package com.obrivia.mobile.HttpDownload;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

// HTTP下载器
// 自动创建目录
// 自动断点续传
public class HttpDownloader {
    /**
     * Maps each DownloadRet to a user-facing message; OK yields an empty string.
     */
    public static String TranslateError(DownloadRet downloadRet)
    {
        String strError = "";
        if (DownloadRet.OK == downloadRet) {
            // 下载成功
        } else if (DownloadRet.ERROR_INVALID_URL == downloadRet) {
            strError = "无效的网络地址";
        } else if (DownloadRet.ERROR_TIME_OUT == downloadRet) {
            strError = "连接超时，请稍后再试";
        } else if (DownloadRet.ERROR_NET == downloadRet) {
            strError = "网络不稳定，请稍后再试";
        } else if (DownloadRet.ERROR_INVALID_LOCAL_PATH == downloadRet) {
            strError = "无效的文件路径";
        } else if (DownloadRet.ERROR_WRITE_FILE == downloadRet) {
            strError = "无法下载到本地，请检查应用读写权限和设备剩余存储容量";
        } else if (DownloadRet.ERROR_STOPPED == downloadRet) {
            strError = "下载被终止";
        }
        return strError;
    }


    public enum DownloadRet
    {
        OK,
        ERROR_INVALID_URL,
        ERROR_TIME_OUT,
        ERROR_NET,
        ERROR_INVALID_LOCAL_PATH,
        ERROR_WRITE_FILE,
        ERROR_STOPPED
    }

    public HttpDownloader()
    {
    }

    // 下载参数
    public class DownloadParam{
        /**
         * DownloadParam is an inner, non-static class, so it is created through an HttpDownloader
         * instance, as in downloader.new DownloadParam().
         */
        public DownloadParam()
        {
        }

        public String urlPath;  // 网络地址
        public String localPath; // 本地地址
        /**
         * Values of zero or less are not applied and leave the connection default; the same holds
         * for readTimeOut.
         */
        public int connectTimeOut = 0;     // 连接超时时间, 单位:毫秒
        public int readTimeOut = 0;      // 读取超时时间, 单位:毫秒
        /**
         * When false, an existing temp file is deleted and no range header is sent.
         */
        public boolean continueDownload = true;    // 是否断点续传
        public IHttpDownloaderProgressListener progressListener = null;    // 下载进度监听器
        public IHttpDownloaderController controller = null;              // 控制器
    }

    /**
     * Last percentage reported, kept per instance and starting at 0; a progress callback fires
     * only when the new value is at least one point above it.
     */
    private int mProgress = 0;
    // 要求本地路径不是空
    public DownloadRet Download(DownloadParam downloadParam)
    {
        // Empty paths fail before any disk or network work.
        if (downloadParam.urlPath.isEmpty()) {
            return DownloadRet.ERROR_INVALID_URL;
        }
        if (downloadParam.localPath.isEmpty()) {
            return DownloadRet.ERROR_INVALID_LOCAL_PATH;
        }

        // 如果路径不存在, 自动创建所有不存在的父目录
        {
            File file = new File(downloadParam.localPath);
            File parentFile = file.getParentFile();
            // mkdirs returns false when the directory already exists, so the code tests existence
            // instead of its result.
            parentFile.mkdirs();
            if (false == parentFile.exists()) {
                return DownloadRet.ERROR_WRITE_FILE;
            }
        }

        long totalLength = 0;
        long responseDownloadLength = 0;
        // 已有临时文件时从其末尾续传, 否则删除重新下载
        {
            File file = new File(downloadParam.localPath + DOWNLOAD_POSTFIX);
            if (file.exists()) {
                if (downloadParam.continueDownload) {
                    // The temp file's length is the offset to resume from; for example, 4096 bytes
                    // already saved leads to a request for bytes=4096-.
                    totalLength = file.length();
                } else {
                    file.delete();
                }
            }
        }

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            URL url = new URL(downloadParam.urlPath);
            connection = (HttpURLConnection) url.openConnection();
            if (downloadParam.continueDownload) {
                // With no temp file the offset is 0, so the header asks for the whole file.
                connection.setRequestProperty("range", "bytes=" + totalLength + "-");
            }
            if (downloadParam.connectTimeOut > 0)
                connection.setConnectTimeout(downloadParam.connectTimeOut);
            if (downloadParam.readTimeOut > 0)
                connection.setReadTimeout(downloadParam.readTimeOut);
            connection.connect();

            // Any status under 300 counts as success. A 200 that ignores the range carries the
            // whole file, so it is written from the start instead of after the old bytes.
            if (connection.getResponseCode()<300) {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                    totalLength = 0;
                // getContentLength returns -1 when the length is unknown or exceeds int range.
                // That is reported as an invalid URL, because completeness could not then be
                // checked.
                responseDownloadLength = connection.getContentLength();
                if (responseDownloadLength < 0) {
                    return DownloadRet.ERROR_INVALID_URL;
                } else {
                    inputStream = connection.getInputStream();
                    File downloadFile = new File( downloadParam.localPath + DOWNLOAD_POSTFIX);
                    randomAccessFile = new RandomAccessFile(downloadFile, "rw");
                    // Truncates the temp file to the resume offset, dropping any bytes past it.
                    // After a full 200 response the offset is 0, so old partial data is
                    // overwritten.
                    randomAccessFile.setLength(totalLength);
                    randomAccessFile.seek(totalLength);
                    byte[] data = new byte[1024];
                    int len = 0;
                    // 本次请求已读取的字节数
                    long readLength = 0;
                    while (true) {
                        if (null != downloadParam.controller) {
                            // Stopping here returns before the rename, so the partial temp file
                            // stays for the next resumed call.
                            if (downloadParam.controller.needStop())
                                return DownloadRet.ERROR_STOPPED;
                        }
                        len = inputStream.read(data);
                        if (len <= 0)
                            break;
                        randomAccessFile.write(data, 0, len);
                        readLength += len;
                        if (null != downloadParam.progressListener) {
                            long downloadLength = readLength + totalLength;
                            long totalRealLength = responseDownloadLength + totalLength;
                            // Progress includes bytes saved by earlier calls: 1000 resumed plus
                            // 1500 read of a 3000-byte response gives 2500/4000, reported as 62.
                            int progressValue = (int)((float)downloadLength/(float)totalRealLength*100f);
                            if (progressValue < 0)
                                progressValue = 0;
                            if (progressValue > 100)
                                progressValue = 100;
                            // 只有进度增加1%才回调UI
                            if (progressValue - mProgress>=1) {
                                mProgress = progressValue;
                                downloadParam.progressListener.onProgress(downloadLength, totalRealLength, progressValue);
                            }
                        }
                    }
                    // A short read, such as a connection that closes early, returns
                    // ERROR_WRITE_FILE and keeps the temp file for resuming.
                    if (readLength != responseDownloadLength) {
                        return DownloadRet.ERROR_WRITE_FILE;
                    } else {
                        // 下载完毕, 原文件删除, 临时文件重命名
                        File realFile = new File( downloadParam.localPath);
                        if (realFile.exists())
                            realFile.delete();
                        if (!downloadFile.renameTo(realFile))
                        {
                            return DownloadRet.ERROR_WRITE_FILE;
                        }
                        return DownloadRet.OK;
                    }
                }
            } else {
                return DownloadRet.ERROR_NET;
            }
        } catch (SocketTimeoutException e) {
            // A connect or read timeout lands here ahead of the general handler below, which would
            // otherwise report it as ERROR_NET.
            e.printStackTrace();
            return DownloadRet.ERROR_TIME_OUT;
        } catch (Exception e) {
            e.printStackTrace();
            return DownloadRet.ERROR_NET;
        } finally {
            // These cleanup steps run after every return above; each has its own try, so a failing
            // close does not skip the others.
            if (null!=connection)
            {
                try
                {
                    connection.disconnect();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (null!=randomAccessFile)
            {
                try
                {
                    randomAccessFile.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (null!=inputStream)
            {
                try
                {
                    inputStream.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appended to localPath to name the temp file, so wall.jpg downloads into wall.jpg.download.
     */
    private final static String DOWNLOAD_POSTFIX = ".download";
}
