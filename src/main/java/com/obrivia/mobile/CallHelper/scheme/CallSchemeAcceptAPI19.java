/*
 * Accepts a ringing call by sending the audio service a headset-hook key press, built as a down
 * event followed by an up event so that together they form one complete press of a wired headset
 * button.
 */
package com.obrivia.mobile.CallHelper.scheme;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

public class CallSchemeAcceptAPI19 implements ICallSchemeAccept {
    @Override
    public void acceptCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        long eventTime = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_HEADSETHOOK);
        audioManager.dispatchMediaKeyEvent(down);
        audioManager.dispatchMediaKeyEvent(up);
    }
}
