/*
 * Finds short MP4 videos and JPEG/PNG images in the device media store, gives each one a thumbnail
 * file path, and stores the list as a JSON array string in the inherited result field.
 * doInBackground first loads the system image-thumbnail table into mSystemThumbnails. It then
 * reads the video rows, keeping only small, short clips, and then reads every matching image row,
 * adding both kinds to mVideoList. When no thumbnail is known, the code asks
 * ThumbUtil.hasThumbFile for a cached one; if there is none, it decodes the media, writes a PNG
 * into ImagePathManager's cache directory and registers it with ThumbUtil.saveThumbPath. Static
 * helpers expose the same thumbnail generation to callers that have only a Context.
 */
package com.obrivia.mobile.imagechooser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background task that reports its outcome through the BaseTask result field and the Boolean from
 * doInBackground.
 */
public class VideoLoadTask extends BaseTask {
    public String mTAG = this.getClass().getSimpleName();

    private Context mContext = null;
    /**
     * Holds videos first, then images, in cursor order. The fourth ImageStruct constructor
     * argument is 1 for videos and 0 for images.
     */
    private ArrayList<ImageGroup.ImageStruct> mVideoList = new ArrayList<>();
    /**
     * Maps a media-store image id to its system thumbnail file path. If two thumbnail rows share
     * an image id, the later row overwrites the earlier one.
     */
    private ArrayMap<Integer, String> mSystemThumbnails = new ArrayMap<>();
    private String resultString = null;

    public VideoLoadTask(Context context) {
        this.mContext = context;
        // Field initialisers run before this body, so resultString is still null here and result
        // starts as null until doInBackground succeeds.
        this.result = resultString;
    }

    /**
     * Glide target whose ready callback only logs and whose clear callback does nothing, so it
     * keeps no reference to the delivered bitmap.
     */
    private CustomTarget target = new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            Log.d("UPUPOOAPP", "CustomTarget  onResourceReady");
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    };

    /**
     * Runs three queries in a fixed order (system thumbnails, videos, images) so the thumbnail map
     * is complete before any image looks it up. Returns true only after result is set; any
     * exception returns false, and the finally block closes whichever cursors were opened.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Cursor cursor = null;
        Cursor sysThumbs = null;
        Cursor imageCursor = null;
        try {

            ContentResolver cr = this.mContext.getContentResolver();
            String[] proj = {MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA};
            // If the query returns null, the getCount call below throws; the catch then ends the
            // task with false.
            sysThumbs = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    proj, null, null, null);
            Log.i("UPUPOOAPP", " system thumbnails count " + sysThumbs.getCount());
            // With an empty thumbnail table the map stays empty, and every image falls back to
            // ThumbUtil or to decoding.
            if (sysThumbs.moveToFirst()) {
                int idColumn = sysThumbs.getColumnIndex(MediaStore.Images.Thumbnails._ID);
                int image_idColumn = sysThumbs.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int imageDataColumn = sysThumbs.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    int thumbID = sysThumbs.getInt(idColumn);
                    int imageId = sysThumbs.getInt(image_idColumn);
                    String thumbData = sysThumbs.getString(imageDataColumn);
                    Log.i("UPUPOOAPP", "system thumbnail::  imageid=" + imageId + "   imagepath=" + thumbData);
                    // Keyed by IMAGE_ID, which is matched later against the _ID column of the
                    // image rows.
                    mSystemThumbnails.put(imageId, thumbData);
                } while (sysThumbs.moveToNext());
            }

            String[] proj2 = {MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE};
            StringBuilder selection = new StringBuilder();
            selection.append(MediaStore.Video.Media.MIME_TYPE);
            selection.append("=?");
            // Binds to the single placeholder, so only rows whose MIME type is exactly video/mp4
            // are returned.
            String selectionArgs[] = new String[]{"video/mp4"};
            cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj2, selection.toString(), selectionArgs, null);
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // DURATION is in milliseconds, and the long division truncates before
                    // Math.round sees the value. For example, 15999 ms becomes 15 and passes the
                    // 15-second test below, while 16000 ms becomes 16 and is dropped.
                    int duration = Math.round(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000);
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    Log.i("UPUPOOAPP", " video media id=" + mediaId + "  duration=" + duration + "  size=" + size);
                    // The size limit is decimal: 10,000,000 bytes. The image decoder instead uses
                    // 10 * 1024 * 1024.
                    if (duration <= 15 && size <= 10 * 1000 * 1000) {
                        // Name mode 1 is the same mode decodeThumbBitmapForVideo uses when it
                        // writes a video thumbnail, so the lookup and the write agree on the file
                        // name.
                        String thumbPath = ThumbUtil.getInstance().hasThumbFile(mContext, ThumbUtil.ExtractFilename(path, 1));
                        if (thumbPath == null) {
                            Log.i("UPUPOOAPP", "VideoLoadTask doesn't find video thumbnail " + path);
                            // May return null; the video is still added, just without a thumbnail.
                            thumbPath = decodeThumbBitmapForVideo(path, false);
                        }

                        ImageGroup.ImageStruct imgst = new ImageGroup.ImageStruct(path, mediaId, thumbPath, 1, duration, size);
                        mVideoList.add(imgst);
                    }
                }
                while (cursor.moveToNext());

            } else {
                Log.i("UPUPOOAPP", "VideoLoadTask getcount " + cursor.getCount());
            }
            //查询图片
            selection = new StringBuilder();
            // Builds three OR-ed placeholders that pair in order with the three MIME strings
            // below. Images get no duration or size filter.
            selection.append(MediaStore.Images.Media.MIME_TYPE);
            selection.append("=?").append(" or ");
            selection.append(MediaStore.Images.Media.MIME_TYPE);
            selection.append("=?").append(" or ");
            selection.append(MediaStore.Images.Media.MIME_TYPE);
            selection.append("=?");
            selectionArgs = new String[]{"image/jpeg", "image/png", "image/jpg"};
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns every column. The sort order has no direction, so rows
            // come back oldest-modified first.
            imageCursor = cr.query(uri, null, selection.toString(), selectionArgs, MediaStore.Images.Media.DATE_MODIFIED);
            // A fresh cursor sits before the first row, so moveToNext also visits the first row;
            // an empty result skips the loop.
            while (imageCursor.moveToNext()) {
                // 这个就是查找图片的路径
                String path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int mediaId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                int size = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));

                Log.i("UPUPOOAPP", " image media id=" + mediaId + "   size = " + size);
                String thumbPath = null;
                // A system thumbnail takes precedence over the app's own cache and over decoding.
                if (mSystemThumbnails.containsKey(mediaId)) {
                    thumbPath = mSystemThumbnails.get(mediaId);
                    Log.i("UPUPOOAPP", "VideoLoadTask find system thumbnail " + path + "   " + thumbPath);
                } else {
                    // Name mode 0 is the mode the image decoders use when writing, which keeps the
                    // lookup consistent with the file written.
                    thumbPath = ThumbUtil.getInstance().hasThumbFile(this.mContext, ThumbUtil.ExtractFilename(path, 0));
                    if (thumbPath == null) {
                        Log.i("UPUPOOAPP", "VideoLoadTask doesn't find image thumbnail " + path);
                        thumbPath = decodeThumbBitmapForFile(path, false);
                    }
                }
                // Images are stored with mimetype 0 and duration 0.
                ImageGroup.ImageStruct imgst = new ImageGroup.ImageStruct(path, mediaId, thumbPath, 0, 0, size);
                mVideoList.add(imgst);
            }

            JSONArray imagarry = new JSONArray();
            for (ImageGroup.ImageStruct imgst : mVideoList) {
                JSONObject imgobj = new JSONObject();
                imgobj.put("mime", imgst.mimetype);
                imgobj.put("path", imgst.path);
                // With Android's org.json, putting a null value removes the key, so entries
                // without a thumbnail have no thumbnail field.
                imgobj.put("thumbnail", imgst.thumbnail);
                imgobj.put("duration", imgst.duration);
                imgobj.put("size", imgst.size);
                imagarry.put(imgobj);
            }
            // Set only on success; if an exception occurs, result keeps its previous value.
            this.resultString = imagarry.toString();
            result = this.resultString;
            return true;
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            Log.e("UPUPOOAPP", String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            // Each cursor is checked for null because a failure in an earlier step leaves the
            // later cursors unassigned.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (sysThumbs != null && !sysThumbs.isClosed()) {
                sysThumbs.close();
            }

            if (imageCursor != null && !imageCursor.isClosed()) {
                imageCursor.close();
            }
        }
        return false;
    }

    /**
     * Same setup as the first constructor, and also registers the listener through BaseTask.
     */
    public VideoLoadTask(Context context, OnTaskResultListener onTaskResultListener) {
        this.mContext = context;
        this.result = resultString;
        setOnResultListener(onTaskResultListener);
    }

    /**
     * Decodes in two passes: a bounds-only pass to read the dimensions, then a subsampled decode.
     * For a 4000x3000 image of 10 MiB or less, computeScale gives 31 and this method raises it to
     * 31 + 15 + 2 = 48. BitmapFactory rounds a non-power-of-two sample size down to a power of
     * two, so the decode uses 32.
     */
    private String decodeThumbBitmapForFile(String path, boolean needCheck) {
        final int width = 96;
        final int height = 96;
        String mCacheLoc = null;
        File file = new File(path);
        // A missing source file returns null before anything is written.
        if (!file.exists()) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight. For an
        // undecodable file they stay negative, and computeScale then returns 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeScale(options, width, height);

        long size = file.length();
        int factor = 2;
        // Files larger than 10,485,760 bytes get a larger extra step, which downsamples them
        // further.
        if (size > 10 * 1024 * 1024) {
            factor = 4;
        }
        if (!needCheck) {
            // With needCheck false, the sample size grows by half of itself plus the factor. With
            // needCheck true, the plain computeScale value is used.
            options.inSampleSize += options.inSampleSize / 2 + factor;
        }
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves decode memory at the cost of
        // the alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // Re-encodes the decoded bitmap as PNG, so the cached thumbnail is lossless at the
            // reduced size.
            byte[] bfile = bitmap2Bytes(bitmap);
            File dirCache = ImagePathManager.getCacheDir(this.mContext);//获取缩略图存储路径
            mCacheLoc = dirCache.getAbsolutePath();

            String fullname = ThumbUtil.ExtractFilename(path, 0);
            if (fullname == null) {
                return null;
            }

            // The cache path is the cache directory plus the mode-0 file name, which is the name
            // doInBackground later passes to hasThumbFile.
            String sbfile = mCacheLoc + File.separator + fullname;
            ImageCompressUtil.byte2File(bfile, new File(sbfile));
            // Records the source-to-thumbnail mapping with ThumbUtil before returning the path.
            ThumbUtil.getInstance().saveThumbPath(path, sbfile);
            bitmap.recycle();
            Log.i("UPUPOOAPP", "decodeThumbBitmapForFile suc.");
            return sbfile;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Static twin of the instance decoder that takes the Context explicitly, for
     * getSystemThumbnail. Any exception in the try falls through to the final return null.
     */
    private static String decodeThumbBitmapForFile(Context context, String path, boolean needCheck) {
        final int width = 96;
        final int height = 96;
        String mCacheLoc = null;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeScale(options, width, height);

        long size = file.length();
        int factor = 2;
        if (size > 10 * 1024 * 1024) {
            factor = 4;
        }
        if (!needCheck) {
            options.inSampleSize += options.inSampleSize / 2 + factor;
        }
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            byte[] bfile = bitmap2Bytes(bitmap);
            File dirCache = ImagePathManager.getCacheDir(context);//获取缩略图存储路径
            mCacheLoc = dirCache.getAbsolutePath();

            String fullname = ThumbUtil.ExtractFilename(path, 0);
            if (fullname == null) {
                return null;
            }
            String sbfile = mCacheLoc + File.separator + fullname;
            ImageCompressUtil.byte2File(bfile, new File(sbfile));

            ThumbUtil.getInstance().saveThumbPath(path, sbfile);
            bitmap.recycle();
            Log.i("UPUPOOAPP", "decodeThumbBitmapForFile suc.");
            return sbfile;
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Looks for a thumbnail row whose DATA column equals imagePath. If none is found, it falls
     * back to the app's own cache and then to decoding. Returns the thumbnail path, or null if
     * every step fails.
     */
    public static String getSystemThumbnail(Context context, String imagePath) {
        String cacheFileName = "";
        Cursor sourceImage = null;
        String[] proj = {MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Images.Thumbnails.DATA);
        selection.append("=?");
        try {
            // If the query returns null or throws, the catch leaves cacheFileName as the initial
            // literal, so the fallback in finally still runs.
            sourceImage = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, proj, selection.toString(), new String[]{imagePath}, null);
            Log.i("UPUPOOAPP", " system thumbnails count " + sourceImage.getCount());
            if (sourceImage.moveToFirst()) {
                int idColumn = sourceImage.getColumnIndex(MediaStore.Images.Thumbnails._ID);
                int image_idColumn = sourceImage.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int imageDataColumn = sourceImage.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    int thumbID = sourceImage.getInt(idColumn);
                    int imageId = sourceImage.getInt(image_idColumn);
                    String thumbData = sourceImage.getString(imageDataColumn);
                    cacheFileName = thumbData;
                    Log.i("UPUPOOAPP", "system thumbnail::  imageid=" + imageId + "   imagepath=" + thumbData);
                    // Only the first matching row is used; the break ends the loop after one pass.
                    break;
                } while (sourceImage.moveToNext());
            } else {
                Log.d("UPUPOOAPP", " does not find system thumbnail " + imagePath);
            }
        } catch (Exception e) {
            Log.e("UPUPOOAPP", String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            if (sourceImage != null && !sourceImage.isClosed()) {
                sourceImage.close();
            }
            // This is a reference comparison: it is true only while the initial literal is still
            // assigned, meaning no row was read. If a row's DATA was null, cacheFileName is null
            // here and is returned as null.
            if (cacheFileName == "") {
                // Does not have system thumbnail
                cacheFileName = ThumbUtil.getInstance().hasThumbFile(context, ThumbUtil.ExtractFilename(imagePath, 0));
                if (cacheFileName == null) {
                    Log.i("UPUPOOAPP", "getSystemThumbnail doesn't find image thumbnail " + imagePath);
                    cacheFileName = decodeThumbBitmapForFile(context, imagePath, false);
                }
            }
        }
        return cacheFileName;
    }

    /**
     * Picks a frame from the video and caches it as a PNG under the mode-1 file name. Below
     * Android P (API 28) it uses ThumbnailUtils MINI_KIND; from P on it uses
     * MediaMetadataRetriever through createVideoThumbnail. The needCheck parameter is not read.
     */
    public static String decodeVideoThumbnail(Context context, String videoPath, boolean needCheck) {
        String cacheLoc = null;
        Bitmap bitmap;
        try {
            Log.e("UPUPOOAPP", "decodeVideoThumbnail --->" + videoPath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                Log.e("UPUPOOAPP", "decodeVideoThumbnail  < api29-- " + videoPath);
            } else {
                Log.e("UPUPOOAPP", "decodeVideoThumbnail >= 29" + videoPath);
                bitmap = createVideoThumbnail(videoPath);
            }
            if (bitmap == null) {
                Log.e("UPUPOOAPP", "decodeVideoThumbnail CreateVideoThumbnail failed.");
                return null;
            }
            // The frame is encoded at whatever size the chosen API returned; no sample-size
            // scaling is applied.
            byte[] bfile = bitmap2Bytes(bitmap);

            File dirCache = ImagePathManager.getCacheDir(context);
            cacheLoc = dirCache.getAbsolutePath();

            String fullname = ThumbUtil.ExtractFilename(videoPath, 1);  //获取文件名称
            if (fullname == null) {
                return null;
            }

            String sbfile = cacheLoc + File.separator + fullname; //获取视频截帧存储路径
            ImageCompressUtil.byte2File(bfile, new File(sbfile));

            ThumbUtil.getInstance().saveThumbPath(videoPath, sbfile);
            bitmap.recycle();
            Log.e("UPUPOOAPP", "decodeVideoThumbnail  suc. " + sbfile);
            return sbfile;
        } catch (Exception ex) {
            Log.e("UPUPOOAPP", "decodeVideoThumbnail error. " + videoPath);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Instance version of decodeVideoThumbnail, called by doInBackground. It also writes a second
     * file with an mi_ prefix through CreateVideoMINI.
     */
    private String decodeThumbBitmapForVideo(String videoPath, boolean needCheck) {
        Bitmap bitmap;
        try {
            Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo " + videoPath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo  < api29 " + videoPath);
            } else {
                Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo >= 29" + videoPath);
                bitmap = createVideoThumbnail(videoPath);

            }
            if (bitmap == null) {
                Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo CreateVideoThumbnail failed.");
                return null;
            }
            byte[] bfile = bitmap2Bytes(bitmap);
            File dirCache = ImagePathManager.getCacheDir(this.mContext);
            String mCacheLoc = dirCache.getAbsolutePath();
            String fullname = ThumbUtil.ExtractFilename(videoPath, 1);
            if (fullname == null) {
                return null;
            }

            String sbfile = mCacheLoc + File.separator + fullname;
            ImageCompressUtil.byte2File(bfile, new File(sbfile));
            ThumbUtil.getInstance().saveThumbPath(videoPath, sbfile);
            //生成小图
            String mi_fullname = mCacheLoc + File.separator + "mi_" + fullname;
            // The video is decoded again here, independently of the bitmap above.
            CreateVideoMINI(videoPath, mi_fullname);
            bitmap.recycle();
            Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo  suc. " + sbfile);
            return sbfile;
        } catch (Exception ex) {
            Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo error. " + videoPath);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes a frame of the video as PNG to bigThumbPath. It switches APIs at N_MR1 (API 25)
     * rather than P, so on API 25 to 27 it takes the retriever path while its caller uses
     * ThumbnailUtils. Failures are only logged.
     */
    private void CreateVideoMINI(String videoPath, String bigThumbPath) {
        Bitmap bitmap;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo  < api29 ");
            } else {
                Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo >= 29");

                bitmap = createVideoThumbnail(videoPath);
            }
            if (bitmap == null) {
                Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo CreateVideoThumbnail failed.");
                return;
            }
            byte[] bfile = bitmap2Bytes(bitmap);
            ImageCompressUtil.byte2File(bfile, new File(bigThumbPath));
            bitmap.recycle();
        } catch (Exception ex) {
            Log.e("UPUPOOAPP", "CreateVideoMINI error. " + videoPath);
            ex.printStackTrace();
        }
    }

    /**
     * setDataSource(String) takes a file path. getFrameAtTime() with no argument lets the
     * retriever pick a representative frame. The retriever is released in finally even on failure,
     * and errors during release are ignored. Returns null when no frame was obtained.
     */
    public static Bitmap createVideoThumbnail(String url) {
        Log.i("UPUPOOAPP", " createScaledBitmap--->" + url);
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Log.i("UPUPOOAPP", url);
            retriever.setDataSource(url);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (bitmap == null) {
            Log.i("UPUPOOAPP", " createScaledBitmap null");
            return null;
        }
        return bitmap;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises it until the
     * pixel count divided by its square is at most 2*w*h. For 1000x100 with 96x96: the ratios are
     * 1 and 10, giving 1; 100000 > 18432 gives 2; 25000 > 18432 gives 3; 11111 passes, so the
     * result is 3. For 200x40 the height ratio rounds to 0: 8000 / 0 is float Infinity, so the
     * loop raises it to 1.
     */
    private static int computeScale(BitmapFactory.Options options, int w,
                                    int h) {
        int width = options.outWidth;
        int height = options.outHeight;

        int inSampleSize = 1;
        // Images that already fit within w by h keep a sample size of 1.
        if (width > w || height > h) {

            int heightRatio = Math.round((float) height / h);
            int widthRatio = Math.round((float) width / w);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // The width-by-height product is computed in int before conversion to float.
            float totalPixels = width * height;
            // With 96x96 this cap is 18432 pixels.
            float maxSize = w * h * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > maxSize) {

                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    /**
     * Static overload that returns the frame's PNG bytes instead of writing a file. It uses the
     * same N_MR1 threshold and returns null on any failure.
     */
    public static byte[] CreateVideoMINI(String videoPath) {
        Bitmap bitmap;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo  < api29 ");
            } else {
                Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo >= 29");
                bitmap = createVideoThumbnail(videoPath);
            }
            if (bitmap == null) {
                Log.e("UPUPOOAPP", "decodeThumbBitmapForVideo CreateVideoThumbnail failed.");
                return null;
            }
            byte[] bfile = bitmap2Bytes(bitmap);
            return bfile;
        } catch (Exception ex) {
            Log.e("UPUPOOAPP", "CreateVideoMINI error. " + videoPath);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. A null bitmap throws inside the
     * try, which is swallowed, and the method returns null.
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        byte[] bfile = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bfile = baos.toByteArray();
            baos.close();
        } catch (Exception e) {

        }
        return bfile;
    }

    /**
     * Recursively collects the absolute paths of files whose path contains ".mp4" anywhere; the
     * match is case-sensitive. strPath must be a readable directory: listFiles returns null
     * otherwise, and the for-each loop then throws.
     */
    private void findVideos(final File strPath, ArrayList<String> videoPathList) {
        File[] files = strPath.listFiles();

        for (File f : files) {
            if (f.isDirectory()) {
                findVideos(f, videoPathList);
            } else {
                if (f.getAbsolutePath().contains(".mp4")) {
                    videoPathList.add(f.getAbsolutePath());
                }
            }
        }
    }
}
