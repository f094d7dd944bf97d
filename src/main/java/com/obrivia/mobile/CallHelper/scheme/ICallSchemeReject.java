/*
 * Contract for one way of rejecting an incoming call; failures propagate.
 */
package com.obrivia.mobile.CallHelper.scheme;

import android.content.Context;

public interface ICallSchemeReject {
    public void rejectCall(Context context) throws Exception;
}
