/*
 * Starts a 9:16 crop of a picture and reports the outcome as JSON to WebInterface.OnCropImage.
 * cropImage takes type 0 as a local file path and crops it at once. Any other type treats the path
 * as a URL: an HttpDownloadTask downloads it to a fixed temp bitmap, and that file is cropped when
 * the task reports OK. Each failure on the way, and a download already running, ends in
 * onCropImage("") with ret 1. The crop screen is launched from the Activity last given to
 * getInstance(Activity), so that call has to come first.
 */
package com.obrivia.mobile;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.obrivia.mobile.HttpDownload.HttpDownloadTask;
import com.obrivia.mobile.HttpDownload.HttpDownloader;
import com.obrivia.mobile.imagechooser.OnTaskResultListener;
import com.upupoo.cropper.CropImage;
import com.upupoo.cropper.CropImageView;

import java.io.File;

import org.json.JSONObject;

/**
 * Process-wide holder for the crop flow. Each getInstance(Activity) call returns the same instance
 * and sets the Activity that starts the cropper and gets its result.
 */
public class ImageEditor {
    private static final String TAG = "ImageEditor";
    /**
     * Stays null until getInstance(Activity) first runs, so the no-argument getInstance returns
     * null before that.
     */
    private static ImageEditor instance = null;
    private Activity activity = null;
    HttpDownloadTask mPicDownloadTask=null;

    public static ImageEditor getInstance() {
        return instance;
    }

    public static ImageEditor getInstance(Activity value) {
        if (instance == null) {
            instance = new ImageEditor(value);
        }
        // Runs on every call, not just the first, so a newer Activity replaces the one the cropper
        // is launched from.
        instance.activity = value;

        return instance;
    }

    private ImageEditor(Activity value) {
        activity = value;
    }

    public void cropImage(String imgPath,int type) {
        Log.i(TAG, "cropImage:<path>:" + imgPath+" type:"+type);

        if (imgPath.isEmpty()) {
            Log.i(TAG, "cropImage:input param <imgPath> is null");
            return;
        }

        if( type==0 )
        {
            cropLocalImage(imgPath);
            return ;
        }
        // Only one download at a time: a second request while the task runs is answered with a
        // failure right away instead of being queued.
        if(mPicDownloadTask!=null && mPicDownloadTask.getStatus()==AsyncTask.Status.RUNNING)
        {
            onCropImage("");
            return;
        }
        // Every download writes to this same file, so each one overwrites the previous picture.
        String imgDirPath=Constants.FileDirPath +File.separator+"cropImgTmp";
        final String cropImgPath=imgDirPath+File.separator+"cropImg.bmp";
        File dir=new File(imgDirPath);
        if(!dir.exists()) {
            if(!dir.mkdirs())
            {
                onCropImage("");
                return;
            }
        }

        mPicDownloadTask=new HttpDownloadTask(HttpDownloadTask.TaskType.DOWNLOAD_CROP_PIC);
        mPicDownloadTask.setOnResultListener(new OnTaskResultListener() {
            @Override
            public void onResult(boolean success, String tips, Object data) {
                // Cleared on success and failure alike, pairing with the set just before execute.
                Constants.isWebBusy=false;
                // data is cast to DownloadRet; only OK moves on to cropping the downloaded file.
                if (HttpDownloader.DownloadRet.OK==(HttpDownloader.DownloadRet) data) {
                    cropLocalImage(cropImgPath);
                }
                else
                {
                    onCropImage("");
                }
            }
        });
        Constants.isWebBusy=true;
        HttpDownloader downloader=new HttpDownloader();
        HttpDownloader.DownloadParam param=downloader.new DownloadParam();
        param.localPath=cropImgPath;
        param.urlPath=imgPath;
        param.connectTimeOut=5000;
        param.readTimeOut=10000;
        // A partial cropImg.bmp left by an earlier attempt may hold another URL's picture, so it is
        // refetched rather than resumed.
        param.continueDownload=false;
        mPicDownloadTask.execute(param);
    }
    private void cropLocalImage(String imgPath)
    {
        if (imgPath.isEmpty()) {
            Log.i(TAG, "cropLocalImage:input param <imgPath> is null");
            return;
        }
        Uri srcUri = Uri.fromFile(new File(imgPath));
        CropImage.ActivityBuilder builder = CropImage.activity(srcUri);
        builder.setCropMenuCropButtonTitle("下一步");
        // Width to height 9:16, a portrait frame; rotation and flipping are turned off below.
        builder.setAspectRatio(9, 16);
        builder.setGuidelines(CropImageView.Guidelines.OFF);
        builder.setAllowRotation(false);
        builder.setAllowFlipping(false);
        builder.setBorderCornerThickness(6.0f);
        builder.setBorderLineThickness(4.0f);
        builder.setBorderCornerOffset(0.0f);
        builder.setBorderCornerLength(26.0f);
        builder.setBackgroundColor(Color.argb(230, 0, 0, 0));
        builder.setInitialCropWindowPaddingRatio(0.001f);
        builder.start(activity);
    }

    /**
     * Builds the JSON reply. ret is 0, with the file's byte length in size, only when imgPath
     * names an existing regular file. For example, a 2048-byte file gives ret 0, size 2048 and an
     * empty errorInfo. An empty or missing path gives ret 1, size 0 and "pic does not existed.".
     */
    public void onCropImage(String imgPath) {
        Log.i("UPUPOOAPP", "onCropImage: imgPath：" + imgPath);

        try {
            JSONObject obj = new JSONObject();
            obj.put("mime", 0);
            obj.put("duration", 0);

            if (imgPath.isEmpty()) {
                obj.put("path", "");
                obj.put("thumbnail", "");
                obj.put("size", 0);
                obj.put("ret", 1);
                obj.put("errorInfo", "pic does not existed.");
            } else {
                obj.put("path", imgPath);
                obj.put("thumbnail", imgPath);

                File file = new File(imgPath);
                if (file.exists() && file.isFile()) {
                    obj.put("ret", 0);
                    obj.put("size", file.length());
                    obj.put("errorInfo", "");
                } else {
                    obj.put("size", 0);
                    obj.put("ret", 1);
                    obj.put("errorInfo", "pic does not existed.");
                }
            }
            // An exception while building or sending is only logged, so the web side then gets no
            // reply at all.
            WebInterface.getInstance().OnCropImage(obj.toString());
        } catch (Exception e) {
            Log.i("UPUPOOAPP", "onCropImage: an exception occurred.");
        }
    }
}
