/*
 * Holds pending callbacks in a static SparseArray keyed by request code, from requestPermissions
 * until the activity forwards onRequestPermissionsResult. Each callback is removed when it is
 * answered, and results for unknown codes are ignored. A second request with the same code before
 * the first answer replaces the first callback.
 */
package com.obrivia.mobile.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission requests whose answer comes back to a callback; the activity forwards onRequestPermissionsResult here.
 */
public class PermisstionUtil {
    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    public interface OnPermissionResult {
        void granted(int requestCode);

        void denied(int requestCode);
    }

    /**
     * Static, so a pending callback outlives a recreated activity until its answer arrives.
     */
    private static final SparseArray<OnPermissionResult> sPending = new SparseArray<>();

    /** Calls granted at once if all are held; otherwise asks the system and answers from onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode,
                                          String rationale, OnPermissionResult result) {
        if (hasPermissions(activity, permissions)) {
            result.granted(requestCode);
            return;
        }
        // The callback is stored before the system is asked, so the forwarded result can find it.
        sPending.put(requestCode, result);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionResult result = sPending.get(requestCode);
        if (result == null) {
            return;
        }
        // The callback is removed before it is called, so a callback that asks again with the same
        // code keeps its new entry.
        sPending.remove(requestCode);
        // The system returns an empty result array when the request is interrupted. Starting from
        // false makes that count as denied.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            result.granted(requestCode);
        } else {
            result.denied(requestCode);
        }
    }

    /**
     * An empty permissions array returns true, so the request is granted at once.
     */
    private static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
