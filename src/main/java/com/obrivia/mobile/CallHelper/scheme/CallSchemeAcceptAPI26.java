/*
 * Accepts a ringing call by finding the telecom service's active media session and sending it a
 * headset-hook press. Listing other apps' media sessions needs a notification listener component,
 * so the empty nested service exists only to name that component.
 */
package com.obrivia.mobile.CallHelper.scheme;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.service.notification.NotificationListenerService;
import android.view.KeyEvent;

import java.util.List;

public class CallSchemeAcceptAPI26 implements ICallSchemeAccept {

    public static class CallNotiReceiverService extends NotificationListenerService{
    }

    @Override
    public void acceptCall(Context context) {
        MediaSessionManager manager = (MediaSessionManager) context.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        ComponentName componentName = new ComponentName(context.getApplicationContext(), CallSchemeAcceptAPI26.CallNotiReceiverService.class);
        // Throws SecurityException unless the user has granted this listener notification access.
        List<MediaController> controllerList = manager.getActiveSessions(componentName);
        for(MediaController controller:controllerList){
            if ("com.android.server.telecom".equals(controller.getPackageName())) {
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                // Only the first telecom session gets the press; if there is none, nothing
                // happens.
                break;
            }
        }
    }
}
