/*
 * Moves a batch of wallpapers whose names start with O_ to I_ copies in the wallpaper folder while
 * a modal progress dialog is shown. moveWallpaper builds the dialog on the calling thread and then
 * starts a worker thread. The worker copies each file or, when copying is not possible, downloads
 * it from the server by its unprefixed name. It posts progress and completion messages to a
 * Handler, which updates the bar and dismisses the dialog. The mBusy flag is set before the worker
 * starts and cleared only by the finished message, so no second batch can start in between.
 */
package com.obrivia.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.obrivia.mobile.HttpDownload.HttpDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 将O_前缀的壁纸迁移为I_前缀的壁纸

public class WallpaperMoveO2IHelper {
    private static final int WM_ERROR = 1;
    private static final int WM_PROGRESS = 2;
    private static final int WM_FINISHED = 3;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    static private volatile WallpaperMoveO2IHelper mSingleton = null;
    public static WallpaperMoveO2IHelper getInstance()
    {
        if (mSingleton==null)
        {
            synchronized(WallpaperMoveO2IHelper.class)
            {
                if (mSingleton==null)
                {
                    mSingleton = new WallpaperMoveO2IHelper();
                }
            }
        }
        return mSingleton;
    }

    boolean mBusy = false;
    AlertDialog mProgressDialog = null;
    private ProgressBar mProgressBar;
    private int mProgress = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, and
     * handleMessage runs there; creating it on a thread without a looper throws.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case WM_PROGRESS:
                {
                    if (mProgressBar!=null)
                    {
                        // The worker writes mProgress just before each WM_PROGRESS, so the bar
                        // shows the latest shared percentage rather than a value carried in the
                        // message.
                        mProgressBar.setProgress(mProgress);
                    }
                }
                break;
                case WM_FINISHED:
                {
                    if (mProgressDialog!=null)
                    {
                        mProgressDialog.dismiss();
                    }
                    // Clearing the flag here, after dismissal, is what lets the next moveWallpaper
                    // call proceed.
                    mBusy = false;
                }
                break;
            }
        };
    };

    /**
     * Copies or downloads each O_ wallpaper to an I_ file, updates MediaManager, deletes the old
     * files it moved when storage permission is held, and rescans both sets. Returns at once on an
     * empty list or while a move is running. The work runs on a new thread.
     */
    public void moveWallpaper(final List<MediaManager.MediaInfoA> listWallpaper, final Context context)
    {
        if (listWallpaper.size()<=0)
            return;

        // A call made while a batch is running is ignored, not queued.
        if (mBusy)
            return;

        mProgress = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("由于安卓系统限制，正在为您迁移壁纸");
        View view = LayoutInflater.from(context).inflate(R.layout.update_progressbar, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        builder.setView(view);
        mProgressDialog = builder.create();
        mProgressDialog.show();
        // Set before the thread starts, so a repeat call made right after this one returns at the
        // busy check.
        mBusy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    List<MediaManager.MediaInfoA>listIWallpaper = new ArrayList<MediaManager.MediaInfoA>();
                    // The O_ paths that now have an I_ copy; only these old files are deleted.
                    List<String> listMoved = new ArrayList<String>();
                    int count = 0;
                    for (MediaManager.MediaInfoA mediaInfo: listWallpaper)
                    {
                        String nameWallpaperWithoutPrefix = getWallpaperNameWithoutPrefix(mediaInfo.path);
                        // For example, /x/O_sky.jpg becomes Constants.WallpaperPath/I_sky.jpg, and
                        // the new entry keeps the user, source and media type of the original.
                        String pathIWallpaper = Constants.WallpaperPath + File.separator + "I_" + nameWallpaperWithoutPrefix;
                        // MediaInfoA is an inner class, so a throwaway MediaManager instance is
                        // needed to construct it.
                        MediaManager.MediaInfoA mediaIWallpaper = (new MediaManager()).new MediaInfoA();
                        mediaIWallpaper.userID = mediaInfo.userID;
                        mediaIWallpaper.sourceType = mediaInfo.sourceType;
                        mediaIWallpaper.mediaType = mediaInfo.mediaType;
                        mediaIWallpaper.path = pathIWallpaper;
                        boolean bCopy = false;
                        if (Constants.storagePermission) //有读写手机存储权限的情况下优先拷贝
                            bCopy = MediaManager.copyFile(mediaInfo.path, pathIWallpaper);
                        if (bCopy)
                        {
                            listIWallpaper.add(mediaIWallpaper);
                            listMoved.add(mediaInfo.path);
                        }
                        else
                        {
                            // Falls back to downloading when the copy fails or storage permission
                            // is missing; the server path uses the name without its prefix, as in
                            // /mobile/sky.jpg.
                            HttpDownloader downloader = new HttpDownloader();
                            HttpDownloader.DownloadParam param = downloader.new DownloadParam();
                            param.readTimeOut = 30*1000;
                            param.urlPath = Constants.ServerHost + "/mobile/" + nameWallpaperWithoutPrefix;
                            param.localPath = pathIWallpaper;
                            // A failed download leaves that wallpaper out of both lists, so it is
                            // neither replaced nor deleted.
                            if (HttpDownloader.DownloadRet.OK==downloader.Download(param))
                            {
                                listIWallpaper.add(mediaIWallpaper);
                                listMoved.add(mediaInfo.path);
                            }
                        }

                        count++;
                        // Every item is counted whether or not it moved; the second of three gives
                        // 66.
                        mProgress = (int)((float)count/(float)listWallpaper.size()*100f);
                        mHandler.sendEmptyMessage(WM_PROGRESS);
                    }
                    MediaManager.getInstance().UpdateFromMoveO2I(listWallpaper, listIWallpaper);
                    // 通知操作系统删除旧图片
                    List<String> listWallpaper2Scan = new ArrayList<String>();
                    for (MediaManager.MediaInfoA mediaInfoA : listWallpaper) {
                        // Only a file that is actually gone is queued for a scan, so the media
                        // store can drop its entry.
                        if (Constants.storagePermission && listMoved.contains(mediaInfoA.path)) //有读写手机存储权限的情况下才删除
                        {
                            File f = new File(mediaInfoA.path);
                            f.delete();
                            if (!f.exists())
                            {
                                listWallpaper2Scan.add(mediaInfoA.path);
                            }
                        }
                    }
                    // 新图片也要刷一次
                    for (MediaManager.MediaInfoA mediaInfoA : listIWallpaper)
                    {
                        listWallpaper2Scan.add(mediaInfoA.path);
                    }
                    if (listWallpaper2Scan.size()!=0)
                    {
                        String[] paths = new String[listWallpaper2Scan.size()];
                        for (int index=0; index<listWallpaper2Scan.size(); index++)
                        {
                            paths[index] = listWallpaper2Scan.get(index);
                        }
                        // Scanning both the removed paths and the new I_ files refreshes the
                        // system media index for each; no completion callback is used.
                        MediaScannerConnection.scanFile(context, paths, null, null);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Sent outside the try, so the dialog closes and mBusy clears even after an
                // exception.
                mHandler.sendEmptyMessage(WM_FINISHED);
            }
        }).start();
    }

    /**
     * Returns the last path segment with a leading O_ stripped when something follows it:
     * /a/O_sky.jpg gives sky.jpg, while a bare O_ or a name without the prefix comes back
     * unchanged.
     */
    private String getWallpaperNameWithoutPrefix(String pathwallpaper)
    {
        String nameWallpaper = pathwallpaper.substring(pathwallpaper.lastIndexOf("/")+1);
        String nameWallpaperWithoutPrefix = nameWallpaper;
        if (nameWallpaper.startsWith("O_") && nameWallpaper.length()>2)
        {
            nameWallpaperWithoutPrefix = nameWallpaper.substring(2);
        }
        return nameWallpaperWithoutPrefix;
    }
}
