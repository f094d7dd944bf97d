package com.obrivia.mobile.service;

import android.content.Context;

/**
 * Per-service call state holder of the call-show overlay; the service only creates it.
 */
public class PhoneCallManager {
    /**
     * Only the context is kept.
     */
    private Context context;

    public PhoneCallManager(Context context) {
        this.context = context;
    }
}
