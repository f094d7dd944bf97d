/*
 * Maps media paths to preview-image paths in two ways: an in-memory map from an original path to a
 * saved thumbnail path, held by one lazily created shared instance, and file names in the app
 * cache directory derived from the source path. Static helpers split a path on "/" and dots to get
 * a base name or an extension, and the media-type lookups fall back to "jpg" when nothing usable
 * is found. getThumbBigPath and hasThumbBigFile build the same cache path, and only the latter
 * checks that the file exists.
 */
package com.obrivia.mobile.imagechooser;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.io.File;

/**
 *
 * 预览图工具类
 */
public class ThumbUtil {

    /**
     * Original path to thumbnail path, kept only in memory; entries stay until removeThumbPath or
     * clear.
     */
    private ArrayMap<String, String> thumbs = new ArrayMap<>();

    private static ThumbUtil mInstance;

    private ThumbUtil(){

    }

    /**
     * The instance is created on the first call and reused afterwards, so every caller shares one
     * thumbs map.
     */
    public static ThumbUtil getInstance(){
        if (mInstance == null) {
            mInstance = new ThumbUtil();
        }
        return mInstance;
    }

    /**
     * 根据url来缓存对应的预览图地址
     */
    public void saveThumbPath(String normalPath, String thumbPath){
        // A second save for the same normal path replaces the earlier thumbnail path.
        thumbs.put(normalPath, thumbPath);
    }

    /**
     * 根据路径获取预览图地址
     */
    public String getThumbPath(String url){
        // Returns null for a path that was never saved or has been removed.
        return thumbs.get(url);
    }

    /**
     * 检测是否存在预览图文件
     */
    public String hasThumbFile(Context context, String thumbInfo){
        // thumbInfo is appended as given, so it must already be a file name relative to the cache
        // directory.
        String thumbPath  = ImagePathManager.getCacheDir(context).getAbsolutePath() + File.separator
                + thumbInfo;
        File thumbFile = new File(thumbPath);
        if(thumbFile.exists()){
            return thumbPath;
        }else {
            return null;
        }

    }

    /**
     * delete thumbPath by normalPath
     */
    public void removeThumbPath(String normalPath){
         thumbs.remove(normalPath);
    }

    /**
     * 检测是否存在预览图文件
     */
    public String hasThumbBigFile(Context context, String originPath){
        // Uses the type-2 name, so "a/b/clip.mp4" looks for "mi_v_clip" in the cache directory,
        // matching getThumbBigPath.
        String thumbPath  = ImagePathManager.getCacheDir(context).getAbsolutePath() + File.separator
                + ThumbUtil.ExtractFilename(originPath, 2);
        File thumbFile = new File(thumbPath);
        if(thumbFile.exists()){
            return thumbPath;
        }else {
            return null;
        }

    }
    /**
     * 获取预览图文件的绝对路径
     */
    public String getThumbBigPath(Context context,String originPath){
        return ImagePathManager.getCacheDir(context).getAbsolutePath() + File.separator
                + ThumbUtil.ExtractFilename(originPath, 2);

    }

    /**
     * Returns the text after the last "/", so a MIME type "image/png" gives "png"; a string
     * without "/" comes back whole.
     */
    public static String ExtractFilenameByType(String dataSrc) {
        String[] results = dataSrc.split("/");
        String finalStr = null;
        // An input made only of slashes splits to an empty array, which gives null here.
        if (results.length > 0) {
            finalStr = results[results.length - 1];
        } else {
            finalStr = null;
        }
        return finalStr;

    }

    public static String getMediaTypeFromContentPath(Context context, String path){

        Uri uri = Uri.parse(path);
        ContentResolver cr = context.getContentResolver();
        /* 取得扩展名 */
        String type = cr.getType(uri);
        // A URI whose type the resolver cannot report is treated as a JPEG.
        if (type == null){
            return "jpg";
        }
        String extname = ExtractFilenameByType(type);
        Log.d("UPUPOOAPP","uploadWallpaper  extname " + extname);
        if (extname == null){
            return "jpg";
        }
        return extname;

    }


    /**
     * extract mediaType from MediaPath
     */
    public static String getMediaTypeFromNormalPath(String path){

        // Unlike the content-URI version, this reads the extension from the name itself, so
        // "a/b/photo" without a dot falls back to "jpg".
        String extName = ExtractExtName(path);
        Log.d("UPUPOOAPP","uploadWallpaper  extName " + extName);
        if (extName == null){
            return "jpg";
        }
        return extName;


    }

    /**
     * 获取 媒体文件后缀
     */
    public static String ExtractExtName(String dataSrc) {
        String finalStr = "";
        String[] results = dataSrc.split("/");
        if (results.length > 0) {
            String nameWithoutParam = results[results.length - 1];
            // The segment after the last dot is taken, so "IMG.20240101.jpg" gives "jpg", and
            // ".png" gives "png" because the leading empty part is kept.
            String[] filenameResults = nameWithoutParam.split("\\.");
            // A last segment with no dot has no extension, so null is returned and callers pick
            // their own default.
            if(filenameResults.length < 2){
                return null;
            }
            finalStr = filenameResults[filenameResults.length - 1];

        } else {
            finalStr = null;
        }

        return finalStr;

    }

    /**
     * Takes the last "/" segment, keeps the text before its last dot, and prefixes it by type: 0
     * gives "i_", 1 gives "v_", 2 gives "mi_v_", and any other type gives no prefix. For example,
     * "a/b/clip.mp4" with type 2 gives "mi_v_clip", and "IMG.1.jpg" with type 0 gives "i_IMG.1".
     */
    public static String ExtractFilename(String dataSrc, int type) {
        String finalStr = "";
        String[] results = dataSrc.split("/");
        if (results != null && results.length > 0) {
            String nameWithoutParam = results[results.length - 1];
            // The lookahead splits only at the last dot, so "IMG.1.jpg" gives "IMG.1" and "jpg",
            // while a name with no dot stays one piece.
            String[] firstResults = nameWithoutParam.split("\\.(?=[^.]*$)");
            if (firstResults != null && firstResults.length > 0) {
                finalStr = firstResults[0];

                if (type == 0) {
                    finalStr = "i_" + firstResults[0];
                } else if (1 == type) {
                    finalStr = "v_" + firstResults[0];
                } else if (2 == type){
                    finalStr = "mi_v_" + firstResults[0];
                }
            } else {
                finalStr = null;
            }

        } else {
            return null;
        }

        return finalStr;

    }


    /**
     * Empties only the in-memory map; thumbnail files already in the cache directory are left in
     * place.
     */
    public void clear(){
        thumbs.clear();
    }
}
