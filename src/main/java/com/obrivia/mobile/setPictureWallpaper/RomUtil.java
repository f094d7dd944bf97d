/*
 * Detects the vendor ROM once and caches the result in sName. MIUI and EMUI are detected by their
 * version system properties, which are read by reflection. Hisense is detected from the
 * manufacturer, and any other device gets its upper-cased manufacturer name. The is* checks
 * compare against this cached name.
 */
package com.obrivia.mobile.setPictureWallpaper;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells which vendor ROM the device runs, from its system properties and Build fields.
 */
public class RomUtil {
    private static final String ROM_MIUI = "MIUI";
    private static final String ROM_EMUI = "EMUI";
    private static final String ROM_HISENSE = "HISENSE";

    /**
     * Stays null until the first getName call. Every later call reuses this value without reading
     * the properties again.
     */
    private static String sName;

    public static boolean isMiui() {
        return ROM_MIUI.equals(getName());
    }

    public static boolean isEmui() {
        return ROM_EMUI.equals(getName());
    }

    public static boolean isHisense() {
        return ROM_HISENSE.equals(getName());
    }

    public static String getName() {
        if (sName == null) {
            // The order decides ties: a MIUI property wins over an EMUI one, and either wins over
            // the manufacturer check.
            if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) {
                sName = ROM_MIUI;
            } else if (!TextUtils.isEmpty(getProp("ro.build.version.emui"))) {
                sName = ROM_EMUI;
            } else if (Build.MANUFACTURER != null && Build.MANUFACTURER.toUpperCase(Locale.ROOT).contains(ROM_HISENSE)) {
                sName = ROM_HISENSE;
            } else {
                sName = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.ROOT);
            }
        }
        return sName;
    }

    /**
     * Any reflection failure gives "", which getName treats the same as an absent property.
     */
    private static String getProp(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object value = cls.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
