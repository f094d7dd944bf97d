/*
 * Collects the videos and images of the current user's wallpaper directory into a JSON array
 * string. doInBackground first loads the system image-thumbnail table into mthumbnail. It then
 * walks MediaStore's mp4 videos and its jpeg/png/jpg images, keeping only rows whose display name
 * matches the last path segment of a path returned by MediaManager. Each match takes its thumbnail
 * from mthumbnail, else from ThumbUtil's saved thumbnails, else from one generated by
 * decodeThumbBitmapForVideo or decodeThumbBitmapForFile, and becomes an ImageStruct in mVideoList.
 * The list is then serialized into resstr and result, and the finally block closes all three
 * cursors.
 */
package com.obrivia.mobile.imagechooser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.obrivia.mobile.MediaManager;
import com.obrivia.mobile.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadDownloadTask extends BaseTask {

    public String mTAG = this.getClass().getSimpleName();

    /**上下文context*/
    private Context mContext = null;

    /**所有有效图片列表*/
    private  ArrayList<ImageGroup.ImageStruct> mVideoList;

    /**
     * Maps a MediaStore image id to a system thumbnail file path. It is filled once at the start
     * of doInBackground and looked up with both video and image media ids.
     */
    private ArrayMap<Integer,String> mthumbnail=null;
    /**
     * JSON text of the scan. It stays null until doInBackground reaches its end, so both
     * constructors copy null into result.
     */
    private String resstr=null;

    public LoadDownloadTask(Context context) {
        mVideoList = new ArrayList<ImageGroup.ImageStruct>();
        mthumbnail = new ArrayMap<Integer, String>();
        mContext = context;
        result=resstr;
    }

    /**
     * Same setup as the other constructor, plus registering the listener that receives the
     * outcome.
     */
    public LoadDownloadTask(Context context,OnTaskResultListener listener) {
        mVideoList = new ArrayList<ImageGroup.ImageStruct>();
        mthumbnail = new ArrayMap<Integer, String>();
        mContext = context;
        result=resstr;
        setOnResultListener(listener);
    }

    /**
     * 加载当前壁纸目录下的所有视频和图片
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        ContentResolver mContentResolver = mContext.getContentResolver();
        // Full paths of the directory's media; MediaStore rows are matched to these by file name
        // only. A null array makes whichever matching loop runs first throw, which ends the scan
        // with false.
        String[] downloads= MediaManager.getInstance().GetAllMediaPathInCurrentWallpaperDir(UserManager.getUserID());
        //	get system thumbnails
        Cursor thumbCursor=null;
        // Kept in its own try so that a failed thumbnail query, including a null cursor, only
        // leaves mthumbnail empty or partial, and the media scan still runs.
        try{
            String []thumbColumns=new String[]{MediaStore.Images.Thumbnails._ID,MediaStore.Images.Thumbnails.IMAGE_ID,MediaStore.Images.Thumbnails.DATA};
            thumbCursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,thumbColumns,null,null,null);
            Log.d("UPUPOOAPP"," system thumbnails count "+thumbCursor.getCount());
            if(thumbCursor.moveToFirst()){
                int thumbclm=thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
                int imageidclm=thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataclm=thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    int thumbId=thumbCursor.getInt(thumbclm);
                    int imageId=thumbCursor.getInt(imageidclm);
                    String thumbPath=thumbCursor.getString(dataclm);
                    // When several thumbnail rows share one image id, the last path read is kept.
                    mthumbnail.put(imageId,thumbPath);
                }while (thumbCursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("UPUPOOAPP","get system thumbnail error. "+e.getMessage());
        }



        //	获取所有视频信息
        Cursor cursor = null;
        Cursor imageCursor = null;
        try {
            // Only video/mp4 rows are requested, with just the four columns read below.
            cursor = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] { "_display_name","_id","duration","_size"},
                    MediaStore.Video.Media.MIME_TYPE + "=?",
                    new String[] { "video/mp4" }, null);


            if (cursor.moveToFirst()) {
                do {
                    String mediaDisplayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                    Log.d("UPUPOOAPP","DISPLAY_NAME "+mediaDisplayName);
                    boolean isFind=false;
                    String filepath="";
                    // The first download whose name after the last '/' equals the display name
                    // wins. For a path with no '/', lastIndexOf gives -1, so the whole string is
                    // compared.
                    for(String s:downloads){
                        String name=s.substring(s.lastIndexOf("/")+1);
                        if(name.equals(mediaDisplayName)){
                            isFind = true;
                            Log.d("UPUPOOAPP","find it. "+s);
                            filepath = s;
                            break;
                        }
                    }
                    if(isFind){
                        int mediaId =  cursor.getInt(cursor.getColumnIndex("_id"));

                        String thumbnailPath = "";

                        // MediaStore duration is in milliseconds, and the long division truncates
                        // before rounding, so 59999 ms gives 59 s, not 60.
                        int duration = Math.round(cursor.getLong(cursor.getColumnIndex("duration"))/1000L);
                        long fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                        Log.d("UPUPOOAPP"," video media id="+mediaId);
                        // Lookup order is: system table by media id, then ThumbUtil's saved
                        // thumbnail for the video name (flag 1), then a frame extracted now. The
                        // last step may still give null.
                        if(mthumbnail.containsKey(mediaId)){
                            thumbnailPath = mthumbnail.get(mediaId);
                            Log.d("UPUPOOAPP","LoadDownloadTask find system thumbnail "+filepath+"   "+thumbnailPath);
                        }else {
                            String thumbfile = ThumbUtil.ExtractFilename(filepath, 1);
                            thumbnailPath = ThumbUtil.getInstance().hasThumbFile(mContext, thumbfile);
                            if(thumbnailPath==null){
                                Log.d("UPUPOOAPP","LoadDownloadTask doesn't find video thumbnail "+ filepath);
                                thumbnailPath = decodeThumbBitmapForVideo(filepath,false);
                            }

                        }
                        //Create a image struture
                        ImageGroup.ImageStruct imageStruct = new ImageGroup.ImageStruct(filepath, mediaId,thumbnailPath,1,duration,fileSize);
                        // Videos enter with mime 1 plus their duration and size; images later
                        // enter with mime 0 and duration 0.
                        mVideoList.add(imageStruct);
                    }

                } while (cursor.moveToNext());
            } else {
                Log.i("UPUPOOAPP","LoadDownloadTask getcount "+ cursor.getCount());
            }

            //获取所有图片信息
            String[] mImageProjection = null;

            String selection = MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " or " + MediaStore.Images.Media.MIME_TYPE + "=?";

            // A null projection returns every column, which supplies _display_name, _id and _size.
            // The DATE_MODIFIED sort has no direction, so SQL's ascending default orders the
            // images, and all of them come after the videos.
            imageCursor = mContentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    mImageProjection, // Which columns to return
                    selection,
                    new String[]{"image/jpeg", "image/png", "image/jpg"},
                    MediaStore.Images.Media.DATE_MODIFIED);
            // moveToNext on a fresh cursor lands on the first row, so an empty result simply skips
            // the loop.
            while (imageCursor.moveToNext()) {
                String mediaDisplayName = imageCursor.getString(imageCursor.getColumnIndex("_display_name"));
                boolean isFind=false;
                String filepath="";
                for(String s:downloads){
                    String name=s.substring(s.lastIndexOf("/")+1);
                    if(name.equals(mediaDisplayName)){
                        isFind = true;
                        filepath=s;
                        break;
                    }
                }
                if(isFind){

                    int mediaId =  imageCursor.getInt(imageCursor.getColumnIndex("_id"));
                    // The size column is read as int and widened to long.
                    long size = imageCursor.getInt(imageCursor.getColumnIndex("_size"));
                    Log.d("UPUPOOAPP"," image media id="+mediaId);
                    String thumbnailPath = "";
                    if(mthumbnail.containsKey(mediaId)){
                        thumbnailPath = mthumbnail.get(mediaId);
                        Log.i("UPUPOOAPP","LoadDownloadTask find system thumbnail "+filepath+"   "+thumbnailPath);
                    }else {
                        // Same three-step lookup as for videos, but with flag 0, and with a
                        // decoded, downsampled image as the last step.
                        String thumbfile = ThumbUtil.ExtractFilename(filepath, 0);
                        thumbnailPath = ThumbUtil.getInstance().hasThumbFile(mContext, thumbfile);
                        if(thumbnailPath==null){
                            Log.d("UPUPOOAPP","LoadDownloadTask doesn't find image thumbnail "+ filepath);
                            thumbnailPath = decodeThumbBitmapForFile(filepath,false);
                        }
                    }
                    //Create a image struture
                    ImageGroup.ImageStruct imageStruct = new ImageGroup.ImageStruct(filepath, mediaId,thumbnailPath,0,0,size);
                    mVideoList.add(imageStruct);
                }
            }
            // Only mime, path, thumbnail and duration reach the JSON; mediaId and size stay in the
            // structs. A null thumbnail makes org.json's put drop that key rather than store null.
            JSONArray parsearr = new JSONArray();
            for(ImageGroup.ImageStruct imgstr:mVideoList){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mime",imgstr.mimetype);
                jsonObject.put("path",imgstr.path);
                jsonObject.put("thumbnail",imgstr.thumbnail);
                jsonObject.put("duration",imgstr.duration);
                parsearr.put(jsonObject);
            }
            // result is set only here, so on failure it keeps whatever it held before, which is
            // null for a new task.
            resstr = parsearr.toString();
            result=resstr;
            return true;
        } catch (Exception e) {
            //加载失败
            Log.e("UPUPOOAPP", String.valueOf(e.getMessage()));
            e.printStackTrace();
            // Any exception, including a null cursor from either media query, ends the scan with
            // false and leaves result unchanged.
            return false;
        } finally {
            // thumbCursor is closed here rather than after its own try, so all three cursors share
            // one cleanup.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if(thumbCursor!=null && !thumbCursor.isClosed() ){
                thumbCursor.close();
            }
            if (imageCursor != null && !imageCursor.isClosed()) {
                imageCursor.close();
            }

        }
    }

    /**
     * Writes a downsampled PNG thumbnail of the image file into the cache dir, records it with
     * ThumbUtil and returns its path. It returns null if the file is missing, no thumbnail name
     * can be made, or decoding or writing throws.
     */
    private String decodeThumbBitmapForFile(String path,boolean ispreview) {
        File file = new File(path);
        if(!file.exists()) return null;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inJustDecodeBounds = true;
        //inJustDecodeBounds设为true 获取图片宽高，不会decode图片
        Bitmap pbitMap = BitmapFactory.decodeFile(path, bfOptions);
        // 96x96 is the target passed to computeScale; the result only ever makes the decode
        // smaller.
        int scale =  computeScale(bfOptions,96,96);
        // inSampleSize starts at 0, so this equals scale.
        bfOptions.inSampleSize = bfOptions.inSampleSize + scale;
        // Files over 10*1024*1024 bytes get the larger extra step.
        int factor = file.length()>1024*1024*10 ? 4 : 2;
        if(!ispreview){
            // Non-preview thumbnails shrink further. With scale 31 and a 3 MB file, 31 + 15 + 2
            // gives inSampleSize 48.
            bfOptions.inSampleSize = bfOptions.inSampleSize + bfOptions.inSampleSize/2 + factor;
        }
        // RGB_565 uses two bytes per pixel and drops alpha, halving decoded memory compared to
        // ARGB_8888.
        bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bfOptions.inJustDecodeBounds = false;
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path, bfOptions);
            byte[] byteData = bitmap2Bytes(bitmap);
            String thumpath = ImagePathManager.getCacheDir(mContext).getAbsolutePath();
            // Built with the same ExtractFilename(path, 0) call whose result doInBackground passes
            // to hasThumbFile.
            String thumfile = ThumbUtil.ExtractFilename(path, 0);
            if(thumfile == null){
                return null;
            }
            String thumbname = thumpath + File.separator + thumfile;
            File thumbFile = new File(thumbname);
            ImageCompressUtil.byte2File(byteData,thumbFile);
            ThumbUtil.getInstance().saveThumbPath(path,thumbname);
            bitmap.recycle();
            Log.d("UPUPOOAPP","decodeThumbBitmapForFile suc.");
            return thumbname;
        } catch (Exception e) {
            return  null;
        }
    }


    /**
     * 加载视频的缩略图
     */
    private String decodeThumbBitmapForVideo(String path,boolean ispreview) {
        // Stores one full-size video frame as PNG in the cache dir under the ExtractFilename(path,
        // 1) name and records it with ThumbUtil. It returns null when there is no frame, no name,
        // or any exception.
        try {
            Log.e("UPUPOOAPP","decodeThumbBitmapForVideo "+path);
            Bitmap image = createVideoThumbnail(path);
            if(image==null) {
                Log.e("UPUPOOAPP","decodeThumbBitmapForVideo CreateVideoThumbnail failed.");
                return null;
            }
            byte[] byteData = bitmap2Bytes(image);
            String thumpath = ImagePathManager.getCacheDir(mContext).getAbsolutePath();
            String thumfile = ThumbUtil.ExtractFilename(path, 1);
            if(thumfile == null){
                return null;
            }
            String thumbname = thumpath + File.separator + thumfile;
            File thumbFile = new File(thumbname);
            ImageCompressUtil.byte2File(byteData,thumbFile);
            ThumbUtil.getInstance().saveThumbPath(path,thumbname);
            image.recycle();
            Log.e("UPUPOOAPP","decodeThumbBitmapForVideo  suc. "+thumbname);
            return thumbname;
        }catch (Exception e){
            Log.e("UPUPOOAPP","decodeThumbBitmapForVideo error. "+path);
            e.printStackTrace();
            return null;
        }



    }

    /**
     * Opens the file with MediaMetadataRetriever and takes getFrameAtTime's default frame. Any
     * setDataSource or extraction error is printed and yields null, and the retriever is released
     * in every case.
     */
    public static Bitmap createVideoThumbnail(String filePath)

    {

        Bitmap bitmap = null;

        Log.i("UPUPOOAPP"," createScaledBitmap--->"+filePath);

        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        try {

            Log.i("UPUPOOAPP",filePath);
            retriever.setDataSource(filePath);

            bitmap = retriever.getFrameAtTime();

        } catch(Exception ex) {

            // Assume this is a corrupt video file

            ex.printStackTrace();

        }finally{

            try {
                retriever.release();
            } catch (Exception ex) {

                // Ignore failures while cleaning up.

            }

        }
        if (bitmap==null) {
            Log.i("UPUPOOAPP"," createScaledBitmap null");
            return null;}
        return bitmap;
    }

    /**
     * Starts from the rounded smaller of the height and width ratios, then raises the scale until
     * the sampled pixel count fits within twice the target area. For 4000x3000 against 96x96,
     * ratios 31.25 and 41.67 give 31, and 12,000,000/961 ≈ 12487 is under 18432, so 31 is
     * returned. An image within the target in both dimensions gets 1.
     */
    private int computeScale(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        int scale = 1;
        if (outHeight > targetHeight || outWidth > targetWidth) {
            float percentH = (float) outHeight / (float) targetHeight;
            float percentW = (float) outWidth / (float) targetWidth;
            scale = Math.round(percentH < percentW ? percentH : percentW);    // 将高度或宽度中scale小的一个数作为SampleSize
            float targetSize = targetWidth * targetHeight * 2;
            float bitMapSize = outWidth * outHeight;
            while (true) {
                float imageSize = bitMapSize / (scale * scale);
                if (imageSize > targetSize) {
                    scale++;
                } else {
                    break;
                }
            }
        }
        return scale;
    }

    /**
     * PNG is lossless, so quality 100 has no effect. A null bitmap or a failed compress returns
     * null.
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        byte[] b=null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            b = baos.toByteArray();
            baos.close();
        }catch (Exception e){
            return b;
        }
        return b;
    }
}
