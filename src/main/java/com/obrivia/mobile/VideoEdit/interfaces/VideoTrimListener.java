/*
 * Callbacks that report a trim job's stages: start, progress, finish, cancel, failure and success.
 */
package com.obrivia.mobile.VideoEdit.interfaces;

public interface VideoTrimListener {

    void onStartEdit();

    void onFinishEdit(String dstPath);

    void onProgressEdit(String result);

    void onCancel();

    void onFailureEdit(String msg);

    void onSuccessEdit(String object);

}
