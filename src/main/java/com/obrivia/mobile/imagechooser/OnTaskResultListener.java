package com.obrivia.mobile.imagechooser;

/**
 * Callback that receives the outcome of a task.
 */
public interface OnTaskResultListener {
    /**
     * isSuc reports success, response carries the result string, and inputObj is an extra
     * caller-defined object.
     */
    void onResult(boolean isSuc,String response,Object inputObj);
}
