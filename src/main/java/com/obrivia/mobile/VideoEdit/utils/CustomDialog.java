package com.obrivia.mobile.VideoEdit.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog with the given theme whose content is the given layout.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        // The layout is set in the constructor, so its views can be looked up right after the
        // dialog is built.
        setContentView(layoutId);
    }
}
