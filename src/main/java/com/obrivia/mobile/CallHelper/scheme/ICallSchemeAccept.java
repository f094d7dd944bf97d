/*
 * Contract for one way of answering a ringing call; failures propagate.
 */
package com.obrivia.mobile.CallHelper.scheme;

import android.content.Context;

public interface ICallSchemeAccept {
    public void acceptCall(Context context) throws Exception;
}
