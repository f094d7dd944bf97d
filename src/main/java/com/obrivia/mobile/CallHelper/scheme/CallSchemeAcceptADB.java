package com.obrivia.mobile.CallHelper.scheme;

import android.content.Context;
import android.view.KeyEvent;

public class CallSchemeAcceptADB implements ICallSchemeAccept {
    @Override
    public void acceptCall(Context context) throws Exception {
        // Headset-hook key code, sent through a shell command.
        String keyCode = Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);//79
        Runtime runtime = Runtime.getRuntime();
        // The process is waited on and then destroyed to free its pipes; its exit code is not
        // checked, so a failed injection throws nothing here.
        Process process = runtime.exec("input keyevent " + keyCode);
        process.waitFor();
        process.destroy();
    }
}
