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
import java.util.ArrayList;
import java.util.List;

/**
 * Answers or rejects the ringing call for the call-show overlay.
 */
public class PhoneUtil {

    /**
     * Tries the answer schemes that fit the SDK level in turn; throws the last failure when none works.
     */
    public static void acceptCall(Context context) throws Exception {
        List<ICallSchemeAccept> schemes = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            schemes.add(new CallSchemeAcceptAPI26_23());
            schemes.add(new CallSchemeAcceptAPI26());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            schemes.add(new CallSchemeAcceptAPI19());
        }
        schemes.add(new CallSchemeAcceptADB());
        Exception last = null;
        for (ICallSchemeAccept scheme : schemes) {
            try {
                scheme.acceptCall(context);
                return;
            } catch (Exception e) {
                last = e;
            }
        }
        throw last;
    }

    /**
     * Ends the ringing call: TelecomManager.endCall on API 28+, the telephony service's endCall before that.
     */
    public static void rejectCall(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecomManager.endCall();
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(telephonyManager);
            telephony.getClass().getMethod("endCall").invoke(telephony);
        }
    }
}
