/*
 * Keeps a registry of downloaded foreground frame sets and composites a chosen set over a user
 * image to encode a short video. init must run first: it creates the main and generate directories
 * under the app files directory and rebuilds the tag-to-item map from info.json. downloadResource
 * fetches and unzips a zip file on a worker thread, then posts one message to the handler, which
 * registers the directory through addForeground; that method, like deleteForeground, rewrites
 * info.json from the map. generateWallpaper copies the source image, draws each sorted frame onto
 * a 720x1280 crop of it on a worker thread, then runs ffmpeg over the numbered results.
 */
package com.obrivia.mobile.micro_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.Constants;
import com.obrivia.mobile.HttpDownload.HttpDownloader;
import com.obrivia.mobile.MediaManager;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 前景管理器
 */
public class ForegroundManager {

    // log
    private static String TAG = ForegroundManager.class.getName();

    /**
     * Message code the download thread posts its result under; handleMessage acts on no other
     * code.
     */
    private static int MSG_THREAD_RET = 1;   // 子线程的返回

    // 主目录名称
    private static String MAIN_DIRECTORY_NAME = "micro_wallpaper";

    // 前景信息文件名
    private static String INFO_FILE_NAME = "info.json";

    // 生成目录
    private static String GENERATE_DIRECTORY_NAME = "generate";

    // 输入图片名称
    private static String COPIED_SRC_FILE_NAME = "src.jpg";

    // 输出文件名称
    private static String OUTPUT_VIDEO = "output.mp4";

    // 输出帧率
    private static int FRAME_PER_SECOND = 20;

    // key
    private static String KEY_TAG = "tag";
    /**
     * Keys for each entry in info.json, used by both init and updateForegroundInfoToLocal so the
     * saved file and the loader stay in step.
     */
    private static String KEY_NAME = "name";
    private static String KEY_PATH = "path";

    // 单例
    private static volatile ForegroundManager mSingleton = null;

    // 下载监听接口
    public interface IDownloadResourceListener {
        // 返回
        void onDownloadResource(String tag, boolean bSuccess, String errorInfo);
    }

    // 生成视频监听类
    public interface IGenerateWallpaperListener {
        /**
         * Failures pass empty strings and zeros; on success duration is frame count
         * integer-divided by FRAME_PER_SECOND and previewPath is the renamed first frame.
         */
        void onGenerateWallpaperResult(boolean bSuccess, String imagePath, String videoPath, String previewPath, long duration, long fileSize);
    }


    // tag-ForegroundItem
    private Map<String, ForegroundItem> mMapForeground = new HashMap<>();

    // 维护正在下载的资源标志
    private List<String> mListDownload = new ArrayList<>();

    // 主目录
    private String mMainDirectory = "";

    // 生成目录
    private String mGenerateDirectory = "";

    // 信息文件
    private String mInfoFilePath = "";

    // Context
    private Context mContext;

    // 处理子线程返回
    private ForegroundManagerHandler mHandler = new ForegroundManagerHandler(this);

    // 获取单例
    public static ForegroundManager getInstance() {
        // Double-checked locking on a volatile field, so concurrent first calls still create a
        // single instance.
        if (mSingleton == null) {
            synchronized (ForegroundManager.class) {
                if (mSingleton == null) {
                    mSingleton = new ForegroundManager();
                }
            }
        }

        return mSingleton;
    }

    // 初始化
    public void init(Context context) {

        // The context is kept for the content resolver in generateWallpaper; until init runs, all
        // directory fields are empty strings and derived paths are built from them.
        mContext = context;

        // 确保程序所在目录存在
        mContext.getFilesDir().mkdirs();

        // 确保主目录存在
        mMainDirectory = mContext.getFilesDir().getAbsolutePath() + File.separator + MAIN_DIRECTORY_NAME;
        new File(mMainDirectory).mkdirs();

        // 生成目录
        mGenerateDirectory = mMainDirectory + File.separator + GENERATE_DIRECTORY_NAME;
        // Holds per-run intermediates only; generateWallpaper empties it at the start of each run.
        new File(mGenerateDirectory).mkdirs();

        // 记录前景的文件
        mInfoFilePath = mMainDirectory + File.separator + INFO_FILE_NAME;

        // 扫描目录下所有的前景
        if(new File(mInfoFilePath).exists()) {
            // Entries with an empty tag or a missing or empty directory are skipped, not removed
            // from the file; they disappear from info.json only when the map is next written out.
            JSONArray jsonArray = Constants.safeParseJsonArray(Constants.ReadFile(mInfoFilePath));
            // The double cast lets the fastjson array be iterated directly as JSONObject elements.
            for (JSONObject item : (Iterable<JSONObject>) (Iterable) jsonArray) {
                // 解析数据
                ForegroundItem foregroundItem = new ForegroundItem();
                foregroundItem.tag = Constants.safeGetJsonString(item, KEY_TAG);
                if (foregroundItem.tag.isEmpty()) {
                    continue;
                }
                foregroundItem.name = Constants.safeGetJsonString(item, KEY_NAME);
                foregroundItem.path = Constants.safeGetJsonString(item, KEY_PATH);
                File file = new File(foregroundItem.path);
                if (!file.exists()) {
                    continue;
                }

                // 至少要有一张图片
                String[] fList = file.list();
                if (fList == null || fList.length == 0) {
                    continue;
                }

                // 记录下来
                mMapForeground.put(foregroundItem.tag, foregroundItem);
            }
        }
    }

    // 检查前景是否存在
    public boolean hasForeground(String tag) {
        // True only for registered items; a tag still downloading is tracked in mListDownload
        // instead and returns false.
        return mMapForeground.containsKey(tag);
    }

    // 返回前景的具体路径
    public String getForegroundPath(String tag) {
        ForegroundItem item = mMapForeground.get(tag);
        if (item == null) {
            // Unknown tags give an empty string, not null.
            return "";
        }

        return item.path;
    }

    // 添加前景
    public boolean addForeground(String tag, String name, String path) {
        // Returns true only after the item is in the map and info.json has been rewritten; a
        // duplicate tag is refused rather than overwritten.
        if (tag == null || tag.isEmpty()) {
            return false;
        }

        // 已经存在就不处理
        if (mMapForeground.containsKey(tag)) {
            return false;
        }

        // 路径不存在就不处理，并且至少要有一张图片
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        // Same rule as init: the directory must list at least one entry.
        String[] fList = file.list();
        if (fList == null || fList.length == 0) {
            return false;
        }

        // 插入
        ForegroundItem foregroundItem = new ForegroundItem();
        foregroundItem.tag = tag;
        foregroundItem.name = name;
        foregroundItem.path = path;
        mMapForeground.put(tag, foregroundItem);

        // 更新文件
        updateForegroundInfoToLocal();

        return true;
    }

    // 下载资源并添加
    public void downloadResource(String tag, String name, String url, final IDownloadResourceListener listener) {
        // Checks run in order (empty tag, empty url, already registered, already downloading);
        // each failure calls the listener synchronously on the caller's thread and nothing is
        // started.
        if (tag.isEmpty()) {
            if (listener != null) {
                listener.onDownloadResource(tag, false, "无效的资源标志");
            }

            return;
        }

        if (url.isEmpty()) {
            if (listener != null) {
                listener.onDownloadResource(tag, false, "下载地址为空");
            }

            return;
        }

        // 已经下载的就不再下载了
        if (mMapForeground.containsKey(tag)) {
            if (listener != null) {
                listener.onDownloadResource(tag, false, "资源已下载过");
            }

            return;
        }

        // 正在下载的资源也不再下载
        if (mListDownload.contains(tag)) {
            if (listener != null) {
                listener.onDownloadResource(tag, false, "资源正在下载");
            }

            return;
        }

        // 插入正在下载的资源标志
        mListDownload.add(tag);

        // 启动子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThreadRet threadRet = new ThreadRet();
                threadRet.tag = tag;
                threadRet.name = name;
                // Set up front so the handler knows which directory to register; it equals the
                // unzipPath computed below.
                threadRet.foregroundPath = generateUnzipPath(tag);
                threadRet.listener = listener;
                Message message = new Message();
                message.what = MSG_THREAD_RET;
                // One message is built here and sent on exactly one of the three exit paths below.
                message.obj = threadRet;

                // 先下载资源
                HttpDownloader httpDownloader = new HttpDownloader();
                HttpDownloader.DownloadParam param = httpDownloader.new DownloadParam();
                param.localPath = generateDownloadPath(tag);
                param.urlPath = url;
                param.continueDownload = true;
                HttpDownloader.DownloadRet ret = httpDownloader.Download(param);
                if (ret != HttpDownloader.DownloadRet.OK) {
                    threadRet.ret = false;
                    threadRet.errorInfo = HttpDownloader.TranslateError(ret);
                    mHandler.sendMessage(message);
                    return;
                }

                // 清空解压目录
                String unzipPath = generateUnzipPath(tag);
                // Created before clearing so the directory exists for Unzip whether or not it was
                // there before.
                new File(unzipPath).mkdirs();
                Constants.deletePath(unzipPath, false);

                // 解压文件
                if (Constants.Unzip(param.localPath, unzipPath) != 0) {
                    threadRet.ret = false;
                    threadRet.errorInfo = "解压资源失败";
                    mHandler.sendMessage(message);
                    return;
                }

                // 把下载文件删除
                new File(param.localPath).delete();

                // 成功
                threadRet.ret = true;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    // 删除前景资源
    public void deleteForeground(String tag) {
        // Unknown tags are ignored; otherwise the directory is deleted, the entry removed and
        // info.json rewritten.
        ForegroundItem item = mMapForeground.get(tag);
        if (item == null) {
            return;
        }

        // 删除目录和信息
        Constants.deletePath(item.path, true);
        mMapForeground.remove(tag);

        // 更新保存文件
        updateForegroundInfoToLocal();
    }

    // 查询前景资源信息
    public JSONArray queryForegroundResource() {
        // Order follows HashMap iteration, so it is not stable; count is the current number of
        // files in the directory and framePerSecond lets the caller derive playback length.
        JSONArray jsonArray = new JSONArray();

        for (ForegroundItem item : mMapForeground.values()) {
            JSONObject json = new JSONObject();
            json.put("tag", item.tag);
            json.put("name", item.name);
            json.put("path", item.path);
            json.put("count", Constants.getChildFileCount(item.path));
            json.put("framePerSecond", FRAME_PER_SECOND);
            jsonArray.add(json);
        }

        return jsonArray;
    }

    // 更新列表数据
    private void updateForegroundInfoToLocal() {
        // 构造json
        JSONArray jsonArray = new JSONArray();
        // Only tag, name and path are saved; count is recomputed on each query.
        for (ForegroundItem item : mMapForeground.values()) {
            JSONObject json = new JSONObject();
            json.put(KEY_TAG, item.tag);
            json.put(KEY_NAME, item.name);
            json.put(KEY_PATH, item.path);
            jsonArray.add(json);
        }

        // 保存到本地目录
        Constants.WriteFile(mInfoFilePath, jsonArray.toJSONString());
    }

    // 生成zip解压目录
    public String generateUnzipPath(String tag) {
        // Both paths sit in the main directory, so tag "abc" unzips to <main>/abc from the archive
        // <main>/abc.zip.
        return mMainDirectory + File.separator + tag;
    }

    // 生成zip文件存放路径
    public String generateDownloadPath(String tag) {
        return mMainDirectory + File.separator + tag + ".zip";
    }

    // 获取主目录
    public String getMainDirectory() {
        return mMainDirectory;
    }

    // 生成显示微动效果(在子线程中作图并合成视频)
    public void generateWallpaper(final String srcPath, final String foregroundPath, final IGenerateWallpaperListener listener) {
        // 判断已经选择图片路径的情况下才可以继续往下处理
        if (srcPath.isEmpty()) {
            // Failures up to the thread start call the listener synchronously on the caller's
            // thread; later ones come from the worker thread or the ffmpeg callbacks.
            if (listener != null) {
                listener.onGenerateWallpaperResult(false, "", "", "", 0, 0);
            }

            return;
        }

        // 获取前景信息，至少要有一帧才可以处理
        File foregroundFile = new File(foregroundPath);
        // A foregroundPath that is not a readable directory also gives null and fails here.
        final String[] fList = foregroundFile.list();
        if (fList == null || fList.length == 0) {
            if (listener != null) {
                listener.onGenerateWallpaperResult(false, "", "", "", 0, 0);
            }

            return;
        }
        // 按名称排序，让前景帧按文件名字典序排序
        Arrays.sort(fList);

        // Clears the previous run's src.jpg, frames, cover and output.mp4 so old frames cannot
        // join the new sequence.
        Constants.deletePath(mGenerateDirectory, false);

        // 把原图拷贝到生成目录下
        final String copiedSrcFilePath = mGenerateDirectory + File.separator + COPIED_SRC_FILE_NAME;
        // Strings starting with "content" are opened as content URIs through the resolver;
        // anything else is copied as a file path.
        if (srcPath.startsWith("content")) {
            try {
                InputStream inputStream = mContext.getContentResolver().openInputStream(Uri.parse(srcPath));
                Constants.writeFileFromInputStream(inputStream, copiedSrcFilePath);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onGenerateWallpaperResult(false, "", "", "", 0, 0);
                }
                return;
            }
        } else {
            MediaManager.copyFile(srcPath, copiedSrcFilePath);
        }

        // Neither copy's return value is used, so success is judged by whether the copied file now
        // exists.
        if (!new File(copiedSrcFilePath).exists()) {
            if (listener != null) {
                listener.onGenerateWallpaperResult(false, "", "", "", 0, 0);
            }
            return;
        }

        // 启动子线程作图并合成视频
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 循环处理每一帧图
                boolean bError = false;
                // Output names come from the loop index, not the source name: the third sorted
                // frame becomes 0002.jpg, giving ffmpeg an unbroken sequence from 0000.
                for (int i = 0; i < fList.length; ++i) {
                    // 生成图片路径
                    String dstImagePath = mGenerateDirectory + File.separator + String.format("%04d.jpg", i);
                    String srcImagePath = foregroundPath + File.separator + fList[i];

                    // 作图
                    if(!combineImage(copiedSrcFilePath, srcImagePath, dstImagePath, 720, 1280)) {
                        bError = true;
                        break;
                    }
                }

                if (bError) {
                    if (listener != null) {
                        listener.onGenerateWallpaperResult(false, "", "", "", 0, 0);
                    }
                    return;
                }

                // 作图完毕后，使用ffmpeg来合成视频
                final String imagePathPattern = mGenerateDirectory + File.separator + "%04d.jpg";
                final String outVideoFilePath = mGenerateDirectory + File.separator + OUTPUT_VIDEO;
                // -y overwrites any existing output and -r sets the input rate, so each image
                // lasts 1/20 s; %04d reads 0000.jpg, 0001.jpg and so on.
                String cmd = "ffmpeg -y -r " + FRAME_PER_SECOND + " -i " + imagePathPattern + " " + outVideoFilePath;
                Log.d(TAG, "begin ffmpeg cmd " + cmd);
                String[] commandParams = cmd.split(" ");
                try {
                    // Results arrive only through these callbacks; cancellation is logged and the
                    // listener is not called.
                    RxFFmpegInvoke.getInstance().runCommandRxJava(commandParams).subscribe(new RxFFmpegSubscriber() {
                        @Override
                        public void onFinish() {
                            Log.d(TAG, "finished");

                            if (listener != null) {
                                // 截首帧作为封面
                                String previewPath = mGenerateDirectory + File.separator  + "0000.jpg";
                                // 防止重复命名文件
                                Random random = new Random();
                                int num = random.nextInt(1000) + 1000;
                                String coverName = mGenerateDirectory + File.separator + num + ".jpg";
                                new File(previewPath).renameTo(new File(coverName));
                                // Duration example: 45 frames at 20 per second gives 2; fileSize
                                // is read from the finished output file.
                                listener.onGenerateWallpaperResult(true, srcPath, outVideoFilePath, coverName, fList.length / FRAME_PER_SECOND, new File(outVideoFilePath).length());
                            }
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            // Progress is only logged, not forwarded to the listener.
                            Log.d(TAG, "progress:" + progress);
                        }

                        @Override
                        public void onCancel() {
                            Log.d(TAG, "onCancel");
                        }

                        @Override
                        public void onError(String message) {
                            // ffmpeg errors are reported with the same empty failure result as
                            // earlier failures.
                            Log.d(TAG, "onError");

                            if (listener != null) {
                                listener.onGenerateWallpaperResult(false, "", "", "", 0, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onGenerateWallpaperResult(false, "", "", "", 0, 0);
                    }
                }
            }
        }).start();
    }

    // 合并两张图片
    private boolean combineImage(String bg, String fg, String output, int outWidth, int outHeight) {
        // 使用原始图片生成背景图片
        // Decoded mutable so createBitmap below always copies it, even at scale 1, and the canvas
        // can draw on the result. An undecodable file fails the frame.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bgBitmap = BitmapFactory.decodeFile(bg, options);
        if (bgBitmap == null) {
            return false;
        }
        int width = bgBitmap.getWidth();
        int height = bgBitmap.getHeight();
        // Center-crop fill: scale by the larger ratio so both sides cover the output. Example:
        // 1080x1080 gives scaleX 0.667, scaleY 1.185, scale 1.185, scaled 1280x1280, then left 280
        // and top 0.
        float scaleX = outWidth / (float)width;
        float scaleY = outHeight / (float)height;
        float scale = Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, width, height, matrix, true);
        int scaleWidth = scaledBitmap.getWidth();
        int scaleHeight = scaledBitmap.getHeight();
        // Negative offsets are clamped to zero for the side that already matches the output size.
        int left = (scaleWidth - outWidth) /2 < 0 ? 0 : (scaleWidth - outWidth) /2;
        int top = (scaleHeight - outHeight) /2 < 0 ? 0 : (scaleHeight - outHeight) /2;
        // Cuts exactly outWidth x outHeight from the scaled image, giving the frame size ffmpeg
        // encodes.
        Bitmap outBitmap = Bitmap.createBitmap(scaledBitmap, left, top, outWidth, outHeight, null, true);

        // 使用透明帧图片来带入前景
        Bitmap fgBitmap = BitmapFactory.decodeFile(fg);
        // An undecodable frame fails the whole run through generateWallpaper's error path.
        if (fgBitmap == null) {
            return false;
        }

        // 合并图片(这里就是把透明帧图片粘贴到原始图片上)
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(fgBitmap, 0, 0, null);
        canvas.save();
        canvas.restore();

        // 生成图片
        boolean ret = Constants.saveBitmapToFile(outBitmap, output);

        // 释放图片资源
        bgBitmap.recycle();
        scaledBitmap.recycle();
        outBitmap.recycle();
        fgBitmap.recycle();

        return ret;
    }

    // 处理子线程返回
    private static class ForegroundManagerHandler extends Handler {

        /**
         * Weak so a pending message does not keep the manager alive; if it has been collected the
         * message is ignored.
         */
        private final WeakReference<ForegroundManager> mTarget;

        private ForegroundManagerHandler(ForegroundManager target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ForegroundManager target = mTarget.get();
            if (target == null) {
                return;
            }

            // 由子线程下载的结果
            if (MSG_THREAD_RET == msg.what) {

                ThreadRet threadRet = (ThreadRet)msg.obj;

                // Removed before the outcome is handled, so the same tag can be retried right
                // after a failure.
                target.mListDownload.remove(threadRet.tag);

                try {
                    if (!threadRet.ret) {
                        if (threadRet.listener != null) {
                            threadRet.listener.onDownloadResource(threadRet.tag, false, threadRet.errorInfo);
                        }
                        return;
                    }

                    // 添加前景
                    if (!target.addForeground(threadRet.tag, threadRet.name, threadRet.foregroundPath)) {
                        if (threadRet.listener != null) {
                            threadRet.listener.onDownloadResource(threadRet.tag, false, "添加资源失败");
                        }
                        return;
                    }

                    if (threadRet.listener != null) {
                        threadRet.listener.onDownloadResource(threadRet.tag, true, "");
                    }
                } catch (Exception e) {
                    // Exceptions, including ones thrown by listener callbacks, are printed instead
                    // of propagating out of handleMessage.
                    e.printStackTrace();
                }
            }
        }
    }

    // 前景数据项
    public static class ForegroundItem {
        /**
         * The tag is the map key and also the directory and zip name under the main directory.
         */
        public String tag;    // 标志，同一来源的就有同样的flag，不会重复下载
        public String name;   // 名称
        public String path;   // zip包解压后的路径
    }

    // 子线程返回数据项
    private static class ThreadRet {
        /**
         * Defaults are empty or false, so a message sent on a failure path still carries the tag
         * and listener.
         */
        String tag = "";            // 标志，同一来源的就有同样的flag，不会重复下载
        String name = "";           // 名称
        String foregroundPath = ""; // 前景所在路径
        boolean ret = false;        // true表示成功
        String errorInfo = "";           // 出错信息
        IDownloadResourceListener listener = null;     // 监听对象
    }
}
