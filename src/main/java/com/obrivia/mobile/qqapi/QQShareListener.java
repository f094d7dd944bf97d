/*
 * Turns the three Tencent share callbacks into one page notification under "share". The three
 * differ only in the result constant, and errors also carry the SDK's error code and message. One
 * lazily created instance serves every share request.
 */
package com.obrivia.mobile.qqapi;

import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * The listener for QQ and QZone share answers; hands them to the page as "share".
 */
public class QQShareListener implements IUiListener {
    private static QQShareListener instance = null;

    /**
     * The method is synchronized, so two threads asking at the same moment for the first time
     * still get the same object.
     */
    public static synchronized QQShareListener getInstance() {
        if (instance == null) {
            instance = new QQShareListener();
        }
        return instance;
    }

    @Override
    public void onComplete(Object response) {
        QQApiUtils.notifyPage("share", new JSONObject(), QQApiUtils.RESULT_SUCCESS);
    }

    @Override
    public void onError(UiError uiError) {
        JSONObject json = new JSONObject();
        json.put("errorCode", uiError.errorCode);
        json.put("errorMessage", uiError.errorMessage);
        QQApiUtils.notifyPage("share", json, QQApiUtils.RESULT_ERROR);
    }

    @Override
    public void onCancel() {
        QQApiUtils.notifyPage("share", new JSONObject(), QQApiUtils.RESULT_CANCEL);
    }
}
