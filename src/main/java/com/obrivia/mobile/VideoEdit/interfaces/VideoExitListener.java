/*
 * Callback pair for exiting: a cancel notice or a string result.
 */
package com.obrivia.mobile.VideoEdit.interfaces;

public interface VideoExitListener {
    void onCancel();
    void onCalljs(String jsResult);

}
