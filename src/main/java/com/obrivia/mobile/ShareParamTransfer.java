/*
 * Holds the parameters of one share in static fields, so one component can set them and another
 * can read them later without passing them along. setValues replaces all six at once, and the
 * values last until the next setValues in the same process.
 */
package com.obrivia.mobile;

public class ShareParamTransfer {
    private static final String TAG = "ShareParamTransfer";

    /**
     * Each field starts as an empty string; a null given to setValues is stored as null.
     */
    private static String type = "";
    private static String subType = "";
    private static String webUrl = "";
    private static String title = "";
    private static String comment = "";
    private static String bitmapPath = "";

    private static void clearValues() {
        ShareParamTransfer.type = "";
        ShareParamTransfer.subType = "";
        ShareParamTransfer.webUrl = "";
        ShareParamTransfer.title = "";
        ShareParamTransfer.comment = "";
        ShareParamTransfer.bitmapPath = "";
    }

    public static void setValues(String type, String subType, String webUrl, String title, String comment, String bitmapPath) {
        clearValues();
        ShareParamTransfer.type = type;
        ShareParamTransfer.subType = subType;
        ShareParamTransfer.webUrl = webUrl;
        ShareParamTransfer.title = title;
        ShareParamTransfer.comment = comment;
        ShareParamTransfer.bitmapPath = bitmapPath;
    }

    public static String getType() {
        return type;
    }

    public static String getSubType() {
        return subType;
    }

    public static String getWebUrl() {
        return webUrl;
    }

    public static String getTitle() {
        return title;
    }

    public static String getComment() {
        return comment;
    }

    public static String getBitmapPath() {
        return bitmapPath;
    }

}
