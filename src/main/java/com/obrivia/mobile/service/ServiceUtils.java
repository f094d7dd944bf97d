/*
 * Scans the running-service list for an exact class-name match.
 */
package com.obrivia.mobile.service;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Service helpers.
 */
public class ServiceUtils {

    /** True if a service with this class name is running. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE removes the size limit. From Android O this call returns only the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The match is on the full class name, so a simple name such as "MyService" never
            // matches.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
