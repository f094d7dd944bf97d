/*
 * Reports and clears the app's internal and external cache folders. getTotalCacheSize adds up the
 * lengths of every file under both folders and formats the sum in 1024-based units. clearAllCache
 * empties both folders through Constants.deletePath but keeps the folders themselves.
 */
package com.obrivia.mobile;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class CleanCacheHelper {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can return null when shared storage is unavailable, and
        // getFolderSize counts a null folder as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        Constants.deletePath(context.getCacheDir().getPath(), false);
        File external = context.getExternalCacheDir();
        if (external != null) {
            Constants.deletePath(external.getPath(), false);
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles returns null for a plain file or an unreadable directory, so the item is
            // treated as a leaf and its own length is counted.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static String getFormatSize(long size) {
        // Example: 1023 gives "1023B" and 1536 gives "1.5KB". Locale.US keeps the decimal
        // separator a dot on any device.
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.1fGB", mb / 1024);
    }
}
