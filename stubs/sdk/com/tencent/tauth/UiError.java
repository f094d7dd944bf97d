// Stand-in for the QQ open SDK's UiError.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
