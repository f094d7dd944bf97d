/*
 * Declares a class whose only member is a log tag taken from its class name.
 */
package com.obrivia.mobile.micro_wallpaper;

public class WallpaperGenerator {

    // log
    private static String TAG = WallpaperGenerator.class.getName();
}
