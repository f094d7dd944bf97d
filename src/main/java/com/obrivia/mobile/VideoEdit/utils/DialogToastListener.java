/*
 * Button callbacks for CommonDialog, one per button, each called before the dialog closes.
 */
package com.obrivia.mobile.VideoEdit.utils;

public interface DialogToastListener {

    public void OnLeftClick();

    public void OnRightClick();

}
