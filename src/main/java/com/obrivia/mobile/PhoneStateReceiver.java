/*
 * Turns the system phone-state broadcast into a broadcast limited to this app's package, carrying
 * a msg extra and the incoming number. The state is read from TelephonyManager.getCallState rather
 * than from the intent: ringing, off-hook and idle become call_ringing, call_answer and call_off,
 * and any other state sends nothing.
 */
package com.obrivia.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Overwritten on every broadcast and used only within that onReceive call.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Null when the intent carries no number; it is forwarded as is.
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Intent broadcastIt = new Intent();
            // setPackage limits delivery to receivers inside this app.
            broadcastIt.setPackage(context.getPackageName());
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    broadcastIt.setAction("com.obrivia.mobile.action.view_wallpaper");
                    broadcastIt.putExtra("msg","call_ringing");
                    broadcastIt.putExtra("number", number);
                    mContext.sendBroadcast(broadcastIt);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    broadcastIt.setAction("com.obrivia.mobile.action.view_wallpaper");
                    broadcastIt.putExtra("msg","call_answer");
                    broadcastIt.putExtra("number", number);
                    mContext.sendBroadcast(broadcastIt);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    broadcastIt.setAction("com.obrivia.mobile.action.view_wallpaper");
                    broadcastIt.putExtra("msg","call_off");
                    broadcastIt.putExtra("number", number);
                    mContext.sendBroadcast(broadcastIt);
                    break;
            }
        }

    }
}
