// Stand-in for the MSA OAID SDK's MdidSdkHelper: this machine has no device-id service, so ids are not supported.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) {
            // Always unsupported with a null supplier, unlike the SDK on devices with the id
            // service.
            listener.OnSupport(false, null);
        }
        return 0;
    }
}
