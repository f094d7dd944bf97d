/*
 * Keeps a per-user SQLite record of wallpaper media files and of editing drafts, plus static
 * helpers that save a bitmap as JPEG and copy a file. getInstance hands out one shared instance,
 * and Init must run on it first: each database method returns false, an empty result or does
 * nothing until Init has opened the database and created both tables. Wallpaper rows pair a user
 * and file path with enum ordinals, and draft rows pair a user and a path in the draft directory
 * with a raw-data JSON string. Each insert here follows a delete of the same user and path, so
 * rows written through this class stay one per pair.
 */
package com.obrivia.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaManager {
    public enum MediaType {PICTURE, VIDEO}

    public enum MediaSource {DOWNLOAD, EDIT}

    /**
     * Inner, non-static class, so instances exist only through an enclosing MediaManager.
     * GetAllMediaPathInOutsideWallpaperDir fills the fields from rows, and UpdateFromMoveO2I turns
     * them back into deletes and inserts.
     */
    public class MediaInfoA {
        String userID = "";
        String path = "";
        MediaType mediaType = MediaType.PICTURE;
        MediaSource sourceType = MediaSource.DOWNLOAD;

        public MediaInfoA() {
        }
    }

    public static final String SECTION_DURATION = "duration";
    private static final String SECTION_THUMBNAIL = "thumbnail";
    private static final String SECTION_TYPE = "type";
    private static final String SECTION_START_TIME = "startTime";
    private static final String SECTION_END_TIME = "endTime";
    private static final String DRAFT_TABLE_NAME = "draft";
    private static final String SECTION_DRAFT_TITLE = "title";
    private static final String SECTION_DRAFT_CLASSIFY = "classify";
    private static final String SECTION_DRAFT_TAG = "tag";
    private static final String SECTION_DRAFT_CONTENT = "content";
    private static final String SECTION_RAW_DATA = "rawData";

    //数据库相关属性
    private static final int DB_VERSION = 1;
    public static final String DB_NAME = "wallpaper.db";
    private static final String WALLPAPER_TABLE_NAME = "wallpaper";
    private static final String SECTION_ID = "id";
    private static final String SECTION_USER_ID = "userid";
    private static final String SECTION_FILE_PATH = "filepath";
    /**
     * Holds MediaType.ordinal() and is read back by indexing values(), so reordering or inserting
     * enum constants changes what existing rows mean; the source-type column and MediaSource work
     * the same way.
     */
    private static final String SECTION_MEDIA_TYPE = "mediatype";
    private static final String SECTION_SOURCE_TYPE = "sourcetype";

    //建表SQL
    private static final String CREATE_WALLPAPER_TABLE_SQL =
            "create table if not exists " + WALLPAPER_TABLE_NAME +
                    "(" + SECTION_ID + " integer primary key autoincrement," +
                    SECTION_USER_ID + " varchar(255) not null," +
                    SECTION_FILE_PATH + " varchar(255) not null," +
                    SECTION_MEDIA_TYPE + " integer not null," +
                    SECTION_SOURCE_TYPE + " integer not null" +
                    ");";

    private static final String CREATE_DRAFT_TABLE_SQL =
            "create table if not exists " + DRAFT_TABLE_NAME +
                    "(" + SECTION_ID + " integer primary key autoincrement," +
                    SECTION_USER_ID + " varchar(255) not null," +
                    SECTION_FILE_PATH + " varchar(255) not null," +
                    SECTION_RAW_DATA + " varchar(500) not null" +
                    ");";

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile MediaManager mSingleton;
    private SQLiteDatabase mDb;
    private String mDbPath;
    private Context mContext;
    /**
     * Becomes true only at the end of a successful Init and is never set back to false here; it is
     * the guard checked by the database methods.
     */
    private boolean mInited;

    /**
     * The unsynchronized null check skips the lock once the instance exists, and the second check
     * inside the lock stops two racing threads from each constructing one.
     */
    public static MediaManager getInstance() {
        if(mSingleton == null) {
            synchronized (MediaManager.class) {
                if(mSingleton == null) {
                    mSingleton = new MediaManager();
                }
            }
        }

        return mSingleton;
    }

    public void Init(String dbPath, Context context) {
        // The context is stored before the empty-path check, so it is kept even when no database
        // is opened and mInited stays false.
        mContext = context;

        if(dbPath.isEmpty()) {
            return;
        }

        mDbPath = dbPath;
        File file = new File(mDbPath);
        // The parent directories are created first, because opening the database fails if they are
        // missing.
        file.getParentFile().mkdirs();

        try {
            mDb = SQLiteDatabase.openOrCreateDatabase(mDbPath, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if(!mDb.isOpen()) {
            return;
        }

        // Both statements use if not exists, so running Init again on an existing file keeps its
        // rows.
        mDb.execSQL(CREATE_WALLPAPER_TABLE_SQL);
        mDb.execSQL(CREATE_DRAFT_TABLE_SQL);

        mInited = true;
    }

    /**
     * Returns false only when uninitialized, otherwise true. The delete beforehand replaces any
     * earlier row for the same user and path, so repeated calls with changed metadata leave one
     * current row.
     */
    public boolean AddMedia(String userID, String path, MediaType mediaType, MediaSource sourceType) {
        // 判断数据库是否初始化完成
        if(!mInited) {
            return false;
        }

        // 删除未来插入数据，考虑到元数据可能会变化 插入前先删除（保证数据库都最新版本）
        DeleteMedia(path, userID);

        ContentValues contentValues = new ContentValues();
        contentValues.put(SECTION_USER_ID, userID);
        contentValues.put(SECTION_FILE_PATH, path);
        contentValues.put(SECTION_MEDIA_TYPE, mediaType.ordinal());
        contentValues.put(SECTION_SOURCE_TYPE, sourceType.ordinal());

        mDb.insert(WALLPAPER_TABLE_NAME, null, contentValues);

        return true;
    }

    // 保存bitmap; returns null when the file could not be written
    public static File saveBitmapFile(Bitmap bitmap, String path) {
        // Opening the path for writing truncates any existing file; the try-with-resources closes
        // the stream on every path, including the early null return.
        File file = new File(path);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                return null;
            }
            bos.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Removes rows only where both path and user match, so another user's row for the same file
     * stays; returns true even when nothing matched.
     */
    public boolean DeleteMedia(String path, String userID) {
        // 判断数据库是否初始化完成
        if(!mInited) {
            return false;
        }

        mDb.delete(WALLPAPER_TABLE_NAME, SECTION_FILE_PATH + " = ? and " + SECTION_USER_ID + " = ?",
                new String[]{path, userID});

        return true;
    }

    // 删除旧记录并添加新记录
    public boolean UpdateFromMoveO2I(List<MediaInfoA> deqOldList, List<MediaInfoA> deqNewList) {
        for (MediaInfoA mi : deqOldList) {
            DeleteMedia(mi.path, mi.userID);
        }
        for (MediaInfoA mi : deqNewList) {
            AddMedia(mi.userID, mi.path, mi.mediaType, mi.sourceType);
        }

        return true;
    }

    /**
     * The Constants.WallpaperPath filter is a substring match done in Java rather than in SQL, so
     * a path containing that text anywhere is included.
     */
    public String[] GetAllMediaPathInCurrentWallpaperDir(String userID) {
        // 判断数据库是否初始化完成
        if(!mInited) {
            return new String[0];
        }

        Cursor cursor = mDb.query(WALLPAPER_TABLE_NAME, new String[]{SECTION_FILE_PATH},
                SECTION_USER_ID + " = ?", new String[]{userID},
                null, null, null);
        List<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(SECTION_FILE_PATH));
            if(path.contains(Constants.WallpaperPath)){
                list.add(path);
            }
        }
        cursor.close();

        String[] ps = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            ps[i] = list.get(i);
        }

        return ps;
    }
    /**
     * Keeps only rows whose path contains a fixed directory-name fragment and rebuilds each
     * MediaInfoA, turning stored ordinals back into enums, for example 1 into VIDEO. Returns an
     * empty list when uninitialized or when nothing matches.
     */
    public List<MediaInfoA> GetAllMediaPathInOutsideWallpaperDir(String userID){
        List<MediaInfoA> list = new ArrayList<>();
        // 判断数据库是否初始化完成
        if(!mInited) {
            return list;
        }

        Cursor cursor = mDb.query(WALLPAPER_TABLE_NAME, new String[]{SECTION_USER_ID, SECTION_FILE_PATH,
                        SECTION_MEDIA_TYPE, SECTION_SOURCE_TYPE},
                SECTION_USER_ID + " = ?", new String[]{userID},
                null, null, null);

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(SECTION_FILE_PATH));
            if(path.contains("Upupoo壁纸O")){
                MediaInfoA mediaInfoA = new MediaInfoA();
                mediaInfoA.path = path;
                mediaInfoA.userID = cursor.getString(cursor.getColumnIndex(SECTION_USER_ID));
                mediaInfoA.mediaType = MediaType.values()[cursor.getInt(cursor.getColumnIndex(SECTION_MEDIA_TYPE))];
                mediaInfoA.sourceType = MediaSource.values()[cursor.getInt(cursor.getColumnIndex(SECTION_SOURCE_TYPE))];
                list.add(mediaInfoA);
            }
        }
        cursor.close();
        return list;
    }

    // 用户登录时移动外部目录的壁纸文件
    public void onUserLogin(String userID) {
        if(userID.isEmpty()){
            return;
        }
        List<MediaInfoA> list = GetAllMediaPathInOutsideWallpaperDir(userID);
        if(list.size() <= 0){
            return;
        }
        // 移动壁纸文件
        WallpaperMoveO2IHelper.getInstance().moveWallpaper(list, mContext);
    }
    //传入源文件和目标文件路径，拷贝文件
    public static boolean copyFile(String targetPath, String backUpPath) {
        // targetPath is the file read from and must exist, be a regular file and be readable, each
        // failure being logged and returned as false; backUpPath is created or overwritten. Any
        // exception while opening or copying, such as a missing destination directory, is printed
        // and also gives false.
        try {
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else {
                if (!targetFile.isFile()) {//如果不是文件
                    Log.e("--Method--", "copyFile:  oldFile not file.");
                    return false;
                }
                if (!targetFile.canRead()) {
                    Log.e("--Method--", "copyFile:  oldFile cannot read.");
                    return false;
                }

            }
            try (FileInputStream fis = new FileInputStream(targetPath);
                 FileOutputStream fos = new FileOutputStream(backUpPath)) {
                int byteread = 0;
                byte[] buffer = new byte[1024];
                while ((byteread = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteread);
                }
                fos.flush();
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the file, and for videos the thumbnail too, into FileDirPath/draft, then records the
     * row against the copied path. The old row for the same copied path is removed first without
     * deleting any files. Returns false when the file cannot be copied.
     */
    public boolean SaveDraft(String userID, String fileAbsolutePath, String rawDataString) {
        // 判断数据库是否初始化完成
        if(!mInited) {
            return false;
        }
        // 存储时复制文件
        // 存数据库

        String draftPath = Constants.FileDirPath + File.separator + "draft";
        File draftDir = new File(draftPath);
        draftDir.mkdirs();
        // Only '/' counts as a separator: for /a/b/c.mp4 the last slash is at index 4 and the name
        // is c.mp4, and a path without a slash gives -1, so the whole string is the name. Sources
        // with the same file name share one draft path.
        int index = fileAbsolutePath.lastIndexOf("/");
        String draftFileName = fileAbsolutePath.substring(index + 1);
        // The row for this draft path is removed before any file work, because the file being
        // saved may already be that draft file, which is why files are kept at that step.
        String newFilePath = draftPath + File.separator + draftFileName;
        //保存之前先删除文件
        DeleteDraft(userID, newFilePath, false);
        // Skipped when the source already is the draft copy, since opening the destination for
        // writing would truncate the very file being read.
        if (!fileAbsolutePath.equals(newFilePath)) {
            File draftFile = new File(newFilePath);
            // The old draft file is deleted before copying, and its row is already gone, so a
            // failed copy leaves neither the old draft nor a new row.
            draftFile.delete();
            if (!copyFile(fileAbsolutePath, newFilePath)) {
                return false;
            }
        }
        JSONObject rawData = Constants.safeParseJsonObject(rawDataString);
        //video 才需要保存封面图
        if (Constants.safeGetJsonString(rawData, "type").equals("1")) {
            // Only raw data whose type string is "1" reaches this branch; for other drafts
            // rawDataString is stored exactly as passed.
            String thumbnail = Constants.safeGetJsonString(rawData, "thumbnail");
            int tIndex = thumbnail.lastIndexOf("/");
            String thumbnailName = thumbnail.substring(tIndex + 1);
            String newThumbnailPath = draftPath + File.separator + thumbnailName;
            if (!thumbnail.equals(newThumbnailPath)) {
                File thumbnailFile = new File(newThumbnailPath);
                thumbnailFile.delete();
                copyFile(thumbnail, newThumbnailPath);
            }
            // The JSON points at the draft location whether or not the copy above succeeded;
            // storing this path is what lets DeleteDraft later find the copied thumbnail through
            // GetThumbNail.
            rawData.put("thumbnail", newThumbnailPath);
            rawDataString = rawData.toString();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(SECTION_USER_ID, userID);
        contentValues.put(SECTION_FILE_PATH, newFilePath);
        contentValues.put(SECTION_RAW_DATA, rawDataString);

        mDb.insert(DRAFT_TABLE_NAME, null, contentValues);

        return true;
    }

    /**
     * With isRemove true, the thumbnail is looked up and deleted before the row, because
     * GetThumbNail reads it from that row; the draft file itself is deleted next. Returns true
     * even when no row or file existed.
     */
    public boolean DeleteDraft(String userID, String fileAbsolutePath, boolean isRemove) {
        // 判断数据库是否初始化完成
        if(!mInited) {
            return false;
        }
        if (isRemove) {
            //需要删除video的封面图
            String thumbNail = GetThumbNail(userID, fileAbsolutePath);
            if (!thumbNail.isEmpty()) {
                File thumbNailFile = new File(thumbNail);
                thumbNailFile.delete();
            }
            //删除draft里面的文件
            File file = new File(fileAbsolutePath);
            file.delete();
        }
        // 删除数据库中的草稿记录
        mDb.delete(DRAFT_TABLE_NAME, SECTION_FILE_PATH + " = ? and " + SECTION_USER_ID + " = ?",
                new String[]{fileAbsolutePath, userID});
        return true;
    }

    public JSONArray QueryDraft(String userID) {
        JSONArray drafts = new JSONArray();
        if (!mInited) {
            return drafts;
        }
        Cursor cursor = mDb.query(DRAFT_TABLE_NAME, new String[]{SECTION_FILE_PATH, SECTION_RAW_DATA},
                SECTION_USER_ID + " = ?", new String[]{userID},
                null, null, null);
        while (cursor.moveToNext()) {
            JSONObject draft = new JSONObject();
            draft.put("localPath", cursor.getString(cursor.getColumnIndex(SECTION_FILE_PATH)));
            draft.put("rawData", Constants.safeParseJsonObject(cursor.getString(cursor.getColumnIndex(SECTION_RAW_DATA))));
            drafts.add(draft);
        }
        cursor.close();
        return drafts;

    }

    /**
     * If several rows match, the last one read with type "1" wins; an empty string means no such
     * row or no database.
     */
    private String GetThumbNail(String userID, String fileAbsolutePath) {
        if (!mInited) {
            return "";
        }

        String path = "";
        Cursor cursor = mDb.query(DRAFT_TABLE_NAME, new String[]{SECTION_FILE_PATH, SECTION_RAW_DATA},
                SECTION_USER_ID + " = ? and " + SECTION_FILE_PATH + " = ?", new String[]{userID, fileAbsolutePath},
                null, null, null);
        while (cursor.moveToNext()) {

            JSONObject rawData = Constants.safeParseJsonObject(cursor.getString(cursor.getColumnIndex(SECTION_RAW_DATA)));
            if (Constants.safeGetJsonString(rawData, "type").equals("1")) {
                path = Constants.safeGetJsonString(rawData, "thumbnail");
            }
        }
        cursor.close();
        return path;
    }
}
