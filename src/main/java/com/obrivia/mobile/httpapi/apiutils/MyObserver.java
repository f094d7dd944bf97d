/*
 * RxJava observer that turns each BaseResponse into a call to onSuccess or onFalied; subclasses
 * implement only those two.
 */
package com.obrivia.mobile.httpapi.apiutils;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps a BaseResponse: onSuccess gets its data, onFalied gets a refused answer or a failed request.
 */
public abstract class MyObserver<T> implements Observer<BaseResponse<T>> {
    private static final String TAG = "MyObserver";

    public MyObserver(Context context) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // Both conditions are needed, so {success: true, data: null} goes to onFalied.
        if (response.isSuccess() && response.getData() != null) {
            onSuccess(response.getData());
        } else {
            // Without a message the text is built from the code, for example "code 500".
            String msg = response.getMessage() != null ? response.getMessage() : "code " + response.getCode();
            Log.e(TAG, "refused: " + msg);
            onFalied(new Exception(msg), msg);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Request errors such as timeouts arrive here and take the same onFalied path; toString
        // supplies the text when there is no message.
        String msg = e.getMessage() != null ? e.getMessage() : e.toString();
        Log.e(TAG, "request failed: " + msg);
        onFalied(e, msg);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFalied(Throwable e, String msg);
}
