package com.obrivia.mobile.CallHelper.scheme;

import android.content.Context;
import android.view.KeyEvent;

public class CallSchemeAcceptADB implements ICallSchemeAccept {
    @Override
    public void acceptCall(Context context) throws Exception {
        // Headset-hook key code, sent through a shell command.
        String keyCode = Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);//79
        Runtime runtime = Runtime.getRuntime();
        // The process is not waited on, so a failed injection throws nothing here.
        runtime.exec("input keyevent " + keyCode);
    }
}
