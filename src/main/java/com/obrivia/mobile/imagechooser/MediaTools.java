/*
 * Static helpers that turn content Uris into files in ImagePathManager's cache dir.
 * decodeVideoThumbnail and createImageThumbnail write a PNG thumbnail named by
 * ThumbUtil.ExtractFilename on the Uri string (flag 1 for video, 0 for image) and register it
 * under that string with saveThumbPath. SaveTempMedia copies a picked image (mime 0) or video
 * (mime 1) to a timestamped mytmp file and returns a MediaInfo describing it. scaleAndCropBitmap
 * is a standalone center-crop helper.
 */
package com.obrivia.mobile.imagechooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.common.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaTools {
    /**
     * Result of SaveTempMedia: the copied file, its thumbnail, duration in seconds and size in
     * bytes. For an image, path and thumbnail are the same file and duration is 0.
     */
    public static class MediaInfo{
        public String path;
        public String thumbnail;
        public int duration;
        public long size;
        public MediaInfo(String path,String thumbnail,int duration,long size){
            this.path=path;
            this.thumbnail=thumbnail;
            this.duration=duration;
            this.size=size;
        }
    }

    public static String decodeVideoThumbnail(Context mContext,Uri inuri,boolean ispreview){
        Log.d("UPUPOOAPP","MediaTools::decodeVideoThumbnail  ---> "+inuri);
        try {
            Log.e("UPUPOOAPP","decodeThumbBitmapForVideo "+inuri);
            Bitmap image=null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The Context/Uri form of setDataSource reads content Uris without needing a file
                // path.
                retriever.setDataSource(mContext,inuri);
                image= retriever.getFrameAtTime();
            } catch(Exception ex) {
                // Assume this is a corrupt video file
                ex.printStackTrace();
            }finally{
                try {
                    retriever.release();
                } catch (RuntimeException ex) {

                    // Ignore failures while cleaning up.

                }
            }

            // A missing frame or any exception returns an empty string, while a null thumbnail
            // name below returns null, so callers must handle both.
            if(image==null) {
                Log.e("UPUPOOAPP","decodeVideoThumbnail   failed.");
                return "";
            }
            // The full-size frame is stored as PNG without scaling.
            byte[] byteData = bitmap2Bytes(image);
            String thumpath = ImagePathManager.getCacheDir(mContext).getAbsolutePath();
            String thumfile = ThumbUtil.ExtractFilename(inuri.toString(), 1);
            if(thumfile == null){
                return null;
            }
            String thumbname = thumpath + File.separator + thumfile;
            File thumbFile = new File(thumbname);
            ImageCompressUtil.byte2File(byteData,thumbFile);
            ThumbUtil.getInstance().saveThumbPath(inuri.toString(),thumbname);
            image.recycle();
            Log.e("UPUPOOAPP","decodeVideoThumbnail  suc. "+thumbname);
            return thumbname;
        }catch (Exception e){
            Log.e("UPUPOOAPP","decodeVideoThumbnail error. "+inuri);
            e.printStackTrace();
            return "";
        }
    }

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

    /**
     * Scales so the image covers the target in both dimensions, then crops the middle. For 400x300
     * into 100x100, scale = max(0.25, 0.333) = 0.333, giving about 133x100, so x = 16 and y = 0.
     */
    public static Bitmap scaleAndCropBitmap(Bitmap src, int targetWidth, int targetHeight) {

        int inWidth = src.getWidth();

        int inHeight = src.getHeight();

        float scale = Math.max((float) targetWidth / inWidth,

                (float) targetHeight / inHeight);

        Matrix matrix = new Matrix();

        matrix.postScale(scale, scale);

        Bitmap scaledBitmap = Bitmap.createBitmap(src, 0, 0, inWidth, inHeight, matrix, true);

        int outWidth = scaledBitmap.getWidth();

        int outHeight = scaledBitmap.getHeight();

        int x = (outWidth - targetWidth) / 2;

        // x and y are held at zero or more for a scaled side that comes out smaller than the
        // target.
        if (x < 0) x = 0;

        int y = (outHeight - targetHeight) / 2;

        if (y < 0) y = 0;

        Bitmap cropedBitmap = Bitmap.createBitmap(scaledBitmap, x, y, targetWidth, targetHeight, null, true);

        // src is not recycled; only the intermediate bitmap is freed here. At scale 1 or an exact
        // fit createBitmap hands back its source, which must stay usable.
        if (scaledBitmap != src && scaledBitmap != cropedBitmap) scaledBitmap.recycle();

        return cropedBitmap;

    }

    public static String createImageThumbnail(Context mContext,Uri inuri,boolean ispreview){
        Log.d("UPUPOOAPP","MediaTools::createImageThumbnail--->");
        try {
            // The whole image is decoded at full size before ImageCompressUtil.zoomImageLocked is
            // given 100.0 and 150.0, and that result is what gets saved.
            InputStream in = mContext.getContentResolver().openInputStream(inuri);
            Bitmap original = BitmapFactory.decodeStream(in);
            in.close();
            Bitmap image = ImageCompressUtil.zoomImageLocked(original, 100.0, 150.0);
            byte[] byteData = bitmap2Bytes(image);
            String thumpath = ImagePathManager.getCacheDir(mContext).getAbsolutePath();
            String thumfile = ThumbUtil.ExtractFilename(inuri.toString(), 0);
            if(thumfile == null){
                return null;
            }
            String thumbname = thumpath + File.separator + thumfile;
            File thumbFile = new File(thumbname);
            ImageCompressUtil.byte2File(byteData,thumbFile);
            ThumbUtil.getInstance().saveThumbPath(inuri.toString(),thumbname);
            image.recycle();
            Log.i("UPUPOOAPP","createImageThumbnail suc. save to "+thumbname);
            return thumbname;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * mime 0 copies an image and mime 1 a video; any other value, or any exception, returns null.
     */
    public static MediaInfo SaveTempMedia(Context context,Uri uriinput,int mime){
        byte[] filedata=null;
        String thumpath = ImagePathManager.getCacheDir(context).getAbsolutePath();
        String thumbname=null;
        MediaInfo minfo=null;
        try{
            if(mime== 0){
                // The image is read wholly into memory, then written under a mytmp+millis name
                // whose extension comes from the content type, or jpg when that gives none.
                filedata = IOUtils.readStreamAsBytesArray(context.getContentResolver().openInputStream(uriinput));
                String typestr = context.getContentResolver().getType(uriinput);
                String filename = ThumbUtil.ExtractFilenameByType(typestr);
                Log.d("UPUPOOAPP","SaveTempMedia  type "+typestr+"   extname: "+filename);
                if(filename==null) filename="jpg";
                // A null read is only logged here; writing it or taking its length then throws,
                // and the catch returns null.
                if(filedata==null) Log.d("UPUPOOAPP"," bytes is nul");
                thumbname = thumpath + File.separator + "mytmp"+System.currentTimeMillis()+"."+filename;
                File thumbFile = new File(thumbname);
                ImageCompressUtil.byte2File(filedata,thumbFile);
                minfo=new MediaInfo(thumbname,thumbname,0,filedata.length);
            }else if(mime== 1){
                String videoname = thumpath + File.separator + "mytmp"+System.currentTimeMillis()+".mp4";
                File thumbFile = new File(videoname);
                // Copied through a small buffer: a long video does not fit in memory at once.
                try (InputStream in = context.getContentResolver().openInputStream(uriinput);
                     OutputStream out = new FileOutputStream(thumbFile)) {
                    byte[] buf = new byte[64 * 1024];
                    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                }
                // Frame and duration are read from the local copy, not from the Uri.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap image=null;
                int duration=0;
                Log.d("UPUPOOAPP","SaveTempMedia  type "+context.getContentResolver().getType(uriinput));
                try {
                    retriever.setDataSource(videoname);
                    image= retriever.getFrameAtTime();
                    String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // METADATA_KEY_DURATION is in milliseconds, and integer division truncates
                    // before the round, so 59999 gives 59. A null or malformed value throws here
                    // after the frame is already taken, leaving duration 0.
                    duration = Integer.parseInt(dur);
                    duration = Math.round(duration/1000);
                } catch(Exception ex) {
                    // Assume this is a corrupt video file
                    Log.e("UPUPOOAPP","SaveTempMedia->retriever frame error.  "+ex.getMessage());
                    ex.printStackTrace();
                }finally{
                    try {
                        retriever.release();
                    } catch (RuntimeException ex) {

                        // Ignore failures while cleaning up.

                    }
                }
                // Without a frame, minfo stays null even though the video copy is already on disk.
                // The thumbnail uses the same mytmp+millis scheme, but its .jpg extension keeps it
                // apart from the .mp4 even within one millisecond; its bytes are PNG from
                // bitmap2Bytes.
                if(image!=null) {
                    thumbname = thumpath + File.separator + "mytmp" + System.currentTimeMillis() + ".jpg";
                    thumbFile = new File(thumbname);
                    ImageCompressUtil.byte2File(bitmap2Bytes(image), thumbFile);
                    minfo = new MediaInfo(videoname, thumbname, duration, new File(videoname).length());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("UPUPOOAPP","SaveTempPic  "+e.getMessage());
        }
        Log.d("UPUPOOAPP","SaveTempPic "+uriinput+" to  "+thumbname);
        return minfo;
    }
}
