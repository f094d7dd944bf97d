/*
 * Uploads a chosen wallpaper, either an image or a video, to OSS object storage and reports the
 * outcome to the web layer as an "UploadResult" JSON call through WebInterface. init must run
 * first: it builds the shared OSS client, whose credentials come from the STS-style provider
 * below, and fetches the bucket name into SpUtil on a background thread. uploadWallpaper claims
 * the single task slot, prepares bytes and object keys on a worker thread, then starts a chain in
 * which each successful async put marks a step done and calls doWallpaperTask again for the next
 * one. The thumbnail is always the last put, and its success or any failure frees the slot via
 * releaseTask; uploadDump and upload are separate one-off puts.
 */
package com.obrivia.mobile.oss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obrivia.mobile.Constants;
import com.obrivia.mobile.MyApplication;
import com.obrivia.mobile.UserManager;
import com.obrivia.mobile.VideoEdit.utils.ToastUtil;
import com.obrivia.mobile.WebInterface;
import com.obrivia.mobile.imagechooser.MediaTools;
import com.obrivia.mobile.imagechooser.ThumbUtil;
import com.obrivia.mobile.imagechooser.VideoLoadTask;
import com.obrivia.mobile.util.SpUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OssUploader {
    private final String TAG = OssUploader.class.getName();

    private enum UploadType {IMAGE, VIDEO, THUMBNAIL}

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OssUploader mSingleton = null;
    /**
     * Static client shared by every upload path; it stays null until init runs.
     */
    private static OSS mOss = null;
    private static String mUserID = "001/";
    private static volatile boolean isuploading = false;
    private Context mContext = null;

    private HandlerThread handlerThread = null;
    private Handler childHandler = null;
    private Handler mUiHandler = null;

    private String mSourcePath = "";
    private String mCoverPath = "";
    private long mTotalSize = 0;
    private String mUrlOss = "";
    private String mBucketName = "";
    /**
     * Holds the single in-flight upload; uploadWallpaper claims it and releaseTask frees it, both
     * while holding this object's monitor, so at most one wallpaper upload runs at a time.
     */
    private int mMimeType = 0;

    /**
     * Size of the cropped thumbnail made for both image and video wallpapers, 320 by 446 pixels.
     */
    private final int THUMBNAIL_WIDTH = 320;
    private final int THUMBNAIL_HEIGHT = 446;
    /**
     * Subdirectory of the app cache dir that holds local copies of content-URI videos, so the SDK
     * can upload them from a file path.
     */
    private final String OSS_UPLOAD_CACHE_DIRECTORY_NAME = "oss_upload_cache";
    private WallpaperTask mWallpaperTask = null;

    /**
     * Frees the task slot after success or failure. For a video whose source was a content URI,
     * videoPath points at the cached copy made by getReadablePath, so that copy is deleted; a
     * plain file path is the user's own file and is left alone.
     */
    private synchronized void releaseTask() {
        if (mWallpaperTask != null) {
            if (mWallpaperTask.mimeType == 1) {
                String prefix = "content";
                if (mWallpaperTask.mediaPath.toLowerCase().startsWith(prefix)) {
                    File f = new File(mWallpaperTask.videoPath);
                    f.delete();
                }
            }

            mWallpaperTask = null;
        }
    }

    /**
     * Per-upload state: progress flags read by doWallpaperTask, object keys (DesPath) used for the
     * puts, public URLs (DesUrl) reported to JS, the encoded image and thumbnail bytes, and the
     * local video file path.
     */
    private class WallpaperTask {
        boolean isBusy = false;
        boolean imageUploaded = false;
        boolean videoUploaded = false;
        boolean thumbnailUploaded = false;
        int mimeType = 0;
        String mediaPath = "";
        String coverPath = "";
        String imageDesPath = "";
        String videoDesPath = "";
        String thumbnailDesPath = "";
        String imageDesUrl = "";
        String videoDesUrl = "";
        String thumbnailDesUrl = "";
        byte[] dataImage = null;
        String videoPath = "";
        byte[] dataThumbnail = null;
        /**
         * For images this is the encoded byte length of the re-compressed bitmap; for videos it is
         * the length of the readable video file.
         */
        long mediaSize = 0;
        int imageWidth = 0;
        int imageHeight = 0;
    }

    public OssUploader() {
    }

    /**
     * Double-checked lazy singleton; the second null check inside the lock stops two racing
     * threads from each creating an instance.
     */
    public static OssUploader getInstance() {
        if (mSingleton == null) {
            synchronized (OssUploader.class) {
                if (mSingleton == null) {
                    mSingleton = new OssUploader();
                }
            }
        }

        return mSingleton;
    }

    /**
     * Called by the OSS SDK when it needs credentials. It GETs the security_token endpoint with
     * the user's token and a timestamp-based sign header, reads the data object, and builds a
     * federation token from its key id, key secret, security token and expiration. As a side
     * effect it stores the returned url and bucket. Any exception is logged and null is returned.
     */
    OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
        @Override
        public OSSFederationToken getFederationToken() {
            try {
                URL stsUrl = new URL(Constants.ServerHost + "/wallpaper/tAppWallpaper/security_token");
                HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
                conn.setRequestProperty("token", UserManager.getToken());
                conn.setRequestProperty("sign", Constants.AESEncode(String.valueOf(System.currentTimeMillis())));
                Log.d("WALLPAPERAPP", "  token set");
                InputStream input = conn.getInputStream();
                String jsonText = IOUtils.readStreamAsString(input, "utf-8");
                Log.d("WALLPAPERAPP", "security_token response received");
                JSONObject jsonObjs = Constants.safeParseJsonObject(jsonText);
                JSONObject subObj = Constants.safeGetJsonObject(jsonObjs, "data");

                String ak = Constants.safeGetJsonString(subObj, "access_key_id");
                String sk = Constants.safeGetJsonString(subObj, "access_key_secret");
                String token = Constants.safeGetJsonString(subObj, "security_token");
                String expiration = Constants.safeGetJsonString(subObj, "expiration");
                mUrlOss = Constants.safeGetJsonString(subObj, "url");
                mBucketName = Constants.safeGetJsonString(subObj, "bucket");

                return new OSSFederationToken(ak, sk, token, expiration);
            } catch (Exception e) {
                Log.d("WALLPAPERAPP", "getFederationToken  error. " + e);
                e.printStackTrace();
            }
            return null;
        }
    };

    class ChildCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(android.os.Message msg) {

            return false;
        }

    }

    /**
     * Must be called on a thread with a Looper, since the no-argument Handler binds to the calling
     * thread's looper; onResult messages are delivered there.
     */
    public void init(Context ctx) {
        mContext = ctx;
        // The client uses Constants.ServerHost as its endpoint, which is also the host placed in
        // front of every object key to form the reported URLs.
        mOss = new OSSClient(ctx, Constants.ServerHost, credentialProvider);
        Log.i("WALLPAPERAPP", "init OSS");

        mUiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // onResult puts the ready JSON string in msg.obj; it is forwarded unchanged to the
                // JS "UploadResult" callback.
                String jsonresult = (String) msg.obj;
                Log.d("WALLPAPERAPP", "UploadResult " + jsonresult);
                WebInterface.getInstance().CallJS("UploadResult", jsonresult, null);

            }
        };

        // Runs off the calling thread because getBucketName does blocking network I/O; until it
        // finishes, puts read whatever bucket name SpUtil already holds.
        Thread bucketNameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getBucketName();
            }
        });

        bucketNameThread.start();
    }

    /**
     * Fetches the bucket name and caches it in SpUtil under "oss_bucket_name", which every
     * PutObjectRequest in this class reads. When "success" is false nothing is stored, and
     * exceptions are only logged.
     */
    public void getBucketName() {
        try {
            URL bucketUrl = new URL(Constants.ServerHost + "/wallpaper/tAppWallpaper/get_bucket");
            HttpURLConnection conn = (HttpURLConnection) bucketUrl.openConnection();
            conn.setRequestProperty("token", UserManager.getToken());
            conn.setRequestProperty("sign", Constants.AESEncode(String.valueOf(System.currentTimeMillis())));
            Log.d("WALLPAPERAPP", "  token set");
            InputStream input = conn.getInputStream();
            String jsonText = IOUtils.readStreamAsString(input, "utf-8");
            Log.d("WALLPAPERAPP", jsonText);
            JSONObject jsonObjs = Constants.safeParseJsonObject(jsonText);
            boolean success = jsonObjs.getBoolean("success");
            if (success) {
                String bucket_name = jsonObjs.getString("data");
                SpUtil.getInstance().setStringValue("oss_bucket_name", bucket_name);
            }

        } catch (Exception e) {
            Log.d("WALLPAPERAPP", "getFederationToken  error. " + e);
            e.printStackTrace();
        }
    }

    /**
     * Expects JSON with "path" (content URI or file path), optional "coverpath" and "mime" (0
     * image, 1 video). Invalid or busy requests are answered with result "1" and return at once;
     * otherwise the heavy decoding happens on a new worker thread and the result arrives later
     * through sucWebCallback or failWebCallback.
     */
    public void uploadWallpaper(String para) {
        JSONObject jsonParam = Constants.safeParseJsonObject(para);
        final String mediaPath = Constants.safeGetJsonString(jsonParam, "path");
        final String coverPath = Constants.safeGetJsonString(jsonParam, "coverpath");
        final int mimeType = Constants.safeGetJsonInt(jsonParam, "mime");// 0:image 1:video
        final String userID = UserManager.getUserID();

        // A refused request answers through onResult, which leaves the running task in place.
        if (mediaPath.isEmpty()) {
            onResult("", "1", "", "", 0, 0, 0);
            return;
        }

        if (mimeType != 0 && mimeType != 1) {
            onResult(mediaPath, "1", "", "", 0, 0, 0);
            return;
        }

        // Check and claim happen under one lock so two concurrent calls cannot both see an empty
        // slot.
        synchronized (this) {
            if (this.mWallpaperTask != null) {
                onResult(mediaPath, "1", "", "", 0, 0, 0);
                return;
            }

            this.mWallpaperTask = new WallpaperTask();
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWallpaperTask.mimeType = mimeType;
                    mWallpaperTask.mediaPath = mediaPath;
                    mWallpaperTask.coverPath = coverPath;
                    // Seconds since the epoch make the object keys; with userID "u7" and now
                    // "1000" an image with extension "png" goes to "mobile/u71000.png" and its
                    // thumbnail to "mobile/thumbnail/u71000.png".
                    String now = String.valueOf(System.currentTimeMillis() / 1000);

                    if (mimeType == 0) {// image wallpaper
                        String ext = getImageExtFromPath(mediaPath);
                        Bitmap bmp = getBitmapFromPath(mediaPath);
                        // An undecodable image ends the task through failWebCallback, which also
                        // frees the slot.
                        if (bmp == null) {
                            failWebCallback(mediaPath);
                            return;
                        }

                        mWallpaperTask.imageWidth = bmp.getWidth();
                        mWallpaperTask.imageHeight = bmp.getHeight();

                        String desPathWithoutThumbnail = "mobile/";
                        String desPathThumbnail = "mobile/thumbnail/";
                        mWallpaperTask.imageDesPath = desPathWithoutThumbnail + userID + now + "." + ext;
                        // The reported URL is the server host plus the object key, e.g. host +
                        // "/mobile/u71000.png".
                        mWallpaperTask.imageDesUrl = Constants.ServerHost + "/" + mWallpaperTask.imageDesPath;
                        mWallpaperTask.dataImage = MediaTools.bitmap2Bytes(bmp);

                        Bitmap dstThumbnail = MediaTools.scaleAndCropBitmap(bmp, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
                        mWallpaperTask.thumbnailDesPath = desPathThumbnail + userID + now + "." + ext;
                        mWallpaperTask.thumbnailDesUrl = Constants.ServerHost + "/" + mWallpaperTask.thumbnailDesPath;
                        mWallpaperTask.dataThumbnail = MediaTools.bitmap2Bytes(dstThumbnail);
                        mWallpaperTask.mediaSize = mWallpaperTask.dataImage.length;

                        // Safe to recycle here because both bitmaps have already been encoded into
                        // the task's byte arrays.
                        bmp.recycle();
                        dstThumbnail.recycle();
                    } else {
                        // 处理视频
                        String fileName = userID + now + ".mp4";// 目标视频文件名
                        // Content URIs are copied to the cache directory so the video can be
                        // uploaded and sized from a real file; null means the copy failed.
                        String readableVideoPath = getReadablePath(mediaPath, fileName);
                        if (readableVideoPath == null) {
                            failWebCallback(mediaPath);
                            return;
                        }

                        mWallpaperTask.videoPath = readableVideoPath;
                        String desPathVideo = "mobile/";
                        mWallpaperTask.videoDesPath = desPathVideo + userID + now + ".mp4";
                        mWallpaperTask.videoDesUrl = Constants.ServerHost + "/" + mWallpaperTask.videoDesPath;

                        // 处理视频封面
                        Bitmap coverBmp = getCoverBitmap(coverPath, readableVideoPath);
                        if (coverBmp == null) {
                            failWebCallback(mediaPath);
                            return;
                        }

                        mWallpaperTask.imageWidth = coverBmp.getWidth();
                        mWallpaperTask.imageHeight = coverBmp.getHeight();

                        String desPathWithoutThumbnail = "mobile/";
                        String desPathThumbnail = "mobile/thumbnail/";
                        // The cover always gets a ".jpg" key, sharing the base name of the ".mp4"
                        // video key.
                        mWallpaperTask.imageDesPath = desPathWithoutThumbnail + userID + now + ".jpg"; // 封面路径
                        mWallpaperTask.imageDesUrl = Constants.ServerHost + "/" + mWallpaperTask.imageDesPath; // 封面文件的URL路径
                        mWallpaperTask.dataImage = MediaTools.bitmap2Bytes(coverBmp);

                        Bitmap dstThumbnail = MediaTools.scaleAndCropBitmap(coverBmp, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
                        mWallpaperTask.thumbnailDesPath = desPathThumbnail + userID + now + ".jpg";
                        mWallpaperTask.thumbnailDesUrl = Constants.ServerHost + "/" + mWallpaperTask.thumbnailDesPath;
                        mWallpaperTask.dataThumbnail = MediaTools.bitmap2Bytes(dstThumbnail);

                        File f = new File(readableVideoPath);
                        // Size of the local video file, which is the readable copy for content
                        // URIs.
                        mWallpaperTask.mediaSize = f.length();

                        coverBmp.recycle();
                        dstThumbnail.recycle();
                    }

                    // Starts the upload chain; later steps are driven from the SDK's completion
                    // callbacks.
                    doWallpaperTask();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unexpected errors report failure with an empty source and free the slot.
                    failWebCallback("");
                }
            }
        });

        worker.start();
    }

    /**
     * Chooses the next put from the task's flags and issues it; wallpaperUpload's success callback
     * calls this again, so each call advances one step. Order is image then thumbnail for images,
     * and cover image, video, thumbnail for videos. Seeing thumbnailUploaded means every step is
     * done and success is reported.
     */
    private void doWallpaperTask() {
        try {
            // The slot may already have been freed by a failure, in which case there is nothing to
            // continue.
            if (this.mWallpaperTask == null) {
                return;
            }

            if (mWallpaperTask.thumbnailUploaded) {
                sucWebCallback(this.mWallpaperTask);
                return;
            }

            if (mWallpaperTask.mimeType == 0) {// image
                if (!mWallpaperTask.imageUploaded) {
                    PutObjectRequest put = new PutObjectRequest(SpUtil.getInstance().getStringValue("oss_bucket_name"), mWallpaperTask.imageDesPath, mWallpaperTask.dataImage);
                    wallpaperUpload(put, UploadType.IMAGE);
                } else {
                    PutObjectRequest put = new PutObjectRequest(SpUtil.getInstance().getStringValue("oss_bucket_name"), mWallpaperTask.thumbnailDesPath, mWallpaperTask.dataThumbnail);
                    wallpaperUpload(put, UploadType.THUMBNAIL);
                }
            } else { // video
                // 先上传图片
                if (!mWallpaperTask.imageUploaded) {
                    PutObjectRequest put = new PutObjectRequest(SpUtil.getInstance().getStringValue("oss_bucket_name"), mWallpaperTask.imageDesPath, mWallpaperTask.dataImage);
                    wallpaperUpload(put, UploadType.IMAGE);
                } else if (!mWallpaperTask.videoUploaded) {
                    // The video is uploaded from its local file path rather than from bytes held
                    // in memory.
                    PutObjectRequest put = new PutObjectRequest(SpUtil.getInstance().getStringValue("oss_bucket_name"), mWallpaperTask.videoDesPath, mWallpaperTask.videoPath);
                    wallpaperUpload(put, UploadType.VIDEO);
                } else {
                    PutObjectRequest put = new PutObjectRequest(SpUtil.getInstance().getStringValue("oss_bucket_name"), mWallpaperTask.thumbnailDesPath, mWallpaperTask.dataThumbnail);
                    wallpaperUpload(put, UploadType.THUMBNAIL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            failWebCallback("");
        }
    }

    /**
     * Sends one put asynchronously. Success marks the matching flag and re-enters doWallpaperTask
     * to start the next put; failure ends the whole task with a failure report for the original
     * media path.
     */
    private void wallpaperUpload(PutObjectRequest put, final UploadType uploadType) {
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("WALLPAPERAPP", "PutObject UploadSuccess");
                Log.d("WALLPAPERAPP", "ETag " + result.getETag());
                Log.d("WALLPAPERAPP", "RequestId " + result.getRequestId());

                if (uploadType == UploadType.IMAGE) {
                    mWallpaperTask.imageUploaded = true;
                } else if (uploadType == UploadType.VIDEO) {
                    mWallpaperTask.videoUploaded = true;
                } else if (uploadType == UploadType.THUMBNAIL) {
                    mWallpaperTask.thumbnailUploaded = true;
                }

                doWallpaperTask();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }

                if (serviceException != null) {
                    // Shows the service error code to the user as a toast before logging the
                    // details.
                    ToastUtil.show(MyApplication.getInstance(), serviceException.getErrorCode());
                    Log.e("WALLPAPERAPP", "RequestId " + serviceException.getRequestId());
                    Log.e("WALLPAPERAPP", "ErrorCode " + serviceException.getErrorCode());
                    Log.e("WALLPAPERAPP", "HostId " + serviceException.getHostId());
                    Log.e("WALLPAPERAPP", "RawMessage " + serviceException.getRawMessage());
                }

                failWebCallback(mWallpaperTask.mediaPath);
            }
        });
    }

    /**
     * Sends a failure result ("1", empty URLs, zero size and dimensions) to JS, then frees the
     * task slot so a new upload can be accepted.
     */
    private void failWebCallback(String path) {
        JSONObject failInfo = new JSONObject();
        failInfo.put("source", path);
        failInfo.put("result", "1");
        failInfo.put("desimage", "");
        failInfo.put("desvideo", "");
        failInfo.put("thumbnail", "");
        failInfo.put("totalsize", 0);
        failInfo.put("width", 0);
        failInfo.put("height", 0);
        WebInterface.getInstance().CallJS("UploadResult", failInfo.toString(), null);
        this.releaseTask();
    }

    /**
     * Reports result "0" with the uploaded URLs, size and the full image or cover dimensions, then
     * frees the task slot.
     */
    private void sucWebCallback(WallpaperTask task) {
        JSONObject sucInfo = new JSONObject();
        sucInfo.put("source", task.mediaPath);
        sucInfo.put("result", "0");
        sucInfo.put("desimage", task.imageDesUrl);
        sucInfo.put("desvideo", task.videoDesUrl);
        sucInfo.put("thumbnail", task.thumbnailDesUrl);
        sucInfo.put("totalsize", task.mediaSize);
        sucInfo.put("width", task.imageWidth);
        sucInfo.put("height", task.imageHeight);
        WebInterface.getInstance().CallJS("UploadResult", sucInfo.toString(), null);
        this.releaseTask();
    }

    /**
     * Content URIs are resolved through the content resolver; other strings are treated as file
     * paths. The prefix test ignores case.
     */
    private String getImageExtFromPath(String path) {
        String ext = "";
        String prefix = "content";

        if (path.toLowerCase().startsWith(prefix)) {
            ext = ThumbUtil.getMediaTypeFromContentPath(mContext, path);
        } else {
            ext = ThumbUtil.getMediaTypeFromNormalPath(path);
        }

        return ext;
    }

    /**
     * Returns null when decoding fails or any exception occurs; the try-with-resources closes the
     * content stream after decoding.
     */
    private Bitmap getBitmapFromPath(String path) {
        String prefix = "content";
        try {
            if (path.toLowerCase().startsWith(prefix)) {
                try (InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(path))) {
                    return BitmapFactory.decodeStream(in);
                }
            } else {
                return BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a path the uploader can read as a file: plain paths come back unchanged, and content
     * URIs are copied to cacheDir/oss_upload_cache/desFilename, returning null if that copy
     * throws.
     */
    private String getReadablePath(String path, String desFilename) {
        String prefix = "content";
        if (path.toLowerCase().startsWith(prefix)) {
            try {
                InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(path));
                String desPath = mContext.getCacheDir().getAbsolutePath() + File.separator + OSS_UPLOAD_CACHE_DIRECTORY_NAME + File.separator + desFilename;
                Constants.writeFileFromInputStream(in, desPath);
                return desPath;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return path;
        }
    }

    /**
     * With an empty coverPath a frame is taken from the video; null bytes give null here, and the
     * caller treats a null bitmap as a failed upload.
     */
    private Bitmap getCoverBitmap(String coverPath, String targetVideoPath) {
        Bitmap b = null;
        if (coverPath.isEmpty()) {
            byte[] bufCover = VideoLoadTask.CreateVideoMINI(targetVideoPath);
            if (bufCover == null) {
                return null;
            } else {
                b = BitmapFactory.decodeByteArray(bufCover, 0, bufCover.length);
            }
        } else {
            b = getBitmapFromPath(coverPath);
        }

        return b;
    }

    /**
     * Used to refuse requests before a task starts; the JSON goes through mUiHandler to JS on the
     * looper thread. Any exception while building or sending the message is swallowed, so the
     * refusal is then silently dropped.
     */
    private void onResult(String source, String result, String desimage, String desvideo, long totalsize, int width, int height) {
        Message msg = new Message();
        msg.arg1 = 0;
        try {
            org.json.JSONObject jsonobj = new org.json.JSONObject();
            jsonobj.put("source", source);
            jsonobj.put("result", result);
            jsonobj.put("desimage", desimage);
            jsonobj.put("desvideo", desvideo);
            jsonobj.put("totalsize", totalsize);
            jsonobj.put("width", width);
            jsonobj.put("height", height);
            msg.obj = jsonobj.toString();
            mUiHandler.sendMessage(msg);
        } catch (Exception e) {
        }
    }

    /**
     * 上传一个dump到服务器，上传成功后删除本地文件
     */
    public void uploadDump(String filePath) {
        // Takes the part after the last "/"; for "/data/x/crash.dmp" that is "crash.dmp", and a
        // path with no "/" is used whole, since lastIndexOf gives -1 and the substring starts at
        // 0.
        String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
        // 相对路径: mobile/dump/年月日/文件名
        String pathdmp = "mobile/dump" + File.separator + Constants.getTodayYMD() + File.separator + filename;
        // The key looks like "mobile/dump/<today's YMD>/crash.dmp", using File.separator, which is
        // "/" on Android.
        PutObjectRequest put = new PutObjectRequest(SpUtil.getInstance().getStringValue("oss_bucket_name"), pathdmp, filePath);
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Deletes the local dump only after a successful upload, so a failed one stays on
                // disk.
                File f = new File(request.getUploadFilePath());
                f.delete();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                Log.d(TAG, "uploadDump failed");
            }
        });
    }

    /**
     * Synchronous put that blocks the calling thread until the upload ends and returns true on
     * success, false on a client or service exception. Every call targets the same object key.
     */
    public Boolean upload(String filePath) { // filepath: 需要上传文件的全路径, 例如/storage/emulated/0/DCIM/1.png
        String objectkey = "mobile/" + "mobile/" + "test";
        PutObjectRequest put = new PutObjectRequest(SpUtil.getInstance().getStringValue("oss_bucket_name"), objectkey, filePath);
        Log.i("WALLPAPERAPP", "upload " + filePath + "  to " + objectkey);

        try {
            PutObjectResult putResult = mOss.putObject(put);
            Log.d("WALLPAPERAPP", "PutObject UploadSuccess");
            Log.d("WALLPAPERAPP", "ETag " + putResult.getETag());
            Log.d("WALLPAPERAPP", "RequestId " + putResult.getRequestId());
        } catch (ClientException e) {
            // 本地异常如网络异常等
            Log.d("WALLPAPERAPP", "PutObject failed.  " + e.getMessage());
            e.printStackTrace();
            return false;
        } catch (ServiceException e) {
            // 服务异常
            Log.e("WALLPAPERAPP", "RequestId " + e.getRequestId());
            Log.e("WALLPAPERAPP", "ErrorCode " + e.getErrorCode());
            Log.e("WALLPAPERAPP", "HostId " + e.getHostId());
            Log.e("WALLPAPERAPP", "RawMessage " + e.getRawMessage());
            return false;
        }

        return true;
    }
}
