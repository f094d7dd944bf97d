/*
 * Creates, styles and shows a bottom-anchored, full-width sheet from a layout resource, optionally
 * as an overlay window. The dialog is already shown when it is returned, so callers receive a
 * visible dialog to fill in or dismiss.
 */
package com.obrivia.mobile.VideoEdit.utils;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obrivia.mobile.R;

public class MyBottomDialog {
    private Context mContext;
    private int layoutId;
    private boolean isWindow = false;

    public MyBottomDialog(Context context, int layoutId, boolean isWindow) {
        mContext = context;
        this.layoutId = layoutId;
        this.isWindow = isWindow;
    }

    public CustomDialog creatMyDialog() {
        CustomDialog mDialog = new CustomDialog(mContext, R.style.custom_dialog_style, layoutId);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mydialogstyle);
        // Zero decor padding removes the default inset, so together with MATCH_PARENT width the
        // sheet spans edge to edge while its height wraps the content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // An overlay window type lets it appear outside an activity, but needs overlay
        // permission; Android 8 and later take only TYPE_APPLICATION_OVERLAY.
        if (isWindow) {
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // The window type is set before show, because it has to be fixed before the window is
        // added.
        mDialog.show();
        return mDialog;
    }
}
