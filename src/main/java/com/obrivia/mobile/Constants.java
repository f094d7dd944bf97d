/*
 * Shared static state and helpers used across the app. The public non-final fields hold settings
 * such as paths, screen metrics and flags, and any class can reassign or read them. The JSON
 * helpers wrap fastjson so that null input, missing keys or parse errors give an empty object or
 * array, "", 0 or false instead of an exception. The other helpers cover dates in one fixed
 * pattern, reading, writing, unzipping and deleting files, cover-cropping bitmaps, device and app
 * details, status bar styling, and the AES value of the request sign header.
 */
package com.obrivia.mobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrivia.mobile.imagechooser.ImageCompressUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * App-wide settings and static helpers (JSON, files, dates, device info).
 */
public class Constants {
    // Backend address: points at this machine, where the stand-in server listens.
    public static String ServerHost = "http://127.0.0.1:18080";

    /**
     * These fields are not final, so whatever value another class writes last is what every reader
     * sees. The literals here are only the starting values.
     */
    public static String Channel = "official";
    public static String VersionId = "1.0.0";
    public static String FileDirPath = "";
    public static String MediaDirPath = "";
    public static String WallpaperPath = "";
    public static boolean inAppDir = false;
    public static boolean storagePermission = false;
    public static boolean isWebBusy = false;
    public static int ScreenWidth = 0;
    public static int ScreenHeight = 0;
    public static int StatusBarHeightPix = 0;
    public static int VirtualNavigationBarHeightPix = 0;

    public static final String UMENG_APP_KEY = "UMENG_APP_KEY_PLACEHOLDER";
    public static final int REQUEST_SET_LOCK_SCRREN_WALLPAPER_PERMISSION = 2020;

    /**
     * getUri passes this authority to FileProvider.getUriForFile, which throws unless the app
     * declares a provider with exactly this authority.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.obrivia.mobile.fileprovider";
    // Key of the request "sign" header; the server's own key is not part of this code.
    private static final String SIGN_AES_KEY = "0123456789abcdef";

    /**
     * DateToDateString and DateStringToDate share this pattern, so a string made by one parses
     * back with the other, accurate to the second.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // ---------------- JSON (fastjson) ----------------

    public static JSONObject safeParseJsonObject(String text) {
        // A null result from JSON.parseObject and any parse exception also become an empty object,
        // so callers can chain getters without null checks.
        if (text == null || text.isEmpty()) {
            return new JSONObject();
        }
        try {
            JSONObject obj = JSON.parseObject(text);
            return obj != null ? obj : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONArray safeParseJsonArray(String text) {
        if (text == null || text.isEmpty()) {
            return new JSONArray();
        }
        try {
            // The result is also empty when the text parses but is not an array, for example JSON
            // object text, because that case throws and is caught.
            JSONArray array = JSON.parseArray(text);
            return array != null ? array : new JSONArray();
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static String safeGetJsonString(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return "";
        }
        try {
            // A missing key or a JSON null gives "", so a caller cannot tell an absent value from
            // an empty one.
            String value = obj.getString(key);
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static int safeGetJsonInt(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return 0;
        }
        try {
            // A missing key gives 0. A value that cannot be converted to int throws and also ends
            // as 0.
            return obj.getIntValue(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long safeGetJsonLong(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return 0;
        }
        try {
            return obj.getLongValue(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean safeGetJsonBoolean(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return false;
        }
        try {
            return obj.getBooleanValue(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONArray safeGetJsonArray(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return new JSONArray();
        }
        try {
            // A key holding something other than an array either throws or yields null, and both
            // cases give an empty array.
            JSONArray array = obj.getJSONArray(key);
            return array != null ? array : new JSONArray();
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static JSONObject safeGetJsonObject(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return new JSONObject();
        }
        try {
            JSONObject value = obj.getJSONObject(key);
            return value != null ? value : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static long safeStringToLong(String text) {
        try {
            // trim lets " 42 " parse. A null argument throws NullPointerException inside the try,
            // so null, "", "abc" and numbers outside the long range all give 0.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int safeStringToInt(String text) {
        // Values outside the int range, such as "3000000000", fail to parse and give 0.
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------- dates ----------------

    public static String DateToDateString(Date date) {
        if (date == null) {
            return "";
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Formatting uses the device's default time zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(date);
    }

    public static Date DateStringToDate(String text) {
        try {
            // Null or non-matching text throws inside the try, so the method returns null.
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static String DateStringToTimeLongString(String text) {
        Date date = DateStringToDate(text);
        // The result is epoch milliseconds as a decimal string, or "0" when the text does not
        // parse.
        return date != null ? String.valueOf(date.getTime()) : "0";
    }

    public static String getTodayYMD() {
        // The result is eight digits, year first, so these strings sort in date order when
        // compared as text.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    // ---------------- files ----------------

    public static String ReadFile(String path) {
        // A missing file, a directory and a read error all give "", which looks the same as an
        // empty file.
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(path)) {
            return new String(StreamTool.read(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean WriteFile(String path, String content) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        // Opening with append false replaces any existing content. Null content writes an empty
        // file. Unlike writeFileFromInputStream, this does not create parent folders, so a missing
        // folder makes it return false.
        try (OutputStream out = new FileOutputStream(path, false)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeFileFromInputStream(InputStream in, String path) {
        if (in == null) {
            return false;
        }
        // Parent folders are created first so the method can write to a path that does not exist
        // yet.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The caller's stream is always closed, on success and on failure, so callers must not
            // use it again. The output stream is closed by the try-with-resources.
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        // The format is picked from the path suffix, ignoring case: "a.PNG" gives PNG and any
        // other suffix gives JPEG. The quality of 100 only affects JPEG because PNG is lossless.
        Bitmap.CompressFormat format = path.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Extracts zipPath into destDir; 0 on success, -1 on failure.
     */
    public static int Unzip(String zipPath, String destDir) {
        // Entries are written in archive order and existing files are overwritten. If the method
        // fails partway it returns -1, and files already extracted stay on disk.
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            File dest = new File(destDir);
            dest.mkdirs();
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An archive may have no entries for its folders, so the parent of each file is
                // created before writing.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so this loop copies exactly one entry.
                    while ((n = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Deletes everything under path; with deleteSelf the path itself goes too.
     */
    public static void deletePath(String path, boolean deleteSelf) {
        // A null or empty path does nothing.
        if (path == null || path.isEmpty()) {
            return;
        }
        deleteFile(new File(path), deleteSelf);
    }

    private static void deleteFile(File file, boolean deleteSelf) {
        // Children are removed depth-first because File.delete fails on a directory that is not
        // empty. Failed deletes are ignored. Example: deletePath(cacheDir, false) empties the
        // cache folder but keeps the folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    public static int getChildFileCount(String dir) {
        // Only regular files directly inside dir are counted, not subfolders or what they contain.
        // A missing folder gives 0.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File f : files) {
            if (f.isFile()) {
                count++;
            }
        }
        return count;
    }

    public static Uri getUri(String path, Context context) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    // ---------------- bitmaps ----------------

    /**
     * Scales bitmap to w x h: with cut it fills the area and crops the overflow around the
     * centre, without it the whole picture is fitted inside.
     */
    public static Bitmap FitBitmap(Bitmap bitmap, int w, int h, boolean cut) {
        // An invalid target size returns the input bitmap unchanged.
        if (bitmap == null || w <= 0 || h <= 0) {
            return bitmap;
        }
        if (!cut) {
            return ImageCompressUtil.zoomImageLocked(bitmap, w, h);
        }
        // The larger of the two ratios makes both sides reach at least the target size. Example: a
        // 1000x500 bitmap into 300x300 gives scale max(0.3, 0.6) = 0.6, a 600x300 scaled bitmap,
        // and a crop at x (600-300)/2 = 150, y 0, size 300x300.
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        int sw = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int sh = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
        // Taking the min keeps the crop inside the scaled bitmap if rounding leaves a side short
        // of the target, which would otherwise make createBitmap throw.
        int cw = Math.min(w, sw);
        int ch = Math.min(h, sh);
        return Bitmap.createBitmap(scaled, (sw - cw) / 2, (sh - ch) / 2, cw, ch);
    }

    // ---------------- device / app ----------------

    public static String getCurProcessName(Context context) {
        // The method looks for this process's pid in the running-process list. If there is no
        // match, or the lookup throws, it falls back to the package name, which is the default
        // name of the main process.
        int pid = android.os.Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getPackageName();
    }

    public static boolean isApkInDebug(Context context) {
        try {
            // FLAG_DEBUGGABLE is set in the application flags of debuggable builds.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String GetVersion(Context context) {
        // Gives the same result as getAppVersion, including "" when the version cannot be read.
        return getAppVersion(context);
    }

    public static String getOSInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static int getAndroidOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String GetDeviceID(Context context) {
        try {
            // The value comes from Settings.Secure.ANDROID_ID, and "" stands for unavailable. From
            // API 26 this ID differs per app signing key and per user.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static int GetStatusBarHeight(Context context) {
        // The system "status_bar_height" dimension is looked up by name, and the result is 0 when
        // no such resource exists.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * dark true: dark status bar icons for a light page background.
     */
    public static void SetStatusBarFontColor(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older versions keep their
        // default icon colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reading, changing and writing back the flags keeps the other system UI flags already set
        // on the decor view.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI with this app's own package name opens this app's details page in system
        // settings.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A null KeyguardManager counts as not locked.
        return km != null && km.isKeyguardLocked();
    }

    /**
     * AES over text, Base64 without line breaks; the value of the request "sign" header.
     */
    public static String AESEncode(String text) {
        try {
            // The key is the UTF-8 bytes of a 16-character constant, so 16 bytes, which means
            // AES-128. The same text always gives the same output.
            SecretKeySpec key = new SecretKeySpec(SIGN_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS5 padding rounds the length up to the next multiple of 16 bytes. Example: 20
            // bytes of text give 32 bytes, which Base64 turns into 44 characters. Null text throws
            // inside the try and returns "".
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
