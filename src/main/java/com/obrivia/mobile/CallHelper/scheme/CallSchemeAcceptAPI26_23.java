/*
 * Accepts a ringing call through TelecomManager's acceptRingingCall, looked up and invoked by
 * reflection on the system service, with any lookup or invocation failure thrown to the caller.
 */
package com.obrivia.mobile.CallHelper.scheme;

import android.content.Context;
import android.telecom.TelecomManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallSchemeAcceptAPI26_23  implements ICallSchemeAccept {
    @Override
    public void acceptCall(Context context) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
        Class<?> c = Class.forName("android.telecom.TelecomManager");
        Method acceptRingingCall = c.getMethod("acceptRingingCall");
        acceptRingingCall.invoke(telecomManager);
    }
}
