/*
 * Contract for a video trimmer view with a single destroy callback.
 */
package com.obrivia.mobile.VideoEdit.interfaces;

public interface IVideoTrimmerView {

    public void onDestroy();
}
