package com.obrivia.mobile.service;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.obrivia.mobile.CallHelper.scheme.CallSchemeAcceptADB;
import com.obrivia.mobile.CallHelper.scheme.CallSchemeAcceptAPI19;
import com.obrivia.mobile.CallHelper.scheme.CallSchemeAcceptAPI26;
import com.obrivia.mobile.CallHelper.scheme.CallSchemeAcceptAPI26_23;
import com.obrivia.mobile.CallHelper.scheme.ICallSchemeAccept;

import java.lang.reflect.Method;

/**
 * Answers or rejects the ringing call for the call-show overlay.
 */
public class PhoneUtil {

    /**
     * Answers through the scheme of the SDK level (media session from O, TelecomManager from M, headset key before),
     * with the shell key event when that scheme fails.
     */
    public static void acceptCall(Context context) throws Exception {
        ICallSchemeAccept scheme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheme = new CallSchemeAcceptAPI26();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scheme = new CallSchemeAcceptAPI26_23();
        } else {
            scheme = new CallSchemeAcceptAPI19();
        }
        try {
            // If the level's scheme throws, the shell key event is tried. An exception from that
            // second scheme reaches the caller.
            scheme.acceptCall(context);
        } catch (Exception e) {
            new CallSchemeAcceptADB().acceptCall(context);
        }
    }

    /**
     * Ends the ringing call: TelecomManager.endCall on API 28+, the telephony service's endCall before that.
     */
    public static void rejectCall(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // Needs ANSWER_PHONE_CALLS, or a SecurityException reaches the caller. The boolean
            // result is dropped.
            telecomManager.endCall();
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getITelephony is hidden, so it is reached by reflection. A missing method or a
            // refused call throws to the caller.
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(telephonyManager);
            telephony.getClass().getMethod("endCall").invoke(telephony);
        }
    }
}
