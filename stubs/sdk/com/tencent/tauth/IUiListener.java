// Stand-in for the QQ open SDK's IUiListener: where the QQ app's answer is handed.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
